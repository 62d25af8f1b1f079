/*
 * Drives an AnnotationProject the way the outside framework would: loadVocabulary sets up a
 * project with a vocabulary, an empty restore and an AnnotationView bound to it. editAnnotation on
 * a file builds a graph whose id is the file's path, opens that graph in the view and publishes
 * the file as the project's selection. The tests then check the graph's content, a save and
 * restore into a second project, dropping another file on the editor, selection events and
 * deletion followed by restore.
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.kernel.action.editor.PinAction;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationView;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.junit.Before;
import org.junit.Test;

/**
 * Annotating a resource of a contributed type, as the outside framework asks it: the annotation
 * graph, opened in the annotation view, its saving and its deletion.
 */
public class AnnotationTest {

	private AnnotationProject project;

	private AnnotationView view;

	/**
	 * The path is the id of both the annotation graph and its main concept, and the file name is
	 * the graph's label.
	 */
	private File resource = new File("/tmp/report.txt");

	@Before
	public void loadVocabulary() throws Exception {
		// The registry is installed and the project is made current before the vocabulary is
		// loaded. restore(null) starts with no saved annotations.
		PluginRegistry.install();
		project = new AnnotationProject();
		ProjectManager.instance().setCurrentEnvironment(project);
		project.loadVocabulary(read("vocabulary.cogxml"), "annotation");
		project.restore((String) null);
		view = new AnnotationView();
		view.updateView(project);
	}

	/**
	 * Reads a resource found next to this class as UTF-8; if the resource is missing,
	 * getResourceAsStream returns null and this throws NullPointerException.
	 */
	private String read(String name) throws Exception {
		return new String(getClass().getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void annotatingAResourceCreatesItsGraphAndOpensIt() {
		project.editAnnotation(resource);
		CGObject annotation = project.getGraphHierarchy().searchById("/tmp/report.txt");
		assertEquals("report.txt", annotation.getPropertyValue("LABEL"));
		SGGraphProperty content = (SGGraphProperty) annotation.getProperty("GRAPH_PROPERTY");
		CGObject concept = content.searchConceptById("/tmp/report.txt");
		assertEquals("Document", ((CGObject) concept.getType().getTypes().get(0)).getPropertyValue("LABEL"));
		// one nested graph per thematic of the resource type, typed by its nesting type
		List<String> nestings = new ArrayList<String>();
		for (CGObject nested : content.getNestedGraphVector(concept))
			nestings.add((String) ((CGObject) nested.getType().getTypes().get(0)).getPropertyValue("LABEL"));
		// The labels of the nested graph types are sorted, so the check does not depend on the
		// order of the nestings.
		Collections.sort(nestings);
		assertEquals(List.of("Author", "Topic"), nestings);
		assertSame(annotation, view.getCurrentAnnotation());
		assertSame(annotation, view.getCurrentEditedObject());
		// the annotation toolbar, ending with its pin button, shows under the graph toolbar
		JPanel toolBars = (JPanel) ((BorderLayout) ((JPanel) view.getComponent()).getLayout())
				.getLayoutComponent(BorderLayout.NORTH);
		// The second toolbar in the view's NORTH panel is the annotation toolbar, and its last
		// button carries the PinAction.
		JToolBar annotationBar = (JToolBar) toolBars.getComponent(1);
		AbstractButton pin = (AbstractButton) annotationBar.getComponent(annotationBar.getComponentCount() - 1);
		assertTrue(pin.getAction() instanceof PinAction);
		// the annotated objects are published as the selection
		assertSame(resource, ((IStructuredSelection) project.getSelection()).getFirstElement());
	}

	@Test
	public void savedAnnotationsAreRestoredWithTheirNestedGraphs() throws Exception {
		project.editAnnotation(resource);
		// save() returns the annotations as cogxml text, which a second project restores after
		// loading the same vocabulary.
		String cogxml = project.save();
		AnnotationProject next = new AnnotationProject();
		next.loadVocabulary(read("vocabulary.cogxml"), "annotation");
		next.restore(cogxml);
		CGObject annotation = next.getGraphHierarchy().searchById("/tmp/report.txt");
		SGGraphProperty content = (SGGraphProperty) annotation.getProperty("GRAPH_PROPERTY");
		assertEquals(2, content.getNestedGraphVector("/tmp/report.txt").size());
		// the concept keeps the individual of the resource
		CGObject concept = content.searchConceptById("/tmp/report.txt");
		assertEquals("/tmp/report.txt", ((ReferentProperty) concept.getProperty("referent")).getMarkerId());
	}

	@Test
	public void aResourceDroppedOnTheAnnotationBecomesAConceptOfItsType() {
		project.editAnnotation(resource);
		// The id returned by dragObject, imported as a string at the set insertion location, must
		// produce a vertex with that same id; if none is found, dropped stays null and the type
		// check throws NullPointerException.
		String id = project.dragObject(new File("/tmp/notes.txt"));
		TallatecJGraph graph = (TallatecJGraph) view.getEditor().getComponent();
		graph.getUI().setInsertionLocation(new Point(200, 100));
		assertTrue(graph.getTransferHandler().importData(graph, new StringSelection(id)));
		CGObject dropped = null;
		for (Object vertex : view.getEditor().getAllVertices())
			if (id.equals(((CGObject) vertex).getId()))
				dropped = (CGObject) vertex;
		assertEquals("Document", ((CGObject) dropped.getType().getTypes().get(0)).getPropertyValue("LABEL"));
	}

	@Test
	public void selectingInTheEditorPublishesTheSelection() {
		project.editAnnotation(resource);
		List<Object> received = new ArrayList<Object>();
		// The listener gathers the elements of each selection it receives, so selecting the
		// concept must deliver exactly that concept.
		project.addSelectionChangedListener(e -> received.addAll(((IStructuredSelection) e.getSelection()).toList()));
		CGObject annotation = project.getGraphHierarchy().searchById("/tmp/report.txt");
		CGObject concept = ((SGGraphProperty) annotation.getProperty("GRAPH_PROPERTY")).searchConceptById("/tmp/report.txt");
		view.getEditor().select(concept);
		assertEquals(List.of(concept), received);
	}

	@Test
	public void aDeletedAnnotationIsClosedAndCanBeRestored() {
		project.editAnnotation(resource);
		// For a file with no annotation, deleteAnnotation returns false. Deleting the annotated
		// file closes it in the view and removes its graph, which restoreGraph brings back by id.
		assertFalse(project.deleteAnnotation(new File("/tmp/other.txt"), true));
		assertTrue(project.deleteAnnotation(resource, true));
		assertNull(view.getCurrentAnnotation());
		assertNull(view.getEditor());
		assertNull(project.getGraphHierarchy().searchById("/tmp/report.txt"));
		assertEquals("/tmp/report.txt", project.restoreGraph("/tmp/report.txt").getId());
		assertNotNull(project.getGraphHierarchy().searchById("/tmp/report.txt"));
	}
}
