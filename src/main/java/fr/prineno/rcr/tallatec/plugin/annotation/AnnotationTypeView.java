/*
 * Shows one type hierarchy of the current project as a tree and ties user actions on it back to
 * the project. updateView rebuilds the tree and the panel only when a different project arrives;
 * for the same project it just refreshes the tree. createComponent wraps the tree in a panel with
 * a label at the bottom, and adds mouse and selection listeners that read the tree field when each
 * event fires. Because the panel holds the tree it was built with, any new tree must be followed
 * by a new component, as updateView does.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.TranslateAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditHierarchyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditPropertiesAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.kernel.vocabulary.VocabularyTreeCellEditor;
import fr.prineno.rcr.tallatec.plugin.PluginTallatecView;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AnnotationTypeView extends PluginTallatecView implements TypeView {
	/**
	 * Null whenever no project is loaded; all listeners and the showType methods read this field.
	 */
	private HierarchyJTree tree = null;
	/**
	 * Index of the hierarchy shown, passed unchanged to getHierarchy, EditHierarchyAction,
	 * editHierarchy and showTypeOnGraph.
	 */
	protected int type;

	public AnnotationTypeView() {
		super(false);
	}

	/**
	 * Editor notifications are dropped while no tree exists.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		if (tree != null)
			tree.editorChanged(editor, selection, move);
	}

	public void addTallatecActions(IToolBarManager manager) {
	}

	public void updateView(ProjectEnvironment pEnv) {
		// Projects are compared by identity, so the same project keeps its tree and component and
		// only refreshes. A null project sets tree and last_pEnv to null, and createComponent then
		// returns the "No hierarchy loaded" label.
		if (pEnv == last_pEnv) {
			if (tree != null)
				tree.update();
		} else {
			if (pEnv == null)
				tree = null;
			else {
				tree = new HierarchyJTree(pEnv, pEnv.getHierarchy(type), false);
				// The cast assumes the tree's renderer is a DefaultTreeCellRenderer. This cell
				// editor is what the popup's Rename item edits with.
				tree.setCellEditor(new VocabularyTreeCellEditor(pEnv, tree, (DefaultTreeCellRenderer)tree.getCellRenderer()));
			}
			// Must be set before createComponent, which reads it; a non-null environment that is
			// not an AnnotationProject throws ClassCastException here.
			last_pEnv = (AnnotationProject) pEnv;
			setComponent(createComponent());
		}
	}

	protected JComponent createComponent() {
		if (last_pEnv == null)
			return new JLabel("No hierarchy loaded");
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		final JLabel label = new JLabel();
		HierarchyProperty hp = last_pEnv.getHierarchy(type);
		// An empty hierarchy with type above zero shows only an edit button. For example, an empty
		// root with type 2 shows the button, while an empty root with type 0 shows an empty tree.
		if (hp.getRoot().getChildCount() == 0 && type > 0) {
			JButton button = new JButton();
			button.setAction(new EditHierarchyAction(last_pEnv, type) {
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);
					panel.remove(button);
					panel.add(new JScrollPane(tree), BorderLayout.CENTER);
					// The panel's children changed while it may be on screen, so layout and
					// painting must be redone.
					panel.revalidate();
					panel.repaint();
				}
			});
			panel.add(button, BorderLayout.NORTH);
		} else
			panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		panel.add(label, BorderLayout.SOUTH);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The row is -1 when the pointer is not over a node, and the path is then null, so
				// the row check guards the cast.
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					TreeNode node = (TreeNode) selPath.getLastPathComponent();
					label.setText(node + "");
				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					// Both tests are made because platforms differ on whether the popup trigger is
					// reported on press or on release; this menu opens only on release.
					if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
						tree.setSelectionPath(selPath);
						HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();
						Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
						JPopupMenu menu = new JPopupMenu();
						EditHierarchyAction editHierarchyAction = new EditHierarchyAction(last_pEnv, type);
						// The editor permission affects only the Edit hierarchy item; the other
						// items stay enabled.
						EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
						        .instance().getProperty("permission", "editors_permissions");
						editHierarchyAction.setEnabled(permProp.allowChangeVocabulary());
						menu.add(editHierarchyAction).setFont(menuFont);
						menu.addSeparator();
						TranslateAction translateAction = new TranslateAction(last_pEnv, node.cog);
						menu.add(translateAction).setFont(menuFont);
						menu.add(new AbstractAction("Rename") {
							public void actionPerformed(ActionEvent evt) {
								tree.startEditingAtPath(selPath);
							}
						}).setFont(menuFont);
						menu.addSeparator();
						menu.add(new EditPropertiesAction(last_pEnv, node.cog)).setFont(menuFont);
						menu.show(tree, e.getX(), e.getY());
					} else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
						tree.setSelectionPath(selPath);
						HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath.getLastPathComponent();
						// Opens the hierarchy editor, shows the clicked type on the graph, then
						// registers the tree as a listener on the returned editor.
						TallatecEditor editor = last_pEnv.editHierarchy(type);
						last_pEnv.showTypeOnGraph(type, node.cog.getId());
						editor.addListener(tree);
					}
				}
			}
		};
		tree.addMouseListener(ml);
		tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// For an empty selection the component is null, instanceof fails, and the project
				// selection is left as it was.
				TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();
				if (node instanceof HierarchyProperty.HNode) {
					final Vector<CGObject> sel = new Vector<CGObject>();
					sel.add(((HierarchyProperty.HNode) node).cog);
					// Wraps the single object in a one-element IStructuredSelection; toList hands
					// out the backing vector itself.
					last_pEnv.setSelection(new IStructuredSelection() {
						public boolean isEmpty() {
							return sel.isEmpty();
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
		return panel;
	}

	private static String titleOf(int type) {
		switch (type) {
			case 2 :
				return "Concept types";
			case 4 :
				return "Relation types";
			case 6 :
				return "Nesting types";
		}
		return "Unknown types";
	}

	/**
	 * Needs a loaded project, since tree is null otherwise.
	 */
	public void showType(String id) {
		tree.selectAndShowNode(id);
	}
	
	public void showTypes(ArrayList<String> ids) {
		tree.selectAndShowNodes(ids);
	}
}
