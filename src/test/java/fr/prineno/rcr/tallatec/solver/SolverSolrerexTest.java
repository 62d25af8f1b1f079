/*
 * Runs the three query modes through SolverSolrerex over the native solrerex library: a plain
 * projection of a query into one fact, rules applied before querying, and a query against the
 * merged sum of the facts. The project and the query graphs are loaded once for the class. Before
 * each test a new solver connects and is given the vocabulary and then the fact set, in that
 * order. The queries form a separate graph set built on the project's vocabulary, so their types
 * are the project's types.
 */
package fr.prineno.rcr.tallatec.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGProject;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.IndividualManager;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The three query modes of the "Query facts..." wizard, through SolverSolrerex over the solrerex
 * library found on java.library.path (the stand-in built by stubs/build-solrerex.sh). The project
 * (src/test/resources/solver/query-facts.cogxml) has Student &lt; Person, City and School &lt; Place,
 * the facts "a student lives in Paris" and "Mary visits Paris", and the rule "a student attends a
 * school".
 */
public class SolverSolrerexTest {

	/** The project as the program loads it: vocabulary, individuals, facts and rules. */
	static class Project extends DefaultCGProject {
		/**
		 * The vocabulary is built first, because the graph set and the rules are read against it;
		 * the graph hierarchy is run last, once the facts are in place.
		 */
		Project(Document doc) throws Exception {
			// Built from the first "support" element, with "en" as the language.
			voc = AnotherTallatecReader.buildVocabulary((Element) doc.getElementsByTagName("support").item(0), null, true, "en");
			individuals = new IndividualManager(this);
			graphSet = AnotherTallatecReader.buildGraphSet(doc, voc, "en", "fact");
			AnotherTallatecReader.buildRules(doc, voc, graphSet);
			getGraphHierarchy().run();
		}
	}

	private static Project project;
	private static CGObject queries;
	private SolverSolrerex solver;

	@BeforeClass
	public static void loadProject() throws Exception {
		// as TallatecApplication.main does
		System.loadLibrary("solrerex");
		project = new Project(AnotherTallatecReader.read(SolverSolrerexTest.class.getResource("/solver/query-facts.cogxml")));
		// The queries are built with the project's vocabulary, so the solver sees types it already
		// knows.
		queries = AnotherTallatecReader.buildGraphSet(
				AnotherTallatecReader.read(SolverSolrerexTest.class.getResource("/solver/queries.cogxml")),
				project.getVocabulary(), "en", "fact");
	}

	/** What the wizard does before each search. */
	@Before
	public void connect() throws Exception {
		// A new solver for each test, so a graph committed in one test, such as q_join, is gone in
		// the next.
		solver = new SolverSolrerex();
		solver.connect();
		solver.commitVocabulary(project.getVocabulary());
		solver.commitGraphSet(project.getGraphSet());
	}

	private static CGObject fact(String id) {
		return project.getGraphHierarchy().searchById(id);
	}

	private static CGObject query(String id) {
		// The query graphs are reached through the GRAPH_HIERARCHY property of the query graph
		// set.
		return ((HierarchyProperty) queries.getProperty("GRAPH_HIERARCHY")).searchById(id);
	}

	private static ArrayList<CGObject> facts() {
		// Always the two facts, in the same order, as the wizard passes them.
		return new ArrayList<CGObject>(Arrays.asList(fact("g_student"), fact("g_mary")));
	}

	@Test
	public void plainQueryOfASupertypeFindsItsProjectionIntoEachFact() throws Exception {
		Vector<Projection> intoStudent = solver.getProjections(query("q_person"), fact("g_student"));
		Vector<Projection> intoMary = solver.getProjections(query("q_person"), fact("g_mary"));
		assertEquals(1, intoStudent.size());
		// The Person vertex q_p1 maps to the student concept c_s1, since Student < Person.
		assertEquals("c_s1", intoStudent.get(0).getTarget("q_p1").getId());
		assertEquals(1, intoMary.size());
		assertEquals("c_m1", intoMary.get(0).getTarget("q_p1").getId());
	}

	@Test
	public void queryThatNoFactAnswersFindsNoProjection() throws Exception {
		// Neither fact mentions a school, and no rules are applied here.
		assertTrue(solver.getProjections(query("q_school"), fact("g_student")).isEmpty());
		assertTrue(solver.getProjections(query("q_school"), fact("g_mary")).isEmpty());
	}

	@Test
	public void applyingRulesAnswersFromTheRuleConclusion() throws Exception {
		ArrayList<CGObject> rules = new ArrayList<CGObject>(project.getRuleHierarchy().getRoots());
		// The rule adds a school to a copy of the student fact, so the one answer points into that
		// modified graph and matches three of its vertices.
		Vector<Projection> results = solver.applyRulesAndQuery(project, query("q_school"), facts(), rules, false);
		assertEquals(1, results.size());
		DefaultProjection p = (DefaultProjection) results.get(0);
		assertTrue(p.getTargetGraph().displayText().startsWith("modified graph "));
		assertEquals(3, p.getTargetVertices().size());
	}

	@Test
	public void applyingRulesLeavesTheCommittedFactAsItWas() throws Exception {
		ArrayList<CGObject> rules = new ArrayList<CGObject>(project.getRuleHierarchy().getRoots());
		solver.applyRulesAndQuery(project, query("q_school"), facts(), rules, false);
		// After the rules have run, the committed fact still gives q_school no projection, so the
		// conclusion lived only in the copy.
		assertEquals(0, solver.nbProjection(query("q_school")));
		assertTrue(solver.getProjections(query("q_school"), fact("g_student")).isEmpty());
	}

	@Test
	public void mergedQueryLeavesNoSumGraphBehind() throws Exception {
		// q_join is committed alongside the facts, so the count taken before merging already
		// includes it.
		solver.commitGraph(query("q_join"));
		int before = solver.nbProjection(query("q_person"));
		solver.applyRulesAndQuery(project, query("q_join"), facts(), new ArrayList<CGObject>(), true);
		// An unchanged q_person count shows that the summed graph did not stay in the solver.
		assertEquals(before, solver.nbProjection(query("q_person")));
	}

	@Test
	public void sumJoinsTheFactsThroughTheirIndividual() throws Exception {
		assertTrue(solver.getProjections(query("q_join"), fact("g_student")).isEmpty());
		assertTrue(solver.getProjections(query("q_join"), fact("g_mary")).isEmpty());
		Vector<Projection> results = solver.applyRulesAndQuery(project, query("q_join"), facts(), new ArrayList<CGObject>(), true);
		assertEquals(1, results.size());
		// Each fact alone fails to answer; their sum through the shared individual Paris gives
		// five vertices: the student, livesIn, Paris, visits and Mary.
		assertEquals(5, ((DefaultProjection) results.get(0)).getTargetVertices().size());
	}
}
