package solrerex.base;

/**
 * Objects held by the environment at top level (graphs and rules).
 *
 **/

public interface EnvironmentObject {

	/**
	 * The different kinds of environment objects.
	 **/
	enum Type
	{
		GRAPH,
		RULE
	}

	/**
	 * @return the kind of this object.
	 **/
	Type objectType();
}
