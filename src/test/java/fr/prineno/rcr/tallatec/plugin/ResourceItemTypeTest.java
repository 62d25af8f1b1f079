/*
 * Checks ResourceItemType against the registry that PluginRegistry installs before each test. It
 * covers which contributed elements become types and in what order, and which objects each type's
 * newResource accepts. It also covers the file type's thematics and pattern names, and the rule
 * that AnnotationProject.dragObject registers one resource per path. In this registry, types[0] is
 * "unknown", types[1] is "file" and types[2] is "serializable".
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The resource types contributed to the "annotatables" extension point, read from an extension
 * registry holding the bundle's plugin.xml and a contributing bundle's extension.
 */
public class ResourceItemTypeTest {

	private ResourceItemType[] types;

	@Before
	public void installRegistry() throws Exception {
		PluginRegistry.install();
		// Read after install cleared the cache, so this array reflects this registry.
		types = ResourceItemType.getTypes();
	}

	@Test
	public void typesAreTheResourceTypeElementsThatDeclareAllRequiredAttributes() {
		// the other tag and the resource type without factoryClass are skipped
		List<String> ids = new ArrayList<String>();
		for (ResourceItemType type : types)
			ids.add(type.getId());
		// The built-in unknown type comes first, then the contributed types in their registry
		// order.
		assertEquals(List.of("unknown", "file", "serializable"), ids);
		assertEquals("Document", types[1].getConceptType());
		assertEquals("serializable", types[2].getName());
	}

	@Test
	public void newResourceAcceptsTheTargetClassItsSubclassesAndTheirDirectInterfaces() {
		assertEquals("/tmp/a.txt", types[1].newResource(new File("/tmp/a.txt")).getId());
		// A path given as a String is not a File, so the file type returns null instead of an
		// item.
		assertNull(types[1].newResource("/tmp/a.txt"));
		// File declares Serializable; a subclass of File inherits it through its superclass
		assertEquals("b", types[2].newResource(new File("b") {}).getName());
		// Thread is neither a File nor Serializable, so it gets no item.
		assertNull(types[2].newResource(new Thread()));
		// The unknown type creates no item even for an object the file type accepts.
		assertNull(ResourceItemType.UNKNOWN_RESOURCE.newResource(new File("c")));
	}

	@Test
	public void thematicsGiveTheNestingTypesAndTheirPatterns() {
		List<String> names = Collections.list(types[1].getThematicNames());
		Collections.sort(names);
		assertEquals(List.of("Author", "Topic"), names);
		assertEquals("subject", types[1].getPatternName("Topic"));
		// Author is a thematic without a pattern, so its pattern name is null.
		assertNull(types[1].getPatternName("Author"));
		IResourceItem item = types[1].loadResource("/tmp/d.txt");
		// The type passes the call to its factory, FileResourceFactory, which returns the pattern
		// name followed by the item name.
		assertArrayEquals(new String[] { "subject", "d.txt" }, types[1].completePattern(item, "subject"));
	}

	@Test
	public void dragObjectRegistersOneResourcePerObject() {
		AnnotationProject project = new AnnotationProject();
		File file = new File("/tmp/e.txt");
		assertEquals("/tmp/e.txt", project.dragObject(file));
		// A different File object with the same path gives the same id, and the count stays at 1.
		assertEquals("/tmp/e.txt", project.dragObject(new File("/tmp/e.txt")));
		assertEquals(1, project.getResourceCount());
		// An object no type accepts gives null and adds no resource.
		assertNull(project.dragObject(new Thread()));
		assertEquals(1, project.getResourceCount());
	}
}
