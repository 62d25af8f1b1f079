/*
 * Loads util_types.cogxml into a stand-alone project made current, then checks the texts derived
 * from types. These are the arity names of relation types, the label in the user's language taken
 * from a TRANSLATION property, and the displayed text of a concept and a relation after
 * TallatecUtils.updateDisplayedText.
 */
package fr.prineno.rcr.tallatec.util;

import static org.junit.Assert.assertEquals;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import org.junit.Test;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;

/**
 * Texts built from the types of util_types.cogxml.
 */
public class LabelUtilsTest {

	@Test
	public void aritiesLabelsAndDisplayedTexts() throws Exception {
		TallatecStandAloneProject pm = new TallatecStandAloneProject(new DefaultActionFactory(null), null);
		ProjectManager.instance().setCurrentEnvironment(pm);
		pm.load(new InputSource(getClass().getResourceAsStream("/util_types.cogxml")));

		// arity names, used in the control messages on relation type roots
		assertEquals("Unary", LabelUtils.getStringArity(pm.getRelationTypeHierarchy().searchById("r0")));
		assertEquals("Binary", LabelUtils.getStringArity(pm.getRelationTypeHierarchy().searchById("r1")));
		assertEquals("Ternary", LabelUtils.getStringArity(pm.getRelationTypeHierarchy().searchById("r2")));
		// The relation types r0 to r3 have arities 1 to 4; arity 4 gives "4-ary" instead of a
		// word.
		assertEquals("4-ary", LabelUtils.getStringArity(pm.getRelationTypeHierarchy().searchById("r3")));

		// the label in the user's language: the type's own label in the vocabulary's language
		// until it is translated, "" in another language that has no translation
		CGObject city = pm.getConceptTypeHierarchy().searchById("c4");
		assertEquals("City", LabelUtils.getLabelInUserLanguage(pm, city));
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		// A French label is added as a translation; the third argument is left empty.
		t.addTranslation("fr", "Ville", "");
		city.addProperty(t);
		// The user language is still the vocabulary's language, so the own label is kept.
		assertEquals("City", LabelUtils.getLabelInUserLanguage(pm, city));
		pm.setLanguage("fr");
		assertEquals("Ville", LabelUtils.getLabelInUserLanguage(pm, city));
		pm.setLanguage("de");
		assertEquals("", LabelUtils.getLabelInUserLanguage(pm, city));
		// Restored before the displayed texts are built, because those expect the label "City".
		pm.setLanguage(pm.getPrivilegedLanguage());

		// displayed texts: "type : *" or "type : marker" for a concept, the type for a relation
		CGObject concept = new CGObject();
		concept.addProperty(new NatureProperty(1));
		concept.addProperty(new TypeProperty(city, "type"));
		// A generic referent is shown as "*".
		concept.addProperty(new ReferentProperty("generic"));
		// displayText changes only after updateDisplayedText is called.
		TallatecUtils.updateDisplayedText(concept);
		assertEquals("City : *", concept.displayText());
		CGObject paris = new CGObject();
		paris.addProperty(new fr.prineno.rcr.tallatec.model.property.StringProperty("ID", "m1", null));
		paris.addProperty(new fr.prineno.rcr.tallatec.model.property.StringProperty("LABEL", "Paris", null));
		// A second referent, the individual Paris, is added; the text that follows shows this
		// later one.
		concept.addProperty(new ReferentProperty(paris));
		TallatecUtils.updateDisplayedText(concept);
		assertEquals("City : Paris", concept.displayText());
		CGObject relation = new CGObject();
		relation.addProperty(new NatureProperty(3));
		relation.addProperty(new TypeProperty(pm.getRelationTypeHierarchy().searchById("r1"), "type"));
		TallatecUtils.updateDisplayedText(relation);
		// A relation shows only its type's label, here the label of r1.
		assertEquals("livesIn", relation.displayText());
	}
}
