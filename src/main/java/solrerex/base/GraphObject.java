package solrerex.base;

import java.util.Collection;

/**
 * graph nodes.
 *
 **/

public interface GraphObject {

	/**
	 * The graph to which the node belongs.
	 **/

	Graph graph();


	/**
	 * The different kind of graph objects.
	 * **/
	enum Type
	{
		/**
		 * Native code returns these constants through jni_objectType, so this set must match the
		 * values that code can produce.
		 */
		CONCEPT,
		RELATION,
		NESTING, // 图嵌套
		INTERNALGRAPH, // 内部图
		COREFERENCECLASS
	}

	/**
	 * Every graph object has exactly one of these referent kinds, reported by referentType().
	 */
	enum ReferentType
	{
		/**
		 * A generic referent is written as an asterisk and has no individual.
		 */
		GENERIC,
		/**
		 * For this kind, individual() gives the referent object.
		 */
		INDIVIDUAL // 表示个体
	}

	/**
	 * @return the object type of this object.
	 * 返回obj的类型
	 **/
	Type objectType();

	/**
	 * Returns the type (concept or relation) of this object.
	 * 返回对象的类型（概念或关系）
	 * Note: if the object has a conjunctive type, a "vague"
	 * type is returned that is a common supertype of all the
	 * items occurring in the conjunctive type."
	 * 如果对象有一个个连接类型，返回的类型是联合类型中所有项的公共父类
	 *
	 * @return type of this object.
	 **/
	SupportObject type();

	/**
	 * Returns the complete conjunctive type of this object.
	 * @return conjunctive type, null if object has no
	 * 	conjunctive type.
	 **/
	Collection<SupportObject> conjunctiveType();

	/**
	 * Determines whether this object has a conjunctive
	 * type or not.
	 * 确定这个对象是否有连词类型
	 **/
	boolean hasConjunctiveType();

	/**
	 * @return	This objects type. If the object has a simple type, then
	 *		calling this function yields the same result as calling
	 *		the previous function. If the object has a conjunctive
	 *		type, then the result may be an error message !
	 **/
	String typeAsString();

	/**
	 * Returns the referent type (generic, individual) of this object.
	 * 返回该对象（泛型）的referent类型
	 * Every graph object has either a generic reference (represented as
	 * an asterisk '*') or a reference to an individual concept
	 * 每个图形对象都有一个泛型参考（表示为星号'*'）或指一个单独的概念
	 * @return	referent type of this object.
	 **/
	ReferentType referentType();

	/**
	 * Returns the referent of the object.
	 * **/
	SupportObject individual();

	/**
	 * @return	This objects referent. If the object has a generic
	 *		referent then calling this function yields the same
	 *		result as calling the previous function. If the
	 *		object contains an individual, then an exception
	 *		message will be returned !"Object contains an individual !"
	 **/
	String referentAsString();

	/**
	 * The identifier of the node.
	 * 节点的标示符
	 **/

	String identifier();

	/**
	 * Returns a collection of neighbours of the graph object.
	 * 返回图对象的邻居的集合
	 **/

	Collection<GraphEdge> neighbourhood();
}
