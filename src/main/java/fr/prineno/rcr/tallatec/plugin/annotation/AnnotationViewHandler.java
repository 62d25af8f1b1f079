/*
 * Connects an annotation project to Eclipse workbench views and to the graph editors that annotate
 * resources. editAnnotation finds the hierarchy root that a graph belongs to. It then edits that
 * root directly, or a nested graph whose type matches current_dimension, creating and saving such
 * a nested graph if none exists. edit opens or reselects the editor, lays out nested-graph regions
 * in one column, attaches an annotation toolbar and forwards editor selections to the project.
 * View getters look views up by id on the display thread with syncExec, and some of them cache the
 * result in fields that the setters can also fill.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import com.jidesoft.plaf.LookAndFeelFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditWholeGraphAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.FactoryInsertAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.GroupAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.PinAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SpringLayoutAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.NGFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.IndividualView;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
import fr.prineno.rcr.tallatec.plugin.IResourceItem;
import fr.prineno.rcr.tallatec.plugin.PluginTallatecView;
import fr.prineno.rcr.tallatec.util.SmallButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Implements ViewHandler for the annotation plugin; many interface methods return null or do
 * nothing here.
 */
public class AnnotationViewHandler implements ViewHandler {
	/**
	 * Selected ontological dimension; when null, editAnnotation edits the matching root graph
	 * itself, otherwise its id chooses or names the nested graph to edit.
	 */
	protected CGObject current_dimension = null;
	protected TallatecPluginProject pEnv;

	/**
	 * Cached views, filled by the setters or on first successful lookup by the matching getters.
	 */
	private AnnotationView annotationView = null;
	private BigGraphView annotationGraphView = null;
	private GraphView graphView = null;

	/**
	 * Shared by all instances so the look and feel is installed at most once; a failed install
	 * leaves it false, so the next construction tries again.
	 */
	private static boolean lookandfeelInstalled = false;

	public AnnotationViewHandler(AnnotationProject pEnv) {
		this.pEnv = pEnv;
		if (!lookandfeelInstalled) {
			try {
				LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
				lookandfeelInstalled = true;
			} catch (Throwable t) {
				System.out.println("Problem occurs when loading Metal Look & Feel");
			}
		}

	}

	public void setAnnotationView(AnnotationView v) {
		this.annotationView = v;
	}

	public void setBigGraphView(BigGraphView v) {
		this.annotationGraphView = v;
	}
	
	public void setGraphView(GraphView v) {
		this.graphView = v;
	}

	/**
	 * Tries the graph's own id, then its reduced form, e.g. "g1" then "g1(r)"; returns false for
	 * null or when neither id selects an editor.
	 */
	public boolean selectEditor(CGObject graph) {
		if (graph == null)
			return false;
		if (!pEnv.selectGraphEditor(graph) && !pEnv.selectGraphEditor(graph.getId() + "(r)"))
			return false;
		return true;
	}

	/**
	 * Reads the field directly, so setAnnotationView or getAnnotationView must have filled it
	 * first.
	 */
	public TallatecEditor selectEditor(String id) {
		return annotationView.selectEditor(id);
	}

	public void clearGraphs() {
		pEnv.getEditionHandler().closeEditors(false);
	}

	/**
	 * @return a hashtable containing the first nb concepts of the graph
	 */
	Hashtable getSelectionOfConcepts(CGObject graph, int nb) {
		// Keyed by concept id, so concepts sharing an id overwrite each other; nb of 0 or less
		// gives an empty table. With nb=3 and five concepts, the first three in iterator order are
		// kept.
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		Hashtable selection = new Hashtable();
		Iterator it = gprop.getConceptIterator();
		for (int i = 0; i < nb && it.hasNext(); i++) {
			CGObject concept = (CGObject) it.next();
			selection.put(concept.getId(), concept);
		}

		return selection;
	}

	/**
	 * Edit graphs according to ontological dimensions
	 */
	public TallatecEditor editAnnotation(CGObject graph, IResourceItem item) {
		HierarchyProperty hprop = pEnv.getGraphHierarchy();
		hprop.getRoots();
		Iterator iterator = hprop.getRoots().iterator();
		// Only the first root of which the graph is a primitive kind is used; if no root matches,
		// null is returned.
		while (iterator.hasNext()) {
			CGObject root = (CGObject) iterator.next();
			if (hprop.isPrimitiveKindOf(graph, root)) {
				if (current_dimension == null)
					return edit(root, item);

				// search if a known nested graph has the current selected ontological dimension
				SGGraphProperty gprop = (SGGraphProperty) root.getProperty("GRAPH_PROPERTY");
				// The concept carrying the root's own id anchors the root's nested graphs.
				CGObject concept = gprop.searchConceptById(root.getId());
				if (concept == null)
					System.out.println("missing resource concept root.getId=" + root.getId());
				Iterator i = gprop.getNestedGraphIterator(concept);
				while (i.hasNext()) {
					CGObject nested_graph = (CGObject) i.next();
					// Matches on the first type of each nested graph; the first match wins, so
					// later nested graphs of the same dimension are never reached.
					if (nested_graph.getType().getTypes().get(0).getId()
							.equals(current_dimension.getId())) {
						return editWithDimension(current_dimension.getId(), nested_graph, item);
					}
				}

				// creates a new nested graph

				NGFactory ngFactory = new NGFactory(pEnv);
				// The nested-graph node carries the dimension as its type, the dimension's label
				// as display text, and an ID property that links it to the separate graph object
				// created below.
				CGObject new_ng = ngFactory.createCGObject();
				// type of new nested graph is currently selected dimension
				TypeProperty typeProp = new TypeProperty(current_dimension);
				new_ng.addProperty(typeProp);
				// displayed text is the label of the selected dimension
				new_ng.addProperty(new StringProperty("DISPLAY_TEXT",
						(String) current_dimension.getPropertyValue("LABEL"), null));
				CGObject new_graph = createNestedGraph(root);
				new_ng.addProperty(new StringProperty("ID", new_graph.getId(), null));
				
				// Attaches the node under the root concept, registers the new graph as a hierarchy
				// root and saves; a failed save is only printed and editing goes on.
				gprop.addNestedGraph(root.getId(), new_ng);
				gprop.run();
				hprop.addRoot(new_graph);
				try {
					pEnv.saveEditions();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return editWithDimension(current_dimension.getId(), new_graph, item);
			}
		}
		return null;
	}

	/**
	 * Edit a nested graph using a given dimension. The current graph editor
	 * receives the dimension.
	 * 
	 * If the dimension is not NULL then the topic selector is set to corresponding
	 * topic.
	 * 
	 * @param dimension: a nesting type
	 * @param graph:     a linked graph to be edited
	 */
	protected TallatecEditor editWithDimension(String dimension, CGObject graph, IResourceItem item) {
		TallatecEditor ed = edit(graph, item);
		ed.setOntologic_dimension(dimension);

		if (dimension != null) {
			HierarchyProperty hprop = pEnv.getNestingTypeHierarchy();
			CGObject nt = hprop.searchById(dimension);
			if (nt != null) {
				// set the topic label according to dimension of the topic edited (always a
				// resource)
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if (module_id != null && module_id.length() > 0) {
					ModuleProperty moduleProp = pEnv.getModules();
					CGObject module = moduleProp.searchById(module_id);
					if (module != null) {
						pEnv.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
						System.out.println("dimension set to " + module.getPropertyValue("LABEL"));
					}
				}
			}
		}

		return ed;
	}

	/**
	 * Bounding box of the concepts and relations of one nested graph and the graphs below it, plus
	 * the vertex list that edit moves as one block.
	 */
	private class GraphRegion {
		int min_x;
		int min_y;
		int max_x;
		int max_y;
		CGObject graph;
		Vector<CGObject> vertices = new Vector<CGObject>();
		boolean seeded = false;

		GraphRegion(CGObject graph) {
			this.graph = graph;
		}

		/**
		 * The bounds are seeded by the first positioned vertex. Vertices without a position are
		 * still added, so they move with the region but do not widen it.
		 */
		void register(CGObject vertex) {
			PositionProperty posProp = (PositionProperty) vertex.getProperty("position");
			if (posProp != null) {
				if (!seeded) {
					seeded = true;
					// Example: positions (100,50) then (30,80), then a vertex with no position,
					// give min=(30,50), max=(100,80) and three vertices.
					min_x = max_x = posProp.getX();
					min_y = max_y = posProp.getY();
				} else {
					if (posProp.getX() < min_x) {
						System.out.println("min_x set from " + min_x + " to " + posProp.getX() + " by " + vertex
								+ " nature=" + vertex.getNature());
						min_x = posProp.getX();
					}
					if (posProp.getY() < min_y)
						min_y = posProp.getY();
					if (posProp.getX() > max_x)
						max_x = posProp.getX();
					if (posProp.getY() > max_y)
						max_y = posProp.getY();
				}
			}
			vertices.add(vertex);
		}
	}

	/**
	 * Extended version of edition of annotation
	 */
	protected TallatecEditor edit(CGObject graph, IResourceItem item) {
		// Existing editors are keyed by graph id; when one exists, it is only selected and none of
		// the setup below runs again.
		TallatecEditor editor = pEnv.getEditionHandler().getEditor(graph.getId());
		Boolean reducedValue = (Boolean) graph.getPropertyValue("REDUCED");
		boolean reduced = (reducedValue != null && reducedValue);
		HierarchyProperty graphHierarchy = pEnv.getGraphHierarchy();
		if (editor == null) {
			// check among open editors if the graph is already contained
			Iterator<CGObject> i = pEnv.getEditionHandler().getEditedObjectIterator();
			while (i.hasNext()) {
				CGObject edgraph = i.next();
				// Root graphs are skipped; an open non-root graph that is a primitive kind of the
				// requested one is zoomed out, the requested graph's editor is selected and
				// returned early, without a new toolbar or listener.
				if (graphHierarchy.isRoot(edgraph))
					continue;
				if (graphHierarchy.isPrimitiveKindOf(edgraph, graph)) {
					pEnv.getEditionHandler().zoomOutGraph(edgraph, true);
					editor = pEnv.getEditionHandler().selectEditor(graph.getId());
					return editor;
				}
			}
			editor = pEnv.editGraph(graph.getId());
			// Nature 7 is the nature createNestedGraph gives new graphs, so graphs created by
			// editAnnotation take this path.
			if (graph.getNature() == 7) {
				// align the regions of the nested graphs vertically
				SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
				Vector<CGObject> nested_graphs = gp.getNestedGraphVector(graph.getId());
				Vector<GraphRegion> regions = new Vector();
				for (CGObject nested_graph : nested_graphs) {
					GraphRegion graphRegion = new GraphRegion(nested_graph);
					SGGraphProperty ngp = (SGGraphProperty) nested_graph.getProperty("GRAPH_PROPERTY");
					// A nested graph with no vertices of its own gets no region, even if graphs
					// below it have some.
					if (ngp.getVertexCount() == 0)
						continue;
					regions.addElement(graphRegion);
					// Walks the hierarchy from the nested graph's id, so vertices of deeper graphs
					// widen the same region and move with it.
					Iterator<CGObject> it_graph = graphHierarchy.getDepthFirstIterator(nested_graph.getId());
					while (it_graph.hasNext()) {
						CGObject g = it_graph.next();
						SGGraphProperty nngp = (SGGraphProperty) g.getProperty("GRAPH_PROPERTY");
						Iterator<CGObject> it_concept = nngp.getConceptIterator();
						while (it_concept.hasNext()) {
							CGObject c = it_concept.next();
							PositionProperty posP = (PositionProperty) c.getProperty("position");
							graphRegion.register(c);
						}
						Iterator<CGObject> it_rel = nngp.getRelationIterator();
						while (it_rel.hasNext()) {
							CGObject r = it_rel.next();
							graphRegion.register(r);
						}
					}
				}

				// Each region is shifted so its left edge sits at x=40 and its top at the running
				// y, starting at 60, with 80 between regions. Example: min=(10,20), max=(110,100)
				// gives delta (30,40), so the region spans y 60 to 140 and the next one starts at
				// 100+40+80=220.
				int min_y = 60;
				for (GraphRegion r : regions) {
					// Regions whose walk collected no vertex are left where they are and do not
					// advance the running y.
					if (r.vertices.size() == 0)
						continue;
					int delta_x = 0;
					int delta_y = 0;
					delta_x = 40 - r.min_x;
					delta_y = min_y - r.min_y;
					editor.move(r.vertices, delta_x, delta_y);
					min_y = r.max_y + delta_y + 80;
				}
			}
			editor.setMnemonic(Color.blue, 'A');

			// The annotation toolbar is kept with the editor's component, and the annotation view
			// shows it under the graph toolbar.
			((JComponent) editor.getComponent()).putClientProperty(JToolBar.class,
					createAnnotationToolBar(graph, item, editor, reduced));
			getAnnotationView().changeEditor(editor);

			// A reduced graph gets an automatic spring layout each time its editor is opened.
			if (reduced) {
				SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
				splaction.startLayout();
			}
			// The listener reads the selection from this editor through ed, not from its own
			// editor parameter.
			TallatecEditor ed = editor;
			editor.addListener(new TallatecEditorListener() {
				public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
					if (selection) {
						final Vector<CGObject> sel = ed.getSelectedObjects();
						// The selection object wraps the vector read at the time of the event;
						// toList hands out that vector itself, while toArray returns an array.
						pEnv.setSelection(new IStructuredSelection() {
							public boolean isEmpty() {
								if (sel.size() == 0)
									return true;
								return false;
							}

							public Object getFirstElement() {
								if (isEmpty())
									return null;
								return sel.elementAt(0);
							}

							public Iterator iterator() {
								return sel.iterator();
							}

							public Object[] toArray() {
								return sel.toArray();
							}

							public List toList() {
								return sel;
							}

							public int size() {
								return sel.size();
							}

						});
					}

				}
			});
		} else
			editor = pEnv.getEditionHandler().selectEditor(graph.getId());
		// Returns the new editor, the reselected existing one, or the one selected after zooming
		// out.
		return editor;
	}

	/**
	 * Create a toolbar bar for annotation
	 */
	protected JToolBar createAnnotationToolBar(CGObject graph, IResourceItem item, TallatecEditor editor,
			boolean reduced) {
		// Buttons in order: one per factory that accepts insert actions, in factory order; then
		// group and spring layout; then show and edit-whole-graph for reduced graphs only; pin
		// comes last.
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		for (int i = 0; i < editor.getFactoryCount(); i++) {
			CGObjectFactory factory = editor.getFactoryAt(i);
			if (factory.acceptInsertAction()) {
				Action a = new FactoryInsertAction(pEnv, factory);
				toolBar.add(new SmallButton(a, null));
			}
		}
		toolBar.addSeparator();
		toolBar.add(new SmallButton(new GroupAction(pEnv), null));
		toolBar.addSeparator();
		SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
		toolBar.add(new SmallButton(splaction, null));
		toolBar.addSeparator();
		String id = graph.getId();
		CGObject parent_graph = graph;
		if (reduced) {
			HierarchyProperty gprop = pEnv.getGraphHierarchy();
			// A reduced graph's id ends with "(r)"; cutting at the last occurrence gives the full
			// graph's id, e.g. "g1(r)" to "g1". If no such graph exists, the reduced graph stands
			// in as parent.
			CGObject rgraph = gprop.searchById(id.substring(0, id.lastIndexOf("(r)")));
			if (rgraph != null)
				parent_graph = rgraph;

			toolBar.add(new SmallButton(new ShowAction(pEnv, editor, graph), null));
			toolBar.add(new SmallButton(new EditWholeGraphAction(pEnv, editor, parent_graph),
					null));
		}
		toolBar.add(new SmallButton(new PinAction(pEnv, editor), null));
		return toolBar;
	}

	protected CGObject createNestedGraph(CGObject parent_graph) {
		System.out.println("createNestedGraph id=" + parent_graph.getId());
		CGObject new_graph = null;

		String new_graph_id = null;
		String label = null;

		pEnv.getGraphHierarchy();

		new_graph = new CGObject();

		// A VMID string serves as the new graph's identifier.
		new_graph_id = (new VMID()).toString();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		// Nature 7 is what edit checks before aligning nested-graph regions.
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));

		// label is still null here, so DISPLAY_TEXT and LABEL both take the generated id.
		if (label == null || label.length() < 1) {
			label = new_graph.getId();
		}
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

		return new_graph;
	}

	private CGObjectConnection createEdge(CGObject parent, CGObject child) {
		CGObjectConnection cnx = new CGObjectConnection(parent, child);
		cnx.addProperty(new NatureProperty(11));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE", 4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
		return cnx;
	}

	// ---------- implementation of ViewHandler interface
	/**
	 * Add view dependent actions
	 */
	public void addViewMenuActions(JMenu menu) {
	}

	public void closeAll() {
	}

	public TaskView getTaskView() {
		return null;
	}

	public TypeView getConceptTypeView() {
		final Vector<AnnotationTypeView> found = new Vector<AnnotationTypeView>();
		// syncExec blocks until the lookup has run on the display thread. The vector carries the
		// result out because the inner class cannot assign a local. If the lookup throws, the
		// vector stays empty and null is returned.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					found.addElement((AnnotationTypeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().findView("AnnotationConceptTypeView"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		if (found.size() == 0)
			return null;
		return found.elementAt(0);
	}

	/**
	 * findView may give null; the vector then holds one null entry, null is returned, and the
	 * cache stays empty, so the next call looks the view up again.
	 */
	public GraphView getGraphView() {
		if (graphView != null) {
			return graphView;
		}

		final Vector<GraphView> found = new Vector<GraphView>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {

				try {
					found.add((GraphView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.findView("GraphView"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		if (found.size() == 0)
			return null;
		// Only a non-null result ends up cached for later calls; a null lookup leaves graphView
		// null.
		return (graphView = found.elementAt(0));
	}

	/**
	 * Same lookup and caching pattern as getGraphView, for the big graph view.
	 */
	public BigGraphView getBigGraphView() {
		if (annotationGraphView != null)
			return annotationGraphView;

		final Vector<BigGraphView> found = new Vector<BigGraphView>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {

				try {
					found.add((BigGraphView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.findView("BigGraphView"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		if (found.size() == 0)
			return null;
		return (annotationGraphView = found.elementAt(0));
	}

	public AnnotationView getAnnotationView() {
		if (annotationView == null) {
			// The runnable assigns the field directly, so no vector is needed; a failed or null
			// lookup leaves the field null and the next call tries again.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {

					try {
						annotationView = (AnnotationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage().findView("AnnotationView");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return annotationView;
	}

	/**
	 * The id is ignored: every edition view is the annotation view.
	 */
	public EditionTallatecView getEditionView(String id) {
		return getAnnotationView();
	}

	/**
	 * Runs on the calling thread without syncExec, unlike the other lookups, and caches nothing.
	 */
	public ResultsView getResultView() {
		return (ResultsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("ResultView");

	}

	public ErrorsView getErrorView() {
		final Vector<ErrorsView> found = new Vector<ErrorsView>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {

				try {
					found.addElement((ErrorsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.findView("ErrorView"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		if (found.size() == 0)
			return null;
		return found.elementAt(0);
	}

	/**
	 * Returns the editor of the focused edition view, or null when there is no such view.
	 */
	public TallatecEditor getFocusedEditor() {
		GraphEditionView v = (GraphEditionView) getFocusedEditorView();
		if (v != null)
			return v.getEditor();
		else
			return null;
	}

	/**
	 * Falls back to the annotationView field as it stands, without calling getAnnotationView, so
	 * it can be null.
	 */
	public TallatecView getFocusedEditorView() {
		TallatecView view = getActiveView();
		if (view instanceof GraphEditionView)
			return view;
		else
			return annotationView;
	}

	/**
	 * Plugin views are checked before the annotation view; with no matching active view, the Swing
	 * default root frame is used.
	 */
	public Frame getFrame() {
		TallatecView view = getActiveView();
		if (view instanceof PluginTallatecView)
			return ((PluginTallatecView) view).getFrame();
		else if (view instanceof AnnotationView) {
			return ((AnnotationView) view).getFrame();
		}
		return JOptionPane.getRootFrame();
	}

	public Component getMainComponent() {
		return null;
	}

	public TypeView getNestingTypeView() {
		return null;
	}

	public ProjectView getProjectView() {
		return (ProjectView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("ProjectView");
	}


	public DebugView getDebugView() {
		return null;
	}

	public IndividualView getIndividualView() {
		return null;
	}

	public PropertyView getPropertyView() {
		return null;
	}

	/**
	 * If the lookup throws, the vector stays empty and null is returned.
	 */
	public TallatecView getActiveView() {
		final Vector<Object> found = new Vector<Object>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					found.addElement(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.getActivePart());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// A null active part, or one that is not a TallatecView, yields null.
		if(found.size() > 0 && found.elementAt(0) instanceof TallatecView)
			return (TallatecView) found.elementAt(0);
		else
			return null;
	}

	/**
	 * Same lookup pattern as getConceptTypeView, for the relation type view; nothing is cached.
	 */
	public TypeView getRelationTypeView() {
		final Vector<AnnotationTypeView> found = new Vector<AnnotationTypeView>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					found.addElement((AnnotationTypeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().findView("AnnotationRelationTypeView"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		if (found.size() == 0)
			return null;
		return found.elementAt(0);
	}

	public TypeView getTypeView(int type) {
		return null;
	}

	public EditionTallatecView insertView(EditionTallatecView view) {
		return view;
	}

	public boolean selectModule(String id) {
		return false;
	}

	/**
	 * A new label is created on each call.
	 */
	public JLabel getDescriptionLabel() {
		return new JLabel("description label");
	}

}
