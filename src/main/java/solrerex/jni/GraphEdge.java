/*
 * Holds one immutable link from a graph object: an int label and the object at its far end.
 * toString renders it as "(label end)", where the end is shown by its numeric id, or by "*" when
 * it is null. For example, label 2 to the object with id 7 gives "(2 7)".
 */
package solrerex.jni;

public class GraphEdge implements solrerex.base.GraphEdge {

	private int m_label;
	private GraphObject m_end;

	GraphEdge(int label, GraphObject end) {
		m_label = label;
		m_end = end;
	}

	// label() : int
	public int label() {
		return m_label;
	}

	// end() : GraphObject
	public solrerex.base.GraphObject end() {
		return m_end;
	}

	// isEdge() : boolean
	public boolean isEdge() {
		// Only positive labels count as edges, so 0 and the negative codes decoded in toString
		// return false.
		return m_label >= 1;
	}

	// toString() : String
	public String toString() {
		String result;

		result = "(";
		switch (m_label) {
		case -1: // parameter
			result += "P";
			break;
		case -2: // coreference
			result += "C";
			break;
		case -3: // imbricated graph
			result += "=";
			break;
		default:
			result += Integer.toString(m_label);
		}

		result += " ";
		result += (m_end == null ? "*" : m_end.toString());
		result += ")";

		return result;
	}

};
