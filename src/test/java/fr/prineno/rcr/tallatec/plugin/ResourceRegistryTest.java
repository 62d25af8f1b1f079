/*
 * Exercises the resource list of an AnnotationProject and the events it fires. A listener appends
 * every ResourceManagerEvent to events and is added twice before each test. The tests check that
 * it still gets one event per change, carrying the added and removed items, and none when nothing
 * changes or after it is removed.
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The resources of a project and the events its resource listeners receive.
 */
public class ResourceRegistryTest {

	private AnnotationProject project;

	/**
	 * JUnit creates a new test instance for each test, so this list starts empty every time.
	 */
	private List<ResourceManagerEvent> events = new ArrayList<ResourceManagerEvent>();

	private ResourceManagerListener listener = new ResourceManagerListener() {
		public void resourcesChanged(ResourceManagerEvent event) {
			events.add(event);
		}
	};

	/**
	 * The null type is simply stored; the factory only needs the path, which becomes the id
	 * "/tmp/a".
	 */
	private IResourceItem a = new FileResourceFactory().loadResource(null, "/tmp/a");

	private IResourceItem b = new FileResourceFactory().loadResource(null, "/tmp/b");

	@Before
	public void createProject() {
		project = new AnnotationProject();
		project.addResourcesManagerListener(listener);
		// A second registration of the same listener; the count of three events below shows it is
		// notified only once.
		project.addResourcesManagerListener(listener);
	}

	@Test
	public void addingAndRemovingResourcesNotifiesEachListenerOnce() {
		project.addResource(a);
		project.addResources(new IResourceItem[] { b });
		project.removeResources(new IResourceItem[] { a });
		// Three changing calls give three events, not six.
		assertEquals(3, events.size());
		assertSame(project, events.get(0).getSource());
		assertArrayEquals(new IResourceItem[] { a }, events.get(0).getItemsAdded());
		// The side that did not change is IResourceItem.NONE, not null.
		assertArrayEquals(IResourceItem.NONE, events.get(0).getItemsRemoved());
		assertArrayEquals(new IResourceItem[] { b }, events.get(1).getItemsAdded());
		assertArrayEquals(new IResourceItem[] { a }, events.get(2).getItemsRemoved());
		assertArrayEquals(new IResourceItem[] { b }, project.getResourceItems());
		// Found through a new File with an equal path, by way of FileResource.isResourceFor.
		assertSame(b, project.existingResourceFor(new File("/tmp/b")));
	}

	@Test
	public void nothingChangedFiresNoEvent() {
		project.addResources(IResourceItem.NONE);
		// a was never added, so removing it changes nothing and fires nothing.
		project.removeResources(new IResourceItem[] { a });
		// One removal is enough despite the two additions; adding a afterwards reaches no
		// listener.
		project.removeResourcesManagerListener(listener);
		project.addResource(a);
		assertEquals(0, events.size());
	}
}
