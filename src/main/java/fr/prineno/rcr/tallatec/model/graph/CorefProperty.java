package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

/**
 * Coreference links of a graph and of the graphs nested in it (key COREF): the linked concepts
 * keyed by id and the coreference edges (nature 13) between them. Edge ends are used only by id,
 * so a concept read from a file is stood for by an object holding its id. A coreference class is
 * a set of concepts joined by coreference edges; the classes are numbered from 1 in the order of
 * their smallest concept id.
 */
public class CorefProperty extends GraphProperty {

	protected String key;

	protected Map concepts = new Hashtable();

	protected Vector edges = new Vector();

	/**
	 * Edges kept aside while only a part of the graph is edited, see update().
	 */
	protected Vector reserved_edges = new Vector();

	public CorefProperty(String key) {
		this.key = key;
	}

	/**
	 * Builds the links of the classes named in corefClasses (concept id -> class name): each
	 * concept of a class is linked to the concept of smallest id of that class.
	 */
	public CorefProperty(String key, Hashtable corefClasses) {
		this.key = key;
		Map first_by_class = new Hashtable();
		for (Iterator it = new TreeMap(corefClasses).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			CGObject concept = new CGObject();
			concept.addProperty(new StringProperty("ID", (String) entry.getKey(), null));
			concept.addProperty(new NatureProperty(1));
			concepts.put(concept.getId(), concept);
			CGObject first = (CGObject) first_by_class.get(entry.getValue());
			if (first == null) {
				first_by_class.put(entry.getValue(), concept);
			} else {
				CGObjectConnection cnx = new CGObjectConnection(first, concept);
				cnx.addProperty(new NatureProperty(13));
				edges.addElement(cnx);
			}
		}
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return new StringBuilder().append(getCircuits().size()).append(" coreference class(es)").toString();
	}

	public String getEditString() {
		return "coreference property";
	}

	public boolean isEditable() {
		return false;
	}

	public JComponent createRendererComponent() {
		return new JLabel(getCircuits().size() + " coreference class(es)");
	}

	/**
	 * Checking rebuilds the indexes and never fails.
	 */
	protected boolean verify() {
		initGraph();
		return true;
	}

	public TreeNode getRoot() {
		return null;
	}

	protected void initGraph() {
		adj_idx.clear();
		edge_index.clear();
		c = new Object[concepts.size()];
		int count = 0;
		for (Iterator it = getConceptIterator(); it.hasNext();) {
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

	public int getVertexCount() {
		return concepts.size();
	}

	public Iterator getConceptIterator() {
		return concepts.values().iterator();
	}

	public Iterator getEdgeIterator() {
		return edges.iterator();
	}

	/**
	 * The coreference classes: one vector per set of concepts joined by edges, in class number
	 * order, each sorted by id. A concept without edges belongs to no class.
	 */
	public Vector<Vector<CGObject>> getCircuits() {
		// concept id -> ids of the concepts it is linked to
		TreeMap links = new TreeMap();
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			link(links, cnx.getSource().getId(), cnx.getTarget().getId());
			link(links, cnx.getTarget().getId(), cnx.getSource().getId());
		}
		Vector<Vector<CGObject>> circuits = new Vector<Vector<CGObject>>();
		Hashtable done = new Hashtable();
		for (Iterator it = links.keySet().iterator(); it.hasNext();) {
			String id = (String) it.next();
			if (done.get(id) != null) {
				continue;
			}
			TreeMap circuit = new TreeMap();
			Vector to_visit = new Vector();
			to_visit.addElement(id);
			done.put(id, id);
			while (!to_visit.isEmpty()) {
				String current = (String) to_visit.remove(0);
				circuit.put(current, conceptById(current));
				for (Iterator it2 = ((Vector) links.get(current)).iterator(); it2.hasNext();) {
					String next = (String) it2.next();
					if (done.get(next) == null) {
						done.put(next, next);
						to_visit.addElement(next);
					}
				}
			}
			circuits.addElement(new Vector<CGObject>(circuit.values()));
		}
		return circuits;
	}

	private static void link(Map links, String id1, String id2) {
		Vector v = (Vector) links.get(id1);
		if (v == null) {
			v = new Vector();
			links.put(id1, v);
		}
		v.addElement(id2);
	}

	/**
	 * The concept stored under id, or else an edge end with that id.
	 */
	private CGObject conceptById(String id) {
		CGObject concept = (CGObject) concepts.get(id);
		for (int k = 0; concept == null && k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			if (cnx.getSource().getId().equals(id)) {
				concept = cnx.getSource();
			} else if (cnx.getTarget().getId().equals(id)) {
				concept = cnx.getTarget();
			}
		}
		return concept;
	}

	/**
	 * The number of the class of the concept ("1" for the first class), or null when the concept
	 * is in no class.
	 */
	public String getCorefId(String concept_id) {
		Vector<Vector<CGObject>> circuits = getCircuits();
		for (int i = 0; i < circuits.size(); i++) {
			for (CGObject concept : circuits.elementAt(i)) {
				if (concept.getId().equals(concept_id)) {
					return String.valueOf(i + 1);
				}
			}
		}
		return null;
	}

	/**
	 * Only the concept table changes; the edges are left as they are.
	 */
	public void removeConcept(String concept_id) {
		concepts.remove(concept_id);
		dirty();
	}

	/**
	 * Stores the caller's Vector itself; update() empties it.
	 */
	public void setReservedEdge(Vector reserved_edges) {
		this.reserved_edges = reserved_edges;
	}

	/**
	 * Takes the coreference edges (nature 13) of the edited graph as the new edges. The concepts of
	 * removedHistory (id -> object) leave the table, edge ends join it, and a reserved edge is kept
	 * when each of its ends is an edited vertex (vertices: id -> object) or a known concept.
	 */
	public void update(Hashtable vertices, Vector otherEdges, Hashtable removedHistory) {
		edges.clear();
		if (removedHistory != null) {
			for (Enumeration e = removedHistory.keys(); e.hasMoreElements();) {
				concepts.remove(e.nextElement());
			}
		}
		for (int k = 0; k < otherEdges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) otherEdges.elementAt(k);
			if (cnx.getNature() != 13) {
				continue;
			}
			addEnds(cnx);
			edges.addElement(cnx);
		}
		for (int k = 0; k < reserved_edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) reserved_edges.elementAt(k);
			if (vertices.get(cnx.getSource().getId()) == null && concepts.get(cnx.getSource().getId()) == null
					|| vertices.get(cnx.getTarget().getId()) == null && concepts.get(cnx.getTarget().getId()) == null) {
				continue;
			}
			addEnds(cnx);
			edges.addElement(cnx);
		}
		reserved_edges.clear();
		dirty();
	}

	private void addEnds(CGObjectConnection cnx) {
		if (concepts.get(cnx.getSource().getId()) == null) {
			concepts.put(cnx.getSource().getId(), cnx.getSource());
		}
		if (concepts.get(cnx.getTarget().getId()) == null) {
			concepts.put(cnx.getTarget().getId(), cnx.getTarget());
		}
	}

	/**
	 * A new property (same key) with the selected concepts (id -> object) and the edges between
	 * them.
	 */
	public CorefProperty reducedProperty(Hashtable selection) {
		CorefProperty reduced = new CorefProperty(key);
		reduced.concepts.putAll(selection);
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			if (selection.get(cnx.getSource().getId()) != null && selection.get(cnx.getTarget().getId()) != null) {
				reduced.edges.addElement(cnx);
			}
		}
		return reduced;
	}

	/**
	 * A new property (same key) with the concepts and edges of both; the classes of the two stay
	 * apart unless they share a concept id.
	 */
	public CorefProperty fusion(CorefProperty addedProp) {
		CorefProperty fused = new CorefProperty(key);
		fused.concepts.putAll(concepts);
		fused.concepts.putAll(addedProp.concepts);
		fused.edges.addAll(edges);
		fused.edges.addAll(addedProp.edges);
		return fused;
	}

}
