package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * StdaGraphEditionView is the graph edition view for Standalone Coguibis Application 
 * It contains a TallatecEditor to display graphs
 *
 */
public class StdaGraphEditionView extends StdaEditionTallatecView
	implements GraphEditionView, TallatecEditorListener, MouseMotionListener, FocusListener {

	private int viewId;
	/**
	 * The tallatecEditor
	 */
	protected TallatecEditor ed;

	/**
	 * last scaled mouse x coordinate
	 */
	private double x = 0.0;
	/**
	 * last scaled mouse y coordinate
	 */
	private double y = 0.0;

	Component main_component = null;
	Component toolbar_component = null;
	Component status_component = null;

	JPanel panel = new JPanel();

	/**
	 * selected label displays how many objects are selected
	 */
	JLabel label_selected = new JLabel("selected:  ");

	/**
	 * total displays how many objects the editor contains
	 */
	JLabel label_total = new JLabel();

	/**
	 * label coordinates
	 */
	JLabel label_coordinates = new JLabel();

	/**
	 * label for edition mode
	 */
	JLabel label_mode = new JLabel();

	/**
	 * true if the graph is dirty
	 */
	private boolean dirty = false;

	/**
	 * Constructor to edit a graph
	 * @param title title of GraphEditionView
	 * @param icon the Icon image
	 * @param component the component to display
	 * @param id id of the structure
	 */
	public StdaGraphEditionView(String title, Icon icon, Component component, String id) {
		// This constructor takes no id from the counter and sets no editor, so getViewId returns 0
		// and ed stays null.
		super(title,icon, component, id);
	}

	/**
	 * Creates a new graph edition View 
	 * @param editor TallatecEditor structure
	 */
	public StdaGraphEditionView(String id, TallatecEditor editor) {
		this(id, editor, null, null);
	}

	/**
	 * Creates a new graph Edition View, toolBar can be null
	 * @param editor TallatecEditor structure
	 * @param toolBar JToolBar component, can be null
	 */
	public StdaGraphEditionView(String id, TallatecEditor editor, Component toolBar) {
		this(id, editor, toolBar, null);
	}

	/**
	 * Creates a new graph Edition View, toolBar and statusComponent can be null
	 * @param editor TallatecEditor structure
	 * @param toolBar JToolBar component, can be null
	 * @param statusComponent JComponent, can be null
	 */
	StdaGraphEditionView(String id, TallatecEditor editor, Component toolBar, Component statusComponent) {
		// The placeholder label is replaced at once by the editor component below.
		super(editor.getName(), IconFactory.getViewIcon(), new JLabel("No graph loaded"),id);
		ed = editor;
		toolbar_component = toolBar;
		status_component = statusComponent;
		setComponent(createComponent());
		// The id comes from the counter shared by all edition views, so ids are unique across
		// graph and module views.
		viewId=editionViewId++;
	}

	public void changeEditor(TallatecEditor new_editor) {
		// The old editor stops notifying this view; createComponent registers with the new one.
		if (ed != null)
			ed.removeTallatecEditorListener(this);
		ed = new_editor;
		setComponent(createComponent());
	}

	protected JComponent createComponent() {
		JPanel ed_panel=new JPanel();
		ed_panel.setLayout(new BorderLayout());

		// Requires a non-null editor; its component is wrapped in a scroll pane.
		main_component = new JScrollPane(ed.getComponent());

		ed_panel.add(main_component, BorderLayout.CENTER);

		if (toolbar_component != null)
			ed_panel.add(toolbar_component, BorderLayout.NORTH);

		BorderLayout borderLayout=new BorderLayout();
		borderLayout.setVgap(0);
		panel.setLayout(borderLayout);
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		label_selected.setFont(font);
		label_selected.setToolTipText("selected objects counter");
		label_coordinates.setFont(font);
		label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
		label_total.setFont(font);
		label_total.setToolTipText("selected objects counter");
		label_total.setText("/ " + ed.getAll().size());

		label_mode.setToolTipText("<html>edition mode<li><b>normal</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li><li><b>nested</b>: only nested graph contents is displayed</li></html>");
		label_mode.setFont(font);
		// Partial editors are shown in "nested" mode, all others in "normal".
		if (ed.isPartial())
			label_mode.setText("nested");
		else
			label_mode.setText("normal");
		panel.add(label_total, BorderLayout.WEST);
		JPanel countPanel=new JPanel();
		FlowLayout flowLayout=new FlowLayout();
		flowLayout.setVgap(0);
		countPanel.setLayout(flowLayout);
		// label_total moves here from the panel's WEST slot, since a component has one parent, and
		// countPanel then takes that slot.
		countPanel.add(label_selected);
		countPanel.add(label_total);
		countPanel.add(Box.createHorizontalStrut(20));
		countPanel.add(label_mode);
		panel.add(countPanel, BorderLayout.WEST);
		
		panel.add(label_coordinates, BorderLayout.EAST);

		ed.addListener(this);
		add(panel, BorderLayout.SOUTH);
		TallatecUtils.addSearchToolToEditor(ed_panel, ed);
		ed.getComponent().addMouseMotionListener(this);
		this.addFocusListener(this);
		return ed_panel;
	}

	public void mouseMoved(MouseEvent e) {
		// Coordinates are divided by the editor scale; at scale 2 a pixel x of 300 shows as 150.
		// This point is also the origin used while dragging.
		x = e.getX() / ed.getScale();
		y = e.getY() / ed.getScale();
		label_coordinates.setText((int) x + ":" + (int) y);
	}

	public void mouseDragged(MouseEvent e) {
		double mouseX = e.getX() / ed.getScale();
		double mouseY = e.getY() / ed.getScale();
		// While dragging, the label shows the offset from the last moved point; from 150 to 190 it
		// shows 40.
		label_coordinates.setText((int) (mouseX - x) + ":" + (int) (mouseY - y));
	}

	public TallatecEditor getEditor() {
		return ed;
	}

	/**
	 * Receive a messages from the editor
	 * 
	 * @param editor
	 * @param selection
	 *            true if the selection changed
	 * @param move
	 *            true if the content changed (objects added or deleted)
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		// A selection change only updates the selected count; any other change updates the total
		// and marks the graph dirty.
		if (selection)
			label_selected.setText("selected: " + ed.getSelectionCount());
		else {
			label_total.setText("/ " + ed.getAll().size());
			dirty = true;
		}
	}

	/**
	 * Set this graph dirty or not
	 * 
	 * @param b
	 *            set this graph dirty or not
	 */
	public void setDirty(boolean b) {
		dirty = b;
	}

	public void updateView(ProjectEnvironment pEnv){}

	public int getViewId(){
		return viewId;
	}

	public void focusGained(FocusEvent e){
	}
	
	public void focusLost(FocusEvent e){}

	public CGObject getCurrentEditedObject() {
		return null;
	}
}
