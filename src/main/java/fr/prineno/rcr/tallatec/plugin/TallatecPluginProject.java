/*
 * Holds the resources of an Eclipse project that can carry concept annotations, and links each one
 * to an annotation graph in the graph hierarchy of the current graph set. A dragged or annotated
 * object is looked up with existingResourceFor, or else wrapped by the first ResourceItemType that
 * accepts it, and registered listeners are told about each change. editAnnotation finds the graph
 * whose id equals the resource id, or builds it with createAnnotation, and publishes the edited
 * objects as the JFace selection. The vocabulary must be loaded before annotations are read or
 * restored, because the graph set is built against voc. Graph sets are kept as cogxml, either in
 * files under the preference directory (saveAuto, restoreAuto) or as strings (save, saveQuery,
 * restore).
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.ActionFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.kernel.DefaultProjectEnvironment;
import fr.prineno.rcr.tallatec.model.ReferentResolver;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.NGFactory;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.ModuleEditionView;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.pub.ICGObject;
import fr.prineno.rcr.tallatec.pub.ITallaTec;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Implements the kernel for Eclipse plugin.
 * Compared to its superclass <code>DefaultProjectEnvironment</code>, this 
 * class implements concept annotation management.
 */
public abstract class TallatecPluginProject 
extends DefaultProjectEnvironment implements ITallaTec, ISelectionProvider {

	/**
	 * Shared by every instance and read from the preferences only on the first getTallatecPath call,
	 * so later preference changes are not seen by this class.
	 */
	private static String STORAGE_DIR = null;
	
	// resources of the current project
	protected Collection<IResourceItem> resources;
	
	// this table keeps track of last graphs deleted
	// used to restore after deleted graphs
	protected HashMap<String, HierarchyProperty> deleteHistory = new HashMap<String, HierarchyProperty>();
	
	// currently selected objects in the Tallatec panel
	protected IStructuredSelection currentSelection = null;
	
	/**
	 * ResourceManagerListener objects; addResourcesManagerListener checks contains first, so each
	 * listener is held once and is called once per change.
	 */
	private List listeners = new ArrayList();
	/**
	 * ISelectionChangedListener objects; nothing checks for duplicates, so a listener added twice
	 * gets each event twice, and List.remove drops only one occurrence.
	 */
	private List selectionListeners = new ArrayList();
	
	private IResourceItem draggedResource = null;
	/**
	 * Set by loadVocabulary(String, String) once the vocabulary has loaded; getVocabularyName
	 * returns it only while voc is non-null.
	 */
	private String vocabularyName = null;
	
	public TallatecPluginProject(
		ActionFactory actionManager,
		ViewHandler viewManager) {
		super(null,null);
	}

	/**
	 * The view handler is built first because the action factory needs its description label; the
	 * instance then registers itself as the current environment of the ProjectManager singleton.
	 */
	public TallatecPluginProject() {
		
		super(null,null);
		this.viewHandler = new AnotherDisplayManager(this);
		this.actionManager = new TallatecPluginActionFactory(viewHandler.getDescriptionLabel());
		this.editionManager = new PluginEditionHandler(this);
		ProjectManager.instance().setCurrentEnvironment(this);
		
	}
	

	/**
	 * The list is created lazily. Vector.add returns true on every call, so an event fires each
	 * time, even when an equal item is already present.
	 */
	public void addResource(IResourceItem item) {

		if (resources == null)
			resources = new Vector<IResourceItem>();
		
		if (resources.add(item)) {

			fireResourcesChanged(
				new IResourceItem[] { item },
				IResourceItem.NONE);
		}
	}

	/**
	 * addAll returns true only when the array is non-empty, so an empty array fires no event; a
	 * null array fails in Arrays.asList.
	 */
	public void addResources(IResourceItem[] items) {

		if (resources == null)
			resources = new Vector<IResourceItem>();
		
		if (resources.addAll(Arrays.asList(items))) {

			fireResourcesChanged(items, IResourceItem.NONE);
		}
	}

	public void addResourcesManagerListener(ResourceManagerListener listener) {

		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);	
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionListeners.remove(listener);	
	}
	

	/**
	 * An existing resource is reused; otherwise newResourceFor creates one, which also adds it and
	 * fires an event. Returns null when no registered resource type accepts the object.
	 */
	public String dragObject(Object obj) {

		IResourceItem item = existingResourceFor(obj);
		System.out.println("existingResourceFor("+obj+")="+item);
		if (item == null) {

			item = newResourceFor(obj);
			System.out.println("newResource ("+obj+") id="+(item != null ? item.getId() : null));
		}

		if (item != null) 
			return item.getId();
		
		return null;
	}

	/**
	 * Any selection that is not an IStructuredSelection fails the cast. Each listener gets its own
	 * event with this project as the source, in the order the listeners were added.
	 */
	public void setSelection(ISelection selection)
	{
		currentSelection = (IStructuredSelection)selection;
		for (int i=0; i<selectionListeners.size();i++)
		{
			ISelectionChangedListener list = (ISelectionChangedListener)selectionListeners.get(i);
			list.selectionChanged(new SelectionChangedEvent(this,currentSelection));
		}
	}
	public ISelection getSelection()
	{
		return currentSelection;
	}

	
	
	/**
	 * Linear scan in insertion order; the first item whose isResourceFor accepts the object wins.
	 * Returns null for a null object or when no resource was ever added.
	 */
	public IResourceItem existingResourceFor(Object obj) {

		if (obj == null)
			return null;
		
		if (resources == null)
			return null;
		
		IResourceItem item;
		
		for (Iterator iter = resources.iterator(); iter.hasNext();) { 

			item = (IResourceItem) iter.next();
			
			if (item.isResourceFor(obj))
				return item;
		}

		return null;
	}

	/**
	 * Objects with no resource are skipped, so the array can be shorter than the input; the order
	 * of the found items follows the iterator.
	 */
	public IResourceItem[] existingResourcesFor(Iterator iter) {

		List result = new ArrayList(10);
		IResourceItem item;

		while (iter.hasNext()) {

			item = existingResourceFor(iter.next());

			if (item != null)
				result.add(item);
		}

		return (IResourceItem[])
			result.toArray(new IResourceItem[result.size()]);
	}
	
	/**
	 * Listeners are called in the order they were added; one that adds or removes listeners during
	 * this loop makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void fireResourcesChanged(
		IResourceItem[] itemsAdded,
		IResourceItem[] itemsRemoved) {

		ResourceManagerEvent event =
				new ResourceManagerEvent(this, itemsAdded, itemsRemoved);
	
		for (Iterator iter = listeners.iterator(); iter.hasNext(); ) 
			((ResourceManagerListener) iter.next()).resourcesChanged(event);
	}
	
	
	public int getResourceCount() {

		if (resources == null)
			resources = new Vector<IResourceItem>();
	
		return resources.size();
	}

	/**
	 * Returns a new array, so changes to it do not touch the resource list.
	 */
	public IResourceItem[] getResourceItems() {

		if (resources == null)
			resources = new Vector<IResourceItem>();

		return
			resources.toArray(
				new IResourceItem[resources.size()]);
	}


	/**
	 * The directory comes from the configuration-scope node "fr.prineno.rcr.tallatec" under the
	 * key "tallatecPathPreference"; when the key is absent it is ".", the working directory of the
	 * process.
	 */
	private String getTallatecPath()
	{
		if (STORAGE_DIR == null)
		{
			IEclipsePreferences prefs =
				new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");
			STORAGE_DIR = prefs.get("tallatecPathPreference", ".");	
		}
		return STORAGE_DIR;
	}

	
	private File getVocabularyFile()
	{
		System.out.println(getTallatecPath()+"/voc.cogxml");
		return new File(getTallatecPath()+"/voc.cogxml");
	}
	
	private File getAnnotationFile()
	{
		return new File(getTallatecPath()+"/annotations.cogxml");
	}
	
	
	/**
	 * Tries the registered types in the order getTypes returns them; the first non-null resource
	 * is added, which fires an event. Nothing checks for an existing resource here, so callers
	 * such as dragObject and editAnnotation call existingResourceFor first.
	 */
	public IResourceItem 
	newResourceFor(Object obj) {
		
		ResourceItemType[] types = ResourceItemType.getTypes();
		IResourceItem item;
		
		for (int i = 0; i < types.length; i++) {

			item = types[i].newResource(obj);
			
			if (item != null) {
				
				addResource(item);
				return item;
			}
		}

		return null;
	}
	
	/**
	 * A null array gives IResourceItem.NONE; otherwise each element goes through newResourcesFor.
	 */
	public IResourceItem[] newResourceFor(Object[] objects) {

		if (objects == null)
			return IResourceItem.NONE;

		return newResourcesFor(Arrays.asList(objects).iterator());
	}

	/**
	 * Finds the resource type whose id equals the given type name and lets it load the resource by
	 * id; returns null when no type has that name.
	 */
	private IResourceItem newResourceFor(String type, String id) {
		
		ResourceItemType[] types = ResourceItemType.getTypes();
		
		for (int i = 0; i < types.length; i++) {

			if (types[i].getId().equals(type))
				return types[i].loadResource(id);
		}

		return null;
	}
	
	/**
	 * Results are gathered in a HashSet, so repeats are dropped and the array order is not the
	 * input order; each created item has already been added to the resource list by
	 * newResourceFor.
	 */
	public IResourceItem[]
	newResourcesFor(Iterator iter) {

		if (iter == null)
			return IResourceItem.NONE;

		Collection items = new HashSet(20);
		IResourceItem item;
		
		while (iter.hasNext()) { 

			item = newResourceFor(iter.next());
			
			if (item != null)
				items.add(item);
		}

		return (IResourceItem[]) items.toArray(new IResourceItem[items.size()]);
	}
	
	/**
	 * removeAll drops every element equal to a given item. The event carries the whole given
	 * array, even when only some of its items were present.
	 */
	public void removeResources(IResourceItem[] items) {
		
		if (resources == null)
			resources = new Vector<IResourceItem>();

		if (resources.removeAll(Arrays.asList(items))) {
			
			fireResourcesChanged(IResourceItem.NONE, items);
		}
	}
	
	public void removeResourcesManagerListener(ResourceManagerListener listener) {
		
		listeners.remove(listener);
	}

	/**
	 * saveEditions runs first so changes still open in editors reach graphSet before it is written
	 * to annotations.cogxml. Failures are printed and not rethrown.
	 */
	public void saveAuto()
	{
		try {
			if (graphSet != null)
			{
				saveEditions();
				AnotherTallatecWriter.writeGraphSet(getAnnotationFile(), graphSet, getLanguage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// used in restoreAuto()
	protected void loadVocabulary() throws Exception
	{
		// The current project is closed first, so a graph set built against the old vocabulary is
		// not kept; load is expected to set voc from the file.
		closeProject();

		File voc_file = getVocabularyFile();
		if (!voc_file.exists())
			throw new Exception("can't find "+voc_file.getName());
			
		load(voc_file);
		
		if (voc == null)
			throw new Exception("No vocabulary defined."
				+ "\nA vocabulary must previously be loaded");
		
		// When a referent string has to be resolved, the concept is made generic with display text
		// "type: *", and the pair [referentString, concept] is published as the selection so that
		// listeners can deal with it.
		ReferentResolver rr = new ReferentResolver()
		{
			public void updateReferent(CGObject concept, String referentString)
			{
				ReferentProperty refProp = new ReferentProperty("generic");
				concept.addProperty(refProp);
				
				String display = concept.getProperty("type")+": *";
				concept.addProperty(
						new StringProperty("DISPLAY_TEXT",display,null));
				Object objs [] = new Object[]{referentString,concept};
				TallatecPluginProject.this.setSelection(new IStructuredSelection() {
					public boolean	isEmpty(){return false;}
					public Object 	getFirstElement() {return objs[0];}
					public Iterator iterator(){return java.util.Arrays.asList(objs).iterator();}
					public Object[] toArray() {return objs;}
					public List 	toList() {return java.util.Arrays.asList(objs);}
					public int 		size() {return objs.length;}
				});	
			}
		};
		
		// The resolver is set before init so that init can use it.
		getIndividuals().setReferentResolver(rr);
		getIndividuals().init();
	}

	/**
	 * Needs voc from loadVocabulary. Only graphs of kind "fact" are read, and rules are built
	 * after the graph set they refer to; without the file an empty graph set is made.
	 */
	protected void loadAnnotations() throws Exception
	{
	    File annot_file = getAnnotationFile();
	    if (annot_file.exists()) {
	      Document doc = load(annot_file);

	      graphSet = AnotherTallatecReader.buildGraphSet(doc, 
	          voc, getLanguage(), "fact", true); // only fact graphs allowed
	      AnotherTallatecReader.buildRules(doc, voc, graphSet);
	    } 
	    else {
	      // create new documents
	      graphSet = AnotherTallatecReader.createNewGraphSet(true);
	    }
	    getIndividuals().setLocaleIndividuals();

	    // The hierarchy is computed only when it has vertices; if it cannot be built, the
	    // exception reaches restoreAuto.
	    if (graphSet != null && getGraphHierarchy().getVertexCount() > 0) {
	      getGraphHierarchy().run();
	      if (!getGraphHierarchy().available()) 
	        throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
	    }
	}
	
	/**
	 * Restores just before the annotations documents.
	 * This is used by restoring Eclipse sessions.
	 * For actual configuration, namely concepts linked to resources, annotations
	 * must be saved in a file "annotations.cogxml"
	 * in the selected user directory.
	 */
	public void restoreAuto()
	{
		// Both steps share one try, so a missing vocabulary stops the annotations from loading
		// too; every failure is reported with the same corrupted-file message.
		try {
			loadVocabulary();
			loadAnnotations();
		} catch (Exception e) {
			System.out.println("annotation file is corrupted");
			e.printStackTrace();
		}
	}

	
	/**
	 * This operation edits the annotation of the Eclipse resource
	 * passed in parameters. In particular, it displays an edition panel
	 * containing a concept type of the vocabulary related to the
	 * passed resource type. 
	 */
	public void editAnnotation(Object objs[])
	{
		// After the loop this holds the annotation of the last object that got one.
		CGObject annotation = null;
		// Open editors are closed before the annotations are changed.
		getEditionHandler().closeEditors(false);
		for(Object obj : objs) {
			IResourceItem item = existingResourceFor(obj);
			
			if (item == null)
				item = newResourceFor(obj);
			
			if (item != null) 
			{
				String id       = item.getId();
				// createAnnotation gives the graph the resource id as its ID, so later calls for
				// the same resource find it here and do not build a second graph.
				annotation = getGraphHierarchy().searchById(id);
				if (annotation == null)
				{
					annotation = createAnnotation(item);
				}
				// createAnnotation returns null when no vocabulary is loaded or the concept type
				// is missing, and that object is then skipped.
				if (annotation == null)
					continue;
				
				// The resource name replaces the id that createAnnotation used as display text and
				// label.
				String title = item.getName();
				annotation.addProperty(new StringProperty("DISPLAY_TEXT", title,         "displayed text"));
				annotation.addProperty(new StringProperty("LABEL",        title,         "graph label"));
	
				graphLabelUpdated(annotation);
			}
		}
		// The selection holds the objects exactly as passed, not their resources or graphs; an
		// empty array gives an empty selection whose first element is null.
		setSelection(new IStructuredSelection() {
			public boolean	isEmpty(){
				if (objs.length==0) return true;
				return false;
				
			}
			public Object 	getFirstElement() {if (isEmpty()) return null;return objs[0];}
			public Iterator iterator(){return java.util.Arrays.asList(objs).iterator();}
			public Object[] 	toArray(){return objs;}	   
			public List 	toList(){return java.util.Arrays.asList(objs);}
			public int 		size(){return objs.length;}
		});	

	}
	
	/**
	 * Edit the annotation associated to an object
	 * @param obj an object
	 */
	public void editAnnotation(Object obj)
	{
		// Wraps the object in a one-element array, so a single edit follows the same path as a
		// batch.
		editAnnotation(new Object[]{obj});
	}


	/**
	 * Builds a fact graph in the "annotations" family whose id is the resource id, with one
	 * concept typed by the resource type's concept type, then adds one nested graph for each
	 * thematic name of that type. Returns null, without touching the hierarchy, when voc is null
	 * or the concept type is absent.
	 */
	protected CGObject createAnnotation(IResourceItem item)
	{
		System.out.println("createAnnotation("+item.getId()+")");
		CGObject new_graph = new CGObject();
		new_graph.addProperty(
				new StringProperty("ID",          item.getId(),                  null));

		new_graph.addProperty(
				new NatureProperty(7));
		
		new_graph.addProperty(
				new StringProperty("graph_type",  "fact",    "nature of the graph"));
		
		new_graph.addProperty(
				new StringProperty("set",         "annotations",        "graph family"));
		
		new_graph.addProperty(
				new StringProperty("DISPLAY_TEXT",item.getId(),                  "displayed text"));
		
		new_graph.addProperty(
				new StringProperty("LABEL",       item.getId(),                  "graph label"));
		
		SGGraphProperty sgProp = new SGGraphProperty("GRAPH_PROPERTY");
		new_graph.addProperty(sgProp);
		new_graph.addProperty(new CorefProperty("COREF"));
		CFactory cFactory = new CFactory(this);
		CGObject concept = cFactory.createCGObject();
		if (voc == null) return null;
		HierarchyProperty hp = (HierarchyProperty)voc.getProperty("CONCEPT_TYPE_HIERARCHY");
		// The concept type is matched by label, so the vocabulary must contain a type whose LABEL
		// equals the string given by the resource type.
		CGObject ct       = hp.searchByLabel(item.getType().getConceptType());
		if (ct == null) {
			// An error dialog is shown and null is returned, so editAnnotation skips this
			// resource.
			JOptionPane.showMessageDialog(getFrame(),
					"Current used vocabulary doesnt contain required concept type:"+item.getType().getConceptType(),
					"Problem with vocabulary",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		else {
			concept.addProperty(new TypeProperty(ct,                   "concept type"));
			concept.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL")+" : *", null));
		}
		concept.addProperty(new StringProperty("ID", item.getId(), null));
		// The resource id is both the marker id and its label, and the concept type's id is the
		// privileged type, so the concept's referent names this resource.
		setIndividual(item.getId(),item.getId(),concept,ct.getId());
		sgProp.addConcept(concept);
		// dealing with nested graphs
		
		getGraphHierarchy().addRoot(new_graph);
		// The hierarchy is computed again once the new root is in, before nested graphs are
		// attached.
		getGraphHierarchy().run();
		HierarchyProperty hprop = getNestingTypeHierarchy();
		sgProp.run();
		Enumeration<String> e = item.getType().getThematicNames();

		while (e.hasMoreElements()) {
			String nestedTypeLabel = e.nextElement();
			// Nesting types are looked up by label in the nesting type hierarchy; a label missing
			// there leaves nestedType null, and the next lines then throw.
			CGObject nestedType = hprop.searchByLabel(nestedTypeLabel);
			NGFactory ngFactory = new NGFactory(this);
			CGObject newNesting = ngFactory.createCGObject();
			TypeProperty typeProp = new TypeProperty(nestedType);
			newNesting.addProperty(typeProp);
			newNesting.addProperty(new StringProperty("DISPLAY_TEXT", (String) nestedType.getPropertyValue("LABEL"), null));
			String completion[] = null;
			String patternName = null;
			if (item.getType().getThematicNames().hasMoreElements())
				patternName = item.getType().getPatternName(nestedTypeLabel);
			if (patternName!=null)
				completion = item.getType().completePattern(item,patternName);
			
			// The nested graph is not added to the hierarchy; its GRAPH_PROPERTY is attached to
			// the nesting object, which is then registered under the parent graph's id.
			CGObject newGraph = createNestedGraph(new_graph);
			newNesting.addProperty(newGraph.getProperty("GRAPH_PROPERTY"));
			newNesting.addProperty(new StringProperty("ID", newGraph.getId(), null));
			sgProp.addNestedGraph(new_graph.getId(), newNesting);
			sgProp.run();
			// Editions are saved after each nesting; a failure is printed and the loop goes on.
			try {saveEditions();	} catch (Exception ex) {ex.printStackTrace();}
		}
		return new_graph;
	}

	/**
	 * Makes a detached fact graph in the "default_set" family with an empty graph property and
	 * coref property; the caller must attach it.
	 */
	public CGObject createNestedGraph(CGObject parent_graph) {
		System.out.println("createNestedGraph id="+parent_graph.getId());
		CGObject new_graph     = null;
		String   new_graph_id  = null;
		String label = null;
		getGraphHierarchy();
		new_graph = new CGObject();
		// VMID gives an id that is unique across Java virtual machines, so nested graphs do not
		// collide with resource-based ids.
		new_graph_id = new VMID().toString(); 
		new_graph.addProperty(
				new StringProperty("ID",          new_graph_id,    "Identifier"));
		
		new_graph.addProperty(
				new NatureProperty(7));
		
		new_graph.addProperty(
				new StringProperty("graph_type",  "fact",        "nature of the graph"));
		
		new_graph.addProperty(
				new StringProperty("set",         "default_set",     "graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		// label starts as null, so display text and label both end up equal to the generated id.
		if (label==null || label.length() <1)
			label = new_graph.getId();
		new_graph.addProperty(
				new StringProperty("DISPLAY_TEXT","" + label,       "displayed text"));

		new_graph.addProperty(
				new StringProperty("LABEL",       "" + label,       "graph label"));
		return new_graph;
	}

	
	/**
	 * When the graph set has no LOCALE_MARKERS property, a new empty one is added to graphSet, so
	 * the markers created later are saved with it.
	 */
	@Override
	public MarkerProperty getLocaleMarkers() {
		// Returns null when there is no graph set.
		if (getGraphSet() == null)
			return null;
		MarkerProperty localeProperty = 
			(MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
		if (localeProperty == null)
			graphSet.addProperty(localeProperty =
				new MarkerProperty("LOCALE_MARKERS", 
				new Hashtable(), new Hashtable()));
		return localeProperty;
	}

	/**
	 * Writes the locale markers and the graph with id "var", with the graphs below it, as a cogxml
	 * string. Unlike save, it writes every locale marker, used or not. Returns null when there is
	 * no graph set or serialization fails.
	 */
	public String saveQuery() 
	{
		try {
			if (graphSet == null)
				return null;

			// The inner try lets serialization go on even when saving open editors fails.
			try { saveEditions();
			} catch (Exception e) { e.printStackTrace(); }
			
			Document newdoc = AnotherTallatecWriter.createDomDocument();
			Element root = newdoc.createElement("cogxml");
			newdoc.appendChild(root);

			Element aux;
			MarkerProperty markerprop = getLocaleMarkers();
			if (markerprop != null) {
				
				Element conformity = 
					AnotherTallatecWriter.addElement(
						root, "conformity");

				for (Iterator iii = markerprop.getIterator();
						 iii.hasNext();) {

					CGObject marker = (CGObject) iii.next();
					Element markerElem = AnotherTallatecWriter.addElement(
						conformity, "marker");

					markerElem.setAttribute("id",
											marker.getId());
					markerElem.setAttribute("label",
											(String) marker.
											getPropertyValue("LABEL"));
					TypeProperty tprop =
						(TypeProperty) marker.getProperty("type");
					// A marker with exactly one type gets an idType attribute; with several types,
					// each becomes a child type element with its id.
					ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
					if (types.size() == 1)
						markerElem.setAttribute("idType",
												types.get(0).getId());
					else
						for (CGObject type : tprop.getTypes()) {
							
							aux = AnotherTallatecWriter.addElement(
								markerElem, "type");
							aux.setAttribute("id",
											 type.getId());
						}
				}
			}
			HierarchyProperty hprop = getGraphHierarchy();
			
			CGObject queryGraph = hprop.searchById("var");
			
			// Every graph met depth-first from the query graph becomes a sibling element under the
			// root; createGraphElement is also given the starting graph.
			for (Iterator i = hprop.getDepthFirstIterator(queryGraph);
					 i.hasNext();) {
		
				CGObject graph = (CGObject) i.next();
				Element graph_elem =
				  AnotherTallatecWriter.createGraphElement(newdoc, graph, queryGraph);
			
				root.appendChild(graph_elem);
			}
			DOMSource domSource = new DOMSource(newdoc);
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			// An identity transformer copies the DOM into the StringWriter, with UTF-8 set as the
			// output encoding.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;

				transformer = tf.newTransformer();
			
			Properties p = transformer.getOutputProperties();
			p.setProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setOutputProperties(p);
			transformer.transform(domSource, result);

			stringWriter.close();

			return stringWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/*
	 * Save the current edited scenar in COGXML string.
	 * This is the serialization proposed to the Framework
	 * 
	 */
	public String save(){return save((String) null);}
	/**
	 * With a null argument it writes every root graph except "var" and the graphs below each;
	 * otherwise it writes only the subtree of the graph with that id. Returns null when there is
	 * no graph set or serialization fails.
	 */
	public String save(String graph_root)
	{
		try {
			if (graphSet == null)
				return null;

			try { saveEditions();
			} catch (Exception e) { e.printStackTrace(); }

			Document newdoc = AnotherTallatecWriter.createDomDocument();
			Element root = newdoc.createElement("cogxml");
			newdoc.appendChild(root);

			
			MarkerProperty markerprop = getLocaleMarkers();
			System.out.println("save avec markerprop="+markerprop);
			if (markerprop != null) {

				// Markers not referenced by any non-generic concept referent in the graph set are
				// left out. For example, if m1 and m2 are locale markers and only m1 is used, only
				// m1 is written.
				Map<String,CGObject> unused = getUnusedMarkers(new CGObject[]{graphSet});
				Element conformity =
					AnotherTallatecWriter.addElement(
						root, "conformity");

				for (Iterator iii = markerprop.getIterator();
						 iii.hasNext();) {

					CGObject marker = (CGObject) iii.next();
					if (unused.get(marker.getId()) == null) {
						Element markerElem =
							AnotherTallatecWriter.addElement(
								conformity, "marker");
						markerElem.setAttribute("id",
												marker.getId());
						markerElem.setAttribute("label",
												(String) marker.
												getPropertyValue("LABEL"));
						TypeProperty tprop =
							(TypeProperty) marker.getProperty("type");
						ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
						if (types.size() == 1)
							markerElem.setAttribute("idType",types.get(0).getId());
						else
							for (CGObject type : tprop.getTypes()) {
								
								Element typeElem =
									AnotherTallatecWriter.addElement(
										markerElem, "type");
								typeElem.setAttribute("id",
													 type.getId());
							}
					}
				}
			}
			HierarchyProperty hprop = getGraphHierarchy();
			// The hierarchy is computed before its roots are read, so graphs added since the last
			// run are included.
			hprop.run();
			if (graph_root==null) {
				// get Root graphs
				Enumeration e = hprop.getRoots().elements();
				while (e.hasMoreElements())
				{
					CGObject rootGraph = (CGObject) e.nextElement();
	
					// The query graph is left out here; saveQuery writes it.
					if (rootGraph.getId().equals("var")) continue;

					for (Iterator i = hprop.getDepthFirstIterator(rootGraph);
							 i.hasNext();) {
			
						CGObject graph = (CGObject) i.next();
						Element graph_elem =
							AnotherTallatecWriter.createGraphElement(newdoc, graph, rootGraph);
				
						root.appendChild(graph_elem);
					}
	
					
				}
			}
			else {
				CGObject rootGraph = hprop.searchById(graph_root);
				for (Iterator i = hprop.getDepthFirstIterator(rootGraph);
				 i.hasNext();) {

					CGObject graph = (CGObject) i.next();
					Element graph_elem =
						AnotherTallatecWriter.createGraphElement(newdoc, graph, rootGraph);

					root.appendChild(graph_elem);
				}
			}
						
			DOMSource domSource = new DOMSource(newdoc);
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;

				transformer = tf.newTransformer();
			
			Properties p = transformer.getOutputProperties();
			p.setProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setOutputProperties(p);
			transformer.transform(domSource, result);

			stringWriter.close();

			return stringWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Returns the different markers present in the given graphs with
	 * associated labels.
	 * 
	 */	
	public 	static Map<String,String> getUsedGraphMarkers(CGObject[] graphs) {
		// Collects marker id to label from the referent of every non-generic concept; a marker
		// seen twice keeps the label put last. Each graph must have GRAPH_PROPERTY and each
		// concept a referent property.
		HashMap<String,String> used_markers = new HashMap<String,String>();
		for (CGObject graph : graphs) {
			SGGraphProperty gprop = 
				(SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			for (Iterator it = gprop.getConceptIterator();
					 it.hasNext();) {
	
				CGObject concept = (CGObject) it.next();
				ReferentProperty refprop = 
					(ReferentProperty) concept.getProperty("referent");
				if (!refprop.isGeneric())
					used_markers.put(refprop.getMarkerId(),
									 refprop.getMarkerLabel());
			}
		}
		return used_markers;
	}
	

	/*
	 * Returns the different markers present in the graphset with
	 * associated labels.
	 * 
	 */	
	public 	static Map<String,String> getUsedGraphSetMarkers(CGObject graphset) {
		// Walks every root of GRAPH_HIERARCHY depth-first; a graph reached from two roots is read
		// twice, which leaves the map unchanged.
		HashMap<String,String> used_markers = new HashMap<String,String>();
		HierarchyProperty hprop =
			(HierarchyProperty) graphset.getProperty(
				"GRAPH_HIERARCHY");

		Enumeration e = hprop.getRoots().elements();
		while (e.hasMoreElements())
		{
			CGObject rootGraph = (CGObject) e.nextElement();

			for (Iterator i = hprop.getDepthFirstIterator(rootGraph);
					 i.hasNext();) {
	
				CGObject graph = (CGObject) i.next();
				used_markers.putAll(getUsedGraphMarkers(new CGObject[]{graph}));
			}
		}
		return used_markers;
	}
	
	
	/*
	 * Returns a Map of markers that are not used in the graphsets
	 * 
	 */	
	public static Map<String,CGObject> 
	getUnusedMarkers(CGObject[] graphsets) {
		// Null graph sets, and graph sets without LOCALE_MARKERS, are skipped; a marker used in
		// any one of the given graph sets counts as used in all of them.
		Vector nested_graphs = new Vector();
		HashMap<String,String> used_markers = new HashMap<String,String>();
		HashMap<String,CGObject> unused_markers = new HashMap<String,CGObject>();
		for (CGObject graphset : graphsets) {
			if (graphset != null)
				used_markers.putAll(
					getUsedGraphSetMarkers(graphset));
		}
		for (CGObject graphset : graphsets) {
			if (graphset != null) {
				MarkerProperty markerprop =
					((MarkerProperty)
						graphset.getProperty("LOCALE_MARKERS"));
			

				if (markerprop == null)
					continue;
				for (CGObject m : markerprop.getAllMarkers()) {
					if (used_markers.get(m.getId()) == null) {
						unused_markers.put(m.getId(),m);
					}
				}
			}
		}
		return unused_markers;
	}

	
	/**
	 * The reverse of save; it needs voc loaded. A null string gives an empty graph set with an
	 * empty RULE_HIERARCHY. Failures are printed and leave graphSet as far as it was built.
	 */
	public void restore(String cogxml)
	{
		try {
			if (cogxml != null)
			{
				Document doc = AnotherTallatecReader.read(
						new InputSource(new StringReader(cogxml)));
				graphSet = AnotherTallatecReader.buildGraphSet(
						doc, voc, getLanguage(), "fact", true); // only fact graphs allowed
				AnotherTallatecReader.buildRules(doc, voc, graphSet);
				getIndividuals().setLocaleIndividuals();
			}
			else {
				// create new graphSet
				graphSet = AnotherTallatecReader.createNewGraphSet(true);
				HierarchyProperty rule_hprop = new HierarchyProperty(
					"RULE_HIERARCHY", 
					new Hashtable(),
					new Vector(), false);								
				graphSet.addProperty(rule_hprop);
				getIndividuals().setLocaleIndividuals();
			}

			// As in loadAnnotations, the hierarchy is computed only when it has vertices.
			if (graphSet != null && getGraphHierarchy().getVertexCount() > 0) {
				getGraphHierarchy().run();
				if (!getGraphHierarchy().available()) 
					throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike loadVocabulary(), this neither closes the project nor reads a file. The name is
	 * stored only after the vocabulary has loaded, and the resolver publishes the same two-element
	 * selection.
	 */
	public void loadVocabulary(String cogxml, String vocabulary_name)
	{
		try {
			load(new InputSource(new StringReader(cogxml)));
			if (voc == null)
				throw new Exception("No vocabulary defined."
					+ "\nA vocabulary must previously be loaded");
			this.vocabularyName = vocabulary_name;
			ReferentResolver rr = new ReferentResolver()
			{
				public void updateReferent(CGObject concept, String referentString)
				{
					ReferentProperty refProp = new ReferentProperty("generic");
					concept.addProperty(refProp);
					
					String display = concept.getProperty("type")+": *";
					concept.addProperty(
							new StringProperty("DISPLAY_TEXT",display,null));
					Object objs [] = new Object[]{referentString,concept};
					
					TallatecPluginProject.this.setSelection(new IStructuredSelection() {
						public boolean	isEmpty(){return false;}
						public Object 	getFirstElement() {return objs[0];}
						public Iterator iterator(){return java.util.Arrays.asList(objs).iterator();}
						public Object[] toArray() {return objs;}
						public List 	toList() {return java.util.Arrays.asList(objs);}
						public int 		size() {return objs.length;}
					});	
				}
			};
			
			getIndividuals().setReferentResolver(rr);
			getIndividuals().init();
		} catch (Exception exp) { exp.printStackTrace();}
	}
	/**
	 * Listeners stay registered. Because voc becomes null, getVocabularyName returns null
	 * afterwards even though the name is kept.
	 */
	public void closeAll()
	{
		closeProject();
		voc = null;
		resources = null;
	}

	/**
	 * ModuleEditionView is tested first, so such a view is resolved through the edition manager by
	 * its id; any exception gives null.
	 */
	@Override
	public CGObject getCurrentEditedObject()
	{
		try {
			TallatecView edView = viewHandler.getFocusedEditorView();
			System.out.println("edView="+edView);
			if (edView instanceof ModuleEditionView) 
				return editionManager.getEditedObject(((GraphEditionView)edView).getId());
			if (edView instanceof GraphEditionView)  
				return ((GraphEditionView)edView).getCurrentEditedObject();
			if (edView instanceof TaskView)         
				return ((TaskView)edView).getEditedObject();
			return null;
		} catch (Exception e) {return null;}
	}
	/**
	 * Makes a locale marker whose type is the first type of the target concept, sets the concept's
	 * referent to that marker, shows "type: label", and then refreshes the graph views.
	 */
	public void setIndividual(String id, String label, ICGObject targetConcept, String idPrivilegedType) {
		
		// create a new local marker and referent(marker) for the annotation concept
		CGObject target = (CGObject) targetConcept;
		CGObject marker = getIndividuals().createLocaleMarker(id,label,idPrivilegedType);
		TypeProperty primitiveType = new TypeProperty(target.getType().getTypes().get(0));
		marker.addProperty(primitiveType);
		
		ReferentProperty refProp = new ReferentProperty(marker);
		target.addProperty(refProp);
		
		String display = target.getProperty("type")+": "+label;
		target.addProperty(
				new StringProperty("DISPLAY_TEXT",display,null));
		refreshGraphs();
	}

	/**
	 * Looks up the hierarchy kept for the graph id, adds it as a root, and returns its first root;
	 * an id with no entry gives null. The entry stays in deleteHistory.
	 */
	public ICGObject restoreGraph(String graph_id)
	{
		HierarchyProperty deletedH = deleteHistory.get(graph_id);
		if (deletedH==null) return null;
		getGraphHierarchy().addRoot(deletedH);
		
		return (ICGObject) deletedH.getRoots().elementAt(0);
	}
	
	/**
	 * Looks the object up by id in the hierarchy of its nature and returns its LABEL, or null when
	 * it is not there.
	 */
	public String getTypeLabel(ICGObject o)
	{
		HierarchyProperty hprop = getHierarchy(o.getNature());
		CGObject found = hprop.searchById(o.getId());
		if (found==null) return null;
		return (String) found.getPropertyValue("LABEL");
	}
	
	/**
	 * false when there is no hierarchy for that nature.
	 */
	public boolean isKindOf(int nature, String[] subTypes, String[] types)
	{
		HierarchyProperty hprop = getHierarchy(nature);
		if (hprop == null) return false;
		return hprop.isKindOf(subTypes,types);
	}
	
	/**
	 * true when there is no hierarchy for that nature; ids not found add null entries to the
	 * vector passed to isAllBanned.
	 */
	public boolean isBanned(int nature, String[] typeIds)
	{
		HierarchyProperty hprop = getHierarchy(nature);
		if (hprop == null) return true;
		Vector v = new Vector();
		for (int i=0;i<typeIds.length;i++)
		{
			v.addElement(hprop.searchById(typeIds[i]));
		}
		return hprop.getBannedTypes().isAllBanned(v);
	}
	
	/**
	 * Returns the ids of the vertices adjacent to the given type, in the hierarchy's order, or an
	 * empty array when the nature has no hierarchy.
	 */
	public String[] subTypesOf(int nature, String idType) 
	{
		HierarchyProperty hprop = getHierarchy(nature);
		if (hprop == null) return new String[0];
		CGObject type = hprop.searchById(idType);
		Vector<CGObject> adjs = hprop.getAdjacents(type);
		String s[] = new String[adjs.size()];
		for (int i=0;i<s.length;i++)
		{
			s[i] = adjs.elementAt(i).getId();
		}
		return s;
	}
	/**
	 * Adds a generic concept with the caller's id and the given types to the graph; returns null
	 * when the graph id is unknown. Type ids not found add null entries to the type list.
	 */
	public ICGObject addConcept(
			String graph_id, String concept_id, String[] typeIds) 

	{
		CGObject graph = getGraphHierarchy().searchById(graph_id);
		if (graph == null) return null;
		CFactory cFactory = new CFactory(this);
		CGObject concept = cFactory.createCGObject();
		Vector types = new Vector();
		
		for (int i=0;i<typeIds.length;i++) {
			types.addElement(getConceptTypeHierarchy().searchById(typeIds[i]));
		}
		TypeProperty tp = new TypeProperty(
				types, 
				"concept type");
		
		concept.addProperty(tp);
		
		concept.addProperty(
				new StringProperty("DISPLAY_TEXT", 
						tp+" : "+"*", null));
		concept.addProperty(new StringProperty("ID", concept_id, null));

		SGGraphProperty gprop =
			(SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		gprop.addConcept(concept);
		return concept;
	}
	
	public ICGObject addRelation(
		String graph_id, 
		String relation_id, 
		String typeId,
		String[] conceptIds) {

		CGObject concept;
		CGObject graph = getGraphHierarchy().searchById(graph_id);
		
		if (graph == null) 
			return null;
			
		RFactory rFactory = new RFactory(this);
		CGObject relation = rFactory.createCGObject();
		CGObject rt = getRelationTypeHierarchy().searchById(typeId);
		TypeProperty tp = new TypeProperty(rt, "relation type");
		relation.addProperty(tp);
		relation.addProperty(new StringProperty("DISPLAY_TEXT", tp.toString(), null));
		relation.addProperty(new StringProperty("ID", relation_id, null));
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		gprop.addRelation(relation);
		// create the tallatec edges
		ConceptRelationConnection crConnectionFactory = new ConceptRelationConnection();
		Vector tallatec_edges = new Vector();

		// Edges are numbered from 1 in the order of conceptIds; for conceptIds {"c1","c2"}, the
		// edge to c1 gets NUMORDER "1" and the edge to c2 gets "2".
		for (int numorder = 1; numorder <= conceptIds.length; numorder++) {
			concept = gprop.searchConceptById(conceptIds[numorder-1]);
			CGObjectConnection cnx =
				crConnectionFactory.createCGObjectConnection(relation, concept);
			cnx.addProperty(new StringProperty("NUMORDER", "" + numorder,
											   "num order"));
			cnx.addProperty(new StringProperty("DISPLAY_TEXT", "" + numorder,
											   "edge label"));
			tallatec_edges.add(cnx);
		}
		gprop.addEdges(tallatec_edges);
		// The graph property is computed again once the relation and all its edges are in place.
		gprop.run();
		return relation;
	}

	public String getVocabularyName() {
		if (voc != null) 
			return vocabularyName;
		return null;
	}
	

}
