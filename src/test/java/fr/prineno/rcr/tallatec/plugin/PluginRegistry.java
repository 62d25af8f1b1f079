/*
 * Builds an Eclipse extension registry without OSGi, once per JVM, and makes it the default
 * registry provider. It holds two contributions from separate contributors: plugin.xml from the
 * working directory and the test resource annotatables.xml. Every call, including a repeat one,
 * clears ResourceItemType.cachedTypes so the types are read again from this registry.
 */
package fr.prineno.rcr.tallatec.plugin;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;

/**
 * An extension registry without OSGi, made the default one, holding the bundle's plugin.xml and
 * the contribution of a test bundle to its "annotatables" extension point.
 */
class PluginRegistry {

	private static IExtensionRegistry registry = null;

	static synchronized IExtensionRegistry install() throws Exception {
		if (registry == null) {
			// addContribution accepts only the token given to createRegistry, so both
			// contributions pass the same object.
			Object token = new Object();
			registry = RegistryFactory.createRegistry(null, token, null);
			// The path is relative and is resolved against the working directory the tests run in.
			try (InputStream in = new FileInputStream("plugin.xml")) {
				registry.addContribution(in, new RegistryContributor("1", "fr.prineno.rcr.tallatec", null, null),
						false, "plugin.xml", null, token);
			}
			try (InputStream in = PluginRegistry.class.getResourceAsStream("annotatables.xml")) {
				registry.addContribution(in, new RegistryContributor("2", "test.contributor", null, null), false,
						"annotatables.xml", null, token);
			}
			// With this provider in place, RegistryFactory.getRegistry() returns this registry to
			// the code under test.
			RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
				public IExtensionRegistry getRegistry() {
					return registry;
				}
			});
		}
		// Outside the null check, so every test that calls install starts from uncached types.
		ResourceItemType.cachedTypes = null;
		return registry;
	}
}
