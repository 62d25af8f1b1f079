/*
 * Hosts a Swing graph editor for an author graph inside an Eclipse workbench view. setGraph builds
 * an AuthorGraphEdition from three graph objects, forwards its editor's selection changes to the
 * project as an IStructuredSelection, and calls updateView. updateView stores the project,
 * rebuilds the displayed component through createComponent and registers the view with the
 * project's AnnotationViewHandler. That component puts the editor in a scroll pane with a toolbar,
 * a search tool and a status bar, whose labels editorChanged and the mouse handlers keep current.
 * Both changeEdition methods save before changing what is edited, and a part listener keeps the
 * handler's reference in step with the view opening and closing.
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
import fr.prineno.rcr.tallatec.plugin.AuthorGraphEdition;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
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
 * The graph view BigGraphView displays an author graph of a GraphSet in a
 * view.
 * 
 */

public class BigGraphView extends PluginTallatecView implements
		TallatecEditorListener, MouseMotionListener, GraphEditionView {
	public static final String ID = "BigGraphView";

	/** The graph edition (tallatec editor) */
	private AuthorGraphEdition edition = null;
	/**
	 * Mouse position in unscaled graph units, recorded by mouseMoved and used by mouseDragged as
	 * the starting point of a drag.
	 */
	private double x = 0.0, y = 0.0;

	Component toolbar_component = null, status_component = null;
	JPanel panel = new JPanel();
	JLabel label_selected = new JLabel("selected:  ");
	JLabel label_total = new JLabel();
	JLabel label_coordinates = new JLabel();;
	JLabel label_mode = new JLabel();

	/**
	 * Constructor
	 */
	public BigGraphView() {
		super(false);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// The part service reports every part of the window, so partListener checks for this view
		// itself; dispose removes the listener again.
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
	}

	@Override
	public void dispose() {
		// Unregistering before the superclass disposes the part means the listener no longer
		// reacts to part events for a disposed view.
		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		super.dispose();
	}

	public void setGraph(CGObject graphSet, CGObject generalGraph,
			CGObject authorGraph) {
		// Relies on last_pEnv being set by an earlier updateView; the new edition replaces any
		// previous one, and its editor only appears once the updateView call below rebuilds the
		// component.
		this.edition = new AuthorGraphEdition(last_pEnv, graphSet,
				generalGraph, authorGraph);
		TallatecEditor editor = edition.createEditor();
		editor.addListener(new TallatecEditorListener() {
			@Override
			public void editorChanged(TallatecEditor ed, boolean selection,
					boolean move) {
				// Only selection changes of the editor created just above are forwarded; move-only
				// notifications and events from other editors are ignored.
				if (editor == ed && selection) {
					// The wrapper below keeps this vector object and reads it on every call, and
					// toList returns the vector itself.
					final Vector<CGObject> sel = ed.getSelectedObjects();
					last_pEnv.setSelection(new IStructuredSelection() {

						public boolean isEmpty() {
							if (sel.size() == 0)
								return true;
							return false;
						}

						public Object getFirstElement() {
							// An empty selection yields null instead of reading index 0.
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
	public void changeEdition(Hashtable selection, boolean showRelations,
			boolean keepExistingVertices) {
		// Any exception, whether from saving or from editing, is only printed, so the caller gets
		// no sign that the switch failed.
		try {
			saveEdition();
			if (keepExistingVertices) {
				// get current vertices and relations, and add the selection
				SGGraphProperty gprop = (SGGraphProperty) edition
						.getEditedObject().getProperty("GRAPH_PROPERTY");
				// Copying first leaves the caller's table untouched; the current graph's concepts
				// and relations are then merged in, and where keys match, the graph's entries
				// replace the selection's.
				Hashtable ext_selection = new Hashtable(selection);
				ext_selection.putAll(gprop.getConcepts());
				ext_selection.putAll(gprop.getRelations());
				// edit this new selection
				edition.editSelection(ext_selection, false);
				// show the old selection (+ the relations if showRelations is
				// true)
				ShowAction showAction = new ShowAction(last_pEnv, edition
						.getEditor(), edition.getEditedObject());
				Vector<CGObject> v = new Vector<CGObject>();
				Enumeration e = selection.elements();
				while (e.hasMoreElements()) {
					CGObject c = (CGObject) e.nextElement();
					// Only the newly passed objects are revealed: those whose nature is 1 in every
					// case, the others only when showRelations is set. Example: one nature-1
					// object plus one other object gives a vector of one, or of two with
					// showRelations.
					if (showRelations || c.getNature() == 1)
						v.addElement(c);
				}
				showAction.showVertices(edition.getEditor(), v);
			} else
				edition.editSelection(selection, showRelations);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves, then swaps the graph inside the existing edition without rebuilding the component.
	 */
	public void changeEdition(CGObject external_graph) {
		try {
			saveEdition();
			edition.replaceEditedObject(external_graph);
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
		// Doing nothing while no graph is attached lets callers save without checking first.
		if (edition != null)
			edition.save();
	}

	public void addTallatecActions(IToolBarManager manager) {
	}

	@Override
	public void updateView(ProjectEnvironment pEnv) {
		// A null project is accepted and leads to the placeholder label from createComponent.
		this.last_pEnv = (TallatecPluginProject) pEnv;
		// Each call builds a new component around the same editor, so createComponent runs once
		// per updateView.
		setComponent(createComponent());
		if (last_pEnv != null) {
			((AnnotationViewHandler) last_pEnv.getViewHandler())
					.setBigGraphView(this);
		}
	}

	protected JComponent createComponent() {
		// Placeholder labels cover the state before a project is loaded and the state before
		// setGraph has run.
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
		// Total object count, refreshed by editorChanged on every event that is not a selection
		// change.
		label_total.setText("/ " + edition.getEditor().getAll().size());
		label_mode
				.setToolTipText("<html>edition mode"
						+ "<li><b>normal</b>: whole graph is displayed</li>"
						+ "<li><b>reduced</b>: a partition of the graph is displayed</li>"
						+ "<li><b>nested</b>: only nested graph contents is displayed</li>"
						+ "</html>");
		label_mode.setFont(font);
		// Partial editors are labelled nested and all others normal.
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
		// The status row reads left to right as the selected count, "/ total", a 20-pixel gap and
		// the mode, with the coordinates on the right.
		panel.add(panel2, BorderLayout.WEST);
		panel.add(label_coordinates, BorderLayout.EAST);
		// Feeds editorChanged, which keeps the two counters current.
		edition.getEditor().addListener(this);
		mainPanel.add(panel, BorderLayout.SOUTH);

		// add search tool
		TallatecUtils.addSearchToolToEditor(mainPanel, edition.getEditor());

		// updateView rebuilds the component around the same editor: register this view once
		edition.getEditor().getComponent().removeMouseMotionListener(this);
		edition.getEditor().getComponent().addMouseMotionListener(this);

		return mainPanel;
	}

	public void mouseMoved(MouseEvent e) {
		// Pixel coordinates are divided by the editor scale; at scale 2.0 a pointer at (100, 50)
		// is stored and shown as 50:25.
		x = e.getX() / edition.getEditor().getScale();
		y = e.getY() / edition.getEditor().getScale();
		label_coordinates.setText(((int) x) + ":" + ((int) y));
	}

	public void mouseDragged(MouseEvent e) {
		// Swing sends no mouseMoved while a button is held, so x and y still hold the last
		// position before the press and the label shows the drag size; continuing the example,
		// dragging to (160, 90) shows 80-50 by 45-25, that is 30:20.
		double x2 = e.getX() / edition.getEditor().getScale();
		double y2 = e.getY() / edition.getEditor().getScale();
		label_coordinates.setText(((int) (x2 - x)) + ":" + ((int) (y2 - y)));
	}

	public void editorChanged(TallatecEditor editor, boolean selection,
			boolean move) {
		// The editor argument is not consulted, and both counts are read from this view's own
		// edition. Selection events refresh the selected count; any other event refreshes the
		// total.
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
		return "BigGraphViewId";
	}

	public void setDirty(boolean b) {

	}

	public void focusGained(FocusEvent paramFocusEvent) {

	}

	public void focusLost(FocusEvent paramFocusEvent) {

	}

	public int getViewId() {
		// Reports the same static graph view id as GraphView.
		return ViewHandler.STATIC_VIEW.GRAPH.getId();
	}

	/**
	 * Points the AnnotationViewHandler at this view when the view opens and clears that reference
	 * on close; events about other parts are ignored.
	 */
	private IPartListener partListener=new IPartListener() {
		
		@Override
		public void partOpened(IWorkbenchPart part) {
			// Skipped while no project is loaded; updateView registers the view later in that
			// case.
			if (part==BigGraphView.this && last_pEnv != null)
				((AnnotationViewHandler) last_pEnv.getViewHandler())
				.setBigGraphView(BigGraphView.this);
		}
		
		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}
		
		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part==BigGraphView.this && last_pEnv != null)
			((AnnotationViewHandler) last_pEnv.getViewHandler())
			.setBigGraphView(null);
		}
		
		@Override
		public void partBroughtToTop(IWorkbenchPart part) {

		}
		
		@Override
		public void partActivated(IWorkbenchPart part) {

		}
	};
}
