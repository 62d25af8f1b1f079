package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.TransferHandler;

import org.jgraph.JGraph;

/**
 * Moves the selection of the focused editor to the clipboard, as Ctrl+X does in TallatecJGraph.
 */
public class CutAction extends EditorAction
{
    public CutAction(ProjectEnvironment pm)
    {
        super(pm, null, "Cut", IconFactory.getImageIcon("cut.gif"),
              "Removes the selected vertices and edges and keeps them for a paste");
    }

    /** Enabled when something is selected in an editable graph. */
    @Override
    public void updateState()
    {
        setEnabled(editor() != null && editor().getSelectionCount() > 0
                   && ((JGraph) editor().getComponent()).isEditable());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TransferHandler.getCutAction().actionPerformed(
            new ActionEvent(editor().getComponent(), ActionEvent.ACTION_PERFORMED, "cut-command"));
        PasteAction.setPaste(true);
    }
}
