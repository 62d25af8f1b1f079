/*
 * Checks that edits made in the editors of a project loaded from cgraph_edition.cogxml reach the
 * model: a fact graph's GRAPH_PROPERTY after CGraphEdition.save(), a rule's XML once the project
 * is written to a temporary file, and the concept type hierarchy after saveEditions(). loadProject
 * reloads the project before every test, so no edit carries over from one test to the next.
 */
package fr.prineno.rcr.tallatec.kernel.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.tree.MutableTreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tallatec.appli.stda.TallatecStandAloneProject;
import tallatec.appli.stda.ViewManager;

/**
 * Editing a fact graph of a loaded project: the edits made in the editor reach the graph's
 * GRAPH_PROPERTY when the edition is saved. The rule and type hierarchy editors are opened as the
 * program opens them. Needs a display (Xvfb).
 */
public class CGraphEditionTest {

    /**
     * Gives each test its own directory, removed when the test ends, so each rule test can create
     * its own rule.cogxml.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ProjectEnvironment pEnv;

    private CGObject graph;

    @Before
    public void loadProject() throws Exception {
	// The project is made the current environment before it is loaded, and updateTypeViews runs
	// after the load.
	pEnv = new TallatecStandAloneProject(new DefaultActionFactory(new JLabel()), new ViewManager());
	ProjectManager.instance().setCurrentEnvironment(pEnv);
	pEnv.load(new File(getClass().getResource("/cgraph_edition.cogxml").toURI()));
	pEnv.updateTypeViews();
	graph = pEnv.getGraphHierarchy().searchById("g1");
    }

    /**
     * Drains an untyped iterator into a Vector, casting each element; an element that is not a
     * CGObject throws ClassCastException.
     */
    private static Vector<CGObject> list(Iterator it) {
	Vector<CGObject> v = new Vector<CGObject>();
	while (it.hasNext())
	    v.add((CGObject) it.next());
	return v;
    }

    /**
     * Linear search that returns the first object whose id equals the given one, or null; every
     * element is cast to CGObject and must have a non-null id.
     */
    private static CGObject byId(Vector objects, String id) {
	for (Object o : objects)
	    if (((CGObject) o).getId().equals(id))
		return (CGObject) o;
	return null;
    }

    @Test
    public void addConnectAndNestAreSavedInTheGraph() throws Exception {
	CGraphEdition edition = new CGraphEdition(pEnv, pEnv.getGraphSet(), graph);
	TallatecEditor editor = edition.createEditor();
	Vector shown = editor.getAllVertices();
	// Before any edit, g1 shows three vertices, one of which is the relation _r1.
	assertEquals(3, shown.size());

	// add a concept and connect the relation to it
	CGObject concept = editor.insertVertex(1, new Point(100, 200));
	CGObject relation = byId(shown, "_r1");
	assertTrue(editor.acceptConnection(relation, concept));
	Vector edges = new Vector();
	edges.add(editor.createCGObjectConnection(relation, concept));
	editor.insertEdges(edges, null);

	// nest a graph in the new concept, as the "Nest a graph" menu item does
	concept.addProperty(new BooleanProperty("container", true, null));
	// The nested vertex is created and refreshed in the editor before group() puts it inside the
	// concept, which has just been marked with a true container property.
	Vector nest = new Vector();
	CGObject nested = editor.insertVertex(3, new Point(120, 220));
	nest.add(nested);
	editor.refresh(nest);
	editor.group(concept, nest);

	// save() copies the editor's content into g1's GRAPH_PROPERTY and leaves the edition no longer
	// dirty.
	edition.save();
	assertFalse(edition.isDirty());

	SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
	Vector<CGObject> concepts = list(gp.getConceptIterator());
	assertEquals(3, concepts.size());
	assertNotNull(byId(concepts, concept.getId()));
	assertNotNull(concept.getProperty("position"));
	// Edges are matched on source and target by identity, so there must be exactly one edge from
	// the relation to the new concept; inserting it twice would make the count 2.
	int toNew = 0;
	for (Iterator it = gp.getEdgeIterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection) it.next();
	    if (cnx.getSource() == relation && cnx.getTarget() == concept)
		toNew++;
	}
	assertEquals(1, toNew);
	// The new concept has one nested graph, which has the nested vertex's id and its own
	// GRAPH_PROPERTY.
	Vector<CGObject> nestings = list(gp.getNestedGraphIterator(concept));
	assertEquals(1, nestings.size());
	assertEquals(nested.getId(), nestings.get(0).getId());
	assertNotNull(nested.getProperty("GRAPH_PROPERTY"));
    }

    @Test
    public void aNestedGraphIsShownInsideItsConceptAndKeptOnSave() throws Exception {
	CGObject situation = pEnv.getGraphHierarchy().searchById("g2");
	CGraphEdition edition = new CGraphEdition(pEnv, pEnv.getGraphSet(), situation);
	TallatecEditor editor = edition.createEditor();

	// the concept's cell holds the nested graph's cell, which holds the nested concept
	TallatecGraphCell conceptCell = null;
	// Only the top-level tree nodes are scanned; if no cell holds _n1, conceptCell stays null and
	// the next assertion fails.
	for (MutableTreeNode root : editor.getTreeNodes())
	    if (root instanceof TallatecGraphCell && ((TallatecGraphCell) root).getCGObject().getId().equals("_n1"))
		conceptCell = (TallatecGraphCell) root;
	assertNotNull(conceptCell);
	TallatecGraphCell nestedCell = null;
	// The last TallatecGraphCell child is kept; if there is none, nestedCell stays null and the
	// nature check throws NullPointerException.
	for (int i = 0; i < conceptCell.getChildCount(); i++)
	    if (conceptCell.getChildAt(i) instanceof TallatecGraphCell)
		nestedCell = (TallatecGraphCell) conceptCell.getChildAt(i);
	assertEquals(5, nestedCell.getCGObject().getNature());
	Vector<String> inside = new Vector<String>();
	for (int i = 0; i < nestedCell.getChildCount(); i++)
	    if (nestedCell.getChildAt(i) instanceof TallatecGraphCell)
		inside.add(((TallatecGraphCell) nestedCell.getChildAt(i)).getCGObject().getId());
	// Vector.toString of a single id gives "[_n2]", so the nested cell holds that concept and
	// nothing else.
	assertEquals("[_n2]", inside.toString());

	edition.save();
	SGGraphProperty gp = (SGGraphProperty) situation.getProperty("GRAPH_PROPERTY");
	CGObject concept = list(gp.getConceptIterator()).get(0);
	Vector<CGObject> nestings = list(gp.getNestedGraphIterator(concept));
	assertEquals(1, nestings.size());
	SGGraphProperty inner = (SGGraphProperty) nestings.get(0).getProperty("GRAPH_PROPERTY");
	assertEquals("_n2", list(inner.getConceptIterator()).get(0).getId());
    }

    @Test
    public void aRuleOpenedAndSavedUnchangedKeepsHypothesisConclusionAndFrontier() throws Exception {
	pEnv.editRule(pEnv.getRuleHierarchy().searchById("rule1"));
	File file = folder.newFile("rule.cogxml");
	pEnv.save(file);
	// Every run of whitespace, newlines included, becomes one space, so the pattern does not
	// depend on indentation. matches() must cover the whole text, hence the leading and trailing
	// .*.
	String rule = new String(Files.readAllBytes(file.toPath()), "UTF-8").replaceAll("\\s+", " ");
	assertTrue(rule, rule.matches(".*<rule id=\"rule1\"> <hypt> <graph [^>]*> <concept id=\"_h1\" idType=\"c3\"[^>]*/> </graph> </hypt>"
		+ " <conc> <graph [^>]*> <concept id=\"_h2\" idType=\"c1\"[^>]*/> </graph> </conc>"
		+ " <conPts> <couple idC1=\"_h1\" idC2=\"_h2\"/> </conPts> </rule>.*"));
    }

    @Test
    public void aFrontierLinkDrawnInTheRuleEditorIsSaved() throws Exception {
	TallatecEditor editor = pEnv.editRule(pEnv.getRuleHierarchy().searchById("rule1"));
	// Two concepts are inserted at the same height, at x 40 and x 320, and linked from the first
	// to the second.
	CGObject hypothesis = editor.insertVertex(1, new Point(40, 200));
	CGObject conclusion = editor.insertVertex(1, new Point(320, 200));
	Vector edges = new Vector();
	edges.add(editor.createCGObjectConnection(hypothesis, conclusion));
	editor.insertEdges(edges, null);
	File file = folder.newFile("rule.cogxml");
	pEnv.save(file);
	String rule = new String(Files.readAllBytes(file.toPath()), "UTF-8");
	assertTrue(rule, rule.contains("<couple idC1=\"" + hypothesis.getId() + "\" idC2=\"" + conclusion.getId() + "\"/>"));
    }

    @Test
    public void aKindOfEdgeConnectedInTheHierarchyEditorIsSavedInTheHierarchy() throws Exception {
	TallatecEditor editor = pEnv.editHierarchy(2);
	CGObject student = byId(editor.getAllVertices(), "c3");
	CGObject city = byId(editor.getAllVertices(), "c2");
	assertTrue(editor.acceptConnection(student, city));
	Vector edges = new Vector();
	edges.add(editor.createCGObjectConnection(student, city));
	editor.insertEdges(edges, null);

	pEnv.saveEditions();
	// After saveEditions, c3 is a kind of c2 and is still a kind of c1: the new edge adds a
	// supertype without removing one.
	assertTrue(pEnv.getConceptTypeHierarchy().isPrimitiveKindOf("c3", "c2"));
	assertTrue(pEnv.getConceptTypeHierarchy().isPrimitiveKindOf("c3", "c1"));
    }
}
