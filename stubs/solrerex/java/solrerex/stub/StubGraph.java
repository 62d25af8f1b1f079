/*
 * Stand-in for the native solrerex library (details in NativeBridge).
 * Contract readings: graphDisjointSum(a, b) adds b to a (first argument receives); conjunctiveType()
 * is never null; rulesClosure stop 0 = until saturation, N > 0 = at most N applications; in the
 * type orders <order id1 id2>, id1 is the subtype of id2.
 * A graph of the stand-in: concept and relation nodes, each with an integer id unique in the whole
 * process (solrerex.jni.GraphObject compares ids only), and an identifier unique in the graph.
 */
package solrerex.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubGraph {

	/** A concept or a relation. */
	static final class Node {
		final int id;
		final String identifier;
		final boolean concept;
		/** Conjunctive type of a concept; the single type of a relation. */
		final Set<StubSupport.Item> types = new LinkedHashSet<StubSupport.Item>();
		/** Individual marker of a concept, null for a generic concept. */
		StubSupport.Item individual;
		String coreferenceClass;
		/** Arguments of a relation: index i holds the concept of the edge labelled i + 1. */
		final List<Node> arguments = new ArrayList<Node>();

		Node(int id, String identifier, boolean concept) {
			this.id = id;
			this.identifier = identifier;
			this.concept = concept;
		}

		void setArgument(int label, Node concept) {
			while (arguments.size() < label) {
				arguments.add(null);
			}
			arguments.set(label - 1, concept);
		}
	}

	private static int lastId = 0;

	static synchronized int newId() {
		return ++lastId;
	}

	final int id = newId();
	final String name;
	private final Map<Integer, Node> nodes = new LinkedHashMap<Integer, Node>();
	private final Map<String, Node> byIdentifier = new HashMap<String, Node>();

	StubGraph(String name) {
		this.name = name;
	}

	Collection<Node> nodes() {
		return nodes.values();
	}

	List<Node> concepts() {
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes.values()) {
			if (n.concept) {
				result.add(n);
			}
		}
		return result;
	}

	List<Node> relations() {
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes.values()) {
			if (!n.concept) {
				result.add(n);
			}
		}
		return result;
	}

	Node find(int nodeId) {
		return nodes.get(nodeId);
	}

	Node find(String identifier) {
		return byIdentifier.get(identifier);
	}

	/** Adds a node; an identifier already used in this graph (or null) gets a fresh one. */
	Node add(String identifier, boolean concept) {
		int nodeId = newId();
		if (identifier == null || byIdentifier.containsKey(identifier)) {
			identifier = (identifier == null ? "n" : identifier + "#") + nodeId;
		}
		Node n = new Node(nodeId, identifier, concept);
		nodes.put(nodeId, n);
		byIdentifier.put(identifier, n);
		return n;
	}

	private void remove(Node n) {
		nodes.remove(n.id);
		byIdentifier.remove(n.identifier);
	}

	/** Relations having the concept as an argument. */
	List<Node> relationsOf(Node concept) {
		List<Node> result = new ArrayList<Node>();
		for (Node r : nodes.values()) {
			if (!r.concept && r.arguments.contains(concept)) {
				result.add(r);
			}
		}
		return result;
	}

	/** Adds a copy of every node of the other graph (disjoint sum), returns the copy of each node. */
	Map<Node, Node> addCopyOf(StubGraph other) {
		Map<Node, Node> copies = new HashMap<Node, Node>();
		for (Node n : other.nodes()) {
			if (n.concept) {
				Node c = add(n.identifier, true);
				c.types.addAll(n.types);
				c.individual = n.individual;
				c.coreferenceClass = n.coreferenceClass;
				copies.put(n, c);
			}
		}
		for (Node n : other.nodes()) {
			if (!n.concept) {
				Node r = add(n.identifier, false);
				r.types.addAll(n.types);
				for (int i = 0; i < n.arguments.size(); i++) {
					r.arguments.add(copies.get(n.arguments.get(i)));
				}
				copies.put(n, r);
			}
		}
		return copies;
	}

	/**
	 * Normal form: the concepts sharing an individual marker or a coreference class become one
	 * concept (its conjunctive type is the union of their types, reduced to the most specific ones),
	 * then duplicate relations (same type, same arguments) are removed.
	 * @return the number of merged concepts plus the number of removed relations.
	 */
	int normalize(StubSupport support) {
		int operations = 0;
		Map<Node, Node> parent = new HashMap<Node, Node>();
		Map<String, Node> firstWithKey = new HashMap<String, Node>();
		List<Node> concepts = concepts();
		for (Node c : concepts) {
			parent.put(c, c);
		}
		for (Node c : concepts) {
			List<String> keys = new ArrayList<String>();
			if (c.individual != null) {
				keys.add("marker " + c.individual.identifier());
			}
			if (c.coreferenceClass != null) {
				keys.add("class " + c.coreferenceClass);
			}
			for (String key : keys) {
				Node other = firstWithKey.get(key);
				if (other == null) {
					firstWithKey.put(key, c);
				} else {
					parent.put(root(parent, c), root(parent, other));
				}
			}
		}
		Map<Node, Node> mergedInto = new HashMap<Node, Node>();
		for (Node c : concepts) {
			Node into = root(parent, c);
			if (into != c) {
				into.types.addAll(c.types);
				if (into.individual == null) {
					into.individual = c.individual;
				}
				if (into.coreferenceClass == null) {
					into.coreferenceClass = c.coreferenceClass;
				}
				mergedInto.put(c, into);
				remove(c);
				operations++;
			}
		}
		for (Node c : concepts()) {
			support.reduce(c.types);
		}
		Set<List<Object>> seen = new LinkedHashSet<List<Object>>();
		for (Node r : relations()) {
			for (int i = 0; i < r.arguments.size(); i++) {
				Node into = mergedInto.get(r.arguments.get(i));
				if (into != null) {
					r.arguments.set(i, into);
				}
			}
			List<Object> key = new ArrayList<Object>();
			key.add(new ArrayList<StubSupport.Item>(r.types));
			key.addAll(r.arguments);
			if (!seen.add(key)) {
				remove(r);
				operations++;
			}
		}
		return operations;
	}

	private static Node root(Map<Node, Node> parent, Node n) {
		while (parent.get(n) != n) {
			n = parent.get(n);
		}
		return n;
	}
}
