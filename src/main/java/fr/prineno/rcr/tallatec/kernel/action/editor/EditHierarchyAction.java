package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Opens the graphical editor of the concept, relation or nesting type hierarchy. Given a type,
 * the editor then selects it and scrolls to it, as a double-click in the type tree does.
 */
public class EditHierarchyAction extends ProjectAction
{
    /** 2 concept, 4 relation or 6 nesting types. */
    protected int type;

    /** The type to show in the editor, or null. */
    protected CGObject cog;

    public EditHierarchyAction(ProjectEnvironment pEnv, int type)
    {
        this(pEnv, type, null);
    }

    public EditHierarchyAction(ProjectEnvironment pEnv, int type, CGObject cog)
    {
        super(pEnv);
        this.type = type;
        this.cog = cog;
        switch (type)
        {
            case 2 :
                putValue(Action.NAME, "Edit concept type hierarchy");
                break;
            case 4 :
                putValue(Action.NAME, "Edit relation type hierarchy");
                break;
            case 6 :
                putValue(Action.NAME, "Edit nesting type hierarchy");
                break;
        }
        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit.gif"));
        putValue(Action.SHORT_DESCRIPTION, "Edit the hierarchy in a graph editor");
        putValue(
            Action.LONG_DESCRIPTION,
            "Open the graphical editor of the type hierarchy.");
        putValue(Action.ACTION_COMMAND_KEY, "edit-hierarchy-command-" + type);
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        pm.editHierarchy(this.type);
        if (this.cog != null)
            pm.showTypeOnGraph(this.type, this.cog.getId());
    }
}
