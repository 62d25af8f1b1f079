/*
 * Stand-in for the native solrerex library. libsolrerex.so (stubs/solrerex/solrerex.c) implements
 * the native methods of solrerex.jni.Environment, solrerex.jni.Graph and solrerex.jni.GraphObject
 * that the program calls, and hands each call to the static method of this class named after it;
 * the work is done by StubEnvironment (COGXML reading), StubGraph (disjoint sum, normalization)
 * and Reasoner (projections, rule closure). The natives that nothing calls (support, objects,
 * projectionHas, hasConjunctiveType, typeAsString, referentAsString) are not provided.
 *
 * Readings of the contract taken from the callers (SolverSolrerex):
 * - graphDisjointSum(a, b): the FIRST argument receives a copy of the second (SolverSolrerex sums
 *   every fact into a new graph with graphDisjointSum(sum_graph, g)).
 * - conjunctiveType() is never null: a simply typed concept gives its one type.
 * - rulesClosure(graph, rules, stop): stop 0 applies rules until saturation (no limit: rules that
 *   keep creating new concepts do not end); stop N > 0 ends after N applications; the result is the
 *   number of applications.
 * - Type orders: in <order id1 id2>, id1 is the subtype and id2 the supertype.
 * - With KEEPGRAPHOBJECTIDENTIFIERS, nodes keep their COGXML ids; graphs and rules are named by
 *   their COGXML id, and loading one under a used name replaces the old one. Unknown markers are
 *   created (id as label) with AUTOCREATEINDIVIDUALS, otherwise refused with ExceptionIO.
 * - normalize merges the concepts sharing an individual or a coreference class and removes
 *   duplicate relations; it returns the number of those operations.
 * Nested graphs are not read.
 */
package solrerex.stub;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import solrerex.base.ExceptionIO;
import solrerex.base.IOHandler;

public final class NativeBridge {

	private static final Map<Object, StubEnvironment> environments = new WeakHashMap<Object, StubEnvironment>();
	/** Live graphs by id. */
	private static final Map<Integer, StubGraph> graphs = new HashMap<Integer, StubGraph>();

	// The handle classes of solrerex.jni are built through their package-private members, as the
	// native side does.
	private static final Constructor<?> newGraph;
	private static final Method graphId;
	private static final Constructor<?> newGraphObject;
	private static final Method graphObjectGraph;
	private static final Method graphObjectId;
	private static final Constructor<?> newGraphEdge;

	static {
		try {
			Class<?> g = Class.forName("solrerex.jni.Graph");
			Class<?> go = Class.forName("solrerex.jni.GraphObject");
			newGraph = g.getDeclaredConstructor(int.class);
			graphId = g.getDeclaredMethod("jniId");
			newGraphObject = go.getDeclaredConstructor(g, int.class);
			graphObjectGraph = go.getDeclaredMethod("jniGraph");
			graphObjectId = go.getDeclaredMethod("jniId");
			newGraphEdge = Class.forName("solrerex.jni.GraphEdge").getDeclaredConstructor(int.class, go);
			newGraph.setAccessible(true);
			graphId.setAccessible(true);
			newGraphObject.setAccessible(true);
			graphObjectGraph.setAccessible(true);
			graphObjectId.setAccessible(true);
			newGraphEdge.setAccessible(true);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private NativeBridge() {
	}

	private static Object invoke(Constructor<?> c, Object... args) {
		try {
			return c.newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object invoke(Method m, Object target) {
		try {
			return m.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized StubEnvironment environment(Object self) {
		return environments.get(self);
	}

	private static synchronized void register(StubGraph g) {
		graphs.put(g.id, g);
	}

	private static synchronized void unregister(Object o) {
		if (o instanceof StubGraph) {
			graphs.remove(((StubGraph) o).id);
		}
	}

	private static Object graphHandle(StubGraph g) {
		return g == null ? null : invoke(newGraph, g.id);
	}

	private static synchronized StubGraph graph(Object handle) {
		return graphs.get((Integer) invoke(graphId, handle));
	}

	private static Object nodeHandle(Object graphHandle, StubGraph.Node n) {
		return n == null ? null : invoke(newGraphObject, graphHandle, n.id);
	}

	private static StubGraph.Node node(Object handle) {
		StubGraph g = graph(invoke(graphObjectGraph, handle));
		return g == null ? null : g.find((Integer) invoke(graphObjectId, handle));
	}

	private static Object handle(Object o) {
		return o instanceof StubGraph ? graphHandle((StubGraph) o) : o;
	}

	/** Projections are handed out as maps from node ids of the source to image nodes. */
	private static final class StubProjection implements solrerex.base.Projection {
		private final Object target;
		private final Map<Integer, StubGraph.Node> images = new HashMap<Integer, StubGraph.Node>();

		StubProjection(Object target, Map<StubGraph.Node, StubGraph.Node> map) {
			this.target = target;
			for (Map.Entry<StubGraph.Node, StubGraph.Node> e : map.entrySet()) {
				images.put(e.getKey().id, e.getValue());
			}
		}

		public solrerex.base.GraphObject imageOf(solrerex.base.GraphObject node) {
			return (solrerex.base.GraphObject) nodeHandle(target, images.get((Integer) invoke(graphObjectId, node)));
		}
	}

	// ---------------------------------------------------------------- solrerex.jni.Environment

	public static synchronized void environmentConstructor(Object self) {
		environments.put(self, new StubEnvironment());
	}

	public static void environmentDestructor(Object self) {
		StubEnvironment env;
		synchronized (NativeBridge.class) {
			env = environments.remove(self);
		}
		if (env != null) {
			for (Object o : env.objects.values()) {
				unregister(o);
			}
		}
	}

	public static void environmentLoadSupport(Object self, Object stream, Object hint) throws ExceptionIO {
		environment(self).loadSupport((InputStream) stream, (IOHandler.Format) hint);
	}

	public static Object environmentLoadObjects(Object self, Object stream, Object hint) throws ExceptionIO {
		StubEnvironment env = environment(self);
		Collection<Object> before = new ArrayList<Object>(env.objects.values());
		List<Object> loaded = env.loadObjects((InputStream) stream, (IOHandler.Format) hint);
		List<solrerex.base.EnvironmentObject> result = new ArrayList<solrerex.base.EnvironmentObject>();
		for (Object o : before) {
			if (!env.objects.containsValue(o)) {
				unregister(o);
			}
		}
		for (Object o : loaded) {
			if (o instanceof StubGraph) {
				register((StubGraph) o);
			}
			result.add((solrerex.base.EnvironmentObject) handle(o));
		}
		return result;
	}

	public static void environmentSetIOConfig(Object self, Object property, boolean value) {
		environment(self).setIOConfig((IOHandler.ConfigPropertyBool) property, value);
	}

	public static void environmentDeleteObject(Object self, Object object) {
		StubEnvironment env = environment(self);
		Object o = object instanceof solrerex.jni.Graph ? graph(object) : object;
		if (o != null && env.objects.values().remove(o)) {
			unregister(o);
		}
	}

	public static Object environmentFindObject(Object self, Object identifier) {
		return handle(environment(self).objects.get((String) identifier));
	}

	public static Object environmentNewGraph(Object self) {
		StubEnvironment env = environment(self);
		StubGraph g = env.newGraph();
		register(g);
		return graphHandle(g);
	}

	public static Object environmentGraphs(Object self) {
		List<solrerex.base.Graph> result = new ArrayList<solrerex.base.Graph>();
		for (StubGraph g : environment(self).graphs()) {
			result.add((solrerex.base.Graph) graphHandle(g));
		}
		return result;
	}

	public static Object environmentRules(Object self) {
		return new ArrayList<solrerex.base.Rule>(environment(self).rules());
	}

	private static List<Map<StubGraph.Node, StubGraph.Node>> projections(Object self, Object from, Object to) {
		Map<StubGraph.Node, StubGraph.Node> none = Collections.emptyMap();
		return Reasoner.projections(environment(self).support, graph(from), graph(to), none, false);
	}

	public static int environmentProjectionNum(Object self, Object from, Object to) {
		return projections(self, from, to).size();
	}

	public static Object environmentProjectionFind(Object self, Object from, Object to) {
		List<solrerex.base.Projection> result = new ArrayList<solrerex.base.Projection>();
		for (Map<StubGraph.Node, StubGraph.Node> p : projections(self, from, to)) {
			result.add(new StubProjection(to, p));
		}
		return result;
	}

	public static void environmentGraphDisjointSum(Object self, Object input, Object output) {
		graph(input).addCopyOf(graph(output));
	}

	public static int environmentGraphNormalize(Object self, Object graph) {
		return graph(graph).normalize(environment(self).support);
	}

	public static int environmentRulesClosure(Object self, Object graph, Object rules, int stopAtResult) {
		List<StubEnvironment.StubRule> list = new ArrayList<StubEnvironment.StubRule>();
		for (Object r : (Collection<?>) rules) {
			list.add((StubEnvironment.StubRule) r);
		}
		return Reasoner.closure(environment(self).support, graph(graph), list, stopAtResult);
	}

	// ---------------------------------------------------------------- solrerex.jni.Graph

	public static Object graphName(Object self) {
		return graph(self).name;
	}

	public static Object graphFindByIdentifier(Object self, Object identifier) {
		return nodeHandle(self, graph(self).find((String) identifier));
	}

	public static Object graphNodes(Object self) {
		List<solrerex.base.GraphObject> result = new ArrayList<solrerex.base.GraphObject>();
		for (StubGraph.Node n : graph(self).nodes()) {
			result.add((solrerex.base.GraphObject) nodeHandle(self, n));
		}
		return result;
	}

	// ---------------------------------------------------------------- solrerex.jni.GraphObject

	public static Object graphObjectObjectType(Object self) {
		return node(self).concept ? solrerex.base.GraphObject.Type.CONCEPT : solrerex.base.GraphObject.Type.RELATION;
	}

	public static Object graphObjectType(Object self) {
		StubGraph.Node n = node(self);
		// A conjunctive type gives its first type (the callers only ask relations, which have one).
		return n.types.isEmpty() ? null : n.types.iterator().next();
	}

	public static Object graphObjectConjunctiveType(Object self) {
		return new ArrayList<solrerex.base.SupportObject>(node(self).types);
	}

	public static Object graphObjectReferentType(Object self) {
		return node(self).individual == null ? solrerex.base.GraphObject.ReferentType.GENERIC
				: solrerex.base.GraphObject.ReferentType.INDIVIDUAL;
	}

	public static Object graphObjectIndividual(Object self) {
		return node(self).individual;
	}

	public static Object graphObjectIdentifier(Object self) {
		return node(self).identifier;
	}

	/** A relation's edges go to its arguments, labelled by position; a concept's to its relations. */
	public static Object graphObjectNeighbourhood(Object self) {
		Object graphHandle = invoke(graphObjectGraph, self);
		StubGraph g = graph(graphHandle);
		StubGraph.Node n = node(self);
		List<solrerex.base.GraphEdge> result = new ArrayList<solrerex.base.GraphEdge>();
		if (n.concept) {
			for (StubGraph.Node r : g.relationsOf(n)) {
				for (int i = 0; i < r.arguments.size(); i++) {
					if (r.arguments.get(i) == n) {
						result.add((solrerex.base.GraphEdge) invoke(newGraphEdge, i + 1, nodeHandle(graphHandle, r)));
					}
				}
			}
		} else {
			for (int i = 0; i < n.arguments.size(); i++) {
				if (n.arguments.get(i) != null) {
					result.add((solrerex.base.GraphEdge) invoke(newGraphEdge, i + 1, nodeHandle(graphHandle, n.arguments.get(i))));
				}
			}
		}
		return result;
	}
}
