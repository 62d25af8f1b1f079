package solrerex.base;

import java.util.Collection;

/**
 * A conceptual graph of the environment.
 *
 **/

public interface Graph extends EnvironmentObject {

	/**
	 * The name of the graph, the identifier under which the environment finds it.
	 **/
	String name();

	/**
	 * Returns the node of the graph with a specified identifier
	 * @return GraphObject node or null, if no node has this identifier.
	 **/
	GraphObject findByIdentifier(String identifier);

	/**
	 * Returns the nodes (concepts and relations) of the graph.
	 **/
	Collection<GraphObject> nodes();
}
