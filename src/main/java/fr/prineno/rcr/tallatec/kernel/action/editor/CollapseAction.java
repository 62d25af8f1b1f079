package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Vector;

import org.jgraph.JGraph;

/**
 * Folds the selected nested graphs of the focused editor, as their folding handle does
 * (NestedGraphFoldingManager); other selected cells are left as they are.
 */
public class CollapseAction extends EditorAction
{
    public CollapseAction(ProjectEnvironment pm)
    {
        super(pm, null, "Collapse", IconFactory.getImageIcon("collapse.gif"),
              "Folds the selected nested graphs");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JGraph graph = (JGraph) editor().getComponent();
        graph.getGraphLayoutCache().collapse(selectedNestedGraphs(graph).toArray());
    }

    /** The selected cells of nested graphs (nature 5), the only ones the handle folds. */
    static Vector<Object> selectedNestedGraphs(JGraph graph)
    {
        Vector<Object> cells = new Vector<Object>();
        for (Object cell : graph.getSelectionCells())
        {
            if (cell instanceof TallatecGraphCell && ((TallatecGraphCell) cell).getCGObject().getNature() == 5)
            {
                cells.add(cell);
            }
        }
        return cells;
    }
}
