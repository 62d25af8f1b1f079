/*
 * Tests partial graph edition on an annotation project that is rebuilt before each test from the
 * vocabulary and graph resources. An editor opens on concept _c1 of the general graph g1 and its
 * relations, and a concept is inserted. Saving writes it back into g1, or, through
 * AuthorGraphEdition, into the author graph g2 without the relations flagged FOREIGN. The
 * BigGraphView tests reload g1 as the general graph and check which relations get FOREIGN = true,
 * depending on the author graph loaded first. The last test checks that a marker survives saving
 * the author graph and reloading it into a fresh project.
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;
import fr.prineno.rcr.tallatec.plugin.annotation.BigGraphView;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The graph views edit a selected part of a graph; saving writes the part back into the whole
 * graph, and, for the general graph, the author's relations into the author graph.
 */
public class PartialGraphEditionTest {

	private AnnotationProject project;

	private CGObject general;

	@Before
	public void loadGraphs() throws Exception {
		project = new AnnotationProject();
		// Registered as the current environment before anything is loaded, so any code that
		// reaches the project through ProjectManager sees this one.
		ProjectManager.instance().setCurrentEnvironment(project);
		project.loadVocabulary(read("vocabulary.cogxml"), "annotation");
		project.restore(read("graphs.cogxml"));
		// g1 is the graph every test edits or reloads; the BigGraphView tests shadow this field
		// with a local variable of the same name.
		general = project.getGraphHierarchy().searchById("g1");
	}

	private String read(String name) throws Exception {
		// The name is resolved relative to this class's package; a missing resource gives a null
		// stream and so a NullPointerException here.
		return new String(getClass().getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	private static SGGraphProperty content(CGObject graph) {
		// The concepts, relations and edges of a graph object are reached through its
		// GRAPH_PROPERTY property.
		return (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
	}

	private TallatecEditor editFirstConceptAndItsRelations(PartialGraphEdition edition) throws Exception {
		// Created before the selection is given and then returned, so the caller inserts into the
		// same editor that editSelection fills.
		TallatecEditor editor = edition.createEditor();
		Hashtable selection = new Hashtable();
		selection.put("_c1", content(general).searchConceptById("_c1"));
		// The true flag brings in the relations of _c1 as well; the first test counts three
		// vertices, _c1 and its two relations, and not the concepts at their other ends.
		edition.editSelection(selection, true);
		return editor;
	}

	@Test
	public void theSelectedPartIsEditedAndSavedIntoTheWholeGraph() throws Exception {
		PartialGraphEdition edition = new PartialGraphEdition(project, project.getGraphSet(), general);
		TallatecEditor editor = editFirstConceptAndItsRelations(edition);
		// The edited part is a graph object of its own, with an id derived from g1's.
		assertEquals("g1(r)", edition.getEditedObject().getId());
		// the concept with its two relations, not the concepts at their other ends
		assertEquals(3, editor.getAllVertices().size());
		// Nature 1 is a concept, as in the displayed-text tests of LabelUtilsTest.
		CGObject added = editor.insertVertex(1, new Point(100, 300));
		edition.save();
		assertNotNull(content(general).searchConceptById(added.getId()));
		// g1 holds _c1, _c2 and _c3, so the saved concept makes 3 + 1 = 4.
		assertEquals(4, content(general).getConcepts().size());
	}

	@Test
	public void theAuthorGraphGetsTheGeneralGraphWithoutForeignRelations() throws Exception {
		// Flagged before the editor opens, so the author save has to drop _r2.
		content(general).searchRelationById("_r2").addProperty(new BooleanProperty("FOREIGN", true, null));
		CGObject author = project.getGraphHierarchy().searchById("g2");
		// The general graph g1 is the source, and the author graph g2 receives the saved result.
		AuthorGraphEdition edition = new AuthorGraphEdition(project, project.getGraphSet(), general, author);
		TallatecEditor editor = editFirstConceptAndItsRelations(edition);
		CGObject added = editor.insertVertex(1, new Point(100, 300));
		edition.save();
		SGGraphProperty authorContent = content(author);
		assertNotNull(authorContent.searchRelationById("_r1"));
		// Only the relation flagged FOREIGN is dropped; _r1 stays.
		assertNull(authorContent.searchRelationById("_r2"));
		// _c3 is linked only to the foreign relation; the new concept to none
		assertNotNull(authorContent.searchConceptById("_c2"));
		assertNull(authorContent.searchConceptById("_c3"));
		assertNotNull(authorContent.searchConceptById(added.getId()));
		int edges = 0;
		// The edges are only reachable through an iterator, so they are counted by hand; the two
		// edges of _r1, to _c1 and _c2, give 2.
		for (java.util.Iterator it = authorContent.getEdgeIterator(); it.hasNext(); it.next())
			edges++;
		assertEquals(2, edges);
	}

	@Test
	public void theGeneralGraphMarksTheRelationsTheAuthorGraphLacksAsForeign() throws Exception {
		BigGraphView view = new BigGraphView();
		// The view is given the project before the general graph is loaded; the assertions then
		// read the loaded graph from view.getEditedObject().
		view.updateView(project);
		// This author graph has only _r1, linking _c1 and _c2, so _r1 is expected as not foreign
		// and _r2 as foreign.
		project.loadAuthorGraph("<cogxml><graph id=\"g2\" nature=\"fact\"><concept id=\"_c1\" idType=\"c2\"/>"
				+ "<concept id=\"_c2\" idType=\"c3\"/><relation id=\"_r1\" idType=\"r1\"/>"
				+ "<edge rid=\"_r1\" cid=\"_c1\" label=\"1\"/><edge rid=\"_r1\" cid=\"_c2\" label=\"2\"/></graph></cogxml>");
		// g1 is serialized and reloaded as the general graph, with no titles and an empty relation
		// array.
		project.loadGeneralGraph(project.save("g1"), Map.of(), new String[0]);
		SGGraphProperty general = content(view.getEditedObject());
		assertEquals(Boolean.FALSE, general.searchRelationById("_r1").getPropertyValue("FOREIGN"));
		assertEquals(Boolean.TRUE, general.searchRelationById("_r2").getPropertyValue("FOREIGN"));
	}

	@Test
	public void theGeneralGraphLoadedWithoutAnAuthorGraphShowsEveryRelationAsForeign() throws Exception {
		BigGraphView view = new BigGraphView();
		view.updateView(project);
		// No author graph has been loaded, so no relation can be matched, and both come out TRUE.
		project.loadGeneralGraph(project.save("g1"), Map.of(), new String[0]);
		SGGraphProperty general = content(view.getEditedObject());
		assertEquals(Boolean.TRUE, general.searchRelationById("_r1").getPropertyValue("FOREIGN"));
		assertEquals(Boolean.TRUE, general.searchRelationById("_r2").getPropertyValue("FOREIGN"));
	}

	@Test
	public void theAuthorGraphKeepsAnIndividualOfTheVocabularyThatTheGeneralGraphUses() throws Exception {
		// A single concept of type c3 with the vocabulary marker m1, used as both the author graph
		// and the general graph.
		String graph = "<cogxml><graph id=\"g2\" nature=\"fact\"><concept id=\"_c1\" idType=\"c3\" idMarker=\"m1\"/></graph></cogxml>";
		new BigGraphView().updateView(project);
		project.loadAuthorGraph(graph);
		project.loadGeneralGraph(graph, Map.of(), new String[0]);
		String saved = project.saveAuthorGraph();
		CGObject[] author = new CGObject[1];
		// The override copies the protected author_graph field right after loading; a one-element
		// array holds it because a captured local must be effectively final.
		AnnotationProject next = new AnnotationProject() {
			public void loadAuthorGraph(String cogxml) {
				super.loadAuthorGraph(cogxml);
				author[0] = author_graph;
			}
		};
		next.loadVocabulary(read("vocabulary.cogxml"), "annotation");
		// The fresh project has only the vocabulary, so marker m1 must be resolved from the saved
		// author text against it.
		next.loadAuthorGraph(saved);
		ReferentProperty referent = (ReferentProperty) content(author[0]).searchConceptById("_c1").getProperty("referent");
		assertEquals("m1", referent.getMarkerId());
	}
}
