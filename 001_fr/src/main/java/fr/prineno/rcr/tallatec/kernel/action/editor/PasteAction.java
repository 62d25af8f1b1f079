package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.TransferHandler;

import org.jgraph.JGraph;

/**
 * Pastes the clipboard into the focused editor, as Ctrl+V does in TallatecJGraph: at the point
 * given by the popup menu, or else shifted from the copied cells.
 */
public class PasteAction extends EditorAction
{
    /** Set once something was copied or cut in any editor, so there is something to paste. */
    protected static boolean paste = false;

    /** Where the next paste goes, or null; it is used by one paste only. */
    protected Point insertionPoint = null;

    public PasteAction(ProjectEnvironment pm)
    {
        super(pm, null, "Paste", IconFactory.getImageIcon("paste.gif"),
              "Pastes the copied vertices and edges into the current graph");
    }

    public static void setPaste(boolean paste)
    {
        PasteAction.paste = paste;
    }

    public void setInsertionPoint(Point pt)
    {
        this.insertionPoint = pt;
    }

    /** Enabled when something was copied and there is an editor to paste into. */
    @Override
    public void updateState()
    {
        setEnabled(paste && editor() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JGraph graph = (JGraph) editor().getComponent();
        graph.getUI().setInsertionLocation(this.insertionPoint);
        this.insertionPoint = null;
        TransferHandler.getPasteAction().actionPerformed(
            new ActionEvent(graph, ActionEvent.ACTION_PERFORMED, "paste-command"));
    }
}
