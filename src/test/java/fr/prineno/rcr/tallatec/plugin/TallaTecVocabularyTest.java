/*
 * Loads the test vocabulary, named "annotation", into an AnnotationProject and queries it only
 * through the ITallaTec interface. The queries cover type-order checks for a hierarchy nature,
 * banned checks, direct subtypes and type labels. The tests use nature 2 with concept type ids c…
 * and nature 4 with relation type ids r….
 */
package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;
import fr.prineno.rcr.tallatec.pub.ITallaTec;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/**
 * What the outside framework asks through ITallaTec about the types of the vocabulary it loaded.
 */
public class TallaTecVocabularyTest {

	private AnnotationProject project;

	private ITallaTec tallatec;

	@Before
	public void loadVocabulary() throws Exception {
		project = new AnnotationProject();
		// The same object under its interface type, so every call below goes through ITallaTec.
		tallatec = project;
		String cogxml = new String(getClass().getResourceAsStream("vocabulary.cogxml").readAllBytes(),
				StandardCharsets.UTF_8);
		tallatec.loadVocabulary(cogxml, "annotation");
	}

	@Test
	public void kindOfFollowsTheTypeOrders() {
		assertEquals("annotation", tallatec.getVocabularyName());
		// c2 lies below c0 in the concept type order.
		assertTrue(tallatec.isKindOf(2, new String[] { "c2" }, new String[] { "c0" }));
		// c3 does not lie below c1.
		assertFalse(tallatec.isKindOf(2, new String[] { "c3" }, new String[] { "c1" }));
		assertTrue(tallatec.isKindOf(4, new String[] { "r1" }, new String[] { "r0" }));
		// no hierarchy of nature 5: never a kind of, always banned
		assertFalse(tallatec.isKindOf(5, new String[] { "c2" }, new String[] { "c2" }));
		assertTrue(tallatec.isBanned(5, new String[] { "c2" }));
		// c2 and c3 together are not banned under nature 2.
		assertFalse(tallatec.isBanned(2, new String[] { "c2", "c3" }));
	}

	@Test
	public void subtypesAndLabelsAreGivenById() {
		// c2 is the only direct subtype of c1.
		assertArrayEquals(new String[] { "c2" }, tallatec.subTypesOf(2, "c1"));
		// An unknown nature gives an empty array, not null.
		assertArrayEquals(new String[0], tallatec.subTypesOf(7, "c1"));
		// The label is taken from the type object found by id c2.
		assertEquals("Report", tallatec.getTypeLabel(project.getConceptTypeHierarchy().searchById("c2")));
	}
}
