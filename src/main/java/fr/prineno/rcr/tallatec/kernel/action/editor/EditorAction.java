package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Base of the actions of the Edit, View and Graph menus and of the editor toolbars. They act on
 * the editor given at creation (editor toolbars) or else on the editor that has the focus when
 * they run (main menus and toolbar), and are enabled only when there is such an editor.
 */
public abstract class EditorAction extends ProjectAction
{
    /** The editor of an editor toolbar, or null to follow the focused editor. */
    protected TallatecEditor editor;

    public EditorAction(ProjectEnvironment pm, TallatecEditor editor, String name, Icon icon,
                        String longDescription)
    {
        super(pm);
        this.editor = editor;
        putValue(Action.NAME, name);
        putValue(Action.SMALL_ICON, icon);
        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.LONG_DESCRIPTION, longDescription);
    }

    /**
     * @return the editor given at creation, or else the focused editor (null when none)
     */
    protected TallatecEditor editor()
    {
        return (this.editor != null) ? this.editor : this.pm.getCurrentEditor();
    }

    @Override
    public void updateState()
    {
        setEnabled(editor() != null);
    }
}
