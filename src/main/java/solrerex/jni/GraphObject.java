package solrerex.jni;

import java.util.Collection;

/**
 * A handle made of the owning graph and an integer id. Every property is fetched from native code
 * on each call, and nothing is cached.
 */
class GraphObject implements solrerex.base.GraphObject {

	private Graph m_graph;
	private int m_id;

	// objectType() : Type
	private native solrerex.base.GraphObject.Type jni_objectType();

	// type() : SupportObject
	private native solrerex.base.SupportObject jni_type();

	// conjunctiveType() : Collection
	private native Collection<solrerex.base.SupportObject> jni_conjunctiveType();

	// hasConjunctiveType() : boolean
	private native boolean jni_hasConjunctiveType();

	// typeAsString() : String
	private native String jni_typeAsString();

	// referentType() : ReferentType
	private native solrerex.base.GraphObject.ReferentType jni_referentType();

	// individual() : SupportObject
	private native solrerex.base.SupportObject jni_individual();

	// referentAsString() : String
	private native String jni_referentAsString();

	// identifier() : String
	private native String jni_identifier();

	// neighbourhood() : Collection
	private native Collection<solrerex.base.GraphEdge> jni_neighbourhood();

	//////////////////////////////////////////////////////////

	GraphObject(Graph graph, int id) {
		// The id is the native identity of this object. equals and toString depend only on it.
		m_graph = graph;
		m_id = id;
	}

	// graph() : Graph
	public solrerex.base.Graph graph() {
		return m_graph;
	}

	// objectType() : Type
	public solrerex.base.GraphObject.Type objectType() {
		return jni_objectType();
	}

	// type() : SupportObject
	public solrerex.base.SupportObject type() {
		return jni_type();
	}

	// conjunctiveType() : Collection
	public Collection<solrerex.base.SupportObject> conjunctiveType() {
		return jni_conjunctiveType();
	}

	// hasConjunctiveType() : boolean
	public boolean hasConjunctiveType() {
		return jni_hasConjunctiveType();
	}

	// typeAsString() : String
	public String typeAsString() {
		return jni_typeAsString();
	}

	// referentType() : ReferentType
	public solrerex.base.GraphObject.ReferentType referentType() {
		return jni_referentType();
	}

	// individual() : SupportObject
	public solrerex.base.SupportObject individual() {
		return jni_individual();
	}

	// referentAsString() : String
	public String referentAsString() {
		return jni_referentAsString();
	}

	// identifier() : String
	public String identifier() {
		return jni_identifier();
	}

	// neighbourhood() : Collection
	public Collection<solrerex.base.GraphEdge> neighbourhood() {
		return jni_neighbourhood();
	}

	// toString() : String
	public String toString() {
		// Prints the numeric id, for example "7". The int is widened to long for formatting, and
		// the value is unchanged.
		return Long.toString(m_id);
	}

	// equals() : boolean
	public boolean equals(Object object) {
		// Equality compares ids alone. Objects from two different graphs that share an id
		// therefore count as equal.
		return (object instanceof GraphObject) && ((GraphObject) object).m_id == m_id;
	}

	// hashCode() : int
	public int hashCode() {
		return m_id;
	}

	///////////////////////////////////////////////////////////

	Graph jniGraph() {
		return m_graph;
	}

	/**
	 * Package-private accessors let other solrerex.jni classes recover the native id and graph for
	 * their own calls.
	 */
	int jniId() {
		return m_id;
	}

}
