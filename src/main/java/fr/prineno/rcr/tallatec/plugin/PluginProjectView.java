/*
 * Shows the project model of the current ProjectEnvironment as a Swing JTree inside an Eclipse
 * view, and rebuilds the tree and the view's component whenever the environment changes.
 * updateView creates the tree and installs the renderer, the cell editor and a mouse listener;
 * createComponent then wraps the tree in a scroll pane above a status label. A right click builds
 * a context menu from the node's nature and actions, and a left double click opens an editor or
 * brings an open one forward. The inner renderer reads last_pEnv and the inner editor reads
 * editing_icon, both fields of the outer view, so last_pEnv must be set before any node is drawn.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.appli.ProjectModel;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.Prototypics;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.action.EditCGObjectPropertyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.OpenEditorAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.OpenEditorWholeGraphAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jface.action.IToolBarManager;

public class PluginProjectView extends PluginTallatecView implements
		ProjectView {

	public static final String ID = "ProjectView";
	/**
	 * Used by ProjectTreeCellEditor.determineOffset as the icon shown beside every edited cell;
	 * its width also sets where the text field starts.
	 */
	protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");

	/**
	 * Null while no environment is loaded. A new JTree is created on each environment change
	 * rather than reused, so listeners added to an older tree stay on that discarded instance.
	 */
	private JTree tree;


	public PluginProjectView() {
		super(false);
	}

	public int getViewId() {
		// Reports the id of the PROJECT entry in ViewHandler.STATIC_VIEW.
		return ViewHandler.STATIC_VIEW.PROJECT.getId();
	}

	/**
	 * This view adds nothing to the toolbar.
	 */
	@Override
	public void addTallatecActions(IToolBarManager manager) {

	}

	/**
	 * Same environment as before: only the model is reloaded, and only once a tree exists. New
	 * environment: a new tree is built, or none if it is null, and the component is replaced. A
	 * non-null environment must be a TallatecPluginProject, or the cast below throws.
	 */
	@Override
	public void updateView(final ProjectEnvironment pEnv) {
		if (pEnv == last_pEnv) {
			if (tree != null && pEnv != null) {
				pEnv.reloadProjectModel();
			}
		} else {
			if (pEnv == null) {
				tree = null;
			} else {
				// The returned model backs the new tree directly as its TreeModel.
				ProjectModel projectModel = pEnv.getProjectModel(true);
				tree = new JTree(projectModel);
				// The root is hidden so its children show as top-level rows, and root handles are
				// shown so those rows can still be expanded.
				tree.setRootVisible(false);
				tree.setShowsRootHandles(true);
				tree.setEditable(true);
				tree.setDragEnabled(true);
				tree.setCellRenderer(new ProjectTreeCellRenderer());
				// The editor gets the tree's own renderer. The cast holds because
				// ProjectTreeCellRenderer, installed just above, extends DefaultTreeCellRenderer.
				tree.setCellEditor(new ProjectTreeCellEditor(tree,
						(DefaultTreeCellRenderer) tree.getCellRenderer()));
				// Works on release: a single right click or popup trigger opens a context menu,
				// and a left double click opens or selects an editor.
				MouseListener ml = new MouseAdapter() {

					public void mouseReleased(MouseEvent e) {
						int selRow = tree.getRowForLocation(e.getX(), e.getY());
						TreePath selPath = tree.getPathForLocation(e.getX(),
								e.getY());
						// A row of -1 means the click hit no row. Nothing happens then, so selPath
						// is non-null in both branches below.
						if (selRow != -1) {
							if (e.getClickCount() == 1
									&& (SwingUtilities.isRightMouseButton(e) || e
											.isPopupTrigger())) {
								// The node under the pointer is selected first, so the menu's
								// actions and the tree selection refer to the same node.
								tree.setSelectionPath(selPath);
								Font font = new Font("SansSerif", Font.PLAIN,
										11);

								JPopupMenu menu = new JPopupMenu();
								// This assumes every node of the project model is a
								// ProjectModel.ProjectNode.
								ProjectModel.ProjectNode node = (ProjectModel.ProjectNode) selPath
										.getLastPathComponent();
								if (node.getUserObject() instanceof CGObject) {
									final CGObject cog = (CGObject) node
											.getUserObject();
									// nature codes: 7 = graph, 8 = rule, 18 = module
									switch (cog.getNature()) {
									// A graph gets two editor entries, the normal edit and the
									// whole-graph edit, and a separator before the generic
									// entries.
									case 7:
										AbstractAction editGraphAction = new OpenEditorAction(
												pEnv,
												(CGObject) node.getUserObject());
										AbstractAction editWholeGraphAction = new OpenEditorWholeGraphAction(
												pEnv,
												(CGObject) node.getUserObject());
										menu.add(new JMenuItem(editGraphAction));
										menu.add(new JMenuItem(
												editWholeGraphAction));
										menu.addSeparator();
										break;
									case 8:
										AbstractAction editRuleAction = new AbstractAction(
												"Edit rule",
												IconFactory
														.getImageIcon("edit.gif")) {
											public void actionPerformed(
													ActionEvent evt) {
												// The rule editor is brought forward only when
												// editRule returned an editor.
												TallatecEditor editor = pEnv
														.editRule(cog);
												if (editor != null) {
													pEnv.selectGraphEditor(cog);
												}
											}
										};
										menu.add(new JMenuItem(editRuleAction));
										break;
									case 18:
										AbstractAction editModuleAction = new AbstractAction(
												"Edit module",
												IconFactory
														.getImageIcon("edit.gif")) {
											public void actionPerformed(
													ActionEvent evt) {
												// A module editor that is already open is brought
												// forward; a new one is opened only when none was
												// selected.
												boolean selected = pEnv
														.selectModuleEditor(cog);
												if (selected) {
													return;
												}
												pEnv.editModule(cog);
											}
										};
										menu.add(new JMenuItem(
												editModuleAction));
										break;
									default:
										break;
									}
								}
								// Generic node actions come after the nature-specific entries, and
								// property editing comes last for any CGObject.
								if (node.getUserObject() != null) {
									JMenuItem[] actions = node.getActions(
											pEnv, tree, selPath);
									for (int i = 0; i < actions.length; i++) {
										menu.add(actions[i]);
									}
									if (node.getUserObject() instanceof CGObject) {
										menu.add(new JMenuItem(
												new EditCGObjectPropertyAction(
														pEnv,
														(CGObject) node
																.getUserObject())));
									}
								}
								menu.show(tree, e.getX(), e.getY());
							} else if (e.getClickCount() == 2
									&& SwingUtilities.isLeftMouseButton(e)) {
								// A double click tries the steps in order: bring an open editor
								// forward, then open an editor according to the nature.
								DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
										.getLastPathComponent();
								if (node.getUserObject() != null) {
									if (node.getUserObject() instanceof CGObject) {
										CGObject graph = (CGObject) node
												.getUserObject();
										// If an editor is already selected, nothing more happens.
										// Otherwise nature 18 reuses or opens a module editor, 8
										// opens a rule editor, and any nature other than 7 stops
										// here, so only graphs reach the code below.
										boolean selected = pEnv
												.selectGraphEditor(graph);
										if (selected) {
											return;
										} else {
											if (graph.getNature() == 18) {
												boolean selectedModule = pEnv
														.selectModuleEditor(graph);
												if (selectedModule) {
													return;
												}
												pEnv.editModule(graph);
												return;
											} else if (graph.getNature() == 8) {
												pEnv.editRule(graph);
												return;
											}
											if (graph.getNature() != 7) {
												return;
											}
										}
										// The graph's size comes from its "GRAPH_PROPERTY"
										// property, and the size limit comes from the
										// "fact_graph_editor" profile property in the "general"
										// group.
										SGGraphProperty gprop = (SGGraphProperty) graph
												.getProperty("GRAPH_PROPERTY");
										FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
												.instance().getProperty(
														"general",
														"fact_graph_editor");
										// With a limit of 100, a graph of 150 vertices opens the
										// reduced editor and one of 80 opens the whole graph. The
										// loop runs once, so the selection holds only the first
										// concept from getConceptIterator, keyed by its id.
										if (gprop.getVertexCount() > gep
												.getPreferredWholeGraphEditionLimit()) {
											Hashtable selection = new Hashtable();
											Iterator it = gprop
													.getConceptIterator();
											for (int i = 0; i < 1; i++) {
												CGObject concept = (CGObject) it
														.next();
												selection.put(concept.getId(),
														concept);
											}
											pEnv.editReducedGraph(graph, true,
													selection);
											return;
										} else {
											// The editor is brought forward only when editGraph
											// returned one.
											TallatecEditor editor = pEnv.editGraph(
													graph, true);
											if (editor != null) {
												pEnv.selectGraphEditor(graph);
											}
										}
									} else if (node.getChildCount() == 0) {
										// For a leaf that is not a CGObject, its first node action
										// runs as the default action, with a null event.
										JMenuItem[] items = ((ProjectModel.ProjectNode) node)
												.getActions(pEnv, tree,
														selPath);
										if (items.length > 0) {
											items[0].getAction()
													.actionPerformed(null);
										}
									}
								}
							}
						}
					}

				};
				tree.addMouseListener(ml);

			}
			// Stored before createComponent, which picks the placeholder or the tree panel from
			// this field; the renderer also reads it.
			last_pEnv = (TallatecPluginProject) pEnv;
			// The component is replaced on every environment change, including a change to null.
			setComponent(createComponent());
		}
	}
		
	/**
	 * With no project this returns a placeholder label. Otherwise it returns the scrolling tree
	 * above a small label that shows the text of the last pressed node.
	 */
	protected JComponent createComponent() {
		if (last_pEnv == null){
			return new JLabel("No project loaded");	
		} else {
			JPanel panel = new JPanel();
			panel.setLayout(new java.awt.BorderLayout());
			JScrollPane treeView = new JScrollPane(tree);
			panel.add(treeView, java.awt.BorderLayout.CENTER);
			final JLabel label = new JLabel();
			panel.add(label, java.awt.BorderLayout.SOUTH);
			label.setFont(new Font("SansSerif", Font.PLAIN, 11));
			// Works on press, separately from the release listener added in updateView, and only
			// updates the label.
			MouseListener ml = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int selRow = tree.getRowForLocation(e.getX(), e.getY());
					TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());						
					if (selRow != -1) {
						TreeNode node = (TreeNode) selPath.getLastPathComponent();
						// Concatenating with "" turns the node into its toString text.
						label.setText(node + "");											
					}
				}					
				
				
			};
			tree.addMouseListener(ml);
			return panel;
		}
	}

	/**
	 * Edits a node's CGObject label instead of its string form, and hands the edited text to the
	 * node's rename.
	 */
	public class ProjectTreeCellEditor extends DefaultTreeCellEditor {
		/**
		 * The node whose editing last began; it is set in getTreeCellEditorComponent and read in
		 * getCellEditorValue.
		 */
		private DefaultMutableTreeNode current_node;
		private Object item;
		private TreeNode parentOfSet;

		public ProjectTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
		}

		/**
		 * The typed value goes through ProjectNode.rename, and whatever rename returns becomes the
		 * value committed to the tree. Editing must have started on a ProjectModel.ProjectNode,
		 * because current_node is cast to it here.
		 */
		public Object getCellEditorValue() {
			Object value = super.getCellEditorValue();
			ProjectModel.ProjectNode pn = (ProjectModel.ProjectNode) current_node;
			value = pn.rename(value);
			return value;
		}

		public  Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			if (value instanceof DefaultMutableTreeNode) {
				current_node = (DefaultMutableTreeNode) value;
				Object userObject = current_node.getUserObject();
				if (userObject instanceof Object) {
					item = current_node.getUserObject();
					parentOfSet = current_node.getParent();
				}
				if (userObject instanceof CGObject) {
					CGObject graph = (CGObject) userObject;
					// A CGObject starts editing from its LABEL property, not from the node's text.
					return super.getTreeCellEditorComponent(tree, graph.getPropertyValue("LABEL"), isSelected, expanded, leaf, row);
				}
			}
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}

		/**
		 * Every cell uses the same editing icon. The offset is the renderer's icon gap plus the
		 * icon width, so with a gap of 4 and a width of 16 the text field starts 20 pixels in.
		 */
		protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			editingIcon = editing_icon;
			offset = renderer.getIconTextGap() + editing_icon.getIconWidth();
		}
	}

	/**
	 * Draws nodes as opaque rows in alternating colours, with text taken from CGObject labels and
	 * icons taken from the nodes.
	 */
	protected class ProjectTreeCellRenderer extends DefaultTreeCellRenderer
		implements TreeCellRenderer {

		protected Font defaultFont= new Font("SansSerif", Font.PLAIN, 11);

		protected boolean selected;

		public ProjectTreeCellRenderer() {
			super();
			// Opacity makes the background set in getTreeCellRendererComponent actually paint.
			setOpaque(true);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Only ProjectNode values are styled; any other value gets the component back
			// unchanged.
			if (value instanceof ProjectModel.ProjectNode) {
				if (((ProjectModel.ProjectNode) value).getUserObject() instanceof CGObject){
					renderCGObject((CGObject) ((ProjectModel.ProjectNode) value).getUserObject());
				} else {
					setText(((ProjectModel.ProjectNode) value).getUserObject()+"");
				}
				Color bg_color = null;
				Color fg_color = null;

				if (selected) {
					bg_color = new Color(0.29F, 0.349F, 0.643F);
					fg_color = Color.white;
				} else {
					// Unselected rows alternate: even rows are white and odd rows, such as row 3,
					// are light grey.
					if (row % 2 == 0)
						bg_color = Color.white;
					else
						bg_color = new Color(238, 238, 238);
					fg_color = Color.black;
				}
				setForeground(fg_color);
				setBackground(bg_color);
					setFont(defaultFont);
				setProjectIcon((ProjectModel.ProjectNode) value);
			}
			return this;
		}

		/**
		 * The text is the LABEL property, and a pattern or prototypic graph adds its type label in
		 * parentheses, with "?" when the type is not found. The tooltip is always the object's
		 * toString.
		 */
		protected void renderCGObject(CGObject cog) {
			// nature 7 = graph
			if (cog.getNature() == 7) {
				String graphT = (String) cog.getPropertyValue("graph_type");
				if (graphT != null && graphT.equals("pattern")) {
					// The type is looked up by the graph's "pattern" id in the nesting type
					// hierarchy of last_pEnv. For example, LABEL "G1" with type label "Event" is
					// shown as "G1 (Event)".
					HierarchyProperty hprop = last_pEnv.getNestingTypeHierarchy();
					CGObject type = hprop.searchById((String) cog.getPropertyValue("pattern"));
					String typeLabel = (type == null) ? "?" : (String) type.getPropertyValue("LABEL");
					String text = (String) cog.getPropertyValue("LABEL") + " (" + typeLabel + ")";
					setText(text);
					setToolTipText(cog.toString());
					return;
				} else if (graphT != null && graphT.equals("prototypic")) {
					// The hierarchy depends on the graph's own id, and the type is looked up there
					// by the "pointerType" property.
					HierarchyProperty pointerHierarchy = Prototypics
							.getHierarchyForPointer(last_pEnv, cog.getId());
					CGObject pointer = pointerHierarchy.searchById((String) cog
							.getPropertyValue("pointerType"));
					String type;
					if (pointer == null) {
						type = "?";
					} else {
						type = (String) pointer.getPropertyValue("LABEL");
					}
					String text = (String) cog.getPropertyValue("LABEL")
							+ " (" + type + ")";
					setText(text);
					setToolTipText(cog.toString());
					return;
				}
			}
			setText((String) cog.getPropertyValue("LABEL"));
			setToolTipText(cog.toString());
		}

		protected void setProjectIcon(ProjectModel.ProjectNode node) {
			setIcon(node.getIcon());
		}
	}
}
