package solrerex.jni;

import solrerex.base.ExceptionIO;
import solrerex.base.IOHandler;

import java.io.InputStream;
import java.util.Collection;

/**
 * Each call goes straight to a native method. The solrerex native library must therefore be loaded
 * before an instance is built, or the JVM throws UnsatisfiedLinkError. Inside this class, the
 * unqualified name Graph means solrerex.jni.Graph.
 */
public class Environment extends JniObject implements solrerex.base.Environment {

	// constructor()
	private native void jni_constructor();

	// destructor()
	private native void jni_destructor();

	// support() : Support
	private native solrerex.base.Support jni_support();

	// loadSupport(InputStream, Format) : void
	private native void jni_loadSupport(InputStream io_stream,
			IOHandler.Format io_hint);

	// loadObjects(InputStream, Format) : Collection
	private native Collection<solrerex.base.EnvironmentObject> jni_loadObjects(
			InputStream io_stream, IOHandler.Format io_hint);

	// setIOConfig(ConfigPropertyBool, boolean) : void
	private native void jni_setIOConfig(IOHandler.ConfigPropertyBool property,
			boolean value);

	// deleteObject(EnvironmentObject) : void
	private native void jni_deleteObject(solrerex.base.EnvironmentObject object);

	// objects() : Collection
	private native Collection<solrerex.base.EnvironmentObject> jni_objects();

	// findObject(String) : EnvironmentObject
	private native solrerex.base.EnvironmentObject jni_findObject(String identifier);

	// newGraph() : Graph
	private native solrerex.base.Graph jni_newGraph();

	// graphs() : Collection
	private native Collection<solrerex.base.Graph> jni_graphs();

	// rules() : Collection
	private native Collection<solrerex.base.Rule> jni_rules();

	// projectionHas(Graph, Graph) : boolean
	private native boolean jni_projectionHas(Graph from, Graph to);

	// projectionNum(Graph, Graph) : int
	private native int jni_projectionNum(Graph from, Graph to);

	// projectionFind(Graph, Graph) : Collection
	private native Collection<solrerex.base.Projection> jni_projectionFind(Graph from, Graph to);

	// graphDisjointSum(Graph, Graph) : void
	private native void jni_graphDisjointSum(Graph input, Graph output);

	// graphNormalize(Graph) : int
	private native int jni_graphNormalize(Graph graph);

	// rulesClosure(Graph, Collection, int) : int
	private native int jni_rulesClosure(Graph graph,
			Collection<solrerex.base.Rule> rules_list, int stop_at_result);

	//////////////////////////////////////////////////////////

	public Environment() {
		// Builds the native counterpart that all later calls act on.
		jni_constructor();
	}

	/**
	 * The native environment is released only when the collector reclaims this wrapper, so when it
	 * is freed is not fixed.
	 */
	@Override
	public void finalize() {
		jni_destructor();
	}

	/**
	 * Obtains access to the support in the environment.
	 * 
	 * @return Support support.
	 */

	public solrerex.base.Support support() {
		return jni_support();
	}

	/**
	 * Loads a support in the environment from a file (CGIF, LinearForm, FIG) or
	 * a DBMS. Only one support per environment is allowed. The current support
	 * must first be deleted, before a new one could be loaded.
	 * 
	 * @param io_stream
	 *            stream containing the support description.
	 * @param io_hint
	 *            specifies wether a hint about the format of the description
	 *            (CGIF, LF, or FIG.
	 */

	public void loadSupport(InputStream io_stream, IOHandler.Format io_hint) throws ExceptionIO {
		// jni_loadSupport declares no checked exception, so any ExceptionIO here must be raised
		// from native code.
		jni_loadSupport(io_stream, io_hint);
	}

	/**
	 * Loads a set of objects in the environment from a file (CGIF, LinearForm,
	 * FIG) or a DBMS.
	 * 
	 * @param io_stream
	 *            stream containing the graph description.
	 * @param io_hint
	 *            specifies wether a hint about the format of the description
	 *            (CGIF, LF, or FIG.
	 */

	public Collection<solrerex.base.EnvironmentObject> loadObjects(
			InputStream io_stream, IOHandler.Format io_hint) throws ExceptionIO {
		return jni_loadObjects(io_stream, io_hint);
	}

	/**
	 * Sets a boolean IO configuration.
	 */

	public void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value) {
		jni_setIOConfig(property, value);
	}

	/**
	 * Deletes an object from the environment. The object remains valid until
	 * the last used reference to it is freed, in which case it is permanently
	 * deleted.
	 */

	public void deleteObject(solrerex.base.EnvironmentObject object) {
		jni_deleteObject(object);
	}

	/**
	 * Returns all the objects defined in the environment.
	 */

	public Collection<solrerex.base.EnvironmentObject> objects() {
		return jni_objects();
	}

	/**
	 * Returns the object in the environment with a specified identifier
	 * 
	 * @return EnvironmentObject object or null, if the object could not be
	 *         determined.
	 */

	public solrerex.base.EnvironmentObject findObject(String identifier) {
		return jni_findObject(identifier);
	}

	/**
	 * Creates a new empty graph belonging to the environment.
	 */

	public solrerex.base.Graph newGraph() {
		return jni_newGraph();
	}

	/**
	 * Deletes a graph from the environment.
	 */

	public void deleteGraph(solrerex.base.Graph graph) {
		// Graphs are removed through the same native call as any other environment object.
		jni_deleteObject(graph);
	}

	/**
	 * Returns all the graphs defined in the environment.
	 */

	public Collection<solrerex.base.Graph> graphs() {
		return jni_graphs();
	}

	/**
	 * Returns the graph in the environment with a specified identifier
	 * 
	 * @return Graph object or null, if the object could not be determined.
	 */

	public solrerex.base.Graph findGraph(String identifier) {
		// An identifier that names something other than a graph gives null here instead of a
		// ClassCastException.
		solrerex.base.EnvironmentObject object = findObject(identifier);
		if (object != null && object.objectType() == solrerex.base.EnvironmentObject.Type.GRAPH) {
			return (solrerex.base.Graph) object;
		}
		return null;
	}

	/**
	 * Deletes a rule from the environment.
	 */

	public void deleteRule(solrerex.base.Rule rule) {
		jni_deleteObject(rule);
	}

	/**
	 * Returns all the rules defined in the environment.
	 */

	public Collection<solrerex.base.Rule> rules() {
		return jni_rules();
	}

	/**
	 * Returns the rule in the environment with a specified identifier
	 * 
	 * @return Rule object or null, if the object could not be determined.
	 */

	public solrerex.base.Rule findRule(String identifier) {
		// A match on an object that is not a rule gives null, as in findGraph.
		solrerex.base.EnvironmentObject object = findObject(identifier);
		if (object != null && object.objectType() == solrerex.base.EnvironmentObject.Type.RULE) {
			return (solrerex.base.Rule) object;
		}
		return null;
	}

	/**
	 * Determines whether there exists a projection from one graph into another.
	 */

	public boolean projectionHas(solrerex.base.Graph from, solrerex.base.Graph to) {
		// Both arguments must be solrerex.jni.Graph instances. Any other implementation of
		// solrerex.base.Graph fails here with a ClassCastException. The same holds for the other
		// graph operations below.
		return jni_projectionHas((Graph) from, (Graph) to);
	}

	/**
	 * Determines the number of projections from one graph into another.
	 */

	public int projectionNum(solrerex.base.Graph from, solrerex.base.Graph to) {
		return jni_projectionNum((Graph) from, (Graph) to);
	}

	/**
	 * Finds a projection from one graph into another.
	 */

	public Collection<solrerex.base.Projection> projectionFind(
			solrerex.base.Graph from, solrerex.base.Graph to) {
		return jni_projectionFind((Graph) from, (Graph) to);
	}

	/**
	 * Computes the disjoint sum of two graphs.
	 */

	public void graphDisjointSum(solrerex.base.Graph input, solrerex.base.Graph output) {
		// The first argument reaches the native call as input and the second as output, so
		// swapping them changes which graph receives the sum.
		jni_graphDisjointSum((Graph) input, (Graph) output);
	}

	/**
	 * Converts the graph to its disjunctive normalform.
	 * 
	 * @return number of graph operations performed.
	 */

	public int graphNormalize(solrerex.base.Graph graph) {
		return jni_graphNormalize((Graph) graph);
	}

	/**
	 * Computes the closure of a graph with respect to a collection of rules.
	 * If no collection is given, all the rules of the environment are used.
	 * 
	 * @return number of rules applied.
	 */

	public int rulesClosure(solrerex.base.Graph graph, Collection<solrerex.base.Rule> rules_list,
			int stop_at_count) {
		// Null means every rule currently in the environment. An empty collection is passed on as
		// is and is not widened.
		if (rules_list == null) {
			rules_list = rules();
		}
		// stop_at_count is passed unchanged, and the native side decides what it means.
		return jni_rulesClosure((Graph) graph, rules_list, stop_at_count);
	}

}
