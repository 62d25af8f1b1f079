/*
 * Shows one graph of the project's graph set in an Eclipse workbench view through a Swing graph
 * editor. setGraph wraps the graph in a PartialGraphEdition, forwards its editor's selection
 * changes to the project as an IStructuredSelection, and calls updateView, which stores the
 * project, rebuilds the component through createComponent and registers the view with the
 * project's AnnotationViewHandler. The component combines the editor in a scroll pane, a toolbar,
 * a search tool and a status bar that editorChanged and the mouse handlers keep current.
 * changeEdition saves before switching content and creates the edition on first use, while a part
 * listener tracks the view opening and closing.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
import fr.prineno.rcr.tallatec.plugin.PartialGraphEdition;
import fr.prineno.rcr.tallatec.plugin.PluginTallatecView;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The graph view GraphView displays a graph of the GraphSet in a view.
 * 
 */

public class GraphView extends PluginTallatecView implements TallatecEditorListener,
		MouseMotionListener, GraphEditionView {
	public static final String ID = "GraphView";

	/** The graph edition (tallatec editor) */
	private PartialGraphEdition edition = null;
	/** The editor this view is already registered with as listener */
	private TallatecEditor registeredEditor = null;
	/**
	 * Unscaled mouse position set by mouseMoved; mouseDragged measures the drag from it.
	 */
	private double x = 0.0, y = 0.0;
	JLabel label_selected = new JLabel("selected:  ");
	JLabel label_total = new JLabel();
	JLabel label_coordinates = new JLabel();
	JLabel label_mode = new JLabel();

	/**
	 * Constructor
	 */
	public GraphView() {
		super(false);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// This class does not override dispose, so the listener removes itself in partClosed
		// instead.
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
	}

	protected void setGraph(CGObject graph) {
		System.out.println("setGraph called with " + graph);
		// Reads the graph set from last_pEnv, so a project must already be attached through
		// updateView; the new edition replaces any previous one and comes with its own editor.
		this.edition = new PartialGraphEdition(last_pEnv, last_pEnv
				.getGraphSet(), graph);
		TallatecEditor editor = edition.createEditor();
		editor.addListener(new TallatecEditorListener() {
			@Override
			public void editorChanged(TallatecEditor ed, boolean selection,
					boolean move) {
				// Forwards only selection changes of the editor made just above, ignoring
				// move-only events and other editors.
				if (editor == ed && selection) {
					// The wrapper below reads this same vector on every call, and toList hands the
					// vector itself to the project.
					final Vector<CGObject> sel = ed.getSelectedObjects();
					last_pEnv.setSelection(new IStructuredSelection() {
						public boolean isEmpty() {
							if (sel.size() == 0)
								return true;
							return false;
						}

						public Object getFirstElement() {
							// With no selected objects the first element is null rather than an
							// index error.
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
		updateView(last_pEnv);
	}

	/**
	 * Saves the current edition and edits the given selection, optionally
	 * keeping the vertices already edited.
	 * 
	 * @param selection
	 */
	public void changeEdition(Hashtable selection, boolean showNeighbors,
			boolean keepExistingVertices) {
		// Exceptions from saving or editing are printed and swallowed, so the caller cannot tell
		// whether the switch happened.
		try {
			saveEdition();
			if (keepExistingVertices) {
				// get current vertices and relations, and add the selection
				SGGraphProperty gprop = (SGGraphProperty) edition
						.getEditedObject().getProperty("GRAPH_PROPERTY");
				// The caller's table is copied before the current graph's concepts and relations
				// are added, and where keys match, the graph's entries overwrite the selection's.
				Hashtable ext_selection = new Hashtable(selection);
				ext_selection.putAll(gprop.getConcepts());
				ext_selection.putAll(gprop.getRelations());
				// edit this new selection
				edition.editSelection(ext_selection, false);
				// show the old selection (+ the relations if showNeighbors is
				// true)
				ShowAction showAction = new ShowAction(last_pEnv, edition
						.getEditor(), edition.getEditedObject());
				Vector<CGObject> v = new Vector<CGObject>();
				Enumeration e = selection.elements();
				while (e.hasMoreElements()) {
					CGObject c = (CGObject) e.nextElement();
					// Reveals only the newly passed objects: nature-1 objects in every case and
					// the others only with showNeighbors. Example: two nature-1 objects and one
					// other yield two, or three with showNeighbors.
					if (showNeighbors || c.getNature() == 1)
						v.addElement(c);
				}
				showAction.showVertices(edition.getEditor(), v);
			} else
				edition.editSelection(selection, showNeighbors);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeEdition(CGObject graph) {
		try {
			saveEdition();
			// replace edited graph, or create a new edition if there is none
			if (graph != null) {
				// The first graph creates the edition and the displayed component through
				// setGraph; later graphs replace the edited object in place without rebuilding. A
				// null graph only triggers the save.
				if (edition == null)
					setGraph(graph);
				else
					edition.replaceEditedObject(graph);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the edited graph
	 * 
	 * @throws Exception
	 */
	public void saveEdition() throws Exception {
		// No edition means nothing to save, so callers may call this at any time.
		if (edition != null)
			edition.save();
	}

	@Override
	public void addTallatecActions(IToolBarManager manager) {
	}

	@Override
	public void updateView(ProjectEnvironment pEnv) {
		// A null project is accepted; createComponent then returns the "No project loaded" label.
		this.last_pEnv = (TallatecPluginProject) pEnv;
		setComponent(createComponent());
		if (last_pEnv != null) {
			((AnnotationViewHandler) last_pEnv.getViewHandler())
					.setGraphView(this);
		}
	}

	protected JComponent createComponent() {
		// The placeholders cover the time before a project is attached and before setGraph has
		// created an edition.
		if (last_pEnv == null)
			return new JLabel("No project loaded");
		if (edition == null) {
			return new JLabel("No graph attached to this view");
		}
		JPanel mainPanel = new JPanel();
		JPanel panel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		JScrollPane main_component = new JScrollPane(edition.getEditor()
				.getComponent());
		mainPanel.add(main_component, BorderLayout.CENTER);

		// add toolbar
		mainPanel.add(last_pEnv.createCGToolBar(edition.getEditor(), true),
				BorderLayout.NORTH);

		BorderLayout borderLayout = new BorderLayout();
		borderLayout.setVgap(0);
		panel.setLayout(borderLayout);
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		label_selected.setFont(font);
		label_selected.setToolTipText("selected objects counter");
		label_coordinates.setFont(font);
		label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>"
				+ "and drag dimension</html>");
		label_coordinates.setAlignmentX(Component.LEFT_ALIGNMENT);
		label_total.setFont(font);
		label_total.setToolTipText("selected objects counter");
		// Total number of objects in the editor, later refreshed by editorChanged on non-selection
		// events.
		label_total.setText("/ " + edition.getEditor().getAll().size());
		label_mode
				.setToolTipText("<html>edition mode"
						+ "<li><b>normal</b>: whole graph is displayed</li>"
						+ "<li><b>reduced</b>: a partition of the graph is displayed</li>"
						+ "<li><b>nested</b>: only nested graph contents is displayed</li>"
						+ "</html>");
		label_mode.setFont(font);
		// A partial editor is shown as nested, any other as normal.
		if (edition.getEditor().isPartial()) {
			label_mode.setText("nested");
		} else {
			label_mode.setText("normal");
		}
		panel.add(label_total, BorderLayout.WEST);
		JPanel panel2 = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(0);
		panel2.setLayout(flowLayout);
		panel2.add(label_selected);
		panel2.add(label_total);
		panel2.add(Box.createHorizontalStrut(20));
		panel2.add(label_mode);
		// The status row shows the selected count, "/ total", a 20-pixel gap and the mode, with
		// the coordinates on the right.
		panel.add(panel2, BorderLayout.WEST);
		panel.add(label_coordinates, BorderLayout.EAST);
		// Checked before registeredEditor is updated further down, so the first build for an
		// editor adds the editor listener and the mouse listener together; assigning
		// registeredEditor above this line would skip the editor listener.
		if (registeredEditor != edition.getEditor())
			edition.getEditor().addListener(this);
		mainPanel.add(panel, BorderLayout.SOUTH);

		// add search tool
		TallatecUtils.addSearchToolToEditor(mainPanel, edition.getEditor());

		if (registeredEditor != edition.getEditor()) {
			registeredEditor = edition.getEditor();
			edition.getEditor().getComponent().addMouseMotionListener(this);
		}

		return mainPanel;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Dividing by the editor scale gives graph units: at scale 0.5 a pointer at (40, 30) is
		// stored as 80:60.
		x = e.getX() / edition.getEditor().getScale();
		y = e.getY() / edition.getEditor().getScale();
		label_coordinates.setText(((int) x) + ":" + ((int) y));
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// No mouseMoved arrives while a button is held, so x and y keep the position before the
		// press and the label shows the drag size; from (40, 30) to (70, 50) at scale 0.5 that is
		// 60:40.
		double x2 = e.getX() / edition.getEditor().getScale();
		double y2 = e.getY() / edition.getEditor().getScale();
		label_coordinates.setText(((int) (x2 - x)) + ":" + ((int) (y2 - y)));
	}

	@Override
	public void editorChanged(TallatecEditor editor, boolean selection,
			boolean move) {
		// Counts come from this view's edition, not from the editor argument; selection events
		// update the selected count and any other event updates the total.
		if (selection) {
			label_selected.setText("selected: "
					+ edition.getEditor().getSelectionCount());
		} else {
			label_total.setText("/ " + edition.getEditor().getAll().size());
		}
	}

	public CGObject getEditedObject() {
		return edition.getEditedObject();
	}

	public TallatecEditor getEditor() {
		return edition.getEditor();
	}

	public CGObject getCurrentEditedObject() {
		return edition.getEditedObject();
	}

	public String getId() {
		return "GraphViewId";
	}

	public void setDirty(boolean b) {

	}

	public void focusGained(FocusEvent paramFocusEvent) {

	}

	public void focusLost(FocusEvent paramFocusEvent) {

	}

	public int getViewId() {
		// Shares the static graph view id with BigGraphView.
		return ViewHandler.STATIC_VIEW.GRAPH.getId();
	}

	/**
	 * Keeps the AnnotationViewHandler's graph view reference set while this view is open and
	 * cleared after it closes; events for other parts pass through untouched.
	 */
	private IPartListener partListener = new IPartListener() {

		@Override
		public void partOpened(IWorkbenchPart part) {
			// With no project yet, the registration is left to updateView.
			if (part == GraphView.this && last_pEnv != null)
				((AnnotationViewHandler) last_pEnv.getViewHandler())
						.setGraphView(GraphView.this);
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			// The listener is dropped before the handler is cleared, so this closed view receives
			// no further part events.
			if (part == GraphView.this) {
				getSite().getWorkbenchWindow().getPartService().removePartListener(this);
				// a re-opened view is a new instance, which the handler then looks up again
				if (last_pEnv != null)
					((AnnotationViewHandler) last_pEnv.getViewHandler()).setGraphView(null);
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {

		}

		@Override
		public void partActivated(IWorkbenchPart part) {

		}
	};
}
