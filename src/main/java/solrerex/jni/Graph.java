package solrerex.jni;

import java.util.Collection;

/**
 * A handle on a native graph, made of an integer id. Every property is fetched from native code
 * on each call, as in GraphObject.
 */
public class Graph implements solrerex.base.Graph {

	private int m_id;

	// name() : String
	private native String jni_name();

	// findByIdentifier(String) : GraphObject
	private native solrerex.base.GraphObject jni_findByIdentifier(String identifier);

	// nodes() : Collection
	private native Collection<solrerex.base.GraphObject> jni_nodes();

	//////////////////////////////////////////////////////////

	Graph(int id) {
		m_id = id;
	}

	// objectType() : Type
	public solrerex.base.EnvironmentObject.Type objectType() {
		return solrerex.base.EnvironmentObject.Type.GRAPH;
	}

	// name() : String
	public String name() {
		return jni_name();
	}

	// findByIdentifier(String) : GraphObject
	public solrerex.base.GraphObject findByIdentifier(String identifier) {
		return jni_findByIdentifier(identifier);
	}

	// nodes() : Collection
	public Collection<solrerex.base.GraphObject> nodes() {
		return jni_nodes();
	}

	///////////////////////////////////////////////////////////

	int jniId() {
		return m_id;
	}

}
