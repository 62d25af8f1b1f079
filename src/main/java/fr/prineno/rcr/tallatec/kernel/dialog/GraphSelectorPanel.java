/*
 * Lets the user tick graphs in a checkbox tree, shows the ticked nodes in a list below it, and
 * returns the graphs behind them. Every change to the tree's checkbox selection rebuilds the list
 * from the selected paths. getGraphList walks down from each selected path to collect the CGObject
 * user objects. Expansion is remembered by the String user object of folder nodes in h_expanded,
 * which the will-expand and will-collapse callbacks fill and empty. After the model is reloaded,
 * updateTree filters the list and calls expandTree to reopen the remembered folders.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.SearchableUtils;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class GraphSelectorPanel extends JPanel implements TreeWillExpandListener {
    private CheckBoxTree _tree;
    private JButton button = new JButton("Select All");
    private JButton button2 = new JButton("Clear All");
    final JList selectedList = new JList();
    JPanel selectedPanel = new JPanel(new BorderLayout());
    JideTitledBorder titleTree;
    JideTitledBorder titleList;
    /**
     * Keys are the String user objects of expanded nodes, and the empty-string values only mark
     * presence; two folders with the same name therefore share one expanded state.
     */
    protected Hashtable h_expanded = new Hashtable();

    public GraphSelectorPanel(TreeNode node, String treeTitle, String listTitle) {
        setLayout(new BorderLayout(2, 2));

        titleTree = new JideTitledBorder(new PartialGradientLineBorder(new Color[]{new Color(0, 0, 128), UIDefaultsLookup.getColor("control")}, 2, 1), treeTitle, TitledBorder.LEADING,
                TitledBorder.TOP);

        setBorder(BorderFactory.createCompoundBorder(titleTree, BorderFactory.createEmptyBorder(2, 0, 0, 0)));

        // The tree always asks for a 400x400 viewport, whatever its content, so the scroll pane's
        // preferred size stays fixed.
        _tree = new CheckBoxTree(node) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(400, 400);
            }

        };

        // The root is hidden but root handles are shown, so the top-level children can still be
        // expanded and collapsed.
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);

        // This panel records every expand and collapse, and that record feeds expandTree.
        _tree.addTreeWillExpandListener(this);

        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) _tree.getActualCellRenderer();

        renderer.setLeafIcon(IconFactory.getFactIcon(false));
        renderer.setClosedIcon(IconFactory.getFactIcon(true));
        renderer.setOpenIcon(IconFactory.getFactIcon(false));

        SearchableUtils.installSearchable(_tree);


        // Rebuilds the whole list model on every selection change instead of patching it, so the
        // list always mirrors the current selected paths; a path that ends on a folder shows the
        // folder node itself.
        _tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().getSelectionPaths();

                DefaultListModel selectedModel = new DefaultListModel();

                if (treePaths != null) {
                    for (int i = 0; i < treePaths.length; i++) {
                        TreePath path = treePaths[i];
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                        selectedModel.addElement(node);
                    }
                }

                selectedList.setModel(selectedModel);


            }
        });

        selectedList.setVisibleRowCount(4);

        titleList = new JideTitledBorder(new PartialGradientLineBorder(new Color[]{new Color(0, 0, 128), UIDefaultsLookup.getColor("control")}, 2, 1), listTitle, TitledBorder.LEADING,
                TitledBorder.TOP);

        selectedPanel.add(new JScrollPane(selectedList));
        selectedPanel.setBorder(BorderFactory.createCompoundBorder(titleList, BorderFactory.createEmptyBorder(2, 0, 0, 0)));
        add(selectedPanel, BorderLayout.PAGE_END);
        add(new JScrollPane(_tree));

        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checking the hidden root path marks the whole tree; getGraphList then descends
                // from the root and returns every graph.
                _tree.getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(_tree.getModel().getRoot()));
            }
        });

        button2.setHorizontalAlignment(SwingConstants.LEFT);
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _tree.getCheckBoxTreeSelectionModel().clearSelection();
            }
        });


        JPanel actionPanel = new JPanel(new VerticalFlowLayout());
        actionPanel.add(button);
        actionPanel.add(button2);

        add(actionPanel, BorderLayout.EAST);

    }

    /**
     * add the graphs found under a node to the list
     */
    private void addGraphToList(DefaultMutableTreeNode node, ArrayList list) {
        if (!(node.getUserObject() instanceof CGObject)) {
            Enumeration e = node.children();
            while (e.hasMoreElements())
                addGraphToList((DefaultMutableTreeNode) e.nextElement(), list);
            return;
        }
        list.add((CGObject) node.getUserObject());

    }

    /**
     * @return the target graphs
     */
    public ArrayList<CGObject> getGraphList() {
        ArrayList<CGObject> list = new ArrayList<CGObject>();

        TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
        // Returns an empty list, not null, when nothing is ticked.
        if (treePaths == null)
            return list;

        for (TreePath path : treePaths)
            addGraphToList((DefaultMutableTreeNode) path.getLastPathComponent(), list);

        return list;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _tree.setEnabled(enabled);
        selectedList.setEnabled(enabled);
        button.setEnabled(enabled);
        button2.setEnabled(enabled);
        selectedPanel.setEnabled(enabled);

        // Both titles are derived from the list title's font, falling back to the look-and-feel
        // TitledBorder font; disabled titles turn italic.
        Font titleFont = titleList.getTitleFont() != null ? titleList.getTitleFont() : UIDefaultsLookup.getFont("TitledBorder.font");
        titleList.setTitleFont(titleFont.deriveFont(enabled ? Font.PLAIN : Font.ITALIC));
        titleTree.setTitleFont(titleFont.deriveFont(enabled ? Font.PLAIN : Font.ITALIC));

    }

    /**
     * Reloads the tree's current model, and new_root only filters the list: a selected node is
     * kept when new_root is that node or one of its ancestors. The checkbox selection model itself
     * is left unchanged.
     */
    public void updateTree(DefaultMutableTreeNode new_root) {
        ((DefaultTreeModel) _tree.getModel()).reload();
        TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().getSelectionPaths();

        DefaultListModel selectedModel = new DefaultListModel();
        if (treePaths != null) {
            for (int i = 0; i < treePaths.length; i++) {
                TreePath path = treePaths[i];
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.isNodeAncestor(new_root))
                    selectedModel.addElement(node);
            }
        }

        selectedList.setModel(selectedModel);

        expandTree();
    }

    public void expandTree() {
        // Walks rows from last to first, because expanding a row inserts rows below it; the
        // indices of the rows still to visit, which sit above, stay valid.
        int currRow = _tree.getRowCount() - 1;
        while (currRow >= 0) {
            this.expandAPath(_tree.getPathForRow(currRow));
            currRow--;
        }
    }

    /**
     * Visits the whole subtree under the path, including collapsed parts, and expands every node
     * whose String user object was recorded as expanded.
     */
    private void expandAPath(TreePath p) {
        if (p == null)
            return;
        DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) p.getLastPathComponent();
        if (currNode.getUserObject() instanceof String && h_expanded.get(currNode.getUserObject()) != null) {
            _tree.expandPath(p);
        }

        int numChildren = currNode.getChildCount();

        for (int i = 0; i < numChildren; i++) {
            Object child = currNode.getChildAt(i);
            if (child != null) {
                TreePath newPath = p.pathByAddingChild(child);
                expandAPath(newPath);
            }

        }
    }

    /**
     * Never vetoes an expansion; it only records the folder name, so expandTree can restore it
     * after a reload.
     */
    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {

        if (e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
            if (node.getUserObject() instanceof String)
                h_expanded.put(node.getUserObject(), "");
        }
    }

    /**
     * Forgets the folder name, so expandTree leaves that folder closed after a reload.
     */
    public void treeWillCollapse(TreeExpansionEvent e) {
        if (e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
            if (node.getUserObject() instanceof String)
                h_expanded.remove(node.getUserObject());
        }
    }
}
