package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Redraws every vertex and edge of the focused editor from its object.
 */
public class RefreshAction extends EditorAction
{
    public RefreshAction(ProjectEnvironment pm)
    {
        super(pm, null, "Refresh", IconFactory.getImageIcon("refresh.gif"),
              "Redraws the current graph");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().refresh(editor().getAll());
    }
}
