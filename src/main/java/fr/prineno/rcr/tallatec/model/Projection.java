package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;

/**
 * this interface offers access to data structure of projection between
 * exchanged graphs
 */

public interface Projection {
	/**
	 * returns the Identifiers of source projection stored in this object
	 */
	Enumeration sourceIdElements();

	/**
	 * returns the elements of target projection stored in this object
	 */
	Enumeration targetElements();

	/**
	 * returns the target node corresponding to the source node with the
	 * given identifier
	 * 
	 * @param source_id -
	 *            A String containing the identifier of source node projected
	 */
	CGObject getTarget(String source_id);
}
