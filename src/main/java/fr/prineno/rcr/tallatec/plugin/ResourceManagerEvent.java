package fr.prineno.rcr.tallatec.plugin;

import java.util.EventObject;

/**
 * Tells the resource listeners which resources a project added and removed.
 */
public class ResourceManagerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private IResourceItem[] itemsAdded;

	private IResourceItem[] itemsRemoved;

	/**
	 * @param source
	 *            the project whose resources changed
	 */
	public ResourceManagerEvent(Object source, IResourceItem[] itemsAdded, IResourceItem[] itemsRemoved) {
		super(source);
		this.itemsAdded = itemsAdded;
		this.itemsRemoved = itemsRemoved;
	}

	public IResourceItem[] getItemsAdded() {
		return itemsAdded;
	}

	public IResourceItem[] getItemsRemoved() {
		return itemsRemoved;
	}
}
