package fr.prineno.rcr.tallatec.model;

import java.awt.Image;
import java.util.Vector;

/**
 * Main CGObject factory interface (default) methods.
 * Each class representing a semantic object must implement this interface.
 */
public interface CGObjectFactory {
    
    // GENERAL
    
    /**
     * @return the string to be used when inserting an element operation is called. 
     * @see #acceptInsertAction()
     */
    public String getInsertString();
    
    /**
     * @return the image used as icon to represent this particular element.
     */
    public Image getInsertIcon();
    
    /**
     * Creates a new CG object. 
     */
    public CGObject createCGObject();
    
    /**
	 * Indicates whether a particular CG object can be updated in the user interface.
	 * @param cog the CG Object to be updated.
	 * @return true if this object is qualified for the update process.
	 * @note By default, this method returns false.
	 */
	public boolean canUpdate(CGObject cog);
	
	/**
	 * Updates an existing CG object.
	 * @param cog the CG object to be updated.
	 * @return the updated version of the CG object.
	 */
	public CGObject updateCGObject(CGObject cog);
	
    /** Returns true if the window can handle grouped CGObjects accordingly, e.g.
     * children nodes, input/output ports ...).
     */
    public boolean acceptGroupingAction();

    /**
     * Indicates whether a drag action can be scheduled in the user interface.
     * @return true if the drag action can be executed.
     * @note By default, this method returns false, which excludes the drag handler by design.
     * @see #drop(fr.prineno.rcr.tallatec.model.CGObject)
     */
    public boolean acceptDragAction();
    
    /**
     * Indicates whether a drop action can be scheduled in the user interface.
     * @return true if the drop action can be executed.
     * @note By default, this method returns false, which excludes the drop handler by design.
     * @see #drop(fr.prineno.rcr.tallatec.model.CGObject)
     */
    public boolean acceptDropAction();
    
    /**
     * Indicates whether a particular element can be dropped in a graph window.
     * @return true if the element is droppable.
     * @note By default, this method returns false, which excludes the drop handler by design.
     */
    public boolean canDrop(CGObject cog);
    
    /**
     * Indicates if the selected CGObject can contain the second CGObject.
     * By default, returns false.
     * @param parent the parent candidate
     * @param child the child
     * @return true if the insertion in the graph is possible.
     */
    public boolean canContain(CGObject parent, CGObject child);
        
    /**
     * Drops a CG object into a graph window, e.g. after a drag and drop operation.
     * @param cog the new CG object to be dropped.
     * @return the new dropped object.
     * @see #acceptDropAction()
     */
    public CGObject drop(CGObject cog);

    /**
     * Deletes a member used by this factory.
     * @param cog the member to be deleted.
     */
    public void delete(CGObject cog);
    
    /**
     * Indicates whether a particular CG object can be grouped in a new concept.
     * @param grouped_objects the objects that are selected e.g. by a mouse.
     * @return true if this set of objects can be grouped.
     * @note By default, this method returns false.
     */
    public boolean canGroup(Vector grouped_objects);

    /**
     * @param grouped_objects the selected objects to be part of the new group
     * @return the concept that groups the specified objects
     */
    public CGObject group(Vector grouped_objects);
    
    /**
     * Indicates whether the value of an object can be edited directly in the interface.
     * @param cog the object to be modified.
     * @param newValue the new value to be set.
     * @return true if the modification, edit-in-place can occur.
     * @note By default, this method returns false so is excluded by design.
     */
    public boolean acceptEditInPlace(CGObject cog, String newValue);
    
    /**
     * Edits the value of the specified CG object directly in the interface.
     * @param cog the object to be modified.
     * @param newValue the new value to be set.
     * @return the new value of the object. The returned value is either the updated (edited)
     * value retrieved from the editable form,
     * or the existing non-modifiable value, whichever is most appropriate.
     * @note By default, this method returns the unmodified new value.
     */
    public String editInPlace(CGObject cog, String newValue);
    
    /**
     * @see #getInsertString()
     * @return true in order to trigger the dialog to enter a new value.
     */
    public boolean acceptInsertAction();
    
    /**
     * @see #getInsertString()
     * @return true if the insertion is linked to the selected element.
     */
    public boolean acceptInsertionWith(CGObject neighbor);
}
