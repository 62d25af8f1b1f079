package solrerex.base;

/**
 * A projection from one graph into another.
 *
 **/

public interface Projection {

	/**
	 * Returns the image of a node of the projected graph.
	 * @return node of the target graph or null, if the node has no image.
	 **/
	GraphObject imageOf(GraphObject node);
}
