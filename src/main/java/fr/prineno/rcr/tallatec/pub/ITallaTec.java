package fr.prineno.rcr.tallatec.pub;

import fr.prineno.rcr.tallatec.plugin.ResourceManagerListener;

import java.util.Map;

/**
 * What the Tallatec plug-in offers the outside framework: the vocabulary and the annotations
 * exchanged as COGXML strings, the annotation of the framework's resources, the general and author
 * graphs, and queries on the types and graphs of the project.
 */
public interface ITallaTec {

	// ---------- vocabulary and serialization

	/**
	 * Loads the vocabulary given in COGXML under the given name.
	 */
	public void loadVocabulary(String cogxml, String vocabulary_name);

	/**
	 * @return the name of the loaded vocabulary, null when none is loaded
	 */
	public String getVocabularyName();

	/**
	 * Loads the annotations given in COGXML; null starts an empty set.
	 */
	public void restore(String cogxml);

	/**
	 * Loads the annotations given in COGXML with the titles of their individuals.
	 */
	public void restore(String cogxml, Map individualTitles);

	/**
	 * @return the annotations in COGXML, null on failure
	 */
	public String save();

	/**
	 * @return the graphs under the given root in COGXML, null on failure
	 */
	public String save(String graph_root);

	/**
	 * @return the query graph in COGXML, null on failure
	 */
	public String saveQuery();

	/**
	 * Saves the annotations in the storage folder.
	 */
	public void saveAuto();

	/**
	 * Restores the vocabulary and the annotations from the storage folder.
	 */
	public void restoreAuto();

	/**
	 * Closes the project and forgets the vocabulary and the resources.
	 */
	public void closeAll();

	// ---------- resources and their annotations

	public void addResourcesManagerListener(ResourceManagerListener listener);

	public void removeResourcesManagerListener(ResourceManagerListener listener);

	/**
	 * @return the id of the resource of the dragged object, null when no resource type accepts it
	 */
	public String dragObject(Object obj);

	/**
	 * Edits the annotations of the given objects of the framework.
	 */
	public void editAnnotation(Object[] objs);

	public void editAnnotation(Object obj);

	/**
	 * Deletes the annotation of the object, keeping it for restoreGraph when undoable.
	 */
	public boolean deleteAnnotation(Object o, boolean undoable);

	public boolean deleteGraph(String graph_id, boolean undoable);

	/**
	 * @return the root of the deleted graph restored, null when no deletion of it is kept
	 */
	public ICGObject restoreGraph(String graph_id);

	/**
	 * Makes the concept an individual of the given id and label.
	 */
	public void setIndividual(String id, String label, ICGObject targetConcept, String idPrivilegedType);

	public ICGObject addConcept(String graph_id, String concept_id, String[] typeIds);

	public ICGObject addRelation(String graph_id, String relation_id, String typeId, String[] conceptIds);

	// ---------- general and author graphs

	public void loadGeneralGraph(String cogxml, Map<String, String> annotTitles, String[] relationSelection);

	public void loadAuthorGraph(String cogxml);

	/**
	 * @return the author graph in COGXML, null on failure
	 */
	public String saveAuthorGraph();

	public void editGraph(String graph_id, String[] concept_selection, boolean showNeighbors, boolean clear);

	public void editGeneralGraph(String[] concept_selection, boolean showNeighbors, boolean clear);

	public void display();

	public void updateViews();

	// ---------- types

	/**
	 * @return the label of the type, null when it is unknown
	 */
	public String getTypeLabel(ICGObject o);

	/**
	 * @return true when the types of the given nature are kinds of the other types
	 */
	public boolean isKindOf(int nature, String[] subTypes, String[] types);

	/**
	 * @return true when the conjunction of the given types is banned
	 */
	public boolean isBanned(int nature, String[] typeIds);

	/**
	 * @return the ids of the direct subtypes of the type
	 */
	public String[] subTypesOf(int nature, String idType);
}
