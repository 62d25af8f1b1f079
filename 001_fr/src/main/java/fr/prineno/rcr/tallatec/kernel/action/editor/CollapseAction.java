package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import org.jgraph.JGraph;

/**
 * Folds the selected nested graphs of the focused editor, as their folding handle does
 * (NestedGraphFoldingManager).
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
        graph.getGraphLayoutCache().collapse(graph.getSelectionCells());
    }
}
