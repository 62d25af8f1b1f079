package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;

import java.awt.Component;
import java.util.Hashtable;

import org.jgraph.JGraph;

/**
 * Arrangement of the elements in a graph by moving the vertices so that the
 * edges fit the desired distance.
 */
public class SpringLayoutArrangement extends GraphArrangement {
    // -------------------------------------------
    // Constructor
    // -------------------------------------------
    public SpringLayoutArrangement() {
        super("spring_layout");
    }

    // -------------------------------------------
    // Methods
    // -------------------------------------------
    @Override
    public void arrange(Component c) {
        if (!(c instanceof JGraph))
            return;

        TallatecJGraph graph = (TallatecJGraph) c;

        SpringLayout springLayout = new SpringLayout(graph);
        // This must run first: a fresh layout knows no nodes, so nothing would move.
        springLayout.graphContentsChanged();
        // The damper starts at 0, which would scale every step to nothing until reset here.
        springLayout.notifyGraphLayoutUpdated();
        Hashtable updates = springLayout.executeGraphLayout(500);
        // The nodes already moved in their attribute maps. This edit passes the last iteration's
        // maps to the graph cache.
        graph.getGraphLayoutCache().edit(updates, null, null, null);
    }

}
