/*
 * Loads project.cogxml into the four project objects, following the same steps as the
 * application's load, then checks reading, writing and editing. describe flattens the vocabulary,
 * graphs and rules into a sorted set of text lines, so a project that is saved and read again can
 * be compared with the one first read through one set equality. Small inline XML documents check
 * the reader's messages for bad input. The remaining tests edit the loaded graphs and coreference
 * classes to check that reduced views write their changes back to the parent. The project is read
 * again before each test, so edits in one test stay out of the next.
 */
package fr.prineno.rcr.tallatec.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Opening a COGXML project file with AnotherTallatecReader, the way
 * DefaultProjectEnvironment.load does, and saving it with AnotherTallatecWriter.
 */
public class ReadWriteTest {

    /** vocabulary, graph set, prototypic set, pattern set */
    private CGObject[] project;

    @Before
    public void open() throws Exception {
	// The file is resolved next to this class among the test resources.
	project = load(AnotherTallatecReader.read(new File(getClass().getResource("project.cogxml").toURI())));
    }

    /** Same steps as DefaultProjectEnvironment.load (initVocabulary, initGraphSets). */
    private static CGObject[] load(Document doc) throws Exception {
	// Only the first support element is used. The vocabulary is built first because the graph set,
	// the rules and both extra sets all take it.
	Element support = (Element) doc.getElementsByTagName("support").item(0);
	CGObject voc = AnotherTallatecReader.buildVocabulary(support, null, true, "en");
	CGObject graphSet = AnotherTallatecReader.buildGraphSet(doc, voc, "en", "fact");
	AnotherTallatecReader.buildRules(doc, voc, graphSet);
	// The hierarchy must be run before available() can report on it. A false result aborts the
	// load with the same message the application gives.
	HierarchyProperty h = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
	h.run();
	if (!h.available())
	    throw new Exception("Set of graphs can't be loaded: verify nested graphs dependencies");
	// The prototypic and pattern sets are built from the document root, after the graph set has
	// been checked.
	Element root = AnotherTallatecReader.getRootElement(doc);
	return new CGObject[] { voc, graphSet, AnotherTallatecReader.createProtoSet(root, voc),
		AnotherTallatecReader.createPatternGraphSet(root, voc) };
    }

    private static HierarchyProperty hierarchy(CGObject o, String key) {
	return (HierarchyProperty) o.getProperty(key);
    }

    /**
     * The TreeSet sorts the ids and drops duplicates, and its toString gives text like "[_c1,
     * _c4]", the form the expected strings use.
     */
    private static String ids(Iterable<CGObject> objects) {
	TreeSet<String> s = new TreeSet<String>();
	for (CGObject o : objects)
	    s.add(o.getId());
	return s.toString();
    }

    /**
     * The sorted ids of every type of the object, e.g. "[c3]" for a concept of type c3.
     */
    private static String types(CGObject o) {
	return ids(((TypeProperty) o.getProperty("type")).getTypes());
    }

    /**
     * Formats a connection as source id, dash, target id, e.g. "_r2-_c5".
     */
    private static String ends(CGObjectConnection cnx) {
	return cnx.getSource().getId() + "-" + cnx.getTarget().getId();
    }

    /** Everything the file says, one line per fact, independent of the order of the file. */
    private static TreeSet<String> describe(CGObject[] p) {
	TreeSet<String> d = new TreeSet<String>();
	// Each type becomes "type id label", plus its signature in parentheses when it has one, e.g.
	// "type r2 visits (c1 c2)".
	for (String key : new String[] { "CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY", "NESTING_TYPE_HIERARCHY" }) {
	    HierarchyProperty hp = hierarchy(p[0], key);
	    for (Iterator it = hp.getIterator(); it.hasNext();) {
		CGObject t = (CGObject) it.next();
		SignatureProperty sig = (SignatureProperty) t.getProperty("signature");
		d.add("type " + t.getId() + " " + t.getPropertyValue("LABEL")
			+ (sig == null ? "" : " (" + sig.getSignatureIdString(" ") + ")"));
	    }
	    for (Iterator it = hp.getEdgeIterator(); it.hasNext();) {
		CGObjectConnection order = (CGObjectConnection) it.next();
		// Each order edge is written target < source, e.g. "order c4 < c1".
		d.add("order " + order.getTarget().getId() + " < " + order.getSource().getId());
	    }
	}
	for (Iterator it = ((MarkerProperty) p[0].getProperty("MARKERS")).getIterator(); it.hasNext();) {
	    CGObject m = (CGObject) it.next();
	    d.add("marker " + m.getId() + " " + m.getPropertyValue("LABEL") + " " + types(m));
	}
	// Graphs and rules share one format, prefixed by the hierarchy key, e.g. "GRAPH_HIERARCHY g1
	// 'trip' root".
	for (String key : new String[] { "GRAPH_HIERARCHY", "RULE_HIERARCHY" }) {
	    HierarchyProperty hp = hierarchy(p[1], key);
	    for (Iterator it = hp.getIterator(); it.hasNext();) {
		CGObject g = (CGObject) it.next();
		d.add(key + " " + g.getId() + " '" + g.getPropertyValue("LABEL") + "'" + (hp.isRoot(g) ? " root" : ""));
		SGGraphProperty gp = (SGGraphProperty) g.getProperty("GRAPH_PROPERTY");
		for (Iterator<CGObject> ic = gp.getConceptIterator(); ic.hasNext();) {
		    CGObject c = ic.next();
		    ReferentProperty ref = (ReferentProperty) c.getProperty("referent");
		    // The line is the concept id, then its types, then a marker id only for an individual
		    // referent, then "conclusion" only when that property is TRUE, then the sorted nested
		    // graphs, e.g. "g1 concept _c2 [c3] m1 nests []".
		    d.add(g.getId() + " concept " + c.getId() + " " + types(c)
			    + (ref.isGeneric() ? "" : " " + ref.getMarkerId())
			    + (Boolean.TRUE.equals(c.getPropertyValue("CONCLUSION")) ? " conclusion" : "")
			    + " nests " + ids(gp.getNestedGraphVector(c)));
		}
		for (Iterator<CGObject> ir = gp.getRelationIterator(); ir.hasNext();) {
		    CGObject r = ir.next();
		    d.add(g.getId() + " relation " + r.getId() + " " + types(r));
		}
		for (Iterator ie = gp.getEdgeIterator(); ie.hasNext();) {
		    CGObjectConnection e = (CGObjectConnection) ie.next();
		    // NUMORDER gives the argument position on the relation: "g2 edge _r2-_c5 2" means _c5
		    // is the second argument of _r2.
		    d.add(g.getId() + " edge " + ends(e) + " " + e.getPropertyValue("NUMORDER"));
		}
		// COREF and FRONTIER may be absent from a graph, hence the null checks. The frontier lines
		// come from the rule R1.
		CorefProperty coref = (CorefProperty) g.getProperty("COREF");
		if (coref != null)
		    for (Vector<CGObject> corefClass : coref.getCircuits())
			d.add(g.getId() + " coref " + ids(corefClass));
		FrontierProperty frontier = (FrontierProperty) g.getProperty("FRONTIER");
		if (frontier != null)
		    for (Iterator ie = frontier.getEdgeIterator(); ie.hasNext();)
			d.add(g.getId() + " frontier " + ends((CGObjectConnection) ie.next()));
	    }
	}
	return d;
    }

    @Test
    public void whatIsReadIsWrittenBack() throws Exception {
	TreeSet<String> read = describe(project);
	// A sample of facts, one of each kind, guards against describe missing something both times,
	// which the equality below would not detect.
	for (String fact : new String[] { "order c4 < c1", "order c3 < c2", "order r1 < r0",
		"type r2 visits (c1 c2)", "marker m1 Paris [c3]", "GRAPH_HIERARCHY g1 'trip' root",
		"g1 concept _c2 [c3] m1 nests []", "g1 concept _c3 [c5] nests [g2]", "g2 edge _r2-_c5 2",
		"g1 coref [_c1, _c4]", "RULE_HIERARCHY R1 'residents visit' root", "R1 concept _c13 [c3] conclusion nests []",
		"R1 edge _r11-_c12 1", "R1 frontier _c10-_c12", "R1 frontier _c11-_c13" })
	    assertTrue(fact + " in " + read, read.contains(fact));

	// The temporary file is removed when the JVM exits. Equal descriptions after writing and
	// reading again mean nothing was lost or changed.
	File saved = File.createTempFile("project", ".cogxml");
	saved.deleteOnExit();
	AnotherTallatecWriter.write(saved, project[0], project[1], project[2], project[3], null, "en");
	assertEquals(read, describe(load(AnotherTallatecReader.read(saved))));
    }

    @Test
    public void kindOfAndRootsAnswerAsTheFileSays() {
	HierarchyProperty ct = hierarchy(project[0], "CONCEPT_TYPE_HIERARCHY");
	// Each hierarchy has exactly one root: c0, r0, g1 and R1.
	assertEquals("[c0]", ids(ct.getRoots()));
	assertEquals("[r0]", ids(hierarchy(project[0], "RELATION_TYPE_HIERARCHY").getRoots()));
	assertEquals("[g1]", ids(hierarchy(project[1], "GRAPH_HIERARCHY").getRoots()));
	assertEquals("[R1]", ids(hierarchy(project[1], "RULE_HIERARCHY").getRoots()));
	// isPrimitiveKindOf takes ids and is directional: c4 is a kind of the root c0, but c1 is not a
	// kind of c4.
	assertTrue(ct.isPrimitiveKindOf("c4", "c0"));
	assertFalse(ct.isPrimitiveKindOf("c1", "c4"));
	// isKindOf compares whole TypeProperty values. c3 lies under c2, as the fact "order c3 < c2"
	// shows, and not under c1.
	assertTrue(ct.isKindOf(new TypeProperty(ct.searchById("c3")), new TypeProperty(ct.searchById("c2"))));
	assertFalse(ct.isKindOf(new TypeProperty(ct.searchById("c3")), new TypeProperty(ct.searchById("c1"))));
    }

    @Test
    public void aMalformedFileIsRefusedWithTheReadersMessage() throws Exception {
	// The only concept nests g9, which no graph in the document declares.
	String xml = "<cogxml><support><conceptTypes><ctype id='c0' label='Top'/></conceptTypes>"
		+ "<relationTypes/></support><graph id='g1'><concept id='_c1' idType='c0'>"
		+ "<nesting nestGraph='g9'/></concept></graph></cogxml>";
	try {
	    load(AnotherTallatecReader.read(new InputSource(new StringReader(xml))));
	    // fail throws an AssertionError, an Error that the catch of Exception below does not
	    // catch, so an accepted file still fails the test.
	    fail("a nesting of an unknown graph was accepted");
	} catch (Exception e) {
	    assertEquals("Nested graph refers to an unregistered graph ID: g9", e.getMessage());
	}
    }

    @Test
    public void unknownMarkerShowsTheReferentAndAnUntypedRelationSaysSo() throws Exception {
	// The marker m9 is declared nowhere, and the relation _r1 has no idType.
	String xml = "<cogxml><support><conceptTypes><ctype id='c0' label='Top'/></conceptTypes>"
		+ "<relationTypes/></support><graph id='g1'>"
		+ "<concept id='_c1' idType='c0' referent='individual' idMarker='m9'/><relation id='_r1'/></graph></cogxml>";
	CGObject g1 = hierarchy(load(AnotherTallatecReader.read(new InputSource(new StringReader(xml))))[1], "GRAPH_HIERARCHY").searchById("g1");
	SGGraphProperty gp = (SGGraphProperty) g1.getProperty("GRAPH_PROPERTY");
	// The display text falls back to the type label and the referent kind when the marker is
	// unknown.
	assertEquals("Top : individual", gp.searchConceptById("_c1").displayText());
	TypeProperty type = (TypeProperty) gp.searchRelationById("_r1").getProperty("type");
	// run fills the property's messages, which getMessage reads afterwards.
	type.run();
	assertEquals("Untyped relation", type.getMessage(0).str);
    }

    private SGGraphProperty graph(String id) {
	return (SGGraphProperty) hierarchy(project[1], "GRAPH_HIERARCHY").searchById(id).getProperty("GRAPH_PROPERTY");
    }

    @Test
    public void reducedGraphKeepsTheSelectionAndUpdatesItsParent() {
	SGGraphProperty g1 = graph("g1");
	Hashtable selection = new Hashtable();
	selection.put("_c1", g1.searchConceptById("_c1"));
	// Depth 0 keeps the selected concept alone, so the reduced graph has one vertex.
	assertEquals(1, g1.reducedProperty(selection, 0).getVertexCount());

	// Depth 1 adds the relations adjacent to the selection but not their other concepts: _r1 comes
	// in with only its edge to _c1.
	SGGraphProperty reduced = g1.reducedProperty(selection, 1);
	assertEquals("[_c1]", ids(reduced.getConcepts().values()));
	assertEquals("[_r1]", ids(reduced.getRelations().values()));
	assertEquals(1, reduced.getEdges(g1.searchRelationById("_r1"), g1.searchConceptById("_c1")).size());
	// Identity check: the reduced graph holds g1 itself as its parent.
	assertTrue(reduced.getParentProperty() == g1);

	// the relation is deleted in the editor of the reduced graph: its edge to _c2, not shown, goes too
	Hashtable removed = new Hashtable();
	removed.put("_r1", g1.searchRelationById("_r1"));
	// The shown concepts are passed as a copy, with nothing added and _r1 removed. Deleting _r1 in
	// the reduced graph also removes its edge to _c2 in g1, so g1 is left with no edges and three
	// vertices.
	reduced.update(new Hashtable(reduced.getConcepts()), new Hashtable(), new Hashtable(), new Vector(), removed);
	assertNull(g1.searchRelationById("_r1"));
	assertFalse(g1.getEdgeIterator().hasNext());
	assertEquals(3, g1.getVertexCount());
    }

    @Test
    public void ruleJoinsHypothesisAndConclusionAndRelationsReachTheirConcepts() {
	CGObject rule = hierarchy(project[1], "RULE_HIERARCHY").searchById("R1");
	SGGraphProperty gp = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
	// The hypothesis and the conclusion form one graph of six vertices, and _r11 reaches both _c12
	// and the conclusion concept _c13.
	assertEquals(6, gp.getVertexCount());
	assertEquals("[_c12, _c13]", ids(gp.getAdjacents(gp.searchRelationById("_r11"))));
	SGGraphProperty g1 = graph("g1");
	// run must come before available(), and again after each edit.
	g1.run();
	assertTrue(g1.available());
	assertEquals("[_c1, _c2]", ids(g1.getAdjacents(g1.searchRelationById("_r1"))));
	// An edge from g1's _r1 to _c4, a concept of the nested graph g2, makes g1 unavailable at the
	// next run.
	g1.addEdges(new Vector(java.util.Collections.singleton(new CGObjectConnection(g1.searchRelationById("_r1"), graph("g2").searchConceptById("_c4")))));
	g1.run();
	assertFalse("an edge to an object outside the graph", g1.available());
    }

    /**
     * Copies the edges into a new Vector, the type setReservedEdge takes, before update changes
     * the property.
     */
    private static Vector edges(CorefProperty coref) {
	Vector v = new Vector();
	for (Iterator it = coref.getEdgeIterator(); it.hasNext();)
	    v.add(it.next());
	return v;
    }

    @Test
    public void coreferenceClassesAreNumberedAndFollowEdits() {
	CorefProperty coref = (CorefProperty) hierarchy(project[1], "GRAPH_HIERARCHY").searchById("g1").getProperty("COREF");
	// Both members of the class have the number "1", and a concept in no class gives null.
	assertEquals("1", coref.getCorefId("_c4"));
	assertEquals("1", coref.getCorefId("_c1"));
	assertNull(coref.getCorefId("_c2"));

	Hashtable selection = new Hashtable();
	selection.put("_c1", graph("g1").searchConceptById("_c1"));
	// Reduced to _c1 alone, the class keeps a single member and is no longer listed as a circuit.
	assertEquals(0, coref.reducedProperty(selection).getCircuits().size());

	// while g2 is edited alone, the link to _c1 is kept aside; it is lost only if _c4 is deleted
	Hashtable shown = new Hashtable();
	shown.put("_c4", graph("g2").searchConceptById("_c4"));
	// Reserving the edges before update keeps the link to _c1, which is not among the shown
	// concepts. Deleting _c4 then drops it. Each update needs its own setReservedEdge first.
	coref.setReservedEdge(edges(coref));
	coref.update(shown, new Vector(), new Hashtable());
	assertEquals("1", coref.getCorefId("_c1"));
	Hashtable removed = new Hashtable();
	removed.put("_c4", shown.get("_c4"));
	coref.setReservedEdge(edges(coref));
	coref.update(new Hashtable(), new Vector(), removed);
	assertNull(coref.getCorefId("_c1"));
    }
}
