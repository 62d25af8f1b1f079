package tallatec.appli.stda;

import tallatec.appli.stda.view.StdaEditionTallatecView;
import tallatec.appli.stda.view.StdaGraphEditionView;
import tallatec.appli.stda.view.StdaModuleEditionView;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.EditionHandler;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ImportAsFactAction;
import fr.prineno.rcr.tallatec.kernel.dialog.ModulePanel;
import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.HEdition;
import fr.prineno.rcr.tallatec.kernel.edition.ModuleEdition;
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
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.ModuleEditionView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.vocabulary.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.util.SmallButton;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.View;

/**
 * manage the editors and their organization or their hierarchical relations
 */
public class EditionManager implements EditionHandler, TallatecEditorListener {
	/**
	 * the list of opened editions, indexed by the identifier of the edited
	 * object
	 */
	private HashMap<String, Edition> opened_editors = new HashMap<String, Edition>();

	/**
	 * the current project environment
	 */
	private ProjectEnvironment pEnv;

	/**
	 * creates a new editor manager.
	 * 
	 * @param pEnv
	 *            the current project environment
	 */
	public EditionManager(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	public TallatecEditor editReducedGraph(CGObject graphSet, CGObject graph, boolean show_neighbors,
			@SuppressWarnings("rawtypes") Hashtable selection) {
		TallatecEditor ed = editGraph(graphSet, createReducedGraph(graph, show_neighbors, selection));
		return ed;
	}

	public TallatecEditor editGraph(String dimension, CGObject graphSet, CGObject graph) {
		TallatecEditor ed = editGraph(graphSet, graph);
		ed.setOntologic_dimension(dimension);
		// A null dimension is still set on the editor but leaves the current module label
		// unchanged; so does a nesting type without a non-empty DIMENSION.
		if (dimension != null) {
			// set current module label
			HierarchyProperty hprop = pEnv.getNestingTypeHierarchy();
			CGObject nt = hprop.searchById(dimension);
			if (nt != null) {
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if (module_id != null && module_id.length() > 0) {
					// set module name
					ModuleProperty moduleProp = pEnv.getModules();
					CGObject module = moduleProp.searchById(module_id);
					if (module != null)
						pEnv.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
				}
			}
		}
		return ed;
	}

	public TallatecEditor editRule(CGObject graphSet, CGObject rule) {
		if (opened_editors.get(rule.getId()) != null) {
			// already opened
			return ((RuleEdition) opened_editors.get(rule.getId())).getEditor();
		}
		final RuleEdition edition = new RuleEdition(pEnv, graphSet, rule);
		TallatecEditor editor = edition.createEditor();
		// add this manager as the editor listener
		editor.addListener(this);

		final StdaEditionTallatecView view = new StdaGraphEditionView(rule.getId(), editor,
				pEnv.createCGToolBar(editor, true));

		// add the view to the view handler
		pEnv.getViewHandler().insertView(view);

		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			public void windowClosing(DockingWindow window) throws OperationAbortedException {
				try {
					GraphEditionView w = (GraphEditionView) window;
					// check already treated by another method
					if (opened_editors.get(w.getId()) == null) {
						return;
					}
					TallatecEditor ed = edition.getEditor();
					if (ed != null) {
						ed.removeTallatecEditorListener(em);
					}

					((View) w).removeListener(this);

					// Order matters: save before rebuilding the graph set, and close before
					// dropping the entry, so a failed save keeps the edition reachable.
					if (edition.isDirty()) {
						edition.save();
						// renew the project model
						updateGraphSet(graphSet);
					}
					edition.close();
					opened_editors.remove(w.getId());

				} catch (Exception e) {
					// Any failure during save, graph-set update or close aborts the docking close,
					// so the window stays open and its entry stays in opened_editors.
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});

		// The edition is registered only after its view and close listener exist; a repeat call
		// with the same id returns this editor instead of building a second view.
		opened_editors.put(rule.getId(), edition);

		return editor;
	}

	public void editModule(CGObject voc, CGObject module) {
		final ModuleEdition edition = new ModuleEdition(pEnv, voc, module);

		final ModulePanel panel = new ModulePanel(edition, voc, module);

		final StdaEditionTallatecView view = new StdaModuleEditionView(voc, panel, module);

		// add the view to the view handler
		pEnv.getViewHandler().insertView(view);

		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			public void windowClosing(DockingWindow window) throws OperationAbortedException {
				try {
					StdaModuleEditionView w = (StdaModuleEditionView) window;
					// check already treated by another method
					if (opened_editors.get(w.getId()) == null) {
						return;
					}

					w.removeListener(this);

					if (edition.isDirty()) {
						edition.save();
					}
					edition.close();
					opened_editors.remove(w.getId());

				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		// There is no already-open check here, so a second call for the same module replaces the
		// stored edition.
		opened_editors.put(module.getId(), edition);
	}

	public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
		if (opened_editors.get(graph.getId()) != null) {
			// already opened
			return ((CGraphEdition) opened_editors.get(graph.getId())).getEditor();
		}
		final CGraphEdition edition = new CGraphEdition(pEnv, graphSet, graph);
		TallatecEditor editor = edition.createEditor();

		// add this manager as the editor listener
		editor.addListener(this);

		JToolBar toolBar = pEnv.createCGToolBar(editor, true);

		// in case of a graph of type fact, allows to import it as a fact
		String gtype = (String) graph.getPropertyValue("graph_type");
		// The import button is offered only for a fact graph (nature 7, graph_type "fact" in any
		// case) that is not already in the graph hierarchy. For a reduced id such as "g1(r)", the
		// id is cut at the first "(r)" and the button also requires that "g1" is not in the
		// hierarchy.
		if (graph.getNature() == 7 && gtype != null && gtype.equalsIgnoreCase("fact")
				&& pEnv.getGraphHierarchy().searchById(graph.getId()) == null) {
			// check also if a reduced fact exists

			if (!graph.getId().endsWith("(r)")
					|| pEnv.getGraphHierarchy().searchById(graph.getId().substring(0, graph.getId().indexOf("(r)"))) == null) {

				toolBar.add(new SmallButton(new ImportAsFactAction(pEnv, edition)));
				toolBar.addSeparator();
			}
		}

		final StdaEditionTallatecView view = new StdaGraphEditionView(graph.getId(), editor, toolBar);
		// add the view to the view handler
		pEnv.getViewHandler().insertView(view);

		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			public void windowClosing(DockingWindow window) throws OperationAbortedException {
				try {
					StdaGraphEditionView w = (StdaGraphEditionView) window;
					// check already treated by another method
					if (opened_editors.get(w.getId()) == null) {
						return;
					}
					TallatecEditor ed = edition.getEditor();
					if (ed != null) {
						ed.removeTallatecEditorListener(em);
					}

					w.removeListener(this);

					if (edition.isDirty()) {
						edition.save();
						// renew the project model
						updateGraphSet(graphSet);
					}
					edition.close();
					opened_editors.remove(w.getId());

				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});

		opened_editors.put(graph.getId(), edition);

		return editor;
	}

	/**
	 * edit a given hierarchy.
	 * 
	 * @param hp
	 *            the hierarchy to edit
	 * @param type
	 *            the type of the hierarchy
	 * @return the created editor
	 */
	public TallatecEditor editHierarchy(HierarchyProperty hp, int type) {

		// Hierarchy editions are keyed by hp.getKey(), not by an object id; the same key is used
		// by selectEditor(String) and getEditor(String).
		if (opened_editors.get(hp.getKey()) != null) {
			// already opened
			selectEditor(type);
			return ((HEdition) opened_editors.get(hp.getKey())).getEditor();
		}

		HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general",
				"vocabulary_editors");
		final HEdition edition = new HEdition(pEnv, pEnv.getVocabulary(), hp);
		TallatecEditor ed = edition.createEditor();
		ed.addListener(this);
		// The type view is registered as a second listener so it sees changes made in this
		// hierarchy editor.
		ed.addListener(pEnv.getViewHandler().getTypeView(type));
		final StdaEditionTallatecView view = new StdaGraphEditionView(hp.getKey(), edition.getEditor(), pEnv.createHToolBar(ed));
		// add the view to the view handler
		pEnv.getViewHandler().insertView(view);

		view.addListener(new DockingWindowAdapter() {
			public void windowClosing(DockingWindow window) throws OperationAbortedException {
				try {
					StdaGraphEditionView w = (StdaGraphEditionView) window;

					w.removeListener(this);

					// Hierarchy editions are saved on every close, dirty or not, and no graph set
					// is rebuilt.
					edition.save();
					edition.close();
					opened_editors.remove(w.getId());

				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		opened_editors.put(hp.getKey(), edition);

		return edition.getEditor();
	}

	public JMenu createFocusEditorMenu() {
		JMenu viewsMenu = new JMenu("Editors");
		Iterator it = opened_editors.keySet().iterator();
		while (it.hasNext()) {
			String graph_id = (String) it.next();
			// get the associated view
			final View view = (View) pEnv.getViewHandler().getEditionView(graph_id);

			// Ids with no edition view get no menu item.
			if (view != null) {
				JMenuItem item = viewsMenu.add(view.getTitle());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Focus is restored after the menu action has finished, on the event
						// thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								view.restoreFocus();
							}
						});
					}
				});
			}
		}
		return viewsMenu;
	}

	/**
	 * triggered when the editor is changed.
	 * 
	 * @param editor
	 *            the currently focused editor
	 * @param selection
	 *            <code>true</code> if a selection change occurs
	 * @param move
	 *            <code>true</code> if the selection has been moved
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		// update the properties edition panel
		PropertyView propertyView = pEnv.getViewHandler().getPropertyView();
		propertyView.editorChanged(editor, selection, move);

		DebugView debugView = pEnv.getViewHandler().getDebugView();
		// The property view is always notified; the debug view only when present.
		if (debugView != null) {
			debugView.editorChanged(editor, selection, move);
		}

		// Any change other than a selection change marks the graph set dirty.
		if (!selection) {
			pEnv.dirtyGraphSet();
		}
	}

	/**
	 * select the editor of the specified type if exists.
	 * 
	 * @param type
	 *            the hierarchy type
	 * @return the editor if any, <code>null</code> otherwise
	 */
	public TallatecEditor selectEditor(int type) {
		// Codes 2, 4 and 6 map to the concept, relation and nesting hierarchy keys, the same
		// mapping as getEditor(int); any other code gives null.
		switch (type) {
		case 2:
			return selectEditor("CONCEPT_TYPE_HIERARCHY");
		case 4:
			return selectEditor("RELATION_TYPE_HIERARCHY");
		case 6:
			return selectEditor("NESTING_TYPE_HIERARCHY");
		default:
			return null;
		}
	}

	/**
	 * Select the view of the given editor if it is opened.
	 * 
	 * @param ed
	 *            the editor to be selected (it may not be opened)
	 * 
	 * @return true if the editor was selected
	 */
	public boolean selectEditor(TallatecEditor ed) {
		Iterator it = opened_editors.keySet().iterator();
		while (it.hasNext()) {
			String graph_id = (String) it.next();
			TallatecEditor ed2 = ((GraphEdition) opened_editors.get(graph_id)).getEditor();
			// Editors are matched by identity, not equality.
			if (ed == ed2) {
				pEnv.getViewHandler().selectEditor(graph_id);
				return true;
			}
		}
		return false;
	}

	/**
	 * select the editor for the given graph/type object. In the case of a
	 * hierarchy editor, you should use the following identifiers: CONCEPT_TYPE_HIERARCHY,
	 * RELATION_TYPE_HIERARCHY, and NESTING_TYPE_HIERARCHY.
	 * 
	 * @param graph_id
	 *            the unique identifier of an object
	 * @return the editor if any, <code>null</code> otherwise
	 */
	public TallatecEditor selectEditor(String graph_id) {
		return pEnv.getViewHandler().selectEditor(graph_id);
	}

	/**
	 * Selects the view associated to the given module.
	 * 
	 * @param module_id
	 *            the module identifier
	 * @return true if the selection succeeded
	 */
	public boolean selectModule(String module_id) {
		return pEnv.getViewHandler().selectModule(module_id);
	}

	/**
	 * get the editor associated to the specified object.
	 * 
	 * @param id
	 *            the unique identifier of an object
	 * @return the editor if any, <code>null</code> otherwise
	 */
	public TallatecEditor getEditor(String id) {
		GraphEdition eo = (GraphEdition) opened_editors.get(id);
		return (eo == null) ? null : eo.getEditor();
	}

	/**
	 * get the editor associated to the specified object type.
	 * 
	 * @param type
	 *            the hierarchy type
	 * @return the editor if any, <code>null</code> otherwise
	 */
	public TallatecEditor getEditor(int type) {
		switch (type) {
		case 2:
			return getEditor("CONCEPT_TYPE_HIERARCHY");
		case 4:
			return getEditor("RELATION_TYPE_HIERARCHY");
		case 6:
			return getEditor("NESTING_TYPE_HIERARCHY");
		default:
			return null;
		}
	}

	/**
	 * The id must belong to an open edition.
	 */
	public CGObject getEditedObject(String id) {
		return ((GraphEdition) opened_editors.get(id)).getEditedObject();
	}

	public TallatecEditor replaceReducedGraph(CGObject graphSet, CGObject graph, boolean show_neighbors,
			@SuppressWarnings("rawtypes") Hashtable selection) {

		String main_graph_id = graph.getId();
		TallatecEditor initial_ed = getEditor(main_graph_id);

		// If the full graph itself is already open, that editor is returned and no reduced graph
		// is built.
		if (initial_ed != null) {
			return initial_ed;
		}
		// close the current reduced graph
		main_graph_id += "(r)";
		// Closing the old reduced view must come first: its id is graph id + "(r)", the same key
		// editReducedGraph reuses, so editGraph would otherwise find the stale entry and return
		// the old editor with the old selection.
		pEnv.closeEditor(main_graph_id);
		return editReducedGraph(graphSet, graph, show_neighbors, selection);
	}

	/**
	 * create a new reduced graph from the given graph
	 * 
	 * @param graph
	 *            the graph to reduce
	 * @param show_neighbors
	 *            indicator to also keep the neighbors of the selected concepts or not
	 * @param selection
	 *            the concept selection
	 * 
	 * @return a reduced graph
	 */
	protected CGObject createReducedGraph(CGObject graph, boolean show_neighbors,
			@SuppressWarnings("rawtypes") Hashtable selection) {
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		// Neighbor depth is 1 when neighbors are kept, 0 otherwise.
		SGGraphProperty reduced_gprop = gprop.reducedProperty(selection, (show_neighbors) ? 1 : 0);

		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", graph.getId() + "(r)", null));
		new_graph.addProperty(new NatureProperty(7));
		// define graph type
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		CGObjectProperty setprop = graph.getProperty("set");
		if (setprop != null) {
			// The graph's own "set" property object is added to the new graph, not a new one.
			new_graph.addProperty(setprop);
		}
		// When LABEL is missing, string concatenation gives "null(r)".
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", graph.getPropertyValue("LABEL") + "(r)",
				"displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", graph.getPropertyValue("LABEL") + "(r)", "graph label"));

		CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");

		@SuppressWarnings("rawtypes")
		Hashtable selection_extended = new Hashtable();
		// The coref property is reduced only if a concept exists in
		// the reduced property
		Iterator i = corefProp.getConceptIterator();
		while (i.hasNext()) {
			CGObject cog = (CGObject) i.next();
			if (reduced_gprop.searchConceptById(cog.getId()) != null) {
				selection_extended.put(cog.getId(), cog);
			}
		}
		new_graph.addProperty(corefProp.reducedProperty(selection_extended));

		new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));
		new_graph.addProperty(reduced_gprop);
		return new_graph;
	}

	public Iterator<Edition> getEditionIterator() {
		return opened_editors.values().iterator();
	}

	public Iterator<CGObject> getEditedObjectIterator() {
		return new EditedObjectIterator();
	}

	/**
	 * helper class that iterates on the objects that are associated to the
	 * views.
	 */
	protected class EditedObjectIterator implements Iterator<CGObject> {
		Iterator<Edition> i;

		EditedObjectIterator() {
			// A live view over opened_editors: remove() drops the edition from the map without
			// closing its view, and changing the map during iteration makes HashMap fail.
			i = opened_editors.values().iterator();
		}

		public CGObject next() {
			return i.next().getEditedObject();
		}

		public boolean hasNext() {
			return i.hasNext();
		}

		public void remove() {
			i.remove();
		}
	}

	/**
	 * persistently save all editions
	 */
	public void saveEditions() throws Exception {
		Vector<CGObject> graphSets = new Vector<CGObject>();
		for (Iterator<Edition> i = opened_editors.values().iterator(); i.hasNext();) {
			Edition edition = i.next();
			if (edition.isDirty()) {
				if (edition.getEditedObject() != null) {
					CGObject container = edition.getContainer();
					// Containers are collected once each and only for CGraphEdition, so a graph
					// set with several dirty graphs is rebuilt once, after all saves.
					if (edition instanceof CGraphEdition && !graphSets.contains(container)) {
						graphSets.add(container);
					}
				}

				// save the edition
				edition.save();
			}
		}
		// rebuild the concerned graph sets
		if (graphSets.size() > 0) {
			for (int i = 0; i < graphSets.size(); i++) {
				updateGraphSet(graphSets.elementAt(i));
			}
		}
	}

	/**
	 * create the list of graphs for a graph set
	 * 
	 * @param graph
	 *            the current graph
	 * @param graphs
	 *            the list of graphs
	 */
	private Vector<CGObject> buildGraph2(CGObject graph, Vector<CGObject> graphs) {
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		Iterator it = gprop.getConceptIterator();
		while (it.hasNext()) {
			CGObject concept = (CGObject) it.next();
			Iterator ngIterator = gprop.getNestedGraphIterator(concept);

			while (ngIterator.hasNext()) {
				CGObject nestedGraph = (CGObject) ngIterator.next();
				// create a new connection for the nested graph
				graphs.addElement(nestedGraph);
				// Depth-first: each nested graph is followed by its connection from the parent,
				// then by its own nested graphs. Root A holding B, which holds C, gives [A, B,
				// A->B, C, B->C].
				CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
				graphs.addElement(cnx);
				buildGraph2(nestedGraph, graphs);
			}
		}
		return graphs;
	}

	/**
	 * update (recursively) the graph and rule hierarchies of a graph set
	 * 
	 * @param aGraphSet
	 *            the graph set to update
	 * @return always true
	 */
	public boolean updateGraphSet(CGObject aGraphSet) throws Exception {
		// The graph hierarchy must exist; the rule hierarchy is optional and is rebuilt the same
		// way.
		HierarchyProperty hp = (HierarchyProperty) aGraphSet.getProperty("GRAPH_HIERARCHY");

		// reconstruct all graphs
		Vector new_roots = hp.getRoots();

		// create the list of graphs
		Vector graphs = new Vector();
		Enumeration e = new_roots.elements();
		while (e.hasMoreElements()) {
			CGObject graph = (CGObject) e.nextElement();
			graphs.add(graph);
			buildGraph2(graph, graphs);
		}

		// The hierarchy is given the full list before run() recomputes it.
		hp.update(graphs);
		hp.run();

		// rule hierarchy
		HierarchyProperty hprule = (HierarchyProperty) aGraphSet.getProperty("RULE_HIERARCHY");
		if (hprule != null) {

			// reconstruct all graphs
			new_roots = hprule.getRoots();

			// create the list of graphs
			graphs = new Vector();
			Enumeration e1 = new_roots.elements();
			while (e1.hasMoreElements()) {
				CGObject graph = (CGObject) e1.nextElement();
				graphs.add(graph);
				buildGraph2(graph, graphs);
			}

			hprule.update(graphs);
			hprule.run();
		}
		// Always true; a failure surfaces as an exception instead.
		return true;
	}

	/**
	 * Forces to close all editors.
	 * 
	 * @param include_pinned
	 *            true if all editors must be closed even the pinned ones, false
	 *            if only non-pinned editors must be closed
	 */
	public void closeEditors(boolean include_pinned) {
		// iterate on a copy: closing a view removes its entry from opened_editors
		Iterator it = new Vector<String>(opened_editors.keySet()).iterator();
		while (it.hasNext()) {
			String graph_id = (String) it.next();
			// get the associated view
			View view = (View) pEnv.getViewHandler().getEditionView(graph_id);
			// A view with no editor is closed; otherwise pinned editors are kept unless
			// include_pinned is true.
			if (view instanceof GraphEditionView) {
				TallatecEditor ed = ((GraphEditionView) view).getEditor();
				if (ed == null || include_pinned || !ed.isPinned()) {
					try {
						// A close aborted by a failing save is logged, and the loop goes on with
						// the next editor.
						view.closeWithAbort();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Module views are closed whatever the pin flag. Views of any other kind are not
			// closed, and their entries stay in opened_editors.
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
	 * Display the graph that contains the given graph.
	 * 
	 * @param nested_graph
	 *            the graph to focus on
	 */
	public void zoomOutGraph(CGObject nested_graph, boolean select) {

		if (nested_graph == null) {
			return;
		}

		// The nested graph must have an open editor; its scale is carried over to the root's
		// editor.
		TallatecEditor initial_ed = getEditor(nested_graph.getId());
		View view = (View) pEnv.getViewHandler().getEditionView(nested_graph.getId());

		double zoom = initial_ed.getScale();
		Rectangle r = initial_ed.getVisibleRect();

		HierarchyProperty ghprop = pEnv.getGraphHierarchy();
		Vector roots = ghprop.getRoots();
		Enumeration e = roots.elements();
		while (e.hasMoreElements()) {
			CGObject root = (CGObject) e.nextElement();

			// is the given graph primitive kind of root?
			if (!ghprop.isPrimitiveKindOf(nested_graph, root)) {
				continue;
			}

			// close current view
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
	 * Display a graph equivalent to the given graph but in its more expanded form.
	 * 
	 * @param nested_graph
	 *            the graph to focus on
	 * @return true if success
	 */
	public boolean zoomInGraph(CGObject nested_graph) {

		TallatecEditor initial_ed = pEnv.getViewHandler().getFocusedEditor();
		if (initial_ed == null) {
			return false;
		}

		TallatecView view = pEnv.getViewHandler().getFocusedEditorView();

		double zoom = initial_ed.getScale();
		Rectangle r = initial_ed.getVisibleRect();

		// close current view
		try {
			view.closeWithAbort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The dimension is the id of the first type of the graph. Scale and visible area come from
		// the focused editor, not from an editor of nested_graph.
		TallatecEditor ed = editGraph(nested_graph.getType().getTypes().get(0).getId(), pEnv.getGraphSet(), nested_graph);
		ed.setScale(zoom);
		ed.scrollRectToVisible(r);
		return true;
	}

	/**
	 * force to refresh the titles of editors.
	 */
	public void refreshTitles() {
		for (Iterator<Edition> it = opened_editors.values().iterator(); it.hasNext();) {
			Edition edition = it.next();
			CGObject edited_object = edition.getEditedObject();
			View view = (View) pEnv.getViewHandler().getEditionView(edited_object.getId());
			// Only graph edition views are retitled; each open edition must have a non-null edited
			// object.
			if (view instanceof GraphEditionView) {
				view.getViewProperties().setTitle((String) edited_object.getPropertyValue("LABEL"));
			}
		}
	}
}
