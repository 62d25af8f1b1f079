package fr.prineno.rcr.tallatec.model;

import java.awt.Image;
import java.util.Vector;

/**
 * Default CGObject factory (service) methods.
 * New CGObject implementations should extend this class in order to
 * benefit from multiple facilities.
 */
public  abstract class DefaultCGObjectFactory implements CGObjectFactory {
    
    /**
     * Creates a new CG object.
     */
    public abstract CGObject createCGObject();
    
    /**
     * @return "Insert object".
     */
    public String getInsertString() { return "Insert object"; }
    
    /**
     * @return null.
     */
    public Image getInsertIcon() { return null; }
    
    
    /**
     * @return false.
     */
    public boolean acceptInsertAction() { return false; }
    
    // GENERAL
    
    public boolean acceptGroupingAction() { return false; }

    /**
     * Indicates whether a drag action can be scheduled in the user interface.
     * @return true if the drag action can be executed.
     * @note By default, this method returns false, which excludes the drag handler by design.
     * @see #drop(fr.prineno.rcr.tallatec.model.CGObject)
     */
    public boolean acceptDragAction() { return false; }
    
    /**
     * Indicates whether a drop action can be scheduled in the user interface.
     * @return true if the drop action can be executed.
     * @note By default, this method returns false, which excludes the drop handler by design.
     * @see #drop(fr.prineno.rcr.tallatec.model.CGObject)
     */
    public boolean acceptDropAction() { return false; }
    
    /**
     * Indicates whether a particular element can be dropped in a graph window.
     * @return true if the element is droppable.
     * @note By default, this method returns false, which excludes the drop handler by
     * design.
     */
    public boolean canDrop(CGObject cog) { return false; }
    
    /**
     * No object may contain another unless a subclass overrides this. Grouping is also off by
     * default.
     */
    public boolean canContain(CGObject parent, CGObject child) { return false; }

    /**
     * Drops a CG object into a graph window, e.g. after a drag and drop operation.
     * @param cog the new CG object to be dropped.
     * @return the new dropped object or null if the drop action failed.
     * @see #acceptDropAction()
     */
    public CGObject drop(CGObject cog) { return null; }
    
    /**
     * Inserting next to a selected element is refused by default, as is acceptInsertAction.
     */
    public boolean acceptInsertionWith(CGObject neighbor) { return false; }
    
    /**
     * delete a member used by this factory.
     * @param cog the member to be deleted.
     */
    public void delete(CGObject cog) {}
    
    /**
     * Indicates whether a particular CG object can be grouped in a new concept.
     * @param grouped_objects the objects that are selected e.g. by a mouse.
     * @return true if this set of objects can be grouped.
     * @note By default, this method returns false.
     */
    public boolean canGroup(Vector grouped_objects) { return false; }
    
    /**
     * Returns null. A subclass that turns on canGroup or acceptGroupingAction must override this
     * too, or callers receive no group.
     */
    public CGObject group(Vector grouped_objects) { return null; }
    
    /**
     * Indicates whether the value of an object can be edited directly in the interface.
     * @param cog the object to be modified.
     * @param newValue the new value to be set.
     * @return true if the modification, edit-in-place can occur.
     * @note By default, this method returns false so is excluded by design.
     */
    public boolean acceptEditInPlace(CGObject cog, String newValue) { return false; }
    
    /**
     * Edits the value of the specified CG object directly in the interface.
     * @param cog the object to be modified.
     * @param newValue the new value to be set.
     * @return the new value of the object. The returned value is either the updated (edited)
     * value retrieved from the editable form,
     * or the existing non-modifiable value, whichever is most appropriate.
     * @note By default, this method returns the unmodified new value.
     */
    public String editInPlace(CGObject cog, String newValue) {
    	// Echoes the input back, so an accepted edit keeps exactly what was typed.
    	// acceptEditInPlace is false here, so a subclass must enable edits.
    	return newValue;
    }
}
