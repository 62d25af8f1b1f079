package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Hashtable;

/**
 * Edits a part of a graph of a graph set: the editor shows the reduced graph ("(r)") made of a
 * selection of the whole graph, and saving writes the edited part back into the whole graph.
 */
public class PartialGraphEdition extends CGraphEdition {

	/** The whole graph whose parts are edited */
	protected CGObject wholeGraph;

	/**
	 * Creates an edition showing the whole graph until a selection is edited.
	 * 
	 * @param graphSet
	 *            the graph set holding the graph
	 * @param graph
	 *            the whole graph
	 */
	public PartialGraphEdition(TallatecPluginProject pEnv, CGObject graphSet, CGObject graph) {
		super(pEnv, graphSet, graph);
		wholeGraph = graph;
	}

	/**
	 * Edits the part of the whole graph made of the selected concepts and relations (id ->
	 * object), with the relations of the selected concepts and the concepts of the selected
	 * relations when showNeighbors is true. Changes not saved before are lost.
	 */
	public void editSelection(Hashtable selection, boolean showNeighbors) throws Exception {
		CGObject reduced = ((PluginEditionHandler) pEnv.getEditionHandler()).createReducedGraph(wholeGraph,
				showNeighbors, selection);
		replaceEditedObject(reduced);
	}

	/**
	 * A graph that is not reduced becomes the whole graph of the next selections.
	 */
	public void replaceEditedObject(CGObject editedObject) {
		Boolean reduced = (Boolean) editedObject.getPropertyValue("REDUCED");
		if (reduced == null || !reduced.booleanValue())
			wholeGraph = editedObject;
		super.replaceEditedObject(editedObject);
	}
}
