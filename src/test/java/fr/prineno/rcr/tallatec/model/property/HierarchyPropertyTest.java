/*
 * Tests HierarchyProperty on a four-type hierarchy that setUp rebuilds for each test. Covered are
 * kind-of queries on single and conjunctive types, structure queries before run(), and run()'s
 * cycle check and tree. Also covered are branch detachment and fusion, rebuilding from editor
 * contents with bans, sub-hierarchies, deletion, label translation and copying.
 */
package fr.prineno.rcr.tallatec.model.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.BanConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypeFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.KindOfConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Concept type hierarchy Top > Person > Student, Top > City, built as the reader and the
 * hierarchy editor build it (edges from the supertype to the subtype).
 */
public class HierarchyPropertyTest {

    private CGObject top, person, student, city;
    private HierarchyProperty hp;
    private final KindOfConnection kindOf = new KindOfConnection();

    /**
     * A type is a CGObject with nature 2 and ID and LABEL string properties; getId and searchById
     * find it by its ID value.
     */
    private static CGObject type(String id, String label) {
	CGObject cog = new CGObject();
	cog.addProperty(new NatureProperty(2));
	cog.addProperty(new StringProperty("ID", id, null));
	cog.addProperty(new StringProperty("LABEL", label, null));
	return cog;
    }

    private static Vector<CGObject> v(CGObject... objects) {
	return new Vector<CGObject>(Arrays.asList(objects));
    }

    private static Vector<CGObject> list(Iterator it) {
	Vector<CGObject> v = new Vector<CGObject>();
	while (it.hasNext()) v.addElement((CGObject)it.next());
	return v;
    }

    @Before
    public void setUp() {
	top = type("c0", "Top");
	person = type("c1", "Person");
	city = type("c2", "City");
	student = type("c3", "Student");
	LinkedHashMap vertices = new LinkedHashMap();
	for (CGObject t : v(top, person, city, student)) vertices.put(t.getId(), t);
	Vector edges = new Vector();
	// the editor joins (subtype, supertype)
	edges.add(kindOf.createCGObjectConnection(person, top));
	edges.add(kindOf.createCGObjectConnection(city, top));
	edges.add(kindOf.createCGObjectConnection(student, person));
	hp = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", vertices, edges, true);
    }

    @Test
    public void kindOfFollowsEdgesFromGeneralToSpecific() {
	// Kind-of is reflexive and holds only downward along edges; string ids work as well as
	// objects.
	assertTrue(hp.isPrimitiveKindOf(student, top));
	assertTrue(hp.isPrimitiveKindOf(student, student));
	assertFalse(hp.isPrimitiveKindOf(top, student));
	assertFalse(hp.isPrimitiveKindOf(student, city));
	assertTrue(hp.isPrimitiveKindOf("c3", "c0"));

	// conjunctive: every type of the second is above a type of the first
	assertTrue(hp.isKindOf(new TreeSet<CGObject>(v(student, city)), new TreeSet<CGObject>(v(person, city))));
	// This fails because City, which is in the second set, is above no type in the first set.
	assertFalse(hp.isKindOf(new TreeSet<CGObject>(v(student)), new TreeSet<CGObject>(v(person, city))));
	// The TypeProperty, Vector and id-array overloads apply the same conjunctive rule: {c3, c2} is
	// below {c1, c2}, but {c1} is not below {c3}.
	assertTrue(hp.isKindOf(new TypeProperty(v(student, city)), new TypeProperty(person)));
	assertFalse(hp.isKindOf(new TypeProperty(person), new TypeProperty(student)));
	assertTrue(hp.isKindOf(v(student), v(top)));
	assertFalse(hp.isKindOf(v(top), v(student)));
	assertTrue(hp.isKindOf(new String[] {"c3", "c2"}, new String[] {"c1", "c2"}));
	assertFalse(hp.isKindOf(new String[] {"c1"}, new String[] {"c3"}));
	assertTrue(hp.isConjunctiveKindOf(new TreeSet<CGObject>(v(student, city)), v(person, city)));
	assertFalse(hp.isConjunctiveKindOf(new TreeSet<CGObject>(v(person)), v(student)));
    }

    @Test
    public void structureIsReadableBeforeRun() {
	// getRoots returns a copy, so clearing it leaves the hierarchy's roots unchanged.
	Vector<CGObject> roots = hp.getRoots();
	assertEquals(v(top), roots);
	roots.clear();
	assertEquals(v(top), hp.getRoots());
	assertSame(city, hp.searchByLabel("City"));
	assertSame(student, hp.searchById("c3"));
	// The depth-first order lists children before their parent: Student, Person, City, Top.
	// Starting at c1 gives Student then Person, and an unknown id gives an empty iterator rather
	// than an error.
	assertEquals(v(student, person, city, top), list(hp.getDepthFirstIterator()));
	assertEquals(v(student, person), list(hp.getDepthFirstIterator("c1")));
	assertFalse(hp.getDepthFirstIterator("unknown").hasNext());

	// Top -> Student is implied by Top -> Person -> Student
	hp.addEdge(top, student);
	// addEdge takes its arguments in the opposite order to the factory calls in setUp. The added
	// Top -> Student duplicates the path Top -> Person -> Student, so it is the only transitive
	// edge reported.
	Vector transitive = hp.getTransitiveEdges();
	assertEquals(1, transitive.size());
	assertSame(top, ((CGObjectConnection)transitive.get(0)).getSource());
	assertSame(student, ((CGObjectConnection)transitive.get(0)).getTarget());
    }

    @Test
    public void runChecksCyclesAndBuildsTreeAndAdjacents() {
	// run() builds a tree whose root sits above the root types. Its first child holds Top with two
	// subtypes, and getAdjacents(top) gives Person then City.
	hp.run();
	assertTrue(hp.available());
	assertEquals(v(person, city), hp.getAdjacents(top));
	HierarchyProperty.HNode node = (HierarchyProperty.HNode)hp.getRoot().getChildAt(0);
	assertSame(top, node.cog);
	assertEquals(2, node.getChildCount());
	assertSame(student, hp.searchNodeById("c3").cog);

	// Student -> Top closes the cycle Top -> Person -> Student -> Top. run() then reports one
	// error, and the hierarchy becomes unavailable with no roots.
	hp.addEdge(student, top);
	hp.run();
	assertFalse(hp.available());
	assertEquals(1, hp.getErrorMessageCount());
	assertTrue(hp.getRoots().isEmpty());
    }

    @Test
    public void detachedBranchesMakeRulesAndCanBeRestored() {
	// graph g1 holds g2, which holds g3, as the reader builds GRAPH_HIERARCHY
	CGObject g1 = type("g1", "g1"), g2 = type("g2", "g2"), g3 = type("g3", "g3");
	LinkedHashMap graphs = new LinkedHashMap();
	for (CGObject g : v(g1, g2, g3)) graphs.put(g.getId(), g);
	Vector nestings = v(new CGObjectConnection(g1, g2), new CGObjectConnection(g2, g3));
	HierarchyProperty gh = new HierarchyProperty("GRAPH_HIERARCHY", graphs, nestings, false);

	// detachBranch removes g2, everything below it and the g1 -> g2 edge, leaving g1 with no
	// edges. The branch is rooted at g2 and lists g3 before g2.
	HierarchyProperty branch = gh.detachBranch(g2, "TMP");
	assertEquals(v(g1), list(gh.getIterator()));
	assertFalse(gh.getEdgeIterator().hasNext());
	assertEquals(v(g2), branch.getRoots());
	assertEquals(v(g3, g2), list(branch.getDepthFirstIterator()));

	CGObject rule = type("r1", "rule");
	// changeVertex puts rule in g2's place while keeping its edge to g3. Fusing this into an empty
	// RULE_HIERARCHY keeps that key, and g2 can no longer be found.
	branch.changeVertex(rule, g2);
	HierarchyProperty rules = new HierarchyProperty("RULE_HIERARCHY", new Hashtable(), new Vector(), false).fusion(branch);
	assertEquals("RULE_HIERARCHY", rules.getKey());
	assertEquals(v(g3, rule), list(rules.getDepthFirstIterator(rule)));
	assertNull(rules.searchById("g2"));

	gh.addRoot(gh.detachBranch(g1, ""));
	assertEquals(v(g1), gh.getRoots());
    }

    @Test
    public void updateRebuildsFromEditorContents() {
	// what HEdition puts in the editor: types, kind-of edges, a ban vertex and its ban edges
	BannedTypeFactory bans = new BannedTypeFactory();
	BanConnection banCnx = new BanConnection();
	CGObject ban = bans.createCGObject();
	// The editor's vertices and edges arrive mixed in one Vector, and Student now hangs under City
	// instead of Person.
	Vector all = v(top, person, city, student, ban);
	all.add(kindOf.createCGObjectConnection(person, top));
	all.add(kindOf.createCGObjectConnection(city, top));
	all.add(kindOf.createCGObjectConnection(student, city));
	all.add(banCnx.createCGObjectConnection(ban, person));
	all.add(banCnx.createCGObjectConnection(city, ban));

	// update() rebuilds from that mix. The ban vertex is left out, leaving four types, and
	// Student's old edge to Person is gone.
	hp.update(all);
	hp.run();
	assertTrue(hp.available());
	assertEquals(4, hp.getVertexCount());
	assertNull(hp.searchById(ban.getId()));
	assertTrue(hp.isPrimitiveKindOf(student, city));
	assertFalse(hp.isPrimitiveKindOf(student, person));
	// The ban vertex, linked to Person and from City, gives one banned set: Person together with
	// Student is banned, but Person alone is not.
	assertEquals(1, hp.getBannedTypes().bannedTypeSize());
	assertTrue(hp.getBannedTypes().isBanned(v(person, student)));
	assertFalse(hp.getBannedTypes().isBanned(v(person)));
    }

    @Test
    public void subHierarchyKeepsOrderThroughUnselectedTypes() {
	Hashtable selection = new Hashtable();
	selection.put("c0", top);
	selection.put("c3", student);
	selection.put("c2", city);
	// Without Person in the selection, the sub-hierarchy keeps hp's order and places Student
	// directly under Top, which gives two edges. hp itself is unchanged.
	HierarchyProperty sub = hp.createSubHierarchy(selection, "CONCEPT_TYPE_HIERARCHY");
	assertEquals(v(top, city, student), list(sub.getIterator()));
	assertTrue(sub.isPrimitiveKindOf(student, top));
	assertEquals(2, list(sub.getEdgeIterator()).size());
	assertTrue(hp.isPrimitiveKindOf("c3", "c1"));
    }

    @Test
    public void deletedTypeLeavesItsSubtypesUnderItsSupertypes() {
	// Deleting Person joins Student directly to Top; once City is removed as well, only Student
	// and Top remain.
	hp.deleteVertex(person);
	assertTrue(hp.isPrimitiveKindOf(student, top));
	hp.removeVertice(city);
	assertEquals(v(student, top), list(hp.getDepthFirstIterator()));
    }

    @Test
    public void labelsFollowTheLanguage() throws Exception {
	TranslationProperty t = new TranslationProperty("TRANSLATION");
	t.addTranslation("fr", "Personne", "");
	person.addProperty(t);
	// translateLabels("fr") makes Personne the label that is searched and displayed, while City
	// has no translation and keeps its label.
	hp.translateLabels("fr");
	assertSame(person, hp.searchByLabel("Personne"));
	assertEquals("Personne", person.displayText());
	assertSame(city, hp.searchByLabel("City"));

	// City had no TRANSLATION property, so translateLabelsForUndefined gives it one whose German
	// label is its current label.
	hp.translateLabelsForUndefined("de");
	assertEquals("City", ((TranslationProperty)city.getProperty("TRANSLATION")).getLabel("de"));
    }

    @Test
    public void copiesThroughSerialisation() {
	CGObject voc = new CGObject();
	voc.addProperty(hp);
	// Adding hp as a property of a CGObject and cloning that object's properties gives a copy with
	// the same kind-of relations and labels.
	HierarchyProperty copy = (HierarchyProperty)voc.cloneProperties()[0];
	assertTrue(copy.isPrimitiveKindOf("c3", "c0"));
	assertEquals("Student", copy.searchById("c3").getPropertyValue("LABEL"));
    }
}
