package fr.prineno.rcr.tallatec.plugin;

import java.util.EventListener;

/**
 * Listens to the resources added to and removed from a project.
 */
public interface ResourceManagerListener extends EventListener {

	/**
	 * Called after resources were added or removed.
	 */
	public void resourcesChanged(ResourceManagerEvent event);
}
