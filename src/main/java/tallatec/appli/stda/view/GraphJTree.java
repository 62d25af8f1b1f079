package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * GraphJTree is a JTree to display a list of graphs grouped by set,
 * it uses a DefaultTreeModel
 */
public class GraphJTree extends JTree {

	/** graphs are ordered by set of graph * */
	protected LinkedHashMap graphsBySet = new LinkedHashMap();

	/**
	 * project environnement to report graph's label change
	 */
	ProjectEnvironment pEnv;
	
	/**
	 * icon used for text edition, default value is a pen image
	 */
	protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");

	/**
	 * Creates a new GraphJTree to display a set of graphs
	 * 
	 * @param pEnv
	 *            the project environment
	 * @param graphs
	 *            graphs to display
	 */
	GraphJTree(ProjectEnvironment pEnv, Vector graphs) {
		// Kept so that renamed graph labels can be checked against, and reported to, this
		// project's hierarchies.
		this.pEnv = pEnv; //Link to pEnv for graph's name updates
		setRootVisible(false);
		setShowsRootHandles(true);
		setEditable(true);
		setDragEnabled(true);
	    setCellRenderer(new GraphTreeCellRenderer());
		// The editor is built around the renderer installed at this moment, so it must come after
		// setCellRenderer.
		setCellEditor(new GraphTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));
	    // Runs last, once renderer and editor exist, so the first model is shown with them.
	    update(graphs);
	}

	/**
	 * Creates a new GraphJTree to display a set of graphs with a particular cellRenderer
	 * @param pEnv
	 * @param graphs
	 * @param renderer
	 */
	GraphJTree(ProjectEnvironment pEnv, Vector graphs,DefaultTreeCellRenderer renderer) {
		this(pEnv,graphs);
		setCellRenderer(renderer);
		// Rebuilt because the editor made by this(pEnv, graphs) still holds the previous renderer.
		setCellEditor(new GraphTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));
	}

	/**
	 * Adds a new graph to model tree's data
	 * @param graph graph to add
	 */
	public void addGraph(CGObject graph) {
		// Groups graphs by their "set" property; a graph without one goes to "default_set".
		String setname = (String) graph.getPropertyValue("set");

		if (setname == null) {
			setname = "default_set";
		}

		// The LinkedHashMap keeps sets in first-seen order, which is the order of the tree's set
		// nodes.
		Vector v = (Vector) graphsBySet.get(setname);

		if (v == null) {
			v = new Vector();
			graphsBySet.put(setname, v);
		}

		// No duplicate check: adding the same graph twice lists it twice.
		v.addElement(graph);
	}


	/**
	 * Customised DefaultTreeCellRenderer for this GraphJTree
	 * with alternating row colors
	 */
	protected class GraphTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

		
		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		protected boolean selected;

		public GraphTreeCellRenderer() {
			super();
			// Opaque so the row background colours set below fill the whole cell.
			setOpaque(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
		 *      java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			// Values that are not DefaultMutableTreeNode get no text or colour update and keep
			// what the previous cell left on this shared component.
			if (value instanceof DefaultMutableTreeNode) {
				if (((DefaultMutableTreeNode) value).getUserObject() instanceof CGObject) {
					CGObject cog = (CGObject) ((DefaultMutableTreeNode) value).getUserObject();
					setText((String) cog.getPropertyValue("LABEL"));
					setToolTipText(cog.toString());
				} else {
					setText("" + ((DefaultMutableTreeNode) value).getUserObject());
				}

				Color bg_color = null;
				Color fg_color = null;

				if (selected) {
					bg_color = new Color(0.29F, 0.349F, 0.643F);
					fg_color = Color.white;
				} else {
					// Unselected rows alternate by row index: even rows are white, odd rows light
					// grey.
					if (row % 2 == 0) {
						bg_color = Color.white;
					} else {
						bg_color = new Color(0.933F, 0.933F, 0.933F);
					}
					fg_color = Color.black;
				}
				setForeground(fg_color);
				setBackground(bg_color);
				setFont(defaultFont);
			}
			return this;
		}
	
	}

	/**
	 * Custom DefaultTreeCellEditor for GraphJTree
	 * It allows to rename graphs
	 *
	 */
	public class GraphTreeCellEditor extends DefaultTreeCellEditor{

		private Object item;
		
	    /**
	     * Constructs a DefaultTreeCellEditor object for a JTree using the
	     * specified renderer.
	     *
	     * @param tree the JTree that is using this editor
	     * @param renderer the TreeCellRenderer that is using this editor
	     */
		public GraphTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer){
			super(tree, renderer);
		}
		
	    /**
	     * Returns the value contained in the editor.
	     * @return the value contained in the editor
	     */
		@Override
		public Object getCellEditorValue() {
			// item is the user object captured by getTreeCellEditorComponent for the node being
			// edited.
			Object value=super.getCellEditorValue();
			if (item==null)
				return value;
			if (item instanceof String)	{
				// A blank set name, or one already used by another set, keeps the old name.
				if (((String) value).trim().length()==0)
					return item;
				
				if (item!=value){
					if (graphsBySet.get(value)!=null)
						return item;
					
					Vector family=(Vector)graphsBySet.get(item);
					if (family!=null){	
						// Remove then put moves the renamed set to the end of the iteration order,
						// so after the next update it is listed last.
						graphsBySet.remove(item);
						graphsBySet.put(value, family);
						Enumeration e=family.elements();
						CGObject graph;
						while (e.hasMoreElements(	)){
							graph=(CGObject) e.nextElement();
							// Each graph's "set" property is rewritten so that a later update
							// regroups it under the new name.
							graph.addProperty(new StringProperty("set",(String) value,"graph family"));
						}
						return value;
					}
					// A set with no map entry, such as the empty "default_set" node shown for an
					// empty list, is registered as an empty group under the new name.
					graphsBySet.put(value, new Vector());
				}
				return value;
			}
			// Returning item, not the typed text, keeps the CGObject as the node's user object;
			// only its properties change.
			if (item instanceof CGObject){
				/** get new value and remove spaces at both ends of it **/
				String newlabel=((String) value).trim();
				/**
				 * if the new name is an empty string, we keep the previous name
				 **/
				if (newlabel.length()>0){
					/**
					 * If this label is available, we keep this value
					 **/
					HierarchyProperty hp = null;
					boolean canRename=false;
					// The new label must be unused in the hierarchy matching the object: rules,
					// pattern, prototypic, or fact graphs (a null graph_type counts as fact). Any
					// other type leaves hp null, so no rename happens.
					boolean isRule = (((CGObject)item).getNature()==8);
					if (isRule){
						hp=pEnv.getRuleHierarchy();
						if (hp.searchByLabel(newlabel)==null)
							canRename=true;
					} else {
						String type =(String)(((CGObject)item).getPropertyValue("graph_type"));
						if (type!=null&&type.equals("pattern")) {
							hp=pEnv.getPatternGraphHierarchy();
							if (hp.searchByLabel(newlabel)==null)
								canRename=true;
						}
						if (type!=null&&type.equals("prototypic")){ 
							hp=pEnv.getProtoGraphHierarchy();
							if (hp.searchByLabel(newlabel)==null)
								canRename=true;
						}
						if (type==null||(type.equals("fact"))) {
							hp=pEnv.getGraphHierarchy();
							if (hp.searchByLabel(newlabel)==null)
								canRename=true;
						}		
					}
					// The hierarchy is updated first because it needs the old label, still held in
					// the LABEL property.
					if (canRename&&hp!=null){
						//Update hierarchy
						hp.updateLabelForGraph(((CGObject)item).getId(),(String)((CGObject)item).getPropertyValue("LABEL"),newlabel);
						//Update graph
						((CGObject)item).addProperty(new StringProperty("LABEL",newlabel,"label"));
						((CGObject)item).addProperty(new StringProperty("DISPLAY_TEXT",newlabel,"displayed text"));
						//TallatecEditors needs to be updated
						pEnv.graphLabelUpdated((CGObject)item);
					}
				}
				return item;
			}
			return value;
		}
		
	    @Override
	    protected void determineOffset(JTree tree, Object value,
                boolean isSelected, boolean expanded,
                boolean leaf, int row){
	    	// Every node is edited with the same pen icon, so the text is offset by the icon width
	    	// plus the renderer's icon-text gap.
	    	editingIcon = editing_icon;	    	
	    	offset = renderer.getIconTextGap() +
            editing_icon.getIconWidth(); 
	    }
		
	    /**
	     * Configures the editor.  Passed onto the realEditor.  Sets the
	     * font, paint, icons and initializes the border icons.
	     */
	    @Override
	    public Component getTreeCellEditorComponent(JTree tree, Object value,
                boolean isSelected, boolean expanded,
                boolean leaf, int row) {
	    	if (value instanceof DefaultMutableTreeNode){
	    		DefaultMutableTreeNode node=(DefaultMutableTreeNode)value;
	    		Object userObject=node.getUserObject();
	    		// True for any non-null user object; a null user object sets item to null, and
	    		// getCellEditorValue then returns the typed text unchanged.
	    		if (userObject instanceof Object){
	    			item=node.getUserObject();
	    		}
	    		if (userObject instanceof CGObject){
	    			CGObject graph=(CGObject)userObject;
	    			// Editing starts from the graph's LABEL rather than its toString text.
	    			return super.getTreeCellEditorComponent(tree, graph.getPropertyValue("LABEL"), isSelected, expanded,
	                        leaf, row);
	    		}
	    	}
	    	return super.getTreeCellEditorComponent(tree, value, isSelected, expanded,
                    leaf, row);
	    }
	}

	/**
	 * update tree data from a list of graphs
	 * @param graphs Vector of CGObject
	 */
	public void update(Vector graphs) {
		// The tree is rebuilt from scratch; earlier groups and set renames not stored on the
		// graphs are lost.
		graphsBySet.clear();
		DefaultMutableTreeNode parent = null;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Graphs", true);

		if ((graphs == null) || (graphs.size() == 0)) {
			// An empty or null list still shows one empty "default_set" node, though no map entry
			// is made for it.
			root.add(new DefaultMutableTreeNode("default_set", true));
		} else {
			for (int i = 0; i < graphs.size(); i++) {
				addGraph((CGObject) graphs.elementAt(i));
			}
		}

		Iterator i = graphsBySet.keySet().iterator();
		String key;
		Vector v;
		CGObject cog;

		while (i.hasNext()) {
			key = (String) i.next();

			// Graphs of the set named "?" hang directly under the hidden root instead of under a
			// set node.
			if (key.equals("?")) {
				parent = root;
			} else {
				parent = new DefaultMutableTreeNode(key, true);
				root.add(parent);
			}

			v = (Vector) graphsBySet.get(key);

			for (int x = 0; x < v.size(); x++) {
				cog = (CGObject) v.elementAt(x);
				parent.add(new DefaultMutableTreeNode(cog, false));
			}
		}

		// A new model replaces the old one, so JTree drops the previous expansion and selection
		// state.
		setModel(new DefaultTreeModel(root));
	}
}
