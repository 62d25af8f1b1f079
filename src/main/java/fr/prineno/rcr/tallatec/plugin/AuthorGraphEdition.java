package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Edits parts of the general graph, the graph shared by all the authors, for one author. The
 * relations of the other authors carry the property FOREIGN; saving writes the edited part into the
 * general graph, then makes the author graph the general graph without the foreign relations.
 */
public class AuthorGraphEdition extends PartialGraphEdition {

	/** The graph of the author, may be null */
	protected CGObject authorGraph;

	/**
	 * @param graphSet
	 *            the general graph set
	 * @param generalGraph
	 *            the graph of the general graph set
	 * @param authorGraph
	 *            the graph of the author, null when no author graph is loaded
	 */
	public AuthorGraphEdition(TallatecPluginProject pEnv, CGObject graphSet, CGObject generalGraph,
			CGObject authorGraph) {
		super(pEnv, graphSet, generalGraph);
		this.authorGraph = authorGraph;
	}

	/**
	 * Saves the edition into the general graph and, when something changed, the author's part of it
	 * into the author graph.
	 */
	public void save() throws Exception {
		boolean changed = isDirty();
		super.save();
		if (changed && authorGraph != null)
			updateAuthorGraph();
	}

	/**
	 * The author graph gets the relations of the general graph that are not foreign, the concepts
	 * linked to them, the concepts it already had and the concepts linked to no relation, with the
	 * edges between them and the nested graphs of the concepts.
	 */
	protected void updateAuthorGraph() {
		SGGraphProperty gprop = (SGGraphProperty) wholeGraph.getProperty("GRAPH_PROPERTY");
		SGGraphProperty aprop = (SGGraphProperty) authorGraph.getProperty("GRAPH_PROPERTY");
		Hashtable relations = new Hashtable();
		for (Iterator it = gprop.getRelationIterator(); it.hasNext();) {
			CGObject relation = (CGObject) it.next();
			Boolean foreign = (Boolean) relation.getPropertyValue("FOREIGN");
			if (foreign == null || !foreign.booleanValue())
				relations.put(relation.getId(), relation);
		}
		Hashtable concepts = new Hashtable();
		Hashtable linked = new Hashtable();
		for (Iterator it = gprop.getEdgeIterator(); it.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) it.next();
			CGObject[] ends = { cnx.getSource(), cnx.getTarget() };
			for (int i = 0; i < 2; i++) {
				if (gprop.searchRelationById(ends[i].getId()) == null)
					continue;
				CGObject concept = gprop.searchConceptById(ends[1 - i].getId());
				if (concept == null)
					continue;
				linked.put(concept.getId(), concept);
				if (relations.get(ends[i].getId()) != null)
					concepts.put(concept.getId(), concept);
			}
		}
		for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
			CGObject concept = (CGObject) it.next();
			if (linked.get(concept.getId()) == null || aprop.searchConceptById(concept.getId()) != null)
				concepts.put(concept.getId(), concept);
		}
		Hashtable nestings = new Hashtable();
		for (Iterator it = concepts.keySet().iterator(); it.hasNext();) {
			String id = (String) it.next();
			Vector ngs = gprop.getNestedGraphVector(id);
			if (ngs.size() > 0)
				nestings.put(id, ngs);
		}
		Vector edges = new Vector();
		for (Iterator it = gprop.getEdgeIterator(); it.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) it.next();
			String source = cnx.getSource().getId();
			String target = cnx.getTarget().getId();
			if ((concepts.get(source) != null || relations.get(source) != null)
					&& (concepts.get(target) != null || relations.get(target) != null))
				edges.addElement(cnx);
		}
		aprop.update(concepts, relations, nestings, edges, null);
	}
}
