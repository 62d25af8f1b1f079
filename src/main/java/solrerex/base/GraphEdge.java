package solrerex.base;

/**
 * An edge of the neighbourhood of a graph object.
 *
 **/

public interface GraphEdge {

	/**
	 * The label of the edge (argument position for a relation).
	 **/
	int label();

	/**
	 * The graph object at the other end of the edge.
	 **/
	GraphObject end();
}
