/*
 * Holds a graph property made of frontier connections of nature 14 and the concepts at their ends,
 * keyed by concept id. Edges come in through the constructor, fusion or update, and each of these
 * skips connections of any other nature. update rebuilds the edge list, admits pending reserved
 * edges whose ends are known, then empties the reserved list and marks the property dirty.
 * initGraph, run by verify, fills the inherited id and edge indexes and builds the adjacency list
 * from the current concepts and edges.
 */
package fr.prineno.rcr.tallatec.model.rule;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.GraphProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

public class FrontierProperty extends GraphProperty {

    protected String key;

    /**
     * Maps concept ids to concepts. Entries are added from edge ends and removed only by
     * removeConcept, so update keeps concepts whose edges are gone.
     */
    protected Map concepts = new Hashtable();

    protected Vector edges = new Vector();

    /**
     * Holds edges set aside with setReservedEdge; update consumes them and then clears this list.
     */
    protected Vector reserved_edges = new Vector();


    public FrontierProperty (String key) {
	this(key, new Vector());
    }

    public FrontierProperty(String key, Vector vedges) {
	this.key = key;
	for (int i = 0; i < vedges.size(); i++) {
	    CGObjectConnection cnx = (CGObjectConnection)vedges.elementAt(i);
	    if (cnx.getNature() != 14) {
		continue;
	    } else {
		concepts.put(cnx.getSource().getId(), cnx.getSource());
		concepts.put(cnx.getTarget().getId(), cnx.getTarget());
		edges.addElement(cnx);
	    }
	}  
    }

    /**
     * Returns a new property and changes neither this one nor addedProp. Its concepts come only
     * from edge ends, and an edge present in both lists appears twice.
     */
    public FrontierProperty fusion (FrontierProperty addedProp) {
	Vector new_edges = (Vector)edges.clone();
	new_edges.addAll(addedProp.edges);
	return new FrontierProperty(key, new_edges);
    }

    public void update (Vector v) {
	// Element 0 must be the vertex map and element 1 the edge vector.
	update((Map)v.elementAt(0), (Vector)v.elementAt(1));
    }


    public void update(Map vertices, Vector _edges) {
	edges.clear();
	Enumeration e = _edges.elements();
	while (e.hasMoreElements()) {
	    CGObjectConnection cnx = (CGObjectConnection)e.nextElement();
	    if (cnx.getNature() != 14) {
		  continue;
	    }
	    if (concepts.get(cnx.getSource().getId()) == null) {
		concepts.put(cnx.getSource().getId(), cnx.getSource());
	    }
	    if (concepts.get(cnx.getTarget().getId()) == null) {
		concepts.put(cnx.getTarget().getId(), cnx.getTarget());
	    }
	    edges.addElement(cnx);
	}
        /** A reserved edge is kept only if each of its ends is
         *  a known vertex or an already linked concept.
         */
        e = reserved_edges.elements();
	while (e.hasMoreElements()) {
	    CGObjectConnection cnx = (CGObjectConnection)e.nextElement();
	    // For a reserved edge from A to B, where A is in vertices and B is in neither map, the
	    // test is true and the edge is dropped. If B were also in concepts, the edge would be
	    // kept.
	    if (vertices.get(cnx.getSource().getId()) == null
                && concepts.get(cnx.getSource().getId()) == null
                || vertices.get(cnx.getTarget().getId()) == null
                && concepts.get(cnx.getTarget().getId()) == null) {
                continue;
            }
            edges.addElement(cnx);
            if (concepts.get(cnx.getSource().getId()) == null) {
		concepts.put(cnx.getSource().getId(), cnx.getSource());
	    }
	    if (concepts.get(cnx.getTarget().getId()) == null) {
		concepts.put(cnx.getTarget().getId(), cnx.getTarget());
	    }
            
        }
        // Each reserved edge is therefore considered by a single update only.
        reserved_edges.clear();
	dirty();
    }



    public void setReservedEdge(Vector reserved_edges) {
        // The vector is held by reference, so update and clearReservedEdge empty the caller's own
        // vector.
        this.reserved_edges = reserved_edges;
    }

    public void clearReservedEdge() {
        reserved_edges.clear();
    }

    public Object getValue() {
	return new StringBuilder().append("graph with ").append(concepts.size()).append(" linked concepts").toString();
    }

    public String getKey() {
	return this.key;
    }



    protected boolean verify() {
	initGraph();
	return true;
    }

    public boolean isEditable() {
	return false;
    }

    public JComponent createRendererComponent() {
	return new JLabel(concepts.size() + " concept(s) linked");
    }    

    public String getEditString() {
	return "frontier rule property";
    }


    public TreeNode getRoot() {
	return null;
    }


    public java.util.Iterator getConceptIterator() {
	return concepts.values().iterator();
    }

    public java.util.Iterator getEdgeIterator() {
	return edges.iterator();
    }

    public CGObject searchConceptById(String id) {
	return  (CGObject)concepts.get(id);
    }




    protected void initGraph() {
        adj_idx.clear();
        edge_index.clear();
	int S = concepts.size();
	c = new Object[S];
	int count = 0;
	for (java.util.Iterator it_c = getConceptIterator() ;it_c.hasNext();) {
	    CGObject cog = (CGObject)it_c.next();
	    c[count++] = cog;
	    // Each id maps to its position plus one: the first concept stored in c gets 1, the second
	    // gets 2.
	    adj_idx.put(cog.getId(), new Integer(count));
	}

        /** reserved edges are indexed first, so that regular edges
         *  between the same concepts replace them
         */
	if (reserved_edges.size()>0) {
		for (int k = 0; k < reserved_edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection)reserved_edges.elementAt(k);
			// Each edge is indexed under both "source-target" and "target-source", so a lookup
			// works in either direction.
			edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
			edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
		}
	}

	for (int k = 0; k < edges.size(); k++) {
		CGObjectConnection cnx = (CGObjectConnection)edges.elementAt(k);
		edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
		edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
	}
	buildAdjList();
}

    public int getVertexCount() {
	return concepts.size();
    }

    public void removeConcept(String concept_id) {
	// Edges touching the removed concept stay in edges.
	concepts.remove(concept_id);
	dirty();
    }  

}
