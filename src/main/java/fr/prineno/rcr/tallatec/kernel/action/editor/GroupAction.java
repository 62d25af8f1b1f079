package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Puts the selected vertices of the focused editor into a new nested graph, made by the first
 * factory that can group them.
 */
public class GroupAction extends EditorAction
{
    public GroupAction(ProjectEnvironment pm)
    {
        super(pm, null, "Group", IconFactory.getImageIcon("group.gif"),
              "Puts the selected vertices into a new nested graph");
    }

    /** Enabled when a factory of the editor can group the selection. */
    @Override
    public void updateState()
    {
        setEnabled(editor() != null && editor().canGroup(editor().getSelectedObjects()));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().group();
    }
}
