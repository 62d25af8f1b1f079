package fr.prineno.rcr.tallatec.plugin;

/**
 * Creates the resources of a resource type. A bundle contributing to the "annotatables" extension
 * point names its implementation, with a public constructor without arguments, in the
 * factoryClass attribute.
 */
public interface ResourceItemFactory {

	/**
	 * @return a new resource for an object of the type's target class, or null
	 */
	public IResourceItem newResource(ResourceItemType type, Object o);

	/**
	 * @return the resource described by the given information, or null
	 */
	public IResourceItem loadResource(ResourceItemType type, String info);

	/**
	 * @return the values completing the named pattern for the resource
	 */
	public String[] completePattern(IResourceItem item, String patternName);
}
