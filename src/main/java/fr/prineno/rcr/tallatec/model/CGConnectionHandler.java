package fr.prineno.rcr.tallatec.model;

/**
 * Base connection handler. Every query answers false and every action does nothing or returns
 * null, so a subclass enables only the operations it overrides.
 */
public class CGConnectionHandler {
	
	/**
     * Indicates whether a semantic drag action can be scheduled in the user interface.
     * Must be implemented in subclasses.
     * @return true if the drag action can be executed.
     * @note By default, this method returns false, which excludes the drag handler by design.
     * @see #drop(fr.prineno.rcr.tallatec.model.CGObjectConnection)
     */
    public boolean acceptDragAction() {
    	return false;
    }
    
    /**
	 * Indicates whether a drop action can be scheduled in the user interface.
	 * Must be implemented in subclasses.
	 * @return true if the drop action can be executed.
	 * @note By default, this method returns false, which excludes the drop handler by design.
	 * @see #drop(fr.prineno.rcr.tallatec.model.CGObjectConnection)
	 */
    public boolean acceptDropAction() {
		return false;
	}
    
    /**
	 * Indicates whether a particular element can be dropped in a graph window.
	 * Must be implemented in subclasses.
	 * @return true if the element is droppable.
	 * @note By default, this method returns false, which excludes the drop handler by
	 * design.
	 */
	public boolean canDrop(CGObject cog) {
		return false;
	}
    
    /**
     * Drops a CG object into a graph window, e.g. after a drag and drop operation.
     * Must be overriden in subclasses.
     * @param cog the new CG object to be dropped.
     * @return the new dropped object or null if the drop action failed.
     * @see #acceptDropAction()
     */
    public CGObjectConnection drop(CGObjectConnection cog) {
		// Null reports a failed drop, so callers must check the result before using it.
		return null;
	}

    /**
	 * Deletes an member of the set managed by this factory.
	 * Must be implemented in subclasses.
	 * @param cog the member to be deleted.
	 */
	public void delete(CGObjectConnection cog) {}
	
	/**
	 * Indicates whether two CG objects can be connected in a particular, user-defined, way.
	 * Must be implemented in subclasses.
	 * @param source the source of the new connection.
	 * @param target the target of the new connection.
	 * @return true if the new connection is acceptable.
	 * @note By default, this method returns false.
	 */
    public boolean acceptConnection(CGObject source, CGObject target) {
		return false;
    }
    
    /**
	 * Creates a new connection between CG objects.
	 * Must be implemented in subclasses.
	 * @param source the source of the new connection.
	 * @param target the target of the new connection.
	 * @return the newly created CG object connection.
	 */
    public CGObjectConnection createCGObjectConnection(CGObject source, CGObject target) {
    	// Returns null unless overridden, so connections are created only by subclasses that
    	// override both this and acceptConnection.
    	return null;
    }
    
    /**
	 * Indicates whether a particular connection can be updated in the user interface.
	 * Must be implemented in subclasses.
	 * @param cnx the connection to be modified.
	 * @return true if this connection can be updated.
	 * @note By default, this method returns false.
	 */
	public boolean canUpdate(CGObjectConnection cnx) {
		return false;
	}
	
	/**
	 * Updates an existing CG object connection.
	 * Must be implemented in subclasses.
	 * @param cnx the connection to be updated.
	 * @return the updated version of the connection.
	 */
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		// Hands back the same connection unchanged. The declared return type is CGObject, so a
		// caller that needs a connection must cast.
		return cnx;
	}
	
}
