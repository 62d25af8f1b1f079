package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JMenu;

/**
 * Opens, finds and closes the editions of a project. Editions are keyed by the id of the edited
 * object, so asking twice for the same object gives the editor already open. EditionManager
 * implements it for the standalone program.
 */
public interface EditionHandler {

	/**
	 * Edits a part of the graph: the selected vertices, with their neighbours if asked.
	 */
	public TallatecEditor editReducedGraph(CGObject graphSet, CGObject graph, boolean show_neighbors,
			@SuppressWarnings("rawtypes") Hashtable selection);

	/**
	 * Edits the graph and tells the editor its ontological dimension.
	 */
	public TallatecEditor editGraph(String dimension, CGObject graphSet, CGObject graph);

	public TallatecEditor editGraph(CGObject graphSet, CGObject graph);

	public TallatecEditor editRule(CGObject graphSet, CGObject rule);

	public void editModule(CGObject voc, CGObject module);

	/**
	 * Edits a type hierarchy (2: concepts, 4: relations, 6: nesting).
	 */
	public TallatecEditor editHierarchy(HierarchyProperty hp, int type);

	public JMenu createFocusEditorMenu();

	public TallatecEditor selectEditor(int type);

	public boolean selectEditor(TallatecEditor ed);

	public TallatecEditor selectEditor(String graph_id);

	public boolean selectModule(String module_id);

	/**
	 * @return the editor of the object carrying this id, null if it is not edited
	 */
	public TallatecEditor getEditor(String id);

	/**
	 * @return the editor of the type hierarchy of this kind, null if it is not edited
	 */
	public TallatecEditor getEditor(int type);

	public CGObject getEditedObject(String id);

	/**
	 * Replaces the reduced graph being edited with a reduced graph built on a new selection.
	 */
	public TallatecEditor replaceReducedGraph(CGObject graphSet, CGObject graph, boolean show_neighbors,
			@SuppressWarnings("rawtypes") Hashtable selection);

	public Iterator<Edition> getEditionIterator();

	public Iterator<CGObject> getEditedObjectIterator();

	/**
	 * Writes every edition back into the model.
	 */
	public void saveEditions() throws Exception;

	public boolean updateGraphSet(CGObject aGraphSet) throws Exception;

	public void closeEditors(boolean include_pinned);

	/**
	 * Leaves the edition of a nested graph for the graph that holds it.
	 */
	public void zoomOutGraph(CGObject nested_graph, boolean select);

	/**
	 * Edits a nested graph on its own.
	 */
	public boolean zoomInGraph(CGObject nested_graph);

	public void refreshTitles();
}
