/*
 * Implements the plugin's view handler: it opens graph editors through the project environment,
 * stacks the zones of nature-7 graphs one below the other, and gives each new editor an annotation
 * toolbar and a selection listener. Plugin edit views are tracked by id in dynamicViews, and
 * workbench lookups run on the display thread through syncExec. The results are passed back in a
 * Vector. current_dimension is shared state: the dimension selector sets it, then closes every
 * editor and calls editAnnotation. editAnnotation reads it to choose between the root graph and a
 * nested graph of that nesting type. Many of the view getters simply return null.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditWholeGraphAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.FactoryInsertAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.GroupAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.PinAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SpringLayoutAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.NGFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.IndividualView;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;
import fr.prineno.rcr.tallatec.util.DropDownButton;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.SmallButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** 
 * this class manages the display of graphs in edition 
 */

public class AnotherDisplayManager implements ViewHandler 
{	
	/**
	 * Nesting type chosen in the dimension selector, or null for top level. editAnnotation and
	 * DimensionSelectorButton read it; only the selector's menu actions change it.
	 */
	protected CGObject current_dimension = null;
	
	/**
	 * Project environment used to open, select and save editors and to reach the graph,
	 * nesting-type and module hierarchies.
	 */
	protected TallatecPluginProject pEnv;
	/**
	 * Plugin edit views keyed by their view id. A view added with an id already present replaces
	 * the earlier one. getEditionView, getFocusedEditorView, insertView and selectEditor(String)
	 * search this map.
	 */
	private HashMap<String, PluginEditView> dynamicViews = new HashMap<String, PluginEditView>();
	
	
	public AnotherDisplayManager(TallatecPluginProject pEnv)
	{
		this.pEnv = pEnv;
	}

	public void addEditorView(PluginEditView added_view)
	{
		dynamicViews.put(added_view.getId(), added_view);
	}
	
	public void removeEditorView(String id)
	{
		dynamicViews.remove(id);
	}
	
	/**
	 * Tries the editor for the graph itself first, then the one whose id is the graph id followed
	 * by "(r)". That is the suffix createAnnotationToolBar strips from reduced graph ids. A null
	 * graph gives false without calling pEnv.
	 */
	public boolean selectEditor(CGObject graph)
	{
		if(graph == null) return false;
		if(pEnv.selectGraphEditor(graph) || pEnv.selectGraphEditor(graph.getId() + "(r)")) return true;
		
		return false;
	}
	
	/**closes all graphs
	 * 
	 */
	public void clearGraphs()
	{
		// The dimension selector calls this before editAnnotation, so the annotation is reopened
		// in a fresh editor rather than reselected in an existing one.
		pEnv.getEditionHandler().closeEditors(false);
	}
	
	
	/**
	 * Puts at most nb concepts, keyed by id, in the order the graph's concept iterator yields
	 * them. With nb of zero or less the table stays empty. For example, nb = 3 on a graph of five
	 * concepts keeps the first three, and on a graph of two keeps both. The graph must carry a
	 * GRAPH_PROPERTY.
	 */
	Hashtable getSelectionOfConcepts(CGObject graph, int nb)
	{
		SGGraphProperty gprop 
			= (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		Hashtable selection = new Hashtable();
		
		Iterator it = gprop.getConceptIterator();
		CGObject concept;
		for(int i = 0; i<nb && it.hasNext(); i++)
		{
			concept = (CGObject) it.next();
			selection.put(concept.getId(), concept);
		}		
		
		return selection;	
	}
	
	/**
	 *  edit the root graph containing the given graph, in the current dimension if any
	 *  
	 * @param graph : the graph whose root graph is edited
	 * @param item : a resource item representing the annotation to edit
	 * @return the editor 
	 */
	public TallatecEditor editAnnotation(CGObject graph, IResourceItem item)
	{
		HierarchyProperty graphHierarchy = pEnv.getGraphHierarchy();
		CGObject root;
		// Only the first root, in the order getRoots iterates, of which the graph is a primitive
		// kind is used. If there is no such root, null is returned.
		for(Iterator iterator = graphHierarchy.getRoots().iterator();
			iterator.hasNext();
			)
		{
			root = (CGObject) iterator.next();
			if(graphHierarchy.isPrimitiveKindOf(graph, root))
			{
				if(current_dimension == null)
				{
					// Without a dimension the whole root graph is edited.
					return edit(root, item);
				}
				
				SGGraphProperty gprop 
					= (SGGraphProperty) root.getProperty("GRAPH_PROPERTY");
				// The resource concept is found in the root's own graph under the root's id, and
				// the nested graphs of that concept are the dimension zones searched below.
				CGObject concept = gprop.searchConceptById(root.getId());
				if(concept == null)
				{
					System.out.println("missing resource concept root.getId=" + root.getId());
				}
				
				for(Iterator i = gprop.getNestedGraphIterator(concept); i.hasNext(); )
				{
					CGObject nested_graph = (CGObject) i.next();
					// A nested graph matches when the id of its first type equals the id of the
					// current dimension.
					if(nested_graph.getType().getTypes().get(0).getId().equals(current_dimension.getId()))
					{
						return editWithDimension(current_dimension.getId(), nested_graph, item);
					}
				}		
				
				// if we come here, no nested graph with the chosen type has been found
				// we create one and set its DISPLAY_TEXT property with the type label
				NGFactory ngFactory = new NGFactory(pEnv);
				// Builds the nesting entry: typed by the dimension, displayed with the dimension's
				// LABEL, and pointing through its ID property at a newly made fact graph.
				CGObject new_ng = ngFactory.createCGObject();
				TypeProperty typeProp = new TypeProperty(current_dimension);
				new_ng.addProperty(typeProp);
				new_ng.addProperty(
					new StringProperty(
							"DISPLAY_TEXT", (String) current_dimension.getPropertyValue("LABEL"), null));
				
				CGObject new_graph = createNestedGraph(root);
				
				new_ng.addProperty(new StringProperty("ID", new_graph.getId(), null));
				// Order: the nesting is added to the root's graph, then the new graph becomes a
				// hierarchy root, then the project is saved. Only then is the new graph opened.
				gprop.addNestedGraph(root.getId(), new_ng);
				
				gprop.run();
				// update ontological graph hierarchy according to nesting operation
				graphHierarchy.addRoot(new_graph);
				// A failed save is only printed; the new graph is still opened in the dimension.
				try { pEnv.saveEditions();}
				catch(Exception e){ e.printStackTrace(); }
				
				return editWithDimension(current_dimension.getId(), new_graph, item);
			}
		}
		
		return null;
	}
	
	
	/**
	 * Opens the graph through edit and stores the dimension on the editor even when it is null.
	 * For a non-null dimension, the nesting type with that id may name a module in its DIMENSION
	 * property. If that module exists, its LABEL becomes the current module label. A missing type,
	 * an empty DIMENSION or an unknown module leaves the label unchanged.
	 */
	protected TallatecEditor editWithDimension(String dimension, CGObject graph, IResourceItem item)
	{	
		TallatecEditor ed = edit(graph, item);
		ed.setOntologic_dimension(dimension);
		if(dimension != null)
		{
			HierarchyProperty hprop = pEnv.getNestingTypeHierarchy();
			CGObject nt = hprop.searchById(dimension);
			if(nt != null)
			{
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if(module_id != null && module_id.length() > 0)
				{
					ModuleProperty moduleProp = pEnv.getModules();
					CGObject module = moduleProp.searchById(module_id);
					if(module != null)
					{
						pEnv.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
						System.out.println("dimension set to " + module.getPropertyValue("LABEL"));
					}
				}
			}
		}							
		
		return ed;
	}
	
	/**
	 * One nested graph's zone for stacking in edit: the vertices to move together and the bounding
	 * box of those that have a position. The bounds mean nothing until seeded is true.
	 */
	private class GraphRegion
	{
		int min_x, min_y, max_x, max_y;
		CGObject graph;
		Vector<CGObject> vertices = new Vector<CGObject>();
		boolean seeded = false;
		
		GraphRegion(CGObject graph)
		{
			this.graph = graph;
		}
		
		
		void register(CGObject vertex)
		{
			// Vertices are placed by their "position" property; those without one do not affect
			// the bounds.
			PositionProperty posProp = (PositionProperty) vertex.getProperty("position");
			if(posProp != null)
			{	
				// The first registered vertex with a position seeds all four bounds; later ones only
				// widen them. Vertices are kept for moving even when they have no position.
				if(!seeded)
				{
					min_x = max_x = posProp.getX();
					min_y = max_y = posProp.getY();
					seeded = true;
				}
				else				
				{				
					if(posProp.getX() < min_x)
					{
						// Traces each leftward widening of the zone's box with the vertex and its
						// nature.
						System.out.println("min_x set from " + min_x + " to " + posProp.getX()
								+ " by " + vertex + " nature=" + vertex.getNature());
						min_x = posProp.getX();
					}
					if(posProp.getY() < min_y) min_y = posProp.getY();
					if(posProp.getX() > max_x) max_x = posProp.getX();
					if(posProp.getY() > max_y) max_y = posProp.getY();				
				}
			}
			
			vertices.add(vertex);
		}
	}
	
	
	/**
	 *  edit this graph and make automatic layout if this graph is a reduced graph
	 *
	 *  @param graph the graph to edit
	 * 
	 *  @param item the resource item (if any) that corresponds to the CG item
	 */
	protected TallatecEditor edit(CGObject graph, IResourceItem item)
	{
		// An editor already open under the graph id is only reselected (final branch). Otherwise a
		// new one is opened, laid out, given its toolbar and listener, and returned.
		TallatecEditor editor = pEnv.getEditionHandler().getEditor(graph.getId());
	
	    Boolean reducedFlag = (Boolean) graph.getPropertyValue("REDUCED");
	    // A missing REDUCED property counts as false.
	    boolean reduced = (reducedFlag != null) && reducedFlag.booleanValue();
	     
	    HierarchyProperty graphHierarchy = pEnv.getGraphHierarchy();
		
		if(editor == null)
		{	
			// If some edited graph that is not a hierarchy root is a primitive kind of this graph,
			// it is zoomed out. The editor then selected under this graph's id is returned
			// directly, so the layout, toolbar and listener steps below are skipped.
			for(Iterator<CGObject> i = pEnv.getEditionHandler().getEditedObjectIterator(); i.hasNext(); )
			{
				CGObject edgraph = i.next();
				if(! graphHierarchy.isRoot(edgraph))
				{
					if(graphHierarchy.isPrimitiveKindOf(edgraph, graph))					
					{
						pEnv.getEditionHandler().zoomOutGraph(edgraph, true);
						editor = pEnv.getEditionHandler().selectEditor(graph.getId());
						return editor;
					}
				}
			}
			
			// no edited sub-graph leads to this graph: open a new editor
			editor = pEnv.editGraph(graph.getId());	

			// lay out the ontological zones one below the other
			if (graph.getNature() == 7)
			{
				// For a nature-7 graph (the nature createNestedGraph gives new graphs), each
				// nested graph becomes a region. The region collects the concepts and relations of
				// that graph and of every graph reached from it depth first in the graph
				// hierarchy.
				SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
				Vector<CGObject> nested_graphs = gp.getNestedGraphVector(graph.getId());
				Vector<GraphRegion> regions = new Vector<GraphRegion>();
				
				for (Iterator iterator = nested_graphs.iterator(); iterator.hasNext();)
				{
					CGObject nested_graph = (CGObject) iterator.next();
					GraphRegion graphRegion = new GraphRegion(nested_graph);					
					SGGraphProperty ngp = (SGGraphProperty)nested_graph.getProperty("GRAPH_PROPERTY");
					// Nested graphs with no vertices get no region and are neither moved nor
					// counted in the stacking.
					if(ngp.getVertexCount() == 0) continue; // do not display undrawn graphs
					regions.addElement(graphRegion);
					
					for(Iterator<CGObject> it_graph = graphHierarchy.getDepthFirstIterator(nested_graph.getId()); 
					it_graph.hasNext();) // follows sub-zones, if any
					{
						CGObject g = it_graph.next();
						SGGraphProperty nngp = (SGGraphProperty)g.getProperty("GRAPH_PROPERTY");
						for (Iterator<CGObject> it_concept=nngp.getConceptIterator(); it_concept.hasNext();)
						{
							CGObject c = it_concept.next();									
							
							PositionProperty posP = (PositionProperty) c.getProperty("position");
							graphRegion.register(c);				
						}
						
						for (Iterator<CGObject> it_rel=nngp.getRelationIterator(); it_rel.hasNext();)
						{
							CGObject r = it_rel.next();																			
							graphRegion.register(r);	
						}
					}
				}
				
				// Running top edge of the next region. Each region is moved so its left bound
				// lands on x = 40 and its top on min_y. The next region starts 80 below the moved
				// bottom. Example: bounds x 100..300, y 200..350 give delta_x = -60, delta_y = 60
				// - 200 = -140, so the region spans y 60..210. The next region then starts at 350
				// - 140 + 80 = 290.
				int min_y = 60;				
				
				// deplacement des regions
				for(GraphRegion r: regions) // on decale verticalements les zones a partir du haut
				{
					// A region whose vertex list is empty is left where it is and does not advance
					// min_y.
					if(r.vertices.size() == 0) continue;
					
					int delta_x = 0, delta_y = 0;
					
					delta_x = 40 - r.min_x;
					delta_y = min_y - r.min_y;

					editor.move(r.vertices, delta_x, delta_y);
					
					min_y = r.max_y + delta_y + 80;
				}
			}

			editor.setMnemonic(Color.blue, 'A');		
			// The annotation toolbar is kept with the editor's component, and the editor's view
			// shows it under the graph toolbar.
			((JComponent) editor.getComponent()).putClientProperty(JToolBar.class,
					createAnnotationToolBar(graph, item, editor, reduced));
			// Any tracked view whose editor is this editor gets changeEditor with it.
			for(PluginEditView view : dynamicViews.values())
				if(view.getEditor() == editor) view.changeEditor(editor);
			
			// A reduced graph gets one spring layout when its editor is opened; the toolbar also
			// offers the same layout on demand.
			if(reduced)
			{
				// perform an automatic layout according to the 'spring' algorithm
				SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
				splaction.startLayout();

			}
			
			// Copy used inside the listener, whose editorChanged parameter hides the name editor.
			TallatecEditor ed = editor;
			editor.addListener(
	                new TallatecEditorListener()
	                {
	                    @Override
						public void editorChanged(TallatecEditor editor, boolean selection, boolean move)
	                    {
	                        // Only selection changes reach the project environment; move-only
	                        // changes are ignored.
	                        if (selection) 
	                        {
	                            // The selection is read once per change. The wrapper below answers
	                            // from this Vector, and toList hands back the Vector itself.
	                            final Vector<CGObject> sel = ed.getSelectedObjects();
	                            pEnv.setSelection(				
	                            		new IStructuredSelection()
	                            		{
	                            			public boolean isEmpty()
	                            			{
	                            				// An empty selection makes getFirstElement return
	                            				// null and size return 0.
	                            				if (sel.size() == 0) return true;
	                            				return false;
	                            			}
	                            			
	                            			public Object getFirstElement()
	                            			{
	                            				if(isEmpty())
	                            					return null;
	                            				else
	                            					return sel.elementAt(0);
	                            			}
	                            			
	                            			public Iterator iterator()
	                            			{
	                            				return sel.iterator();
	                            			}
	                            			
	                            			public Object[] toArray()
	                            			{
	                            				return sel.toArray();
	                            			}
	                            			
	                            			public List toList()
	                            			{
	                            				return sel;
	                            			}
	                            			
	                            			public int size()
	                            			{
	                            				return sel.size();
	                            			}
	                            		}
	                            			
	                            			);
	                            
	                        }
	                    }
	                });
			
			return editor;
		}
		else // this graph is already in edition mode
		{
			// Reselecting by id does not redo layout, toolbar or listener.
			editor = pEnv.getEditionHandler().selectEditor(graph.getId());
			
			return editor;
		}	
	}
	
	
	/**
	 *
	 * build the annotation toolbar (insert, group, layout, show and dimension actions) for this editor
	 * 
	 */	
	protected JToolBar createAnnotationToolBar(CGObject graph, IResourceItem item, TallatecEditor editor, boolean reduced)
	{
		// Button order: an insert button for each editor factory that accepts insert actions, then
		// group, then spring layout. Reduced graphs then get show and edit-whole-graph. Pin and
		// the dimension selector come last.
		JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
		
		for (int i = 0; i < editor.getFactoryCount(); i++)
        {
            CGObjectFactory factory = editor.getFactoryAt(i);           
            if (factory.acceptInsertAction())
            {
                Action a = new FactoryInsertAction(pEnv, factory);
                toolBar.add(new SmallButton(a, null));
            }
        }
		toolBar.addSeparator();	
		toolBar.add(new SmallButton(new GroupAction(pEnv), null));        
        toolBar.addSeparator();
        
        SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
        toolBar.add(new SmallButton(splaction, null));
        
        toolBar.addSeparator(); 
        
        String id = graph.getId();
        CGObject parent_graph = graph;
                
        // A reduced graph's id is expected to contain "(r)", and everything from its last
        // occurrence is dropped to find the full graph. For example, "g12(r)" looks up "g12". If
        // no graph has that id, EditWholeGraphAction gets the reduced graph itself.
        if(reduced)
        {
	        HierarchyProperty gprop = pEnv.getGraphHierarchy();
	        CGObject rgraph = gprop.searchById(id.substring(0, id.lastIndexOf("(r)")));
	        if(rgraph != null)
	        {
	        	parent_graph = rgraph;
	        }
	        
	        toolBar.add(new SmallButton(new ShowAction(pEnv, editor, graph), null));
	        toolBar.add(new SmallButton(new EditWholeGraphAction(pEnv, editor, parent_graph), null));
        }
        
        toolBar.add(new SmallButton(new PinAction(pEnv, editor), null));
                        
        DimensionSelectorButton dsb = new DimensionSelectorButton(graph, item);
        dsb.addToToolBar(toolBar);        
        
        return toolBar;
	}

	
    /**
     * 
     * create a new empty fact graph labelled with its generated id
     *      
     * @param parent_graph : the graph the new one is created for
     */
    protected CGObject createNestedGraph(CGObject parent_graph)
    {
    	// The new graph is not added to any hierarchy here; editAnnotation adds it as a root after
    	// linking it.
    	System.out.println("createNestedGraph id=" + parent_graph.getId());
    	
    	CGObject new_graph = null;
		String new_graph_id = null;
		
		String label = null;
        
        pEnv.getGraphHierarchy();
		    		
		new_graph = new CGObject();
		// A VMID string is unique among identifiers generated on the host at any time, so the id
		// does not clash with existing graphs.
		new_graph_id = (new VMID()).toString();
		
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		
		// label has no other value here, so DISPLAY_TEXT and LABEL both take the generated id read
		// back from the ID property.
		if(label == null || label.length() < 1) label = new_graph.getId();

        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", label, "graph label")); 
            
		return new_graph;
    	
    }

    
	private CGObjectConnection createEdge(CGObject parent, CGObject child)
	{
		// Connection from parent to child with nature 11, begin style 4 and a black line.
		CGObjectConnection cnx = new CGObjectConnection(parent, child);
		cnx.addProperty(new NatureProperty(11));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",
				4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
		
		return cnx;
	}
		
	

	
    /**
     * drop down button that allows to choose the dimension used to edit graphs
     */
    protected class DimensionSelectorButton extends DropDownButton
    {
        /**
         * The annotated graph and resource item are kept so that choosing a dimension can reopen
         * the same annotation.
         */
        private CGObject graph;
        private IResourceItem item;
        
        
        public DimensionSelectorButton(CGObject graph, IResourceItem item)
        {
        	this.graph = graph; this.item = item;
            // Initial text and icon show the dimension in force when the toolbar is built; "Top
            // level" when none is set.
            if(current_dimension == null)
            {
                this.setText("Top level");
                this.setIcon(IconFactory.getImageIcon("eye2.gif"));
            }
            else
            {
                this.setText((String) current_dimension.getPropertyValue("LABEL"));
                this.setIcon(IconFactory.getImageIcon("nesting_type.png"));
            }     	  
           
        }

        @Override
		protected JPopupMenu getPopupMenu()
        {
        	// The menu is rebuilt on each opening, and no menu is given when the project has no
        	// vocabulary.
        	Vocabulary voc = pEnv.getVocabulary();
            if(voc == null) return null;        
            
            TreeSet<String> set = new TreeSet<String>();
            // The item type's thematic names go into a TreeSet, so entries are sorted
            // alphabetically and duplicates appear once.
            Enumeration<String> e = item.getType().getThematicNames();
            while(e.hasMoreElements()) set.add(e.nextElement());
            
            JPopupMenu menu = new JPopupMenu();
            Font menuFont = new Font("SansSerif", Font.PLAIN, 11);        	
            menu.add(new AbstractAction("Top level")
            {
                @Override
				public void actionPerformed(ActionEvent evt)
                {
                    // Text and current_dimension are set before the editors are closed, so
                    // editAnnotation reopens the graph at top level. Failures are printed and the
                    // menu action returns normally.
                    DimensionSelectorButton.this.setText("Top level");
                    DimensionSelectorButton.this.setIcon(IconFactory.getImageIcon("eye2.gif"));
                    current_dimension = null;
                    try
                    {
                    	clearGraphs();
                    	editAnnotation(graph, item);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            ).setFont(menuFont);
            menu.addSeparator();
            // Stays true at top level. With a dimension set, it becomes true only if one of the
            // listed nesting types has that dimension's id. Otherwise a message is printed, but
            // the menu is still returned.
            boolean to_nested_graph = true;           
            if(current_dimension == null)
            {
                setText("Top level");
            }
            else
            {
                to_nested_graph = false;             
            }

            HierarchyProperty hp = (HierarchyProperty)voc.getProperty("NESTING_TYPE_HIERARCHY");
            
            for(Iterator iterator = set.iterator(); iterator.hasNext(); )
            {
                final String label = (String) iterator.next();
                // Each thematic name is expected to be the label of a type in the vocabulary's
                // NESTING_TYPE_HIERARCHY. Menu entries show that type's LABEL.
                final CGObject cog = hp.searchByLabel(label);
                if(current_dimension != null && 
                    current_dimension.getId().equals(cog.getId()))
                {
                    // While building the menu, the button's text and icon are resynchronised with
                    // the current dimension.
                    setText((String) cog.getPropertyValue("LABEL"));
                    setIcon(IconFactory.getImageIcon("nesting_type.png"));
                    to_nested_graph = true;
                }
                final AbstractAction action = new AbstractAction((String) cog.getPropertyValue("LABEL"), IconFactory.getImageIcon("nesting_type.png")) 
                {
                    @Override
					public void actionPerformed(ActionEvent evt)
                    {
                        DimensionSelectorButton.this.setText((String) cog.getPropertyValue("LABEL"));
                        DimensionSelectorButton.this.setIcon(IconFactory.getImageIcon("nesting_type.png"));
                        // current_dimension is set before clearGraphs and editAnnotation, because
                        // editAnnotation reads it to pick or create the nested graph.
                        current_dimension = cog;
                        
                        try 
                        {
                        	clearGraphs();
                        	editAnnotation(graph, item);
                        }
                        catch(Exception e)
                        {
                        	e.printStackTrace();
                        }                       
                    }
                };
                menu.add(
                        action
                    ).setFont(menuFont);
            }               
            if(!to_nested_graph)
            {
            	System.out.println("Problem: Display manager must create new nesting before this point");
            }
            
            return menu;
        }        
    }

	public void addViewMenuActions(JMenu menu)
	{	

	}

	public void closeAll()
	{
	}


	public TaskView getTaskView()
	{
		return null;
	}

	public TypeView getConceptTypeView()
	{
		return null;
	}

	public EditionTallatecView getEditionView(String id)
	{
		// Matches on the id of the object each view currently edits, not on the view id. The first
		// match in HashMap order wins, and views editing nothing are skipped.
		for (PluginEditView v : dynamicViews.values())
			if (v.getCurrentEditedObject() != null && v.getCurrentEditedObject().getId().equals(id)) return v;
		return null;
	}

	public ResultsView getResultView()
	{
		// findView gives null when the view is not open.
		return (ResultsView) findView("ResultView");
	}

	public ErrorsView getErrorView()
	{
		return (ErrorsView) findView("ErrorView");
	}

	/** Looks the view up on the display thread: on others, as AWT's, there is no active window. */
	private IViewPart findView(final String id)
	{
		// syncExec blocks until the runnable has run, so the single element is present when read
		// below.
		final Vector<IViewPart> found = new Vector<IViewPart>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				found.add(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(id));
			}
		});
		return found.elementAt(0);
	}

	public TallatecEditor getFocusedEditor()
	{
		// Null when no tracked view is visible in the active page.
		PluginEditView v = (PluginEditView) getFocusedEditorView();
		if(v!= null)
			return v.getEditor();
		else
			return null;
	}


	public TallatecView getFocusedEditorView() 
	{		
		System.out.println("getFocusedEditorView called dview size==" + dynamicViews.size());
		// Carries the result out of the runnable; syncExec returns only after the search has
		// finished.
		final Vector<PluginEditView> found = new Vector<PluginEditView>();		

		PlatformUI.getWorkbench().getDisplay().syncExec
		(
			new Runnable()
			{
				public void run()
				{							
					try 
					{	
						// The first tracked view visible in the active page, in HashMap iteration
						// order, is taken. Any exception is printed and counts as no view found.
						for(Iterator iterator = dynamicViews.values().iterator(); iterator.hasNext(); )
						{
							PluginEditView v = (PluginEditView) iterator.next();
							if( 
									(PlatformUI.getWorkbench().getActiveWorkbenchWindow().
								getActivePage().isPartVisible(v))
								)
							{	
								found.add(v);
								return;
							}
						}
												
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		);   
		return (found.size() == 0)? null : (TallatecView) found.elementAt(0); 
	}

	public Frame getFrame()
	{
		// The shared root frame Swing option panes use when given no parent.
		return JOptionPane.getRootFrame();
	}

	public Component getMainComponent()
	{
		return null;
	}

	public TypeView getNestingTypeView()
	{
		return null;
	}

	public ProjectView getProjectView()
	{
		return null;
	}

	public DebugView getDebugView()
	{
		return null;
	}

	public IndividualView getIndividualView()
	{
		return null;
	}

	public PropertyView getPropertyView()
	{
		return null;
	}

	public TypeView getRelationTypeView()
	{
		return null;
	}

	public TypeView getTypeView(int type)
	{
		return null;
	}


	public EditionTallatecView insertView(final EditionTallatecView view) 
	{		
		// Only ids not yet tracked create a view. The workbench is asked, on the display thread,
		// for an "EditView" with the view's id as secondary id, in create mode rather than
		// activate mode.
		if(dynamicViews.get(view.getId()) == null)
		{		
			final Vector<IViewPart> newView = new Vector<IViewPart>();
			
			PlatformUI.getWorkbench().getDisplay().syncExec
			(
				new Runnable()
				{
					public void run()
					{		
						try 
						{	
							IWorkbenchWindow iww =  PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							newView.add(iww.getActivePage().showView("EditView", view.getId(), IWorkbenchPage.VIEW_CREATE));
							System.out.println("create EditView:" + ((EditionTallatecView)newView.elementAt(0)).getId());
						} catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			);
			// The part created by the workbench is returned, not the view passed in.
			return (EditionTallatecView) newView.elementAt(0);
		}
		else
		{
			// For a tracked id the registered view is returned, and the argument is not used
			// further.
			return (EditionTallatecView) dynamicViews.get(view.getId());
		}
	}

	public TallatecEditor selectEditor(String id)
	{
		try 
		{
			// Only views tracked in dynamicViews can be selected. The part is activated on the
			// display thread, and its editor is returned once syncExec finishes.
			final PluginEditView edview = dynamicViews.get(id);

			if(edview != null) 
			{
				PlatformUI.getWorkbench().getDisplay().syncExec
				(
					new Runnable()
					{
						public void run()
						{	
							try 
							{
								
								System.out.println("try to show EditView:"+edview.getId());														
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(edview);
								
							} catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				);  				
				return edview.getEditor();
			}
			else
			{
				// An unknown id, like any exception thrown outside the runnable, gives null.
				System.out.println("view not found with id="+id);
				return null;
			}   
		} catch (Exception e)
		{
			return null;
		}
	}

	public boolean selectModule(String id)
	{
		return false;
	}

	public JLabel getDescriptionLabel()
	{
		// A new label is built on each call.
		return new JLabel("description label");
	}
}
