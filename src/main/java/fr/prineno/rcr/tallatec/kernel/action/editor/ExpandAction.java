package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;

/**
 * Unfolds the selected nested graphs of the focused editor, with the nested graphs inside them,
 * as their folding handle does (NestedGraphFoldingManager).
 */
public class ExpandAction extends EditorAction
{
    public ExpandAction(ProjectEnvironment pm)
    {
        super(pm, null, "Expand", IconFactory.getImageIcon("expand.gif"),
              "Unfolds the selected nested graphs");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JGraph graph = (JGraph) editor().getComponent();
        graph.getGraphLayoutCache().expand(DefaultGraphModel.getDescendants(graph.getModel(),
            CollapseAction.selectedNestedGraphs(graph).toArray()).toArray());
    }
}
