/*
 * Menu action bound at construction to one hierarchy editor and one type vertex. Firing it passes
 * that pair to ShowParentsAction.selectKindOfNeighbours with subtypes set to true, so it shares
 * that helper's edge test and direction rule with the parents action.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Selects in a hierarchy editor the direct subtypes of a type. Kind-of edges (nature 11) run from
 * the supertype to the subtype.
 */
public class ShowChildrenAction extends ProjectAction
{
    protected TallatecEditor editor;

    protected CGObject cog;

    public ShowChildrenAction(ProjectEnvironment pEnv, TallatecEditor editor, CGObject cog)
    {
        super(pEnv);
        this.editor = editor;
        this.cog = cog;
        putValue(Action.NAME, "Show children");
        putValue(Action.SHORT_DESCRIPTION, "Show children of the type");
        putValue(Action.LONG_DESCRIPTION, "Select the direct subtypes of the type.");
        putValue(Action.ACTION_COMMAND_KEY, "show-children-command");
    }

    @Override
    public void updateState()
    {
        // Disabled when built without an editor, since the shared helper reads the editor's edges
        // without a null check.
        setEnabled(this.editor != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ShowParentsAction.selectKindOfNeighbours(this.editor, this.cog, true);
    }
}
