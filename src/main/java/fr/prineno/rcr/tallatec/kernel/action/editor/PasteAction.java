package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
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

    /** Where a paste chosen from the graph popup goes, or null; it is used by one paste only. */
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
        graph.getUI().setInsertionLocation(fromPopup(e.getSource()) ? this.insertionPoint : null);
        this.insertionPoint = null;
        TransferHandler.getPasteAction().actionPerformed(
            new ActionEvent(graph, ActionEvent.ACTION_PERFORMED, "paste-command"));
    }

    /** True for an item of the popup's Edition menu, a menu that hangs from a popup, not the menu bar. */
    private static boolean fromPopup(Object source)
    {
        if (!(source instanceof JMenuItem) || !(((JMenuItem) source).getParent() instanceof JPopupMenu))
            return false;
        Component menu = ((JPopupMenu) ((JMenuItem) source).getParent()).getInvoker();
        return menu != null && menu.getParent() instanceof JPopupMenu;
    }
}
