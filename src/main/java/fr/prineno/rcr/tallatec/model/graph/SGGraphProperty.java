package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

/**
 * Structure of a simple conceptual graph (key GRAPH_PROPERTY): its concepts and relations keyed by
 * id, the nested graphs of each concept (concept id -> Vector of nested-graph objects) and the
 * edges between relations and concepts (nature 12, argument position in NUMORDER). Once run, the
 * adjacents of a relation are its concepts and those of a concept its relations. A reduced
 * property holds a part of another one, its parent, which update() keeps in step.
 */
public class SGGraphProperty extends GraphProperty {

	protected String key;

	protected Map concepts;

	protected Map relations;

	/**
	 * concept id -> Vector of the nested-graph objects of that concept
	 */
	protected Map nestings;

	protected Vector edges;

	/**
	 * The property this one was reduced from, or null.
	 */
	protected SGGraphProperty parent = null;

	public SGGraphProperty(String key) {
		this(key, new Hashtable(), new Hashtable(), new Hashtable(), new Vector());
	}

	/**
	 * The tables and the vector are kept as given, not copied.
	 */
	public SGGraphProperty(String key, Hashtable concepts, Hashtable relations, Hashtable nestings, Vector edges) {
		this.key = key;
		this.concepts = concepts;
		this.relations = relations;
		this.nestings = nestings;
		this.edges = edges;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return new StringBuilder().append("graph with ").append(concepts.size()).append(" concept(s) and ")
				.append(relations.size()).append(" relation(s)").toString();
	}

	public String getEditString() {
		return "graph property";
	}

	public boolean isEditable() {
		return false;
	}

	public JComponent createRendererComponent() {
		return new JLabel(concepts.size() + " concept(s), " + relations.size() + " relation(s)");
	}

	/**
	 * Rebuilds the indexes; fails when an edge has an end that is neither a concept nor a
	 * relation of this graph.
	 */
	protected boolean verify() {
		initGraph();
		boolean ok = true;
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			if (!isVertexOf(cnx.getSource(), concepts, relations) || !isVertexOf(cnx.getTarget(), concepts, relations)) {
				Vector concerned = new Vector();
				concerned.addElement(cnx);
				setMessage(ERROR, "edge " + cnx.displayText() + " links an object missing from the graph", concerned);
				ok = false;
			}
		}
		return ok;
	}

	public TreeNode getRoot() {
		return null;
	}

	/**
	 * Concepts come first in c, then relations; every edge is indexed in both directions.
	 */
	public void initGraph() {
		adj_idx.clear();
		edge_index.clear();
		c = new Object[concepts.size() + relations.size()];
		int count = 0;
		for (Iterator it = getConceptIterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			c[count++] = cog;
			adj_idx.put(cog.getId(), Integer.valueOf(count));
		}
		for (Iterator it = getRelationIterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			c[count++] = cog;
			adj_idx.put(cog.getId(), Integer.valueOf(count));
		}
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
			edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
		}
		buildAdjList();
	}

	/**
	 * Concepts plus relations.
	 */
	public int getVertexCount() {
		return concepts.size() + relations.size();
	}

	public Iterator<CGObject> getConceptIterator() {
		return concepts.values().iterator();
	}

	public Iterator<CGObject> getRelationIterator() {
		return relations.values().iterator();
	}

	public Iterator getEdgeIterator() {
		return edges.iterator();
	}

	public Map getConcepts() {
		return concepts;
	}

	public Map getRelations() {
		return relations;
	}

	/**
	 * Empty for a concept without nested graphs.
	 */
	public Iterator getNestedGraphIterator(CGObject concept) {
		return getNestedGraphVector(concept).iterator();
	}

	public Vector<CGObject> getNestedGraphVector(CGObject concept) {
		return getNestedGraphVector(concept.getId());
	}

	/**
	 * The stored vector itself, or a new empty one when the concept has no nested graph.
	 */
	public Vector<CGObject> getNestedGraphVector(String concept_id) {
		Vector<CGObject> v = (Vector<CGObject>) nestings.get(concept_id);
		if (v == null) {
			return new Vector<CGObject>();
		}
		return v;
	}

	public CGObject searchConceptById(String id) {
		return (CGObject) concepts.get(id);
	}

	public CGObject searchRelationById(String id) {
		return (CGObject) relations.get(id);
	}

	public void addConcept(CGObject concept) {
		concepts.put(concept.getId(), concept);
		dirty();
	}

	public void addRelation(CGObject relation) {
		relations.put(relation.getId(), relation);
		dirty();
	}

	public void addEdges(Vector new_edges) {
		edges.addAll(new_edges);
		dirty();
	}

	public void addNestedGraph(String concept_id, CGObject nestedGraph) {
		Vector v = (Vector) nestings.get(concept_id);
		if (v == null) {
			v = new Vector();
			nestings.put(concept_id, v);
		}
		v.addElement(nestedGraph);
		dirty();
	}

	/**
	 * The edges joining r and cog, in either direction: several when cog is more than one
	 * argument of r.
	 */
	public Vector getEdges(CGObject r, CGObject cog) {
		Vector v = new Vector();
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			if (cnx.getSource() == r && cnx.getTarget() == cog || cnx.getSource() == cog && cnx.getTarget() == r) {
				v.addElement(cnx);
			}
		}
		return v;
	}

	/**
	 * A new property (same key) holding the objects of both; on a shared id the object of
	 * addedProp wins. Used to join the hypothesis and the conclusion of a rule.
	 */
	public SGGraphProperty fusion(SGGraphProperty addedProp) {
		Hashtable new_concepts = new Hashtable(concepts);
		new_concepts.putAll(addedProp.concepts);
		Hashtable new_relations = new Hashtable(relations);
		new_relations.putAll(addedProp.relations);
		Hashtable new_nestings = new Hashtable(nestings);
		new_nestings.putAll(addedProp.nestings);
		Vector new_edges = new Vector(edges);
		new_edges.addAll(addedProp.edges);
		return new SGGraphProperty(key, new_concepts, new_relations, new_nestings, new_edges);
	}

	/**
	 * A new property (same key) with the selected concepts and relations (selection: id ->
	 * object) that belong to this graph; with withNeighbours = 1, also the relations of the
	 * selected concepts and the concepts of the selected relations. It keeps the edges between
	 * its objects and the nested graphs of its concepts, and has this property as parent.
	 */
	public SGGraphProperty reducedProperty(Hashtable selection, int withNeighbours) {
		Hashtable new_concepts = new Hashtable();
		Hashtable new_relations = new Hashtable();
		for (Enumeration e = selection.keys(); e.hasMoreElements();) {
			Object id = e.nextElement();
			if (concepts.get(id) != null) {
				new_concepts.put(id, concepts.get(id));
			} else if (relations.get(id) != null) {
				new_relations.put(id, relations.get(id));
			}
		}
		if (withNeighbours == 1) {
			Hashtable selected_concepts = (Hashtable) new_concepts.clone();
			Hashtable selected_relations = (Hashtable) new_relations.clone();
			for (int k = 0; k < edges.size(); k++) {
				CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
				CGObject[] ends = { cnx.getSource(), cnx.getTarget() };
				for (int i = 0; i < 2; i++) {
					CGObject other = ends[1 - i];
					if (selected_concepts.get(ends[i].getId()) != null && relations.get(other.getId()) != null) {
						new_relations.put(other.getId(), other);
					} else if (selected_relations.get(ends[i].getId()) != null && concepts.get(other.getId()) != null) {
						new_concepts.put(other.getId(), other);
					}
				}
			}
		}
		Hashtable new_nestings = new Hashtable();
		for (Enumeration e = new_concepts.keys(); e.hasMoreElements();) {
			Object id = e.nextElement();
			if (nestings.get(id) != null) {
				new_nestings.put(id, nestings.get(id));
			}
		}
		Vector new_edges = new Vector();
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			if (isVertexOf(cnx.getSource(), new_concepts, new_relations)
					&& isVertexOf(cnx.getTarget(), new_concepts, new_relations)) {
				new_edges.addElement(cnx);
			}
		}
		SGGraphProperty reduced = new SGGraphProperty(key, new_concepts, new_relations, new_nestings, new_edges);
		reduced.parent = this;
		return reduced;
	}

	private static boolean isVertexOf(CGObject cog, Map some_concepts, Map some_relations) {
		return some_concepts.get(cog.getId()) != null || some_relations.get(cog.getId()) != null;
	}

	public SGGraphProperty getParentProperty() {
		return parent;
	}

	/**
	 * Replaces the content with what was edited. For a reduced property the parent follows: the
	 * edited objects are put into it, the objects of removedHistory (id -> object) and their edges
	 * are taken out, and its edges between objects of this reduced graph are replaced by the new
	 * ones; edges towards objects not shown are kept.
	 */
	public void update(Hashtable new_concepts, Hashtable new_relations, Hashtable new_nestings, Vector new_edges,
			Hashtable removedHistory) {
		if (parent != null) {
			Vector parent_edges = new Vector();
			for (int k = 0; k < parent.edges.size(); k++) {
				CGObjectConnection cnx = (CGObjectConnection) parent.edges.elementAt(k);
				boolean replaced = isVertexOf(cnx.getSource(), concepts, relations)
						&& isVertexOf(cnx.getTarget(), concepts, relations);
				boolean removed = removedHistory != null
						&& (removedHistory.get(cnx.getSource().getId()) != null
							|| removedHistory.get(cnx.getTarget().getId()) != null);
				if (!replaced && !removed) {
					parent_edges.addElement(cnx);
				}
			}
			parent_edges.addAll(new_edges);
			parent.edges = parent_edges;
			if (removedHistory != null) {
				for (Enumeration e = removedHistory.keys(); e.hasMoreElements();) {
					Object id = e.nextElement();
					parent.concepts.remove(id);
					parent.relations.remove(id);
					parent.nestings.remove(id);
				}
			}
			parent.concepts.putAll(new_concepts);
			parent.relations.putAll(new_relations);
			for (Iterator it = concepts.keySet().iterator(); it.hasNext();) {
				parent.nestings.remove(it.next());
			}
			parent.nestings.putAll(new_nestings);
			parent.dirty();
		}
		concepts = new_concepts;
		relations = new_relations;
		nestings = new_nestings;
		edges = new_edges;
		dirty();
	}

}
