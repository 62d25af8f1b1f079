/*
 * Editing facade that forwards graph operations to a TallatecEditorModel and decides capabilities
 * by polling its registered CGObjectFactory and CGConnectionHandler lists in registration order,
 * where the first one that accepts wins. Most model calls go straight to the model, so
 * setGraphModel must be called before them; only some methods guard against a missing model. Zoom
 * and undo support exist only once a ScaleManager or UndoManager is set. Change events go to two
 * listener lists, one for editor changes and one for scale changes. Layout algorithms are kept by
 * name, and removed objects are remembered by id until the editor shows them again.
 */
package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.MutableTreeNode;
import javax.swing.undo.UndoManager;

/**
 * Editor working on a TallatecEditorModel through its registered factories and
 * connection handlers; it also contains a list of registred listeners (scale change,
 * graph changed, an other events)
 */
public class TallatecEditor extends Object {
	
	/**
	 * Passed to the GraphArrangement when arrange runs; it stays null until setComponent is
	 * called.
	 */
	protected Component graph_component = null;
	/**
	 * acceptUndoRedo reports true only while this is non-null.
	 */
	protected UndoManager undoManager = null;
	/**
	 * While null, getScale returns 1.0, setScale does nothing and acceptZoomAction is false.
	 */
	protected ScaleManager scaleManager = null;
	/**
	 * Methods that check for null do nothing or return 0 without it, but others such as select,
	 * getAll, clear, highlight or getVertexPosition use it directly.
	 */
	protected TallatecEditorModel model = null;
	/**
	 * This flag and the next three are only stored and returned; no method of this class branches
	 * on them.
	 */
	protected boolean partial = false;
	protected boolean selectable = true;
	protected boolean grid = false;
	protected boolean pinned =false;
	/**
	 * The mnemonic defaults to black with a space character until setMnemonic or the setters
	 * change it.
	 */
	protected Color mnemonicColor = Color.black;
	protected char mnemonicChar = ' ';
	
	protected String ontologic_dimension=null;
	
	/**
	 * Keyed by GraphArrangement.getName, so adding a second arrangement with the same name
	 * replaces the first.
	 */
	protected Hashtable arrangements = new Hashtable();
	/**removed objects, keyed by their id*/	
	protected Hashtable remove_history = new Hashtable();
	/**
	 * Returned by both getName and getTitle.
	 */
	protected String name=null;
	/**
	 * Order matters: every factory lookup starts at the first one added and stops at the first
	 * match; insertVertex(int, Point) numbers them from 1, getFactoryAt from 0.
	 */
	protected Vector factories = new Vector();
	/**
	 * Scanned in registration order by every connection query, so an earlier handler shadows later
	 * ones for the same pair.
	 */
	protected Vector cnxHandlers = new Vector();
	/**
	 * addListener rejects a listener already present, while the scale list below accepts
	 * duplicates.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	protected EventListenerList scaleListenerList = new EventListenerList(); 
	
	/**
	 * Creates a new instance of TallatecEditor
	 */
	public TallatecEditor() {
		// A nameless editor is titled "New graph".
		this("New graph");
	}
	
	/**
	 * Creates a new instance of TallatecEditor
	 */
	public TallatecEditor(String name) {
		this.name=name;
	}

	/**
	 * Creates a new instance of TallatecEditor
	 */	
	public TallatecEditor(String name, boolean partial) {
		this(name);
		setPartial(partial);
	}
	
	/**
	 * Wraps the object in a one-element vector, because the model only selects vectors.
	 */
	public void select(CGObject cog) {
		Vector v = new Vector();
		v.addElement(cog);
		model.select(v);
	}
	
	public void select(Vector v) {
		model.select(v);
	}
	
	public void addFactory(CGObjectFactory factory) {
		factories.add(factory);
	}
	
	public void addConnectionHandler(CGConnectionHandler cnxHandler) {
		cnxHandlers.add(cnxHandler);
	}
	
	/**
	 * True as soon as one factory accepts; group() also needs that factory's group result to be
	 * non-null, so true here does not ensure grouping succeeds.
	 */
	public boolean canGroup(Vector cgobjects) {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.canGroup(cgobjects)) return true;
		}
		return false;
	}
	public boolean canDrop(CGObject cog) {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptDropAction() && factory.canDrop(cog)) return true;
		}
		return false;
	}
	
	/**
	 * Applies the same test as canDrop, so the factory that made canDrop true is the one that
	 * performs the drop; null when none qualifies.
	 */
	public CGObject drop(CGObject cog) {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptDropAction() && factory.canDrop(cog))
				return factory.drop(cog);
		}
		return null;
	}
	

	public void ungroup(){
		if(model!=null) model.ungroupSelection();
	}

	/**
	 * 
	 * @param graphSet - CGObject : set of graph
	 * @param high_level_graph - High level graph wich must be inserted.
	 * This method walks the graph hierarchy of the set below the high level graph.
	 */
	public void insertGraph(CGObject graphSet, CGObject high_level_graph){
		HierarchyProperty ghprop =(HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
		SGGraphProperty hl_graph_prop =(SGGraphProperty)high_level_graph.getProperty("GRAPH_PROPERTY");
		String hl_graph_id = high_level_graph.getId();
		Iterator depthIt = ghprop.getDepthFirstIterator(hl_graph_id);
		while(depthIt.hasNext()) {
			CGObject n_graph = (CGObject)depthIt.next();
			SGGraphProperty property = (SGGraphProperty)n_graph.getProperty("GRAPH_PROPERTY");
		}
	}
	
	/**
	 * A factory that accepts the selection but returns null from group does not stop the search,
	 * so the next accepting factory gets a turn; only a non-null group object reaches
	 * groupSelection.
	 */
	public void group(){
		if(model!=null) {
			Vector v = model.getSelected();
			Enumeration e = factories.elements();
			while (e.hasMoreElements()) {
				CGObjectFactory factory = (CGObjectFactory)e.nextElement();
				if(factory.canGroup(v)) {
					CGObject cgo=factory.group(v);
					if(cgo!=null) {
						model.groupSelection(cgo);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Marks the parent with a container=true property before the model groups the children;
	 * nothing happens, not even the marking, when no model is set.
	 */
	public void group(CGObject cgo,Vector children){
		if(model!=null) {
			cgo.addProperty(new BooleanProperty("container",true,null));
			model.group(cgo,children);
		}
	}
 
	/** 
	 * Must have at least an object as Factory or CGConnection capable to handle
	 * @return boolean
	 */
	public boolean acceptDropAction() {
		// Factories are asked first, then connection handlers; one positive answer from either
		// list is enough.
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptDropAction()) return true;
		}
		Enumeration e1 = cnxHandlers.elements();
		while (e1.hasMoreElements()) {
			CGConnectionHandler cnx = (CGConnectionHandler)e1.nextElement();
			if(cnx.acceptDropAction()) return true;
		}
		return false;
	}

	/**
	 * 	
	 * @param neighbor CGObject
	 * @return the factory accepting the insertion, null if not.
	 */
	public CGObjectFactory acceptInsertWith(CGObject neighbor) {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptInsertionWith(neighbor)) 
				return factory;
		}
		return null;
	}
	
	/**
	 * 	
	 * @return boolean
	 */
	public boolean acceptGroupingAction() {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptGroupingAction()) return true;
		}
		return false;
	}

	/** 
	 * Must have at least a drag capable object as Factory or CGConnection
	 * to answer true.
	 * @return boolean
	 */
	public boolean acceptDragAction() {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptDragAction()) return true;
		}
		Enumeration e1 = cnxHandlers.elements();
		while (e1.hasMoreElements()) {
			CGConnectionHandler cnx = (CGConnectionHandler)e1.nextElement();
			if(cnx.acceptDragAction()) return true;
		}
		return false;
	}
	
	/**
	 * Only connection handlers are consulted; factories play no part in connections.
	 */
	public boolean acceptConnection(CGObject cog1, CGObject cog2) {
		Enumeration e = cnxHandlers.elements();
		while (e.hasMoreElements()) {
			CGConnectionHandler cnx = (CGConnectionHandler)e.nextElement();
			if(cnx.acceptConnection(cog1,cog2)) return true;
		}
		return false;
	}
	
	/**
	 * Creates the connection with the first handler accepting it.
	 * @param cgo1
	 * @param cgo2
	 * @return the new connection, null if no handler accepts it
	 */
	public CGObjectConnection createCGObjectConnection(CGObject cgo1, CGObject cgo2) {
		// Uses the same first-accepting rule as acceptConnection, so the handler that made
		// acceptConnection true creates the connection.
		Enumeration e = cnxHandlers.elements();
		while (e.hasMoreElements()) {
			CGConnectionHandler cnx = (CGConnectionHandler)e.nextElement();
			if(cnx.acceptConnection(cgo1,cgo2)) return cnx.createCGObjectConnection(cgo1,cgo2);
		}
		return null;
	}

	public boolean acceptZoomAction() {
		if(scaleManager != null)
		    return true;
		else
			return false;
	}
	
	public String getTitle() {
		return name;
	}

	
	/**
	 * The first handler whose canUpdate accepts does the update; null when none can.
	 */
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		Enumeration e = cnxHandlers.elements();
		while(e.hasMoreElements()) {
			CGConnectionHandler cnx_handler = (CGConnectionHandler)e.nextElement();
			if(cnx_handler.canUpdate(cnx)) {
				return cnx_handler.updateCGObjectConnection(cnx);
			}
		}
		return null;
	}
	
	/**
	 * The first factory whose canUpdate accepts does the update; null when none can.
	 */
	public CGObject updateCGObject(CGObject cgo) {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.canUpdate(cgo)) {
				return factory.updateCGObject(cgo);
			}
		}		
		return null;
	}
	public void updateUndoRedo()  {
	}
	
	/**
	 * Duplicates are detected by identity (==), not equals.
	 */
	public void addListener(TallatecEditorListener l) {
		//a listener is registered only once
		TallatecEditorListener[] listeners = listenerList.getListeners(TallatecEditorListener.class);
		for(int i=0;i<listeners.length;i++) {
			if(listeners[i]==l) return;
		}
		listenerList.add(TallatecEditorListener.class,l);
	}
	
	public void removeTallatecEditorListener(TallatecEditorListener l) {
		listenerList.remove(TallatecEditorListener.class,l);
	}
	
	public TallatecEditorListener[] getTallatecEditorListeners() {
		return listenerList.getListeners(TallatecEditorListener.class);
	}

	/**
	 * The same listener added twice is called twice on every scale change.
	 */
	public void addScaleListener(ScaleListener l) {
		scaleListenerList.add(ScaleListener.class,l);
	}
	
	public void removeScaleListener(ScaleListener l) {
		scaleListenerList.remove(ScaleListener.class,l);
	}
	
	public ScaleListener[] getScaleListeners() {
		return scaleListenerList.getListeners(ScaleListener.class);
	}
	
	/**
	 * getListenerList stores class and listener in pairs, so stepping by 2 from length-2 visits
	 * each pair newest first; with two listeners the array has 4 slots and i takes 2 then 0.
	 */
	protected void fireEditorChanged(boolean selection, boolean move) {
	    Object[] listeners = listenerList.getListenerList();
	    for(int i = listeners.length-2; i>=0; i-=2) {
	        if(listeners[i]==TallatecEditorListener.class) {
	            ((TallatecEditorListener)listeners[i+1]).editorChanged(this, selection, move);
	        }
	    }
	}

	protected void fireScaleChanged() {
	    Object[] listeners = scaleListenerList.getListenerList();
	    for(int i = listeners.length-2; i>=0; i-=2) {
	        if(listeners[i]==ScaleListener.class) {
	            ((ScaleListener)listeners[i+1]).scaleChanged(this);
	        }
	    }
	}
	
	/**
	 * setScale does not call this, so whoever changes the scale must call it for scale listeners
	 * to hear of it.
	 */
	public void scaleChanged() {
		fireScaleChanged();
	}
	 
	
	/**
	 * Reports a graph change with selection false; selectionGraphChanged below reports selection
	 * true and move false.
	 */
	public void graphChanged(boolean move) {
		fireEditorChanged(false, move);
	}
	
	
	public void selectionGraphChanged() {
		fireEditorChanged(true, false);
	}

    public void setComponent(Component c) {
        graph_component = c;
    }
    
    public void setGraphModel(TallatecEditorModel model) {
    	this.model=model;
    }
    
    public Component getComponent() {
        return graph_component;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String newName) {
        name = newName;
    }
    
    public void addArrangement(GraphArrangement graphArrangement) {
        arrangements.put(graphArrangement.getName(), graphArrangement);
    }
    
    public boolean acceptUndoRedo() {
		if(undoManager != null)
		    return true;
		else	
			return false;
	}
	/** Set the undo manager responsible for this graph.
	 * @param undoManager the new undo, redo manager.
	 */
	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager; 
	}
	/** Get the undo manager responsible for this graph.
	 * @return the intern undo, redo manager.
	 */
	public UndoManager getUndoManager() {
		return undoManager;
	}
	
    public void setScaleManager(ScaleManager scaleManager) {
        this.scaleManager = scaleManager;
    }
    
    /**
     * Without a scale manager the editor behaves as unzoomed, and point-based inserts divide by
     * 1.0.
     */
    public double getScale() {
        return (scaleManager != null) ? scaleManager.getScale() : (1.0); 
    }
    
    public void setScale(double newValue) {
        if(scaleManager != null) scaleManager.setScale(newValue); 
    }
    
    /**
     * An unknown name is ignored; the component passed on is null if setComponent was never
     * called.
     */
    public void arrange(String algo_name) {
        GraphArrangement arrangement = (GraphArrangement)arrangements.get(algo_name);
        if(arrangement != null) {
            arrangement.arrange(getComponent());
        }
    }
    
    /**
     * Safe without a model, which makes getSelectedObject safe as well.
     */
    public int getSelectionCount() {
    	if(model==null) return 0;
    	return model.getSelectionCount();
    }

    public Vector getAll() {
    	return model.getAll();
    }

    public Vector getAllVertices() {
    	return model.getAllVertices();
    }

    public Vector getAllBottomVertices() {
        return model.getVertices(TallatecEditorModel.BOTTOM);
    }

    public Vector getAllTopVertices() {
        return model.getVertices(TallatecEditorModel.TOP);
    }

    public Vector getAllEdges() {
    	return model.getAllEdges();
    }

    public Vector getSelectedObjects() {
    	return model.getSelected();
    }

    /**
     * Returns the first element of the model's selection, or null when nothing is selected.
     */
    public CGObject getSelectedObject() {
    	CGObject rvalue = null;
    	if(getSelectionCount()>0) {
    		rvalue = (CGObject) model.getSelected().elementAt(0);
    	}
    	return rvalue;
    }
    
    public int getFactoryCount() {
    	return factories.size();
    }
    
      
    /**
     * num_factory counts from 1: with 3 factories, 3 picks elementAt(2) while 0 or 4 return null;
     * unlike insertVertex(factory, point), the coordinates are not divided by the scale.
     */
    public CGObject insertVertex(int num_factory, Point point) {
        if(num_factory > factories.size() || num_factory <1 || model==null) 
        	return null;
        // A null point falls back to (30,30).
        if (point == null) {
            point = new Point(30,30);
        }

		CGObjectFactory factory = (CGObjectFactory) factories.elementAt(num_factory-1);
		CGObject cgo=factory.createCGObject();
		model.insert(point.getX(), point.getY(), cgo, null);
        return cgo;
    }

    /**
     * return the given CGObject.
     */
    public CGObject insertVertex(double x, double y, CGObject cgo, CGObject nested_graph) {
		// nested_graph is passed through as the model's fourth argument; the two-coordinate
		// overload below passes null there.
		model.insert(x,y, cgo, nested_graph);
		return cgo;
    }

    public CGObject insertVertex(double x, double y, CGObject cgo) {
		model.insert(x,y,cgo,null);
		return cgo;
    }
    
    public CGObject insertVertex(CGObjectFactory factory, Point point) {
        if (point == null) {
            point = new Point(30, 30);
        }
		CGObject cgo=factory.createCGObject();
		// Converts screen coordinates to model coordinates: at scale 2.0 the point (100,60) is
		// inserted at (50,30), and the default (30,30) lands at (15,15); the model is not
		// null-checked here.
		model.insert(point.getX()/getScale(),point.getY()/getScale(),cgo,null);
        return cgo;
     }


    public void highlight(Vector cgobjects,Color color){
    	// Null is ignored; the first object is scrolled into view before highlighting, and an
    	// empty vector still reaches model.highlight.
    	if(cgobjects==null) return;
    	if(cgobjects.size()>=1) this.scrollObjectToVisible((CGObject)cgobjects.elementAt(0));
    	model.highlight(cgobjects,color);
    }
    
    public void unHighlight(){
    	model.unHighlight();
    }


    public void insertVertex(CGObject cgo) {
    	model.insertVertex(cgo);
    }

    public void insertVertices(Vector cgobjects) {
    	model.insertVertices(cgobjects,null);
    }
    
    public void insertVertices(Vector cgobjects,CGObject nested_graph) {
    	model.insertVertices(cgobjects,nested_graph);
    }

    public void insertEdges(Vector cgobjects, CGObject nestedGraph){
    	model.insertEdges(cgobjects,nestedGraph);
    }
 
    public void clear() {
    	model.clear();
	}
    
    
    public BufferedImage getImage() {
    	return model.getImage();
    }
    
    /**
     * Goes through refresh(Vector) so the missing-model guard there also applies here.
     */
    public void refresh(CGObject cg_object) {
        Vector v = new Vector();
        v.addElement(cg_object);
        refresh(v);
    }

    public void remove(CGObject cg_object) {
        if(model!=null) {
        	Vector v = new Vector();
        	v.addElement(cg_object);
	        model.remove(v);
        }
    }
    public void removeVerticesAndEdges(Vector cgobjects) {
        if(model != null) {
        	model.removeVerticesAndEdges(cgobjects);
        }
    }
    public void remove(Vector cg_objects) {
        if(model != null) {
        	model.remove(cg_objects);
        }
    }

    public void refresh(Vector cg_objects) {
        if(model != null) {
        	model.refresh(cg_objects);
        }
    }

    public void move(Vector cg_objects, int x,int y) {
        if(model != null) {
        	model.move(cg_objects,x,y);
        }
    }

    
    /**
     * The first factory accepting the edit decides the resulting text; when none accepts, newValue
     * comes back unchanged.
     */
    public String editInPlace(CGObject cog, String newValue) {
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			if(factory.acceptEditInPlace(cog,newValue))
				return factory.editInPlace(cog,newValue);
		}
		return newValue;
    }
    
    /**
     * True if one factory can put every candidate into the parent.
     */
    public boolean canContain(CGObject parent,CGObject[] candidates) {
		// Factories are never mixed: one factory must accept every candidate. With an empty array,
		// ok stays true, so the answer is true when at least one factory is registered and false
		// when none is.
		Enumeration e = factories.elements();
		while (e.hasMoreElements()) {
			CGObjectFactory factory = (CGObjectFactory)e.nextElement();
			boolean ok=true;
			for(CGObject child : candidates) {
				if(!factory.canContain(parent,child)) {
					ok=false;
					break;
				}
			}
			if(ok) return true;
		}
		return false;
    }

    public MutableTreeNode[] getTreeNodes() {
    	return model.getTreeNodes();
    }

	public void setMnemonic(Color color,char c) {
		mnemonicChar = c;
		mnemonicColor = color;
	}

	public char getMnemonicChar() {
		return mnemonicChar;
	}

	public void setMnemonicChar(char mnemonicChar) {
		this.mnemonicChar = mnemonicChar;
	}

	public Color getMnemonicColor() {
		return mnemonicColor;
	}

	public void setMnemonicColor(Color mnemonicColor) {
		this.mnemonicColor = mnemonicColor;
	}

	public CGObjectFactory getFactoryAt(int index) {
		// Indexes from 0, unlike insertVertex(int, Point); an index at or past the size gives
		// null, while a negative index makes Vector.elementAt throw
		// ArrayIndexOutOfBoundsException.
		if(index>=factories.size() ) return null;
		return (CGObjectFactory) factories.elementAt(index);
	}


	/**
	 * @return Returns the partial.
	 */
	public boolean isPartial() {
		return partial;
	}

	/**
	 * @param partial The partial to set.
	 */
	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public Rectangle getVisibleRect() {
		return model.getVisibleRect();
	}

	public void scrollObjectToVisible(CGObject o) {
		model.scrollObjectToVisible(o);
	}

	public void scrollRectToVisible(Rectangle r) {
		model.scrollRectToVisible(r);
	}

	public void setSplitOn(int orientation, int coordinate) {
		model.setSplitOn(orientation,coordinate);
	}

	public void setSplitOff() {
		model.setSplitOff();
	}



	/**
	 * @return Returns the selectable.
	 */
	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * @param selectable
	 *            The selectable to set.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * @param grid
	 *            The grid to set.
	 */
	public void setGrid(boolean grid) {
		this.grid = grid;
	}

	/**
	 * @return Returns the grid.
	 */
	public boolean isGrid() {
		return grid;
	}

	public void addRemoveHistory(CGObject cog) {
		//connections are not kept
		if((cog instanceof CGObjectConnection)) return;
		if(cog.getId()==null) return;
		remove_history.put(cog.getId(),cog);
	}

	/**
	 * Drops from the history the objects that are again top vertices of the graph.
	 * @return the removed objects, keyed by id
	 */
	public Hashtable getRemovedHistory() {		
		// Drops every entry whose id matches a current top vertex, then hands back the history
		// table itself rather than a copy, so changes made by the caller alter the history; this
		// needs a model.
		Enumeration e = this.getAllTopVertices().elements();
		while(e.hasMoreElements()){
			CGObject cog=(CGObject)e.nextElement();
			if(remove_history.get(cog.getId())!=null){
				remove_history.remove(cog.getId());
			}			
		}	
		
		return remove_history;
	}
	
	public void clearRemoveHistory() {
		remove_history.clear();
	}

	public void selectAll() {
		model.selectAll();
	}
	
	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	public String getOntologic_dimension() {
		return ontologic_dimension;
	}

	public void setOntologic_dimension(String ontologic_dimension) {
		this.ontologic_dimension = ontologic_dimension;
	}
	
	/**
	 * Position of the vertex given by the model
	 * @param cog
	 */
	public Rectangle2D getVertexPosition(CGObject cog){
		// The model is used without a null check.
		return this.model.getVertexPosition(cog);
	}  
}
