package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Base of the properties that hold a graph of CG objects (hierarchies, frontier and coreference
 * tables, graphs). A subclass indexes its vertices and edges in initGraph(): each vertex gets a
 * one-based index in adj_idx and its place in c, and each edge is stored in edge_index under
 * "sourceId-targetId". buildAdjList() then derives, for every vertex, the vertices its indexed
 * edges lead to. An edge indexed under both directions makes the adjacency symmetric.
 */
public abstract class GraphProperty extends CGObjectProperty {

    /**
     * vertex id -> one-based Integer index (vertex c[index - 1])
     */
    protected Map adj_idx = new LinkedHashMap();

    /**
     * "sourceId-targetId" -> CGObjectConnection. Insertion order is kept, so adjacents come out
     * in the order the edges were indexed.
     */
    protected Map edge_index = new LinkedHashMap();

    /**
     * The indexed vertices.
     */
    protected Object[] c = new Object[0];

    /**
     * Adjacency lists, indexed like adj_idx (slot 0 unused); each holds one-based indexes.
     */
    protected Vector[] adj = new Vector[1];


    /**
     * Indexes the vertices (adj_idx, c) and the edges (edge_index), then calls buildAdjList().
     */
    protected abstract void initGraph();

    public abstract TreeNode getRoot();

    public abstract int getVertexCount();


    /**
     * Builds the adjacency lists from edge_index: an entry stored under "sourceId-targetId" makes
     * the target adjacent to the source, one stored under "targetId-sourceId" the reverse. Ends
     * that initGraph() did not index are skipped.
     */
    protected void buildAdjList() {
	adj = new Vector[c.length + 1];
	for (int i = 0; i < adj.length; i++) {
	    adj[i] = new Vector();
	}
	for (Iterator it = edge_index.entrySet().iterator(); it.hasNext();) {
	    Map.Entry entry = (Map.Entry)it.next();
	    CGObjectConnection cnx = (CGObjectConnection)entry.getValue();
	    String src = cnx.getSource().getId();
	    String tgt = cnx.getTarget().getId();
	    // The key tells the direction in which this entry was indexed.
	    if (!entry.getKey().equals(src + "-" + tgt)) {
		String tmp = src;
		src = tgt;
		tgt = tmp;
	    }
	    Integer i_src = (Integer)adj_idx.get(src);
	    Integer i_tgt = (Integer)adj_idx.get(tgt);
	    if (i_src == null || i_tgt == null) {
		continue;
	    }
	    if (!adj[i_src.intValue()].contains(i_tgt)) {
		adj[i_src.intValue()].addElement(i_tgt);
	    }
	}
    }

    /**
     * The vertices adjacent to cog, as of the last initGraph(); empty for a vertex that was not
     * indexed.
     */
    public Vector<CGObject> getAdjacents(CGObject cog) {
	Vector<CGObject> v = new Vector<CGObject>();
	Integer idx = (Integer)adj_idx.get(cog.getId());
	if (idx == null || idx.intValue() >= adj.length) {
	    return v;
	}
	for (Iterator it = adj[idx.intValue()].iterator(); it.hasNext();) {
	    v.addElement((CGObject)c[((Integer)it.next()).intValue() - 1]);
	}
	return v;
    }

}
