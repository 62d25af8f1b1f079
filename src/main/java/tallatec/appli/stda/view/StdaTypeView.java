/*
 * Shows one type hierarchy of the current project as an editable tree, with actions on its nodes.
 * updateView rebuilds the tree, its cell editor, its drop target and its Delete-key handler only
 * when a different project environment object arrives; for the same object it just refreshes the
 * existing tree. createComponent then places the tree in a panel and attaches the mouse handling.
 * Menus, double clicks, key presses and drops all read last_pEnv and type from fields, so
 * updateView must have run first. Dropping one type onto another adds a kind-of link, through the
 * type's open editor if there is one, or directly on the hierarchy otherwise.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec.kernel.action.DeleteTypeAction;
import fr.prineno.rcr.tallatec.kernel.action.NewTypeAction;
import fr.prineno.rcr.tallatec.kernel.action.TranslateAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditHierarchyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditPropertiesAction;
import fr.prineno.rcr.tallatec.kernel.dialog.RelationSignatureDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.vocabulary.KindOfConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.VocabularyTreeCellEditor;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.View;

@SuppressWarnings("serial")
public class StdaTypeView extends View implements TypeView {

	/**
	 * Project the current tree was built for; updateView compares it by reference to choose
	 * between refreshing and rebuilding.
	 */
	private ProjectEnvironment last_pEnv = null;
	/**
	 * Null until updateView receives a non-null project, and set back to null when the project
	 * goes away; editorChanged, showType and showTypes delegate to it.
	 */
	private HierarchyJTree tree = null;
	// The hierarchy type (id):
	protected int type;


	/** Creates a new instance of StdaTypeView */
	public StdaTypeView(int type) {
		// A component must be added to the view before updateView is called
		super(StdaTypeView.titleOf(type), IconFactory.getViewIcon(), new JLabel("no type loaded"));
		// The title is computed by the static titleOf because instance fields cannot be read
		// before the super call returns.
		this.type = type;
		getWindowProperties().setCloseEnabled(false);
	}


	/**
	 * Passes the editor's selection and move notifications on to the tree.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		tree.editorChanged(editor, selection, move);
	}


	/**
	 * Maps a hierarchy type id to the view title; for example 4 gives "Relation types", and any id
	 * other than 2, 4 or 6 gives "Unknown types".
	 */
	private static String titleOf(int type) {
		switch (type) {
		case 2:
			return "Concept types";
		case 4:
			return "Relation types";
		case 6:
			return "Nesting types";
		default:
			return "Unknown types";
		}
	}


	/**
	 * Updates the view.
	 * 
	 * @param pEnv
	 *        the handler of current project
	 */
	public void updateView(ProjectEnvironment pEnv) {

		// Same environment object: only the tree contents are refreshed, and the component and
		// listeners stay in place.
		if (pEnv == last_pEnv) { // No project change
			if (tree != null) {
				tree.update();
			}

		} else { // Project has changed
			if (pEnv == null) {
				tree = null;
			} else {
				tree = new HierarchyJTree(pEnv, pEnv.getHierarchy(type), false);

				// The cast requires the tree's renderer to be a DefaultTreeCellRenderer; the cell
				// editor shares that renderer.
				tree.setCellEditor(new VocabularyTreeCellEditor(pEnv, tree, (DefaultTreeCellRenderer) tree
						.getCellRenderer()));


				// The drop target attaches itself to the tree in its constructor, so no reference
				// to it is needed here.
				new TreeDropTarget(tree, pEnv.getHierarchy(type));

				tree.addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent e) {
						// Delete deletes the selected node with the same action as the popup menu,
						// passing a point 20 pixels right of and below the node's top-left corner;
						// bounds at (40, 100) give (60, 120).
						if (e.getKeyCode() == KeyEvent.VK_DELETE) {
							TreePath selPath = tree.getSelectionPath();

							if (selPath != null) {
								HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();
								Rectangle rect = tree.getPathBounds(selPath);
								// Reads last_pEnv when the key is pressed; it is assigned below,
								// before any key event can arrive.
								DeleteTypeAction deleteTypeAction = new DeleteTypeAction(last_pEnv, tree, node,
										(int) rect.getX() + 20, (int) rect.getY() + 20);
								deleteTypeAction.actionPerformed(null);
							}
						}
					}
				});
			}

			// Has to be stored before createComponent runs, because createComponent reads
			// last_pEnv to pick its content.
			last_pEnv = pEnv;
			setComponent(createComponent());
		}

	}


	/**
	 * Create the component.
	 */
	protected Component createComponent() {

		if (last_pEnv == null)
			return new JLabel("No hierarchy loaded");

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		final JLabel label = new JLabel();

		HierarchyProperty hp = last_pEnv.getHierarchy(type);
		// For an empty hierarchy with a positive type id, only a button that opens the hierarchy
		// editor is shown; after that action runs, the button is replaced by the scrolled tree.
		if (hp.getRoot().getChildCount() == 0 && type > 0) {
			JButton button = new JButton();
			button.setAction(new EditHierarchyAction(last_pEnv, type) {

				@Override
				public void actionPerformed(ActionEvent event) {
					super.actionPerformed(event);
					panel.remove(button);
					panel.add(new JScrollPane(tree), BorderLayout.CENTER);
					panel.revalidate();
					panel.repaint();
				}
			});
			panel.add(button, BorderLayout.NORTH);
		} else
			panel.add(new JScrollPane(tree), BorderLayout.CENTER);

		// The bottom label shows the text of the last node pressed.
		panel.add(label, BorderLayout.SOUTH);

		label.setFont(new Font("SansSerif", Font.PLAIN, 11));

		MouseListener ml = new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The row is -1 and the path null when the point is not on a row, so checking the
				// row guards the path access.
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					TreeNode node = (TreeNode) selPath.getLastPathComponent();
					label.setText(node + "");
				}

			}

			@Override
			public void mouseReleased(MouseEvent e) {

				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				int x = e.getX();
				int y = e.getY();
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
				if (selRow != -1) {
					// if right mouse button clicked (or me.isPopupTrigger())
					if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
						tree.setSelectionPath(selPath);
						final HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();

						JPopupMenu menu = new JPopupMenu();

						TallatecAction newTypeAction = new NewTypeAction(last_pEnv, tree, node);
						menu.add(newTypeAction).setFont(menuFont);

						DeleteTypeAction deleteTypeAction = new DeleteTypeAction(last_pEnv, tree, node, x, y);
						menu.add(deleteTypeAction).setFont(menuFont);
						menu.addSeparator();

						EditHierarchyAction editHierarchyAction = new EditHierarchyAction(last_pEnv, type, node.cog);
						// Edit hierarchy is enabled only if the profile's editor permissions allow
						// vocabulary changes.
						EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
								.instance()
								.getProperty("permission", "editors_permissions");
						editHierarchyAction.setEnabled(permProp.allowChangeVocabulary());

						menu.add(editHierarchyAction).setFont(menuFont);

						menu.addSeparator();

						// relation types only
						if (type == 4) {
							menu.add(new AbstractAction("Edit signature...") {

								public void actionPerformed(ActionEvent evt) {
									SignatureProperty signature_prop = (SignatureProperty) node.cog
											.getProperty("signature");
									RelationSignatureDialog dialog = new RelationSignatureDialog(last_pEnv,
											signature_prop);

									// Places the dialog just below the node's top; tree at screen
									// (300, 200) and node at (10, 40) give (310, 260).
									Rectangle rect = tree.getPathBounds(selPath);

									Point pt = tree.getLocationOnScreen();
									dialog.setLocation(pt.x + (int) rect.getX(), pt.y + (int) rect.getY() + 20);

									dialog.setVisible(true);
								}
							});
						}

						TranslateAction translateAction = new TranslateAction(last_pEnv, node.cog);
						menu.add(translateAction).setFont(menuFont);

						menu.add(new AbstractAction("Rename") {

							public void actionPerformed(ActionEvent evt) {
								// Starts in-place editing with the VocabularyTreeCellEditor set in
								// updateView.
								tree.startEditingAtPath(selPath);
							}
						}).setFont(menuFont);

						menu.addSeparator();
						menu.add(new EditPropertiesAction(last_pEnv, node.cog)).setFont(menuFont);

						menu.show(tree, e.getX(), e.getY());

					}
					else {
						// if double click with left mouse button
						if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
							tree.setSelectionPath(selPath);
							final HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath
									.getLastPathComponent();
							last_pEnv.editHierarchy(type);
							last_pEnv.showTypeOnGraph(type, node.cog.getId());
						}
					}

				}
				else {
					// empty tree: offer to create a first type
					if (tree.getRowCount() == 0) {
						// On an empty tree, a click off any row offers to create a first type;
						// NewTypeAction gets the type id instead of a parent node.
						JPopupMenu menu = new JPopupMenu();
						TallatecAction newTypeAction = new NewTypeAction(last_pEnv, tree, type);
						menu.add(newTypeAction).setFont(menuFont);
						menu.addSeparator();

						EditHierarchyAction editHierarchyAction = new EditHierarchyAction(last_pEnv, type);

						EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
								.instance()
								.getProperty("permission", "editors_permissions");
						editHierarchyAction.setEnabled(permProp.allowChangeVocabulary());
						menu.add(editHierarchyAction).setFont(menuFont);

						menu.show(tree, e.getX(), e.getY());

					}
				}
			}

		};// end MouseAdapter

		tree.addMouseListener(ml);

		return panel;
	}


	public void showType(String id) {
		tree.selectAndShowNode(id);
	}

	public void showTypes(ArrayList<String> ids) {
		tree.selectAndShowNodes(ids);
	}


	// Drop target

	class TreeDropTarget implements DropTargetListener {

		DropTarget target;

		HierarchyJTree targetTree;

		HierarchyProperty hprop;


		public TreeDropTarget(HierarchyJTree tree, HierarchyProperty hprop) {
			this.targetTree = tree;
			// Creating the DropTarget with the tree as component registers this listener for drag
			// events on it.
			target = new DropTarget(targetTree, this);
			this.hprop = hprop;
		}


		/* Standard DropTargetListener interfaces */
		private TreeNode getNodeForEvent(DropTargetDragEvent dtde) {
			Point p = dtde.getLocation();
			DropTargetContext dtc = dtde.getDropTargetContext();
			JTree tree = (JTree) dtc.getComponent();
			// Returns the nearest row even when the pointer is below the last row, and null only
			// when there are no rows.
			TreePath path = tree.getClosestPathForLocation(p.x, p.y);
			if (path == null)
				return null;
			return (TreeNode) path.getLastPathComponent();
		}


		public void dragEnter(DropTargetDragEvent dtde) {
			TreeNode node = getNodeForEvent(dtde);
			// A drag is accepted only onto a hierarchy node, with the node flavor and a CGObject
			// as the first dragged element; every other case, including any exception while
			// reading the data, ends in rejectDrag.
			if (node instanceof HierarchyProperty.HNode) {
				if (dtde.getTransferable().isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
					try {
						Vector nodes = (Vector) dtde.getTransferable().getTransferData(
								HierarchyTransferableTreeNode.NODE_FLAVOR);
						if (nodes.size() > 0 && nodes.elementAt(0) instanceof CGObject) {
							// Rejected when the dragged object is the target itself, or when
							// isPrimitiveKindOf holds between the two in either direction, which
							// covers existing links and cycles.
							if (nodes.elementAt(0) != ((HierarchyProperty.HNode) node).cog		// target is not the source
									&& !hprop.isPrimitiveKindOf(((HierarchyProperty.HNode) node).cog,
											(CGObject) nodes.elementAt(0))		// target is not a new generalization (avoid cycle)
									&& !hprop.isPrimitiveKindOf((CGObject) nodes.elementAt(0), ((HierarchyProperty.HNode) node).cog)) // source is not already a generalization
							{
								dtde.acceptDrag(DnDConstants.ACTION_COPY);
								return;
							}
						}
					} catch (Exception e) {
					}
				}
			}

			dtde.rejectDrag();
		}


		/**
		 * Runs the same check on every move, so acceptance follows the pointer from node to node.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			dragEnter(dtde);
		}


		public void dragExit(DropTargetEvent dte) {
		}


		public void dropActionChanged(DropTargetDragEvent dtde) {
		}


		public void drop(DropTargetDropEvent dtde) {

			// calculate where the node was dropped on the tree
			Point pt = dtde.getLocation();
			DropTargetContext dtc = dtde.getDropTargetContext();
			JTree tree = (JTree) dtc.getComponent();
			TreePath parentpath = tree.getClosestPathForLocation(pt.x, pt.y);
			// The parent is the nearest row under the drop point; the drop checks only that the
			// first dragged object is in this hierarchy by id, not the dragEnter conditions.
			HierarchyProperty.HNode parent = (HierarchyProperty.HNode) parentpath.getLastPathComponent();
			
			try {
				Vector nodes = (Vector) dtde.getTransferable().getTransferData(
						HierarchyTransferableTreeNode.NODE_FLAVOR);
				HierarchyProperty.HNode droppedNode = hprop.searchNodeById(((CGObject) nodes.elementAt(0)).getId());
				if (droppedNode != null) {
					dtde.acceptDrop(dtde.getDropAction());

					// With an open editor for this type, the link goes in as an edge from the
					// dropped object to the parent, so it stays in the edited graph; otherwise the
					// hierarchy gets the edge directly and run() is called before the tree
					// refreshes.
					TallatecEditor editor = last_pEnv.getEditionHandler().getEditor(type);
					if (editor != null) {
						KindOfConnection cnxFactory = new KindOfConnection();
						Vector edges = new Vector();
						edges.add(cnxFactory.createCGObjectConnection((CGObject) nodes.elementAt(0), parent.cog));
						editor.insertEdges(edges, null);
					} else {
						hprop.addEdge(parent.cog, droppedNode.cog);
						hprop.run();
					}

					((HierarchyJTree) tree).update();
					// Reports success only after the link is added and the tree refreshed.
					dtde.dropComplete(true);
				} else {
					dtde.rejectDrop();
				}
			} catch (Exception e) {
				// Any failure while reading data or adding the link is printed and the drop is
				// rejected.
				e.printStackTrace();
				dtde.rejectDrop();
			}
		}

	}

}
