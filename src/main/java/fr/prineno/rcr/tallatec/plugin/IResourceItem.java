package fr.prineno.rcr.tallatec.plugin;

/**
 * A resource of the host (a file, a document, a model element...) that can be annotated. It is
 * created by the factory of its resource type, declared through the "annotatables" extension
 * point, and its id is also the id of its annotation graph.
 */
public interface IResourceItem {

	/** The empty array of resources. */
	public static final IResourceItem[] NONE = new IResourceItem[0];

	/**
	 * @return the id of the resource, also the id of its annotation graph
	 */
	public String getId();

	/**
	 * @return the name shown as label of the annotation graph
	 */
	public String getName();

	/**
	 * @return the resource type that created the resource
	 */
	public ResourceItemType getType();

	/**
	 * @return true when this item stands for the given object of the host
	 */
	public boolean isResourceFor(Object o);
}
