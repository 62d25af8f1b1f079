/*
 * Stand-in for the native solrerex library (details in NativeBridge).
 * Contract readings: graphDisjointSum(a, b) adds b to a (first argument receives); conjunctiveType()
 * is never null; rulesClosure stop 0 = until saturation, N > 0 = at most N applications; in the
 * type orders <order id1 id2>, id1 is the subtype of id2.
 * Projection search and rule closure.
 *
 * A projection maps every concept of the source graph to a concept of the target graph whose
 * conjunctive type is equal or more specific, with the same individual marker when the source
 * concept names one, and concepts of one coreference class to one concept or to concepts of one
 * class; and every relation to a relation of equal or more specific type whose argument i is the
 * image of argument i.
 */
package solrerex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reasoner {

	private final StubSupport support;
	private final StubGraph to;
	private final List<StubGraph.Node> steps = new ArrayList<StubGraph.Node>();
	private final Map<StubGraph.Node, StubGraph.Node> fixed;
	private final Map<StubGraph.Node, StubGraph.Node> image = new LinkedHashMap<StubGraph.Node, StubGraph.Node>();
	private final List<Map<StubGraph.Node, StubGraph.Node>> found = new ArrayList<Map<StubGraph.Node, StubGraph.Node>>();
	private final boolean firstOnly;

	private Reasoner(StubSupport support, StubGraph from, StubGraph to, Map<StubGraph.Node, StubGraph.Node> fixed,
			boolean firstOnly) {
		this.support = support;
		this.to = to;
		this.fixed = fixed;
		this.firstOnly = firstOnly;
		// Each relation is searched right after the last of its arguments, so a dead end is seen early.
		List<StubGraph.Node> relations = from.relations();
		for (StubGraph.Node r : relations) {
			if (r.arguments.isEmpty()) {
				steps.add(r);
			}
		}
		List<StubGraph.Node> concepts = from.concepts();
		for (StubGraph.Node c : concepts) {
			steps.add(c);
			for (StubGraph.Node r : relations) {
				if (!r.arguments.isEmpty() && lastArgument(r, concepts) == c) {
					steps.add(r);
				}
			}
		}
	}

	private static StubGraph.Node lastArgument(StubGraph.Node r, List<StubGraph.Node> concepts) {
		int last = -1;
		for (StubGraph.Node a : r.arguments) {
			last = Math.max(last, concepts.indexOf(a));
		}
		return last < 0 ? null : concepts.get(last);
	}

	/** All projections from one graph into another (only the first one if firstOnly). */
	static List<Map<StubGraph.Node, StubGraph.Node>> projections(StubSupport support, StubGraph from, StubGraph to,
			Map<StubGraph.Node, StubGraph.Node> fixed, boolean firstOnly) {
		Reasoner r = new Reasoner(support, from, to, fixed, firstOnly);
		r.search(0);
		return r.found;
	}

	private boolean search(int step) {
		if (step == steps.size()) {
			found.add(new LinkedHashMap<StubGraph.Node, StubGraph.Node>(image));
			return firstOnly;
		}
		StubGraph.Node q = steps.get(step);
		List<StubGraph.Node> candidates;
		if (fixed.containsKey(q)) {
			candidates = Collections.singletonList(fixed.get(q));
		} else if (q.concept) {
			candidates = to.concepts();
		} else if (!q.arguments.isEmpty() && q.arguments.get(0) != null) {
			candidates = to.relationsOf(image.get(q.arguments.get(0)));
		} else {
			candidates = to.relations();
		}
		for (StubGraph.Node t : candidates) {
			if (q.concept ? conceptFits(q, t) : relationFits(q, t)) {
				image.put(q, t);
				boolean stop = search(step + 1);
				image.remove(q);
				if (stop) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean conceptFits(StubGraph.Node q, StubGraph.Node t) {
		if (!support.isKindOf(t.types, q.types)) {
			return false;
		}
		if (q.individual != null && q.individual != t.individual) {
			return false;
		}
		if (q.coreferenceClass != null) {
			for (Map.Entry<StubGraph.Node, StubGraph.Node> e : image.entrySet()) {
				StubGraph.Node other = e.getValue();
				if (q.coreferenceClass.equals(e.getKey().coreferenceClass) && other != t
						&& (t.coreferenceClass == null || !t.coreferenceClass.equals(other.coreferenceClass))) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean relationFits(StubGraph.Node q, StubGraph.Node t) {
		if (!support.isKindOf(t.types, q.types) || t.arguments.size() < q.arguments.size()) {
			return false;
		}
		for (int i = 0; i < q.arguments.size(); i++) {
			StubGraph.Node a = q.arguments.get(i);
			if (a != null && image.get(a) != t.arguments.get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Forward chaining: each projection of a rule's hypothesis into the graph adds a copy of the
	 * conclusion, whose connection points are the images of their hypothesis concepts (given the
	 * types of the conclusion concept as well). An application is skipped, and not counted, when the
	 * conclusion already maps into the graph with those connection points. Rounds go on until one
	 * applies nothing.
	 * @param stopAtCount 0: until saturation; N > 0: stops after N applications.
	 * @return the number of applications.
	 */
	static int closure(StubSupport support, StubGraph graph, List<StubEnvironment.StubRule> rules, int stopAtCount) {
		int applications = 0;
		boolean applied = true;
		while (applied) {
			applied = false;
			for (StubEnvironment.StubRule rule : rules) {
				Map<StubGraph.Node, StubGraph.Node> none = Collections.emptyMap();
				for (Map<StubGraph.Node, StubGraph.Node> p : projections(support, rule.hypothesis, graph, none, false)) {
					if (stopAtCount > 0 && applications >= stopAtCount) {
						return applications;
					}
					Map<StubGraph.Node, StubGraph.Node> points = new HashMap<StubGraph.Node, StubGraph.Node>();
					for (String[] couple : rule.couples) {
						StubGraph.Node h = rule.hypothesis.find(couple[0]);
						StubGraph.Node c = rule.conclusion.find(couple[1]);
						if (h != null && c != null && !points.containsKey(c)) {
							points.put(c, p.get(h));
						}
					}
					if (projections(support, rule.conclusion, graph, points, true).isEmpty()) {
						apply(support, rule.conclusion, graph, points);
						applications++;
						applied = true;
					}
				}
			}
		}
		return applications;
	}

	private static void apply(StubSupport support, StubGraph conclusion, StubGraph graph,
			Map<StubGraph.Node, StubGraph.Node> points) {
		Map<StubGraph.Node, StubGraph.Node> copies = new HashMap<StubGraph.Node, StubGraph.Node>(points);
		for (StubGraph.Node c : conclusion.concepts()) {
			StubGraph.Node n = points.get(c);
			if (n == null) {
				n = graph.add(c.identifier, true);
				copies.put(c, n);
			}
			n.types.addAll(c.types);
			support.reduce(n.types);
			if (n.individual == null) {
				n.individual = c.individual;
			}
		}
		for (StubGraph.Node r : conclusion.relations()) {
			StubGraph.Node n = graph.add(r.identifier, false);
			n.types.addAll(r.types);
			for (StubGraph.Node a : r.arguments) {
				n.arguments.add(copies.get(a));
			}
		}
	}
}
