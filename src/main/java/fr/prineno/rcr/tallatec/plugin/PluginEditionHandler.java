/*
 * Keeps one edition per edited object, keyed by graph id, rule id or hierarchy key, and hosts each
 * edition's editor in a PluginEditView inserted through the environment's view handler. Each edit
 * method first returns the editor already stored under its key; otherwise it builds the edition
 * and its editor, registers this handler as the editor's listener, inserts the view and records
 * the edition. Editor changes are forwarded to the property and debug views, and any change that
 * is not just a selection marks the graph set dirty. Saving writes every dirty edition and then
 * rebuilds the graph and rule hierarchies of the affected graph sets.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.EditionHandler;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.HEdition;
import fr.prineno.rcr.tallatec.kernel.edition.RuleEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.ModuleEditionView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.vocabulary.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public class PluginEditionHandler implements EditionHandler, TallatecEditorListener {
	/**
	 * Filled by editGraph, editRule and editHierarchy; opening the same key again returns the
	 * stored edition's editor rather than creating a second one.
	 */
	protected HashMap<String, Edition> opened_editors = new HashMap<String, Edition>();
	/**
	 * Maps a graph id or hierarchy key to the id of the view hosting its editor. Only
	 * editGraph(CGObject, CGObject) and editHierarchy fill it, so selectEditor(String) finds
	 * nothing for rule editions.
	 */
	private HashMap<String, String> viewId_index = new HashMap<String, String>();

	private ProjectEnvironment pEnv;

	public PluginEditionHandler(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	/**
	 * The reduced copy carries the id graph.getId() + "(r)", so editGraph caches it under that id,
	 * apart from the full graph.
	 */
	public TallatecEditor editReducedGraph(CGObject graphSet, CGObject graph,
			boolean show_neighbors, Hashtable selection) {
		TallatecEditor ed = editGraph(graphSet, createReducedGraph(graph,
				show_neighbors, selection));
		return ed;
	}

	/**
	 * After opening or reusing the editor, a non-null dimension is looked up as a nesting type; if
	 * that type's DIMENSION names a known module, the module's LABEL becomes the current module
	 * label. For example, dimension "d1" with DIMENSION "m1" selects module m1's label; an unknown
	 * dimension, an empty DIMENSION or an unknown module changes nothing.
	 */
	public TallatecEditor editGraph(String dimension, CGObject graphSet,
			CGObject graph) {
		TallatecEditor ed = editGraph(graphSet, graph);
		ed.setOntologic_dimension(dimension);
		if (dimension != null) {
			HierarchyProperty hprop = pEnv.getNestingTypeHierarchy();
			CGObject nt = hprop.searchById(dimension);
			if (nt != null) {
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if (module_id != null && module_id.length() > 0) {
					ModuleProperty moduleProp = pEnv.getModules();
					CGObject module = moduleProp.searchById(module_id);
					if (module != null)
						pEnv.setCurrentModuleLabel((String) module
								.getPropertyValue("LABEL"));
				}
			}
		}
		return ed;
	}

	/**
	 * Unlike editGraph(CGObject, CGObject), this neither calls updateView on the new view nor
	 * indexes its view id.
	 */
	public TallatecEditor editRule(CGObject graphSet, CGObject rule) {
		if (opened_editors.get(rule.getId()) != null) {
			return ((RuleEdition) opened_editors.get(rule.getId())).getEditor();
		}
		RuleEdition edition = new RuleEdition(pEnv, graphSet, rule);
		TallatecEditor editor = edition.createEditor();
		EditionHandler em = this;
		editor.addListener(this);
		PluginEditView view = new PluginEditView();
		// The reference returned by insertView, cast to PluginEditView, is the one that receives
		// the editor.
		view = (PluginEditView) pEnv.getViewHandler().insertView(view);
		view.changeEditor(editor);
		opened_editors.put(rule.getId(), edition);
		return editor;
	}

	public void editModule(CGObject voc, CGObject module) {
	}

	public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
		if (opened_editors.get(graph.getId()) != null)
			return ((CGraphEdition) opened_editors.get(graph.getId()))
					.getEditor();
		CGraphEdition edition = new CGraphEdition(pEnv, graphSet, graph);

		TallatecEditor editor = edition.createEditor();
		EditionHandler em = this;
		editor.addListener(this);
		PluginEditView view = new PluginEditView();
		view = (PluginEditView) pEnv.getViewHandler().insertView(view);
		view.changeEditor(editor);
		view.updateView(pEnv);
		opened_editors.put(graph.getId(), edition);
		viewId_index.put(graph.getId(), view.getId());
		return editor;
	}

	public TallatecEditor editHierarchy(HierarchyProperty hp, int type) {
		// When the hierarchy is already open, its view is focused through the type code; only
		// codes 2, 4 and 6 map to keys, so other types return the editor without focusing it.
		if (opened_editors.get(hp.getKey()) != null) {
			selectEditor(type);
			return ((HEdition) opened_editors.get(hp.getKey())).getEditor();
		}
		HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler
				.instance().getProperty("general", "vocabulary_editors");
		HEdition edition = new HEdition(pEnv, pEnv.getVocabulary(), hp);
		TallatecEditor ed = edition.createEditor();
		ed.addListener(this);
		PluginEditView view = new PluginEditView();
		view = (PluginEditView) pEnv.getViewHandler().insertView(view);
		view.changeEditor(edition.getEditor());
		opened_editors.put(hp.getKey(), edition);
		viewId_index.put(hp.getKey(), view.getId());
		// the display manager selects a view by its id only once the view is registered with it
		if (pEnv.getViewHandler() instanceof AnotherDisplayManager)
			((AnotherDisplayManager) pEnv.getViewHandler()).addEditorView(view);
		return edition.getEditor();
	}

	/**
	 * Editions without an edition view are skipped; each entry is labelled with the view's
	 * toString(), and a click defers restoreFocus to the Swing event thread through invokeLater.
	 */
	public JMenu createFocusEditorMenu() {
		JMenu viewsMenu = new JMenu("Editors");
		for (Iterator it = opened_editors.keySet().iterator(); it.hasNext();) {
			final String graph_id = (String) it.next();
			// Final so the anonymous listener can capture it.
			final TallatecView view = pEnv.getViewHandler().getEditionView(
					graph_id);
			if (view == null) {
				continue;
			}
			viewsMenu.add(view.toString()).addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									view.restoreFocus();
								}
							});
						}
					});
		}
		return viewsMenu;
	}

	/**
	 * A selection-only change updates the side views but leaves the graph set clean; a move or
	 * edit (selection false) also calls dirtyGraphSet.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		PropertyView propertyView = pEnv.getViewHandler().getPropertyView();
		if (propertyView != null) {
			propertyView.editorChanged(editor, selection, move);
		}
		DebugView debugView = pEnv.getViewHandler().getDebugView();
		if (debugView != null) {
			debugView.editorChanged(editor, selection, move);
		}
		if (!selection) {
			pEnv.dirtyGraphSet();
		}
	}

	/**
	 * Maps type codes 2, 4 and 6 to the three hierarchy keys; any other code returns null.
	 */
	public TallatecEditor selectEditor(int type) {
		switch (type) {
		case 2:
			return selectEditor("CONCEPT_TYPE_HIERARCHY");
		case 4:
			return selectEditor("RELATION_TYPE_HIERARCHY");
		case 6:
			return selectEditor("NESTING_TYPE_HIERARCHY");
		}
		return null;
	}

	/**
	 * Matches by identity against each open edition's editor and passes that edition's key, not a
	 * view id, to the view handler; returns false when no edition owns the editor.
	 */
	public boolean selectEditor(TallatecEditor ed) {
		for (Iterator it = opened_editors.keySet().iterator(); it.hasNext();) {
			String graph_id = (String) it.next();
			TallatecEditor opened_ed = ((GraphEdition) opened_editors
					.get(graph_id)).getEditor();
			if (ed == opened_ed) {
				pEnv.getViewHandler().selectEditor(graph_id);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for any key without an indexed view, such as a rule id.
	 */
	public TallatecEditor selectEditor(String graph_id) {
		String idView = viewId_index.get(graph_id);
		if (idView == null) {
			return null;
		}
		return pEnv.getViewHandler().selectEditor(idView);
	}

	public boolean selectModule(String module_id) {
		return pEnv.getViewHandler().selectModule(module_id);
	}

	public TallatecEditor getEditor(String id) {
		GraphEdition eo = (GraphEdition) opened_editors.get(id);
		return (eo == null) ? null : eo.getEditor();
	}

	public TallatecEditor getEditor(int type) {
		switch (type) {
		case 2:
			return getEditor("CONCEPT_TYPE_HIERARCHY");
		case 4:
			return getEditor("RELATION_TYPE_HIERARCHY");
		case 6:
			return getEditor("NESTING_TYPE_HIERARCHY");
		}
		return null;
	}

	/**
	 * Returns the object edited under the given id.
	 */
	public CGObject getEditedObject(String id) {
		// The id must name an open edition: for an unknown id get returns null and this call
		// throws NullPointerException.
		return ((GraphEdition) opened_editors.get(id)).getEditedObject();
	}

	/**
	 * If the full graph is already open under its own id, that editor is returned and nothing is
	 * reduced. Otherwise the editor for id + "(r)" is closed through the environment before a
	 * fresh reduced copy is opened; for "g1", "g1(r)" is closed and rebuilt.
	 */
	public TallatecEditor replaceReducedGraph(CGObject graphSet, CGObject graph,
			boolean show_neighbors, Hashtable selection) {
		String graphId = graph.getId();
		TallatecEditor initial_ed = getEditor(graphId);
		if (initial_ed != null)
			return initial_ed;
		graphId = graphId + "(r)";
		pEnv.closeEditor(graphId);
		return editReducedGraph(graphSet, graph, show_neighbors, selection);
	}

	/**
	 * The graph must carry GRAPH_PROPERTY and COREF, both dereferenced without a null check. The
	 * graph property is reduced to the selection with depth 1 when neighbours are shown, else 0.
	 */
	protected CGObject createReducedGraph(CGObject graph,
			boolean show_neighbors, Hashtable selection) {
		SGGraphProperty gprop = (SGGraphProperty) graph
				.getProperty("GRAPH_PROPERTY");
		SGGraphProperty reduced_gprop = gprop.reducedProperty(selection,
				show_neighbors ? 1 : 0);

		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", graph.getId() + "(r)",
				null));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty(
				"graph_type", "fact",
				"nature of the graph"));
		CGObjectProperty setprop = graph.getProperty("set");
		if (setprop != null)
			new_graph.addProperty(setprop);

		new_graph.addProperty(new StringProperty("DISPLAY_TEXT",
				graph.getId() + "(r)", "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", graph
				.getId() + "(r)", "graph label"));

		// keep only the coreference links whose concepts survive the reduction
		CorefProperty corefProp = (CorefProperty) graph
				.getProperty("COREF");
		// Keyed by concept id. If the coreference property lists c1 and c2 but only c1 remains in
		// the reduced graph, only c1 is kept here.
		Hashtable selection_extended = new Hashtable();
		for (Iterator i = corefProp.getConceptIterator(); i.hasNext();) {
			CGObject cog = (CGObject) i.next();
			if (reduced_gprop.searchConceptById(cog.getId()) != null)
				selection_extended.put(cog.getId(), cog);
		}

		new_graph.addProperty(corefProp.reducedProperty(selection_extended));
		new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));
		new_graph.addProperty(reduced_gprop);
		return new_graph;
	}

	public Iterator<Edition> getEditionIterator() {
		return opened_editors.values().iterator();
	}

	/**
	 * Walks opened_editors' values live, so remove() deletes the edition from the map, and any
	 * other change to the map during iteration makes the HashMap iterator throw
	 * ConcurrentModificationException.
	 */
	protected class EditedObjectIterator implements Iterator<CGObject> {
		Iterator<Edition> i;

		EditedObjectIterator() {
			i = opened_editors.values().iterator();
		}

		public CGObject next() {
			return (i.next()).getEditedObject();
		}

		public boolean hasNext() {
			return i.hasNext();
		}

		public void remove() {
			i.remove();
		}
	}

	public Iterator<CGObject> getEditedObjectIterator() {
		return new EditedObjectIterator();
	}

	/**
	 * Only dirty editions are saved. The containers of dirty graph editions with a non-null edited
	 * object are collected without duplicates, so two dirty graphs in one set cause a single
	 * updateGraphSet call after all saves. An exception from save propagates and skips the
	 * hierarchy rebuild.
	 */
	public void saveEditions() throws Exception {
		Vector<CGObject> graphSets = new Vector<>();
		Iterator<Edition> i = opened_editors.values().iterator();
		while (i.hasNext()) {
			Edition edition = i.next();
			if (edition.isDirty()) {
				if (edition.getEditedObject() != null) {
					CGObject container = edition.getContainer();
					if (edition instanceof CGraphEdition) {
						if (!graphSets.contains(container))
							graphSets.add(container);
					}
				}
				edition.save();
			}
		}
		if (graphSets.size() > 0) {
			for (int j = 0; j < graphSets.size(); j++) {
				updateGraphSet(graphSets.elementAt(j));
			}
		}
	}

	// collects nested graphs recursively, each followed by its connection to the parent
	private Vector<CGObject> buildGraph2(CGObject graph, Vector<CGObject> graphs) {
		// Each nested graph must also carry GRAPH_PROPERTY, since the recursion reads it
		// unchecked.
		SGGraphProperty gprop = (SGGraphProperty) graph
				.getProperty("GRAPH_PROPERTY");

		for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
			CGObject concept = (CGObject) it.next();
			for (Iterator ngIterator = gprop.getNestedGraphIterator(concept); ngIterator
					.hasNext();) {
				CGObject nestedGraph = (CGObject) ngIterator.next();
				graphs.addElement(nestedGraph);
				CGObjectConnection cnx = new CGObjectConnection(graph,
						nestedGraph);
				graphs.addElement(cnx);
				buildGraph2(nestedGraph, graphs);
			}
		}

		return graphs;
	}

	/**
	 * GRAPH_HIERARCHY is required, RULE_HIERARCHY optional. For each, the list passed to update
	 * holds every root followed by its nested graphs depth first, each nested graph followed by
	 * its parent connection: root R nesting N gives [R, N, cnx(R, N), then N's own nested graphs].
	 * run() is called after update; the method returns true whenever it does not throw.
	 */
	public boolean updateGraphSet(CGObject aGraphSet) throws Exception {
		HierarchyProperty hp = (HierarchyProperty) aGraphSet
				.getProperty("GRAPH_HIERARCHY");
		Vector new_roots = hp.getRoots();
		Vector graphs = new Vector();
		for (Enumeration e = new_roots.elements(); e.hasMoreElements();) {
			CGObject graph = (CGObject) e.nextElement();
			graphs.add(graph);
			buildGraph2(graph, graphs);
		}
		hp.update(graphs);

		hp.run();

		HierarchyProperty hprule = (HierarchyProperty) aGraphSet
				.getProperty("RULE_HIERARCHY");
		if (hprule != null) {
			new_roots = hprule.getRoots();
			graphs = new Vector();
			for (Enumeration e = new_roots.elements(); e.hasMoreElements();) {
				CGObject graph = (CGObject) e.nextElement();
				graphs.add(graph);
				buildGraph2(graph, graphs);
			}
			hprule.update(graphs);
			hprule.run();
		}
		return true;
	}

	/**
	 * Keys without an edition view are skipped. Graph views close unless their editor is pinned,
	 * with include_pinned forcing them closed, while module views always close; a failure is
	 * printed and the loop moves on to the next key.
	 */
	public void closeEditors(boolean include_pinned) {
		for (Iterator it = opened_editors.keySet().iterator(); it.hasNext();) {
			String graph_id = (String) it.next();
			EditionTallatecView view = pEnv.getViewHandler().getEditionView(
					graph_id);
			if (view instanceof GraphEditionView) {
				TallatecEditor ed = ((GraphEditionView) view).getEditor();
				if (ed == null || include_pinned || !ed.isPinned()) {
					try {
						view.closeWithAbort();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (view instanceof ModuleEditionView) {
				try {
					view.closeWithAbort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The nested graph must be open here, as its editor's scale is read unchecked. Only the first
	 * root the graph is a primitive kind of is used: the current view is closed and the root opens
	 * at the same scale, scrolled to the nested graph. If no root matches, the view stays open.
	 */
	public void zoomOutGraph(CGObject nested_graph, boolean select) {
		if (nested_graph == null)
			return;
		TallatecEditor initial_ed = getEditor(nested_graph.getId());
		EditionTallatecView view = pEnv.getViewHandler().getEditionView(
				nested_graph.getId());
		double zoom = initial_ed.getScale();
		Rectangle r = initial_ed.getVisibleRect();
		HierarchyProperty ghprop = pEnv.getGraphHierarchy();
		Vector roots = ghprop.getRoots();
		for (Enumeration e = roots.elements(); e.hasMoreElements();) {
			CGObject root = (CGObject) e.nextElement();
			if (!ghprop.isPrimitiveKindOf(nested_graph, root))
				continue;
			try {
				view.closeWithAbort();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			TallatecEditor ed = editGraph(pEnv.getGraphSet(), root);
			ed.setScale(zoom);
			ed.scrollObjectToVisible(nested_graph);
			break;
		}
	}

	/**
	 * Returns false without a focused editor. Otherwise the focused view is closed, and the nested
	 * graph opens with its first type's id as dimension, the old scale and the old visible
	 * rectangle.
	 */
	public boolean zoomInGraph(CGObject nested_graph) {
		TallatecEditor initial_ed = pEnv.getViewHandler().getFocusedEditor();
		if (initial_ed == null) {
			return false;
		}
		TallatecView view = pEnv.getViewHandler().getFocusedEditorView();
		double zoom = initial_ed.getScale();
		Rectangle r = initial_ed.getVisibleRect();
		try {
			view.closeWithAbort();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		TallatecEditor ed = editGraph(nested_graph.getType()
				.getTypes().get(0).getId(), pEnv.getGraphSet(), nested_graph);
		ed.setScale(zoom);
		ed.scrollRectToVisible(r);

		return true;

	}

	public void refreshTitles() {
		for (Iterator<Edition> it = opened_editors.values().iterator(); it
				.hasNext();) {
			Edition edition = it.next();
			CGObject edited_object = edition.getEditedObject();
			TallatecView view = pEnv.getViewHandler().getEditionView(
					edited_object.getId());
			if(view instanceof GraphEditionView){
			}
		}
	}
}
