package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.TransferHandler;

/**
 * Copies the selection of the focused editor to the clipboard, as Ctrl+C does in TallatecJGraph.
 */
public class CopyAction extends EditorAction
{
    public CopyAction(ProjectEnvironment pm)
    {
        super(pm, null, "Copy", IconFactory.getImageIcon("copy.gif"),
              "Copies the selected vertices and edges");
    }

    /** Enabled when something is selected in the editor. */
    @Override
    public void updateState()
    {
        setEnabled(editor() != null && editor().getSelectionCount() > 0);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TransferHandler.getCopyAction().actionPerformed(
            new ActionEvent(editor().getComponent(), ActionEvent.ACTION_PERFORMED, "copy-command"));
        PasteAction.setPaste(true);
    }
}
