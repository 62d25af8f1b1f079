/*
 * Shows the loaded project as a dockable tree and handles opening, editing, renaming and searching
 * its items. `updateView` builds a `JTree` over the environment's project model the first time it
 * sees that environment. It installs a custom renderer, a rename editor, a wildcard type-ahead
 * search and a mouse listener for the context menu and double-click. For the same environment it
 * only reloads the model. The environment the tree was built for is kept in `last_pEnv`, which the
 * renderer also reads to resolve pattern and prototypic type labels. `createComponent` then wraps
 * the tree with a status label that shows the last pressed node.
 */
package tallatec.appli.stda.view;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;

import fr.prineno.rcr.tallatec.appli.ProjectModel;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.Prototypics;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.action.EditCGObjectPropertyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.OpenEditorAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.OpenEditorWholeGraphAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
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

import net.infonode.docking.View;

public class StdaProjectView extends View implements ProjectView
{
    /**
     * Environment the current tree belongs to, compared by identity in `updateView`; `null` means
     * no project is shown yet.
     */
    private ProjectEnvironment last_pEnv = null;
    private JTree tree;
    /**
     * Icon shown beside the text field while renaming a node;
     * `ProjectTreeCellEditor.determineOffset` uses its width to place the field.
     */
    protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");


    /**
     * Starts with a placeholder label; the real tree only appears once `updateView` receives a
     * non-null environment.
     */
    public StdaProjectView()
    {
        super("Project", IconFactory.getViewIcon(), new JLabel("No project loaded"));
    }


    /**
     * Identifies this dock as the static project view, using the id from `ViewHandler`'s
     * enumeration.
     */
    public int getViewId()
    {
        return ViewHandler.STATIC_VIEW.PROJECT.getId();
    }


    /**
     * Called with the same environment, it only reloads the existing model, and only when a tree
     * exists. With a new environment it rebuilds everything: a fresh tree, renderer, editor,
     * search and listeners, or no tree at all when `pEnv` is `null`. The mouse listener captures
     * this `pEnv`, so a tree's actions always act on the environment it was built for.
     */
    @Override
    public void updateView(final ProjectEnvironment pEnv)
    {
        if (pEnv == last_pEnv)
        {
            if ((tree != null) && (pEnv != null))
            {
                pEnv.reloadProjectModel();
            }
        }
        else
        {
            if (pEnv == null)
            {
                tree = null;
            } else
            {
                // The `true` argument is passed through to the environment's model getter; the
                // resulting model backs the tree directly, so later `reloadProjectModel` calls
                // show up in this same tree.
                ProjectModel projectModel = pEnv.getProjectModel(true);
                tree = new JTree(projectModel);
                // The root is hidden, so the project's top-level items appear as the first rows,
                // each with its own expand handle.
                tree.setRootVisible(false);
                tree.setShowsRootHandles(true);
                tree.setEditable(true);
                tree.setDragEnabled(true);

                tree.setCellRenderer(new ProjectTreeCellRenderer());
                // The editor reuses the tree's renderer so the edit field lines up with the
                // rendered row.
                tree.setCellEditor(new ProjectTreeCellEditor(tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));

                // Installs JIDE type-ahead search on the tree; the settings below make it descend
                // into collapsed subtrees, ignore case and accept `*` wildcards.
                TreeSearchable treeSearchable = SearchableUtils.installSearchable(tree);

                // Défini la recherche à prendre en compte les sous arbres
                treeSearchable.setRecursive(true);
                // Defini si la recherche est sensible à la casse
                treeSearchable.setCaseSensitive(false);

                // Active la recherche par jocker comme '*A*b*' = '*' + <code>'A'</code> + '*' + <code>'b'</code> + '*'
                treeSearchable.setWildcardEnabled(true);
                // traitement du menu contextuel sur le projet et les actions du menu contextuel
                MouseListener ml = new MouseAdapter()
                {

                    // Works on release, not press, so the popup check matches platforms that raise
                    // the popup trigger on release. `selRow == -1` means the click was not on any
                    // row, and then nothing happens.
                    @Override
                    public void mouseReleased(MouseEvent e)
                    {
                        int selRow = tree.getRowForLocation(e.getX(), e.getY());
                        final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());

                        // un noeud se trouve sous le curseur
                        if (selRow != -1)
                        {
                            // clic droit
                            if ((e.getClickCount() == 1) && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()))
                            {
                                // The clicked node is selected first so the menu's actions and the
                                // tree's selection refer to the same item.
                                tree.setSelectionPath(selPath);
                                new Font("SansSerif", Font.PLAIN, 11);

                                // Menu order: items specific to the object's nature first, then
                                // the node's own actions, then a property editor entry for
                                // CGObjects.
                                JPopupMenu menu = new JPopupMenu();

                                // l'objet sélectionné provoque l'affichage du menu contextuel
                                ProjectModel.ProjectNode node = ((ProjectModel.ProjectNode) selPath.getLastPathComponent());


                                if (node.getUserObject() instanceof CGObject)
                                {
                                    final CGObject cog = (CGObject) node.getUserObject();
                                    // Only natures 7, 8 and 18 add leading items; any other nature
                                    // falls through with none.
                                    switch (cog.getNature())
                                    {
                                        // on l'ouvre dans l'éditeur
                                        case 7:
                                            // Nature 7 objects get two open actions, one for the
                                            // graph and one for the whole graph, followed by a
                                            // separator.
                                            AbstractAction editGraphAction = new OpenEditorAction(pEnv, (CGObject) node.getUserObject());
                                            AbstractAction editWholeGraphAction = new OpenEditorWholeGraphAction(pEnv, (CGObject) node.getUserObject());

                                            menu.add(new JMenuItem(editGraphAction));
                                            menu.add(new JMenuItem(editWholeGraphAction));
                                            menu.addSeparator();
                                            break;

                                        case 8:

                                            AbstractAction editRuleAction = new AbstractAction("Edit rule", IconFactory.getImageIcon("edit.gif"))
                                            {
                                                public void actionPerformed(ActionEvent evt)
                                                {
                                                    // The rule editor is brought forward as a graph
                                                    // editor only when `editRule` returned one; a `null`
                                                    // result leaves the selection untouched.
                                                    TallatecEditor editor = pEnv.editRule(cog);

                                                    if (editor != null)
                                                    {
                                                        pEnv.selectGraphEditor(cog);
                                                    }
                                                }
                                            };

                                            menu.add(new JMenuItem(editRuleAction));

                                            break;
                                        case 18:

                                            // Focuses an already open module editor for this
                                            // object if there is one; otherwise opens a new one,
                                            // so repeated clicks do not stack editors.
                                            AbstractAction editModuleAction = new AbstractAction("Edit module", IconFactory.getImageIcon("edit.gif"))
                                            {
                                                public void actionPerformed(ActionEvent evt)
                                                {
                                                    //check whether there is already a module editor
                                                    if (pEnv.selectModuleEditor(cog))
                                                    {
                                                        return;
                                                    } else
                                                    {
                                                        pEnv.editModule(cog);
                                                    }
                                                }
                                            };
                                            menu.add(new JMenuItem(editModuleAction));
                                            break;
                                    }
                                }

                                if (node.getUserObject() != null)
                                {
                                    // The node supplies its own menu items given the environment,
                                    // tree and path; an empty array adds nothing.
                                    JMenuItem[] actions = node.getActions(pEnv, tree, selPath);

                                    // on recupere les actions associees a l'objet du noeud
                                    for (int i = 0; i < actions.length; i++)
                                    {
                                        menu.add(actions[i]);
                                    }

                                    // on ajoute éventuellement l'edition des propriétés du cg objet s'il y en a
                                    if (node.getUserObject() instanceof CGObject)
                                    {
                                        // Any CGObject node, whatever its nature, ends the menu
                                        // with an item for editing its properties.
                                        menu.add(new JMenuItem(new EditCGObjectPropertyAction(pEnv, (CGObject) node.getUserObject())));
                                    }
                                }

                                // The menu is shown at the click point in tree coordinates.
                                menu.show(tree, e.getX(), e.getY());
                            }
                            // Handle double-click action
                            else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                            {
                                // on recupere le noeud sélectionné
                                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();

                                if (node.getUserObject() != null)
                                {
                                    if (node.getUserObject() instanceof CGObject)
                                    {
                                        CGObject graph = (CGObject) node.getUserObject();

                                        // check whether there is already a graph editor
                                        if (pEnv.selectGraphEditor(graph))
                                        {
                                            return;
                                        } else if (graph.getNature() == 18)
                                        {
                                            //check whether there is already a module editor
                                            if (pEnv.selectModuleEditor(graph))
                                            {
                                                return;
                                            } else
                                            {
                                                pEnv.editModule(graph);
                                                return;
                                            }
                                        } else if (graph.getNature() == 8)
                                        {
                                            pEnv.editRule(graph); // only opens the rule
                                            return;
                                        } else if (graph.getNature() != 7)
                                        {
                                            // not graph, we do nothing
                                            return;
                                        }

                                        // otherwise we start the editor, reduced if the graph is too large
                                        new OpenEditorAction(pEnv, graph).actionPerformed(null);
                                    } else if (node.getChildCount() == 0)
                                    // if the project item is a leaf and
                                    {
                                        // For non-CGObject leaves the node is cast to
                                        // `ProjectNode` to read its actions; for example, a leaf
                                        // offering Open and Delete runs Open. Nodes with children
                                        // do nothing on double-click.
                                        JMenuItem[] items = ((ProjectModel.ProjectNode) node).getActions(pEnv, tree, selPath); // get the possible actions

                                        if (items.length > 0)
                                        {
                                            items[0].getAction().actionPerformed(null); // and execute the first one
                                        }
                                    }
                                }
                            }
                        }
                    }
                };

                // Added once per built tree; `createComponent` adds a second listener that only
                // updates the status label.
                tree.addMouseListener(ml);
            }

            // Taking the old tree out of the view renders its rows once more, and the renderer
            // reads last_pEnv, so last_pEnv changes only after the component is replaced.
            setComponent(createComponent());
            last_pEnv = pEnv;
        }
    }


    /**
     * Returns the placeholder label when there is no tree. Otherwise it builds a panel with the
     * scrolling tree in the centre and a small status label at the bottom.
     */
    protected JComponent createComponent()
    {
        if (tree == null)
        {
            return new JLabel("No project loaded");
        }

        JPanel panel = new JPanel();

        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);

        final JLabel label = new JLabel();

        panel.add(label, BorderLayout.SOUTH);
        label.setFont(new Font("SansSerif", Font.PLAIN, 11));

        // ajoute un mouse listener au tree pour sélectionner le label d'un noeud en cliquant dessus
        MouseListener ml = new MouseAdapter()
        {
            // On any press over a row, the label shows the node's `toString()`, for example the
            // text of the clicked project item; presses on empty space leave the label unchanged.
            public void mousePressed(MouseEvent e)
            {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());

                if (selRow != -1)
                {
                    TreeNode node = (TreeNode) selPath.getLastPathComponent();

                    label.setText("" + node);
                }
            }
        };

        tree.addMouseListener(ml);

        return panel;
    }

    /**
     * Rename editor: editing starts from a CGObject's `LABEL` property rather than the node's
     * display text, and the typed value is handed to the node's `rename`.
     */
    @SuppressWarnings("serial")
    public class ProjectTreeCellEditor extends DefaultTreeCellEditor
    {
        /**
         * Node whose editing began last; `getCellEditorValue` renames this node, so it must be set
         * by `getTreeCellEditorComponent` before editing stops.
         */
        private DefaultMutableTreeNode current_node;
        private Object item;
        private TreeNode parentOfSet;

        public ProjectTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer)
        {
            super(tree, renderer);
        }


        /**
         * The text the user typed goes through `ProjectNode.rename`, and whatever `rename` returns
         * becomes the value the tree commits.
         */
        public Object getCellEditorValue()
        {
            Object value = super.getCellEditorValue();

            // Set the renamed node's label
            value = ((ProjectModel.ProjectNode) current_node).rename(value);
            return value;
        }


        /**
         * For CGObject nodes the field is seeded with the `LABEL` property, so a composite
         * rendered text such as "G1 (P)" is not what gets edited. Other node types are edited from
         * their default value.
         */
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            if (value instanceof DefaultMutableTreeNode)
            {
                current_node = (DefaultMutableTreeNode) value;

                Object userObject = current_node.getUserObject();

                if (userObject instanceof Object)
                {
                    item = current_node.getUserObject();
                    parentOfSet = current_node.getParent();
                }

                if (userObject instanceof CGObject)
                {
                    CGObject graph = (CGObject) userObject;

                    return (super.getTreeCellEditorComponent(tree, graph.getPropertyValue("LABEL"), isSelected, expanded, leaf, row));
                }
            }
            return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        }


        

        /**
         * Ignores the renderer's icon for the row and always reserves room for `editing_icon`. For
         * example, a 4-pixel gap and a 16-pixel icon give a 20-pixel offset for the text field.
         */
        protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            // always use the editing icon
            editingIcon = editing_icon;
            offset = renderer.getIconTextGap() + editing_icon.getIconWidth();
        }


    }

    //
    // Classe interne au renderer du project tree
    //

    @SuppressWarnings("serial")
    protected class ProjectTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
    {
        protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

        protected boolean selected;


        public ProjectTreeCellRenderer()
        {
            super();
            // Opaque so the row backgrounds set in `getTreeCellRendererComponent` are actually
            // painted.
            setOpaque(true);
        }


        /**
         * Only `ProjectNode` values are configured; any other value gets the component back with
         * whatever text and colours it last held.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            if (value instanceof ProjectModel.ProjectNode)
            {
                if (((ProjectModel.ProjectNode) value).getUserObject() instanceof CGObject)
                {
                    // compute the label of the cgobject. It can be a composite label
                    renderCGObject((CGObject) ((ProjectModel.ProjectNode) value).getUserObject());
                } else
                {
                    setText("" + ((ProjectModel.ProjectNode) value).getUserObject());
                }

                Color bg_color = null;
                Color fg_color = null;

                // Selected rows get fixed selection colours with white text. Unselected rows
                // alternate by index: even rows white, odd rows a light fixed shade (row 3 gets
                // the shade), with black text.
                if (selected)
                {
                    bg_color = new Color(.29f, .349f, .643f);
                    fg_color = Color.white;
                } else
                {
                    if ((row % 2) == 0)
                    {
                        bg_color = Color.white;
                    } else
                    {
                        bg_color = new Color(.933f, .933f, .933f);
                    }

                    fg_color = Color.black;
                }

                setForeground(fg_color);
                setBackground(bg_color);
                setFont(defaultFont);
                // The icon comes from the node itself, so each node type controls its own image.
                setProjectIcon((ProjectModel.ProjectNode) value);
            }
            return this;
        }


        
        
        /**
         * Render a CGObject according to its nature.
         * The rendering contains the LABEL property value and, in case of a pattern or prototypic Fact Graph,
         * the type as follow: LABEL (TYPE)
         */
        protected void renderCGObject(CGObject cog)
        {
            // Only nature 7 objects can get a suffix; all other natures, and nature 7 objects
            // whose `graph_type` is neither `pattern` nor `prototypic`, show just their `LABEL`.
            if (cog.getNature() == 7)
            {
                // get the graph type
                String graphT = (String) cog.getPropertyValue("graph_type");

                // this is a pattern fact graph, we display in addition the name of the pattern
                if ((graphT != null) && graphT.equals("pattern"))
                {
                    // getting the name of the pattern
                    HierarchyProperty hprop = last_pEnv.getNestingTypeHierarchy();
                    // The pattern is looked up by the id stored in the object's `pattern`
                    // property, in the nesting type hierarchy of `last_pEnv`. For example, `LABEL`
                    // "G1" with a pattern labelled "P" renders "G1 (P)", or "G1 (?)" when the id
                    // is not found.
                    CGObject pattern = hprop.searchById((String) cog.getPropertyValue("pattern"));

                    String text = (String) cog.getPropertyValue("LABEL") + " (" + ((pattern == null) ? "?" : (String) pattern.getPropertyValue("LABEL")) + ")";
                    setText(text);
                    setToolTipText(cog.toString());

                    return;
                } else if ((graphT != null) && graphT.equals("prototypic"))
                {
                    //
                    // getting the label of the type of the prototypic
                    //
                    // try to get its hierarchy
                    HierarchyProperty pointerHierarchy = Prototypics.getHierarchyForPointer(last_pEnv, cog.getId());
                    // search for the corresponding type
                    CGObject pointer = pointerHierarchy.searchById((String) cog.getPropertyValue("pointerType"));

                    String type;

                    if (pointer == null)
                    {
                        type = "?";
                    } else
                    {
                        type = (String) pointer.getPropertyValue("LABEL");
                    }

                    String text = (String) cog.getPropertyValue("LABEL") + " (" + type + ")";

                    setText(text);
                    setToolTipText(cog.toString());

                    return;
                }
            }

            // default: take the LABEL property
            setText((String) cog.getPropertyValue("LABEL"));
            // Every branch also sets the tooltip to the object's `toString()`, so hovering shows
            // more than the label.
            setToolTipText(cog.toString());
        }

        protected void setProjectIcon(ProjectModel.ProjectNode entity)
        {
            setIcon(entity.getIcon());
        }


    }

}
