package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of a type hierarchy. Its nodes are the HierarchyProperty.HNode of the hierarchy; a type
 * having several parents appears under each of them. Selected types can be dragged (as a
 * HierarchyTransferableTreeNode) onto a graph editor, a module or another type. Listening to the
 * editor of its hierarchy, the tree follows that editor's selection.
 */
@SuppressWarnings("serial")
public class HierarchyJTree extends JTree implements TallatecEditorListener {

	protected ProjectEnvironment pEnv;

	protected HierarchyProperty hprop;

	/**
	 * @param pEnv the project of the hierarchy
	 * @param hprop the hierarchy shown
	 * @param rootVisible true to show the root node holding the most general types
	 */
	public HierarchyJTree(ProjectEnvironment pEnv, HierarchyProperty hprop, boolean rootVisible) {
		super(new HierarchyTreeModel(hprop.getRoot()));
		this.pEnv = pEnv;
		this.hprop = hprop;
		setRootVisible(rootVisible);
		setShowsRootHandles(true);
		// Renaming in place goes through the cell editor set by the view.
		setEditable(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setCellRenderer(new TypeTreeCellRenderer());
		setDragEnabled(true);
		setTransferHandler(new TypeTransferHandler());
		expandFirstLevel();
	}

	/**
	 * Rebuilds the tree from the hierarchy, keeping the expanded and selected types.
	 */
	public void update() {
		Set<String> expanded = new HashSet<String>();
		Enumeration<TreePath> e = getExpandedDescendants(new TreePath(getModel().getRoot()));
		while (e != null && e.hasMoreElements()) {
			expanded.add(idOf(e.nextElement()));
		}
		ArrayList<String> selected = new ArrayList<String>();
		TreePath[] paths = getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			selected.add(idOf(paths[i]));
		}

		setModel(new HierarchyTreeModel(hprop.getRoot()));
		expandFirstLevel();
		// Parents come before their children in preorder, so each path is expanded once its
		// parent is.
		for (Enumeration en = ((DefaultMutableTreeNode) getModel().getRoot()).preorderEnumeration(); en
				.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			if (expanded.contains(idOf(node))) {
				expandPath(new TreePath(node.getPath()));
			}
		}
		setSelectionPaths(pathsOf(selected));
	}

	/**
	 * Follows the selection of the editor of this hierarchy: the selected types are selected in
	 * the tree. Changes made in other editors are ignored.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		if (!selection || editor == null || editor != hierarchyEditor()) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (Iterator it = editor.getSelectedObjects().iterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			if (hprop.searchById(cog.getId()) != null) {
				ids.add(cog.getId());
			}
		}
		selectAndShowNodes(ids);
	}

	/**
	 * Selects every node of the type with that id and scrolls to the first one.
	 */
	public void selectAndShowNode(String id) {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(id);
		selectAndShowNodes(ids);
	}

	/**
	 * Selects every node of these types and scrolls to the first one.
	 */
	public void selectAndShowNodes(ArrayList<String> ids) {
		TreePath[] paths = pathsOf(ids);
		setSelectionPaths(paths);
		if (paths.length > 0) {
			scrollPathToVisible(paths[0]);
		}
	}

	/**
	 * @return the paths of the nodes whose type id is in ids, in tree order
	 */
	protected TreePath[] pathsOf(java.util.Collection<String> ids) {
		Vector<TreePath> paths = new Vector<TreePath>();
		for (Enumeration e = ((DefaultMutableTreeNode) getModel().getRoot()).preorderEnumeration(); e
				.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			String id = idOf(node);
			if (id != null && ids.contains(id)) {
				paths.addElement(new TreePath(node.getPath()));
			}
		}
		return paths.toArray(new TreePath[paths.size()]);
	}

	/**
	 * @return the open editor of this hierarchy, or null
	 */
	protected TallatecEditor hierarchyEditor() {
		for (int type = 2; type <= 6; type += 2) {
			if (pEnv.getHierarchy(type) == hprop) {
				return pEnv.getEditionHandler().getEditor(type);
			}
		}
		return null;
	}

	private void expandFirstLevel() {
		TreeNode root = (TreeNode) getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			expandPath(new TreePath(new Object[] { root, root.getChildAt(i) }));
		}
	}

	private static String idOf(TreePath path) {
		return idOf(path.getLastPathComponent());
	}

	private static String idOf(Object node) {
		if (node instanceof HierarchyProperty.HNode && ((HierarchyProperty.HNode) node).cog != null) {
			return ((HierarchyProperty.HNode) node).cog.getId();
		}
		return null;
	}

	/**
	 * The hierarchy itself is renamed by the cell editor; the model only redraws the node.
	 */
	protected static class HierarchyTreeModel extends DefaultTreeModel {

		public HierarchyTreeModel(TreeNode root) {
			super(root);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			nodeChanged((TreeNode) path.getLastPathComponent());
		}
	}

	/**
	 * Shows each type with the icon of its kind.
	 */
	protected static class TypeTreeCellRenderer extends DefaultTreeCellRenderer {

		protected static final Icon CONCEPT_TYPE_ICON = IconFactory.getImageIcon("concept_type.png");

		protected static final Icon RELATION_TYPE_ICON = IconFactory.getImageIcon("relation_type.png");

		protected static final Icon NESTING_TYPE_ICON = IconFactory.getImageIcon("nesting_type.png");

		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			setFont(defaultFont);
			if (value instanceof HierarchyProperty.HNode && ((HierarchyProperty.HNode) value).cog != null) {
				switch (((HierarchyProperty.HNode) value).cog.getNature()) {
				case 2:
					setIcon(CONCEPT_TYPE_ICON);
					break;
				case 4:
					setIcon(RELATION_TYPE_ICON);
					break;
				case 6:
					setIcon(NESTING_TYPE_ICON);
					break;
				default:
					break;
				}
			}
			return this;
		}
	}

	/**
	 * Drags the selected types as a Vector of CGObject.
	 */
	protected class TypeTransferHandler extends TransferHandler {

		@Override
		public int getSourceActions(JComponent c) {
			return COPY;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			Vector<CGObject> types = new Vector<CGObject>();
			TreePath[] paths = getSelectionPaths();
			for (int i = 0; paths != null && i < paths.length; i++) {
				Object node = paths[i].getLastPathComponent();
				if (node instanceof HierarchyProperty.HNode && ((HierarchyProperty.HNode) node).cog != null
						&& !types.contains(((HierarchyProperty.HNode) node).cog)) {
					types.addElement(((HierarchyProperty.HNode) node).cog);
				}
			}
			if (types.isEmpty()) {
				return null;
			}
			return new HierarchyTransferableTreeNode(types);
		}
	}
}
