package solrerex.base;

import java.io.InputStream;
import java.util.Collection;

/**
 * All objects are accessed through the environment object,
 * including globals.
 *
 **/

public interface Environment {

	/**
	 * Obtains access to the support in the environment.
	 * 要获取环境中支持对象的访问权限
	 * @return Support support.
	 **/

	Support support();

	/**
	 * Loads a support in the environment from a file (CGIF, LinearForm, FIG)
	 * or a DBMS.
	 * Only one support per environment is allowed. The current support
	 * must first be deleted, before a new one could be loaded.
	 * 从文件或数据库中加载环境中的一个支持。每个环境只允许一个支持。当前支持必须先被删除，
	 * 然后才能加载新的支持。
	 *
	 * @param io_stream stream containing the support description.
	 * @param io_hint specifies wether a hint about the format of the
	 * 		  description (CGIF, LF, or FIG.
	 **/
	void loadSupport(InputStream io_stream, IOHandler.Format io_hint) throws ExceptionIO;

	/**
	 * Loads a set of objects in the environment from a file (CGIF, LinearForm, FIG)
	 * or a DBMS.
	 * 从文件（CGIF,LF,FIG）或数据库中加载一组对象到环境中
	 *
	 * @param io_stream stream containing the graph description.
	 * @param io_hint specifies wether a hint about the format of the
	 * 		  description (CGIF, LF, or FIG.
	 **/
	Collection<EnvironmentObject> loadObjects(InputStream io_stream, IOHandler.Format io_hint)
			throws ExceptionIO;

	/**
	 * Sets a boolean IO configuration.
	 * 设置boolean IO配置
	 **/

	void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value);

	/**
	 * Deletes an object from the environment.
	 * The object remains valid until the last used reference to it
	 * is freed, in which case it is permanently deleted.
	 * 从环境中删除一个对象。该对象在其最后一瞬间都是存在的，如果最后一个环境对他的
	 * 引用删除，那他将彻底删除。
	 **/

	void deleteObject(EnvironmentObject object);

	/**
	 * Returns all the objects defined in the environment.
	 * 返回环境中定义的所有对象
	 **/

	Collection<EnvironmentObject> objects();

	/**
	 * Returns the object in the environment with a specified identifier
	 * 返回具有指定标识符的环境中的对象
	 * @return EnvironmentObject object or null, if the object could not
	 *		   be determined.
	 **/

	EnvironmentObject findObject(String identifier);

	/**
	 * Creates a new empty graph belonging to the environment.
	 * 创建一个属于该环境的新空图
	 **/

	Graph newGraph();

	/**
	 * Deletes a graph from the environment.
	 * 将一个图从环境中删除
	 **/

	void deleteGraph(Graph graph);

	/**
	 * Returns all the graphs defined in the environment.
	 **/

	Collection<Graph> graphs();

	/**
	 * Returns the graph in the environment with a specified identifier
	 * 返回环境中具有指定标识符的图形
	 * @return Graph object or null, if the object could not be determined.
	 **/

	Graph findGraph(String identifier);


	/**
	 * Deletes a rule from the environment.
	 * 从环境中删除一个规则
	 **/

	void deleteRule(Rule rule);

	/**
	 * Returns all the rules defined in the environment.
	 * 返回环境中定义的所有规则
	 **/

	Collection<Rule> rules();

	/**
	 * Returns the rule in the environment with a specified identifier
	 * 返回环境中具有指定标识符的规则
	 * @return Rule object or null, if the object could not be determined.
	 **/

	Rule findRule(String identifier);


	/**
	 * Determines whether there exists a projection from one
	 * graph into another.
	 * 检查是否有从一个图到另一个图的投影
	 **/

	boolean projectionHas(Graph from, Graph to);

	/**
	 * Determines the number of projections from one
	 * graph into another.
	 * 确定一个图形到另一个图形的投影数
	 **/

	int projectionNum(Graph from, Graph to);

	/**
	 * Finds a projection from one graph into another.
	 * 从一个图到另一个图找到一个投影
	 **/

	Collection<Projection> projectionFind(Graph from, Graph to);


	/**
	 * Computes the disjoint sum of two graphs.
	 * 计算两个图的不相交和
	 **/

	void graphDisjointSum(Graph from, Graph to);

	/**
	 * Converts the graph to its disjunctive normalform.
	 * 将图转换为不相交范式
	 * @return number of graph operations performed.
	 **/

	int graphNormalize(Graph graph);


	/**
	 * Computes the closure of a graph with respect to
	 * a collection of rules.
	 * 计算图形相对于规则集合的闭包
	 * @return number of rules applied.
	 **/

	int rulesClosure(Graph graph, Collection<Rule> list_rules, int stop_at_result);


}
