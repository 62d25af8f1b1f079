/*
 * Bridges the annotation plugin's graph model and its three editors: the annotation view, the big
 * graph view and the graph view, all reached through AnnotationViewHandler. Besides the inherited
 * annotation graph set, it holds a general graph set and an author graph set, each parsed from a
 * cogxml string; the author graph is also written back to cogxml. Drops, selections and edits are
 * routed to whichever editor applies. loadAuthorGraph should run before loadGeneralGraph, since
 * relation foreignness is judged against author_graph, and findMarker reads both extra sets
 * without null checks. Titles from loadGeneralGraph and restore accumulate in one map used when
 * annotations are edited.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginActionFactory;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
import fr.prineno.rcr.tallatec.plugin.IResourceItem;
import fr.prineno.rcr.tallatec.plugin.PluginProjectView;
import fr.prineno.rcr.tallatec.plugin.ResourceItemType;

import java.awt.Point;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AnnotationProject extends TallatecPluginProject {

	/**
	 * Built by loadGeneralGraph; its single root graph is general_graph, and saveAuthorGraph
	 * collects marker ids from it.
	 */
	protected CGObject ggGraphSet = null;
	/**
	 * Built by loadAuthorGraph; its single root graph is author_graph.
	 */
	protected CGObject authorGraphSet = null;
	protected CGObject general_graph = null; // graph of the general graph set
	protected CGObject author_graph = null; // graph of the author graph set
	/**
	 * Last graph opened by loadGraph, kept as a one-entry cache so asking again for the same id
	 * does not reopen it in the graph view.
	 */
	protected CGObject graph1 = null;
	/**
	 * Titles keyed by id, only ever merged into with putAll, so a later load replaces equal keys
	 * and keeps the rest.
	 */
	protected Map<String,String> annotTitles = new HashMap<String,String>();
	
	/**
	 * The view handler is created first because the action factory needs its description label;
	 * the project then registers itself as the current environment.
	 */
	public AnnotationProject() {
		super(null, null);
		viewHandler = new AnnotationViewHandler(this);
		actionManager = new TallatecPluginActionFactory(viewHandler.getDescriptionLabel());
		editionManager = new AnnotationEditionHandler(this);
		ProjectManager.instance().setCurrentEnvironment(this);
	}
	  
	/**
	 * Each workbench view lookup and cast sits inside the try, so a missing view only prints a
	 * stack trace after the project and type views have already been refreshed.
	 */
	public void display() {
		updateProjectViews();
		updateTypeViews();
		try {
			((PluginProjectView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("ProjectView")).updateView(this);
			((AnnotationView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("AnnotationView")).updateView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * drop the resource with the given id on the graph editor
	 * component of one of the annotation views
	 */
	public boolean dropResource(String id, JComponent comp) {
		
		// Without a vocabulary no concept type can be resolved, so the drop is refused.
		if (voc == null)  return false;
		
		IResourceItem item = null;
		// First resource with a matching id wins; if none matches, item stays null and the method
		// returns false.
		for (IResourceItem resource : resources) {
			if (resource.getId().equals(id)) {
				item = resource;
				break;
			}
		}

		CGObject editedGraph = null;
		// check annotation view
		AnnotationView annotView = 
			((AnnotationViewHandler)getViewHandler()).getAnnotationView();
		// Finds the editor that owns comp by identity, checking the annotation view, then the big
		// graph view, then the graph view; if none owns it, editedGraph stays null and the drop
		// fails.
		if (annotView.getEditor() != null 
			&& annotView.getEditor().getComponent() == comp) {
				editedGraph = annotView.getCurrentEditedObject();
		} else {
			// check big graph view
			BigGraphView annotGraphView = 
				((AnnotationViewHandler)getViewHandler()).getBigGraphView();
			if (annotGraphView.getEditor() != null 
				&& annotGraphView.getEditor().getComponent() == comp) {
					editedGraph = annotGraphView.getCurrentEditedObject();
			} else {			
				GraphView graphView = 
					((AnnotationViewHandler)getViewHandler()).getGraphView();
				if (graphView.getEditor() != null 
					&& graphView.getEditor().getComponent() == comp) {
						editedGraph = graphView.getCurrentEditedObject();	
				}
				
			}
		}
		
		if (item != null && editedGraph != null) {
			SGGraphProperty gprop = (SGGraphProperty)editedGraph.getProperty("GRAPH_PROPERTY");
			CGObject concept = null;
			// The lookup runs on the parent graph property when there is one, so a concept already
			// present in the enclosing graph is reused rather than duplicated.
			if (gprop.getParentProperty() != null) {
				gprop = gprop.getParentProperty();
			}
			concept = gprop.searchConceptById(id);
			if (concept != null) {
				// select existing concept
				TallatecJGraph graph = (TallatecJGraph) comp;
				// The insertion point is in screen pixels; dividing by the scale gives model
				// coordinates, e.g. (200, 100) at scale 2.0 becomes (100, 50).
				Point p = graph.getUI().getInsertionLocation();
				double x = p.getX() / graph.getScale();
				double y = p.getY() / graph.getScale();
				concept.addProperty(new PositionProperty(x, y));
				BigGraphView annotGraphView = 
					((AnnotationViewHandler)getViewHandler()).getBigGraphView();
				// The existing concept is selected in the big graph view whichever editor received
				// the drop.
				Hashtable selection = new Hashtable();
				selection.put(concept.getId(), concept);
				annotGraphView.changeEdition(selection, true, true);
			} else {
				// add new concept
				CFactory cFactory = new CFactory(this);
				concept = cFactory.createCGObject();
				
				// The concept type is found by the label that the resource's type maps to, and the
				// referent text becomes that type's label, " : " and the resource id.
				HierarchyProperty hp = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");
				CGObject ct = hp.searchByLabel(item.getType().getConceptType());
				concept.addProperty(new TypeProperty(ct, "concept type"));
				concept.addProperty(new StringProperty("ID", item.getId(), null));
				
				getIndividuals().updateReferent(concept, ct.getPropertyValue("LABEL")+" : "+item.getId() );
				TallatecJGraph graph = (TallatecJGraph) comp;
				Point p = graph.getUI().getInsertionLocation();
				double x = p.getX() / graph.getScale();
				double y = p.getY() / graph.getScale();
				if (graph.getTallatecEditor().canDrop(concept)) {
					graph.insert(x, y, concept, null);
				}
				// Clears the stored location so a later insertion does not reuse this drop point.
				graph.getUI().setInsertionLocation(null);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * For each object, an existing resource is reused or a new one registered, and its annotation
	 * graph is looked up by resource id or created; objects no resource type accepts are skipped.
	 * The views end on the last processed object, and all given objects become the selection.
	 */
	public void editAnnotation(Object[] objs) {
		
		CGObject annotation = null;
		for (Object obj : objs) {
			
			IResourceItem item = existingResourceFor(obj);
			if (item == null) {
				item = newResourceFor(obj);	
			}

			if (item != null) {
				String id = item.getId();
				annotation = getGraphHierarchy().searchById(id);
				if (annotation == null) {
					annotation = createAnnotation(item);
				}
				if (annotation == null)
					continue;
				// updated displayed text from resource label
				String label = item.getName();
				// A title is set only if one was stored for this id; display text and label always
				// come from the resource name.
				String title = getAnnotationTitle(annotation.getId());
				if (title != null) {
					annotation.addProperty(new StringProperty("TITLE", title, "title"));
				}
				annotation.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
				annotation.addProperty(new StringProperty("LABEL", label, "graph label"));
				graphLabelUpdated(annotation);
				AnnotationView view = 
					((AnnotationViewHandler)getViewHandler()).getAnnotationView();
				CGObject cg = annotation;
				// The open annotation is saved before the next is opened so its edits are kept;
				// failures are printed and the loop goes on.
				try {
					view.saveAnnotation();
					view.openAnnotation(cg);
				} catch (Exception e) {
					e.printStackTrace();			
				}
			}
		}
		// select the given objects
		setSelection(new IStructuredSelection() {
			public boolean isEmpty() {
				if (objs.length == 0) return true;
				return false;
			}
			public Object getFirstElement() {
				if (isEmpty()) return null;
				return objs[0];
			}
			public Iterator iterator() {
				return Arrays.asList(objs).iterator();
			}
			public Object[] toArray() {
				return objs;
			}
			public List toList() {
				return Arrays.asList(objs);
			}
			public int size() {
				return objs.length;
			}
		});
	}
	
	/**
	 * Returns the cached graph when the id matches; an unknown id returns null and leaves the
	 * cache and the graph view unchanged.
	 */
	protected CGObject loadGraph(String graph_id) {
		
		if (graph1 != null && graph1.getId().equals(graph_id)) {
			return graph1;
		}

		CGObject graph = getGraphHierarchy().searchById(graph_id);
		if (graph == null) return null;
		graph1 = graph;
		
		// open graph on the graph view
		GraphView view = ((AnnotationViewHandler)getViewHandler()).getGraphView();
		view.changeEdition(graph);
		view.updateView(this);
		
		return graph1;
	}

	public void editGraph(String graph_id, String[] concept_selection, boolean showNeighbors, boolean clear) {

		CGObject graph = loadGraph(graph_id);
		
		// display concept selection
		SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		Hashtable selection = new Hashtable();
		// Ids that are not concepts of the graph are silently dropped from the selection.
		for (String cid : concept_selection) {
			CGObject concept = gprop.searchConceptById(cid);
			if (concept != null) {
				selection.put(cid, concept);
			}
		}
		GraphView view = ((AnnotationViewHandler)getViewHandler()).getGraphView();
		// clear is passed negated as the last argument, as in editGeneralGraph.
		view.changeEdition(selection, showNeighbors, !clear);
	}

	/**
	 * load the current author graph
	 * and initialize the author graph set 
	 */
	public void loadAuthorGraph(String cogxml) {
		// Any failure, including the single-root check, is only printed; the set may already have
		// been replaced while author_graph keeps its former value.
		try {
			Document doc = AnotherTallatecReader.read(new InputSource(new StringReader(cogxml)));
			authorGraphSet = AnotherTallatecReader.buildGraphSet(doc, voc, getLanguage(), "fact", true);
		    AnotherTallatecReader.buildRules(doc, voc, authorGraphSet);
			// Rebuilds the locale individuals after the new graph set is read.
			getIndividuals().setLocaleIndividuals();
			HierarchyProperty hgprop = (HierarchyProperty)authorGraphSet.getProperty("GRAPH_HIERARCHY");
			Vector v = hgprop.getRoots();
			if (v.size() != 1) {
				throw new Exception("cogxml sent must contain only the author graph");
			}
			author_graph = (CGObject)v.elementAt(0);			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * search a marker with the given id in the local markers
	 * of the annotation graph set, the general graph set or
	 * the author graph set
	 */
	public CGObject findMarker(String id) {
		// Searches the annotation set, then the general set, then the author set; the first match
		// wins, and null means no set has it.
		CGObject marker = null;
		MarkerProperty markerprop = 
			(MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
		if (markerprop != null) {
			marker = markerprop.searchById(id);
		}
		if (marker == null) {
			markerprop = 
				(MarkerProperty) ggGraphSet.getProperty("LOCALE_MARKERS");
			if (markerprop != null) {
				marker = markerprop.searchById(id);
			}
			if (marker == null) {
				markerprop = 
					(MarkerProperty) authorGraphSet.getProperty("LOCALE_MARKERS");
				if (markerprop != null) {
					marker = markerprop.searchById(id);
				}
			}
		}
		return marker;
	}

	/**
	 * save the current author graph in cogxml format
	 * and return it as a string
	 */
	public String saveAuthorGraph() {
		
		try {
			// make sure the edited author graph is saved
			BigGraphView view = 
			((AnnotationViewHandler)getViewHandler()).getBigGraphView();
			// Flushes pending edits from the big graph view into the graph objects before they are
			// serialized.
			view.saveEdition();
			
			StringWriter stringWriter = new StringWriter();
			Document newdoc = AnotherTallatecWriter.createDomDocument();
			Element root = newdoc.createElement("cogxml");
			newdoc.appendChild(root);
			Element conformity = AnotherTallatecWriter.addElement(root, "conformity");
					
			// Keys are the ids of markers used in the general graph set; each is written once in
			// the conformity section.
			Map<String,String> used_markers = 
				getUsedGraphSetMarkers(ggGraphSet);
			
			for (String marker_id : used_markers.keySet()) {
				CGObject marker = findMarker(marker_id);
				// An individual of the vocabulary is no local marker: the reader finds it there.
				if (marker == null) continue;
				Element markerElem = AnotherTallatecWriter.addElement(conformity, "marker");
				markerElem.setAttribute("id", marker.getId());
				markerElem.setAttribute("label", (String)marker.getPropertyValue("LABEL"));
				TypeProperty tprop = (TypeProperty)marker.getProperty("type");
				ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
				// A marker with exactly one type gets an idType attribute; otherwise each type
				// becomes a child type element.
				if (types.size() == 1) {
					markerElem.setAttribute("idType", types.get(0).getId());
					continue;
				}
				for (CGObject type : tprop.getTypes()) {
					Element typeElem = AnotherTallatecWriter.addElement(markerElem, "type");
					typeElem.setAttribute("id", type.getId());
				}
			}
				
			if (conformity != null) {
				root.appendChild(conformity);	
			}
			// The output holds the conformity section followed by the author graph; any failure
			// prints a stack trace and the method returns null.
			Element graph_elem = AnotherTallatecWriter.createGraphElement(newdoc, author_graph, author_graph);
			root.appendChild(graph_elem);
			
			// write generated document to a string
			AnotherTallatecWriter.writeDocument(newdoc, stringWriter);
			return stringWriter.toString();
					
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * load a new general graph set in cogxml format
	 * and initialize the general graph set 
	 */
	public void loadGeneralGraph(String cogxml, Map<String, String> annotTitles, String[] relationSelection) {
		try {
			// load annotation titles
			this.annotTitles.putAll(annotTitles);
			Document doc = AnotherTallatecReader.read(new InputSource(new StringReader(cogxml)));
			ggGraphSet = AnotherTallatecReader.buildGraphSet(doc, voc, getLanguage(), "fact", true);
		    AnotherTallatecReader.buildRules(doc, voc, ggGraphSet);
			getIndividuals().setLocaleIndividuals();
			HierarchyProperty hgprop = (HierarchyProperty)ggGraphSet.getProperty("GRAPH_HIERARCHY");
			Vector v = hgprop.getRoots();
			if (v.size() != 1) {
				// Exactly one root graph is required; otherwise the exception is caught below and
				// the big graph view is not updated.
				throw new Exception("cogxml sent to update big graph edition must contain 1 graph");
			}
			general_graph = (CGObject)v.elementAt(0);			
			// set title
			SGGraphProperty ggprop = (SGGraphProperty)general_graph.getProperty("GRAPH_PROPERTY");
			for (Iterator itc = ggprop.getConceptIterator(); itc.hasNext();){
				CGObject concept = (CGObject)itc.next();
				ReferentProperty refProp = (ReferentProperty)concept.getProperty("referent");
				// Only individual referents get a title, and only if the stored title is not
				// blank, e.g. "  " is skipped.
				if (refProp != null && !refProp.isGeneric()) {
					String title = annotTitles.get(refProp.getMarkerId());
					if (title != null && title.trim().length() > 0) {
						concept.addProperty(new StringProperty("TITLE", title, "title"));
					}
					System.out.println("title="+title);
				}
			}
			// set relation foreign
			for (Iterator it = ggprop.getRelationIterator(); it.hasNext();){
				CGObject relation = (CGObject)it.next();
				// A relation is flagged foreign when the author graph has no relation with its id;
				// if no author graph is loaded, every relation is foreign.
				CGObject ggRelation = author_graph == null ? null : ((SGGraphProperty)author_graph.getProperty("GRAPH_PROPERTY")).searchRelationById(relation.getId());
				relation.addProperty(new BooleanProperty("FOREIGN", ggRelation == null, "foreign relation"));
			}
			// open general graph set in big graph view
			BigGraphView view = 
				((AnnotationViewHandler)getViewHandler()).getBigGraphView();
			// The view receives the general set and both root graphs so it can show them together.
			view.setGraph(ggGraphSet, general_graph, author_graph);
						
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void restore(String cogxml, Map individualTitles) {
		// Titles are merged after the base restore; a null map leaves them unchanged.
		super.restore(cogxml);
		if (individualTitles != null) {
			annotTitles.putAll((Map<String,String>)individualTitles);
		}
	}
	
	protected String getAnnotationTitle(String id) {
		return annotTitles.get(id);
	}
	
	public void editGeneralGraph(String[] concept_selection, boolean showNeighbors, boolean clear) {

		SGGraphProperty gprop = (SGGraphProperty)general_graph.getProperty("GRAPH_PROPERTY");
		Hashtable selection = new Hashtable();
		for (String cid : concept_selection) {
			CGObject concept = gprop.searchConceptById(cid);
			if (concept != null) {
				selection.put(cid, concept);
			}
		}
		BigGraphView view = 
			((AnnotationViewHandler)getViewHandler()).getBigGraphView();
		view.changeEdition(selection, showNeighbors, !clear);
	}

	/**
	 * Tries each registered resource type in order; the first that accepts the object yields a
	 * resource, which is registered before being returned, and null means no type accepted it.
	 */
	public IResourceItem newResourceFor(Object obj) {
		ResourceItemType[] types =  ResourceItemType.getTypes();
		for  (int i=0; i<types.length; i++) {
			IResourceItem item = types[i].newResource(obj);
			if (item != null) {
				addResource(item);
				return item;
			}
		}
		return null;
	}

	public CGObject getCurrentEditedObject() {
		// Returns null when no editor view has focus.
		GraphEditionView geview = (GraphEditionView)((AnnotationViewHandler)getViewHandler()).getFocusedEditorView();
		if (geview == null) return null;
		return geview.getCurrentEditedObject();
	}
	
	/**
	 * Only objects that already have a resource can be deleted; the resource id names the graph.
	 */
	public boolean deleteAnnotation(Object o, boolean undoable) {
		IResourceItem item = existingResourceFor(o);
		if (item != null) {
			return deleteGraph(item.getId(), undoable);
		}
		return false;		 
	}

	public boolean deleteGraph(String graph_id, boolean undoable) {
		
		CGObject graph = getGraphHierarchy().searchById(graph_id);
		if (graph == null) return false;
		
		// close edition if edited
		AnnotationView view = 
			((AnnotationViewHandler)getViewHandler()).getAnnotationView();
		// Closes the annotation view first if it is showing the graph being deleted.
		if (view.getCurrentAnnotation() != null && view.getCurrentAnnotation().getId().equals(graph_id)) {
			view.closeAnnotation();
		}
		// recursive deletion 
		HierarchyProperty deletedH = getGraphHierarchy().detachBranch(graph, "");
		getGraphHierarchy().removeVertice(graph);
		getGraphHierarchy().run();
		if (undoable) {
			deleteHistory.put(graph_id, deletedH);
		}
				
		return true;
	}

	public void updateViews() {
		// Does nothing once the project is closed; only the workbench view lookup is guarded
		// against exceptions.
		if (isClosed()) return;
		updateProjectViews();
		updateTypeViews();
		((AnnotationViewHandler)getViewHandler()).getAnnotationView().updateView(this);
		((AnnotationViewHandler)getViewHandler()).getBigGraphView().updateView(this);
		((AnnotationViewHandler)getViewHandler()).getGraphView().updateView(this);
		try {
			((PluginProjectView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("ProjectView")).updateView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
