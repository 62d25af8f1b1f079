/*
 * Loads cgraph_edition.cogxml, opens a type hierarchy editor through HEdition, and compares vertex
 * centres after each Sugiyama arrangement. Ranks grow downward in the vertical arrangement and
 * rightward in the horizontal one. Types on the same rank share that coordinate within 0.1.
 */
package fr.prineno.rcr.tallatec.kernel.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.edition.HEdition;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

import tallatec.appli.stda.TallatecStandAloneProject;

/**
 * The Sugiyama arrangements of a type hierarchy editor place each type one rank after its
 * supertypes.
 */
public class SugiyamaLayoutTest {

    /**
     * Finds the type by its label and returns the bounds the editor gives to its vertex.
     */
    private Rectangle2D bounds(TallatecEditor editor, HierarchyProperty hp, String label) {
	CGObject type = hp.searchByLabel(label);
	return editor.getVertexPosition(type);
    }

    @Test
    public void typesArePlacedInRanks() throws Exception {
	ProjectEnvironment pEnv = new TallatecStandAloneProject(new DefaultActionFactory(new JLabel()), null);
	ProjectManager.instance().setCurrentEnvironment(pEnv);
	pEnv.load(new File(getClass().getResource("/cgraph_edition.cogxml").toURI()));
	HierarchyProperty hp = pEnv.getConceptTypeHierarchy();
	TallatecEditor editor = new HEdition(pEnv, pEnv.getVocabulary(), hp).createEditor();

	editor.arrange("sugiyama_vertical");
	double top = bounds(editor, hp, "Top").getCenterY();
	double person = bounds(editor, hp, "Person").getCenterY();
	assertTrue(top < person);
	// Person and City sit in one row, and Student sits in a row below Person.
	assertEquals(person, bounds(editor, hp, "City").getCenterY(), 0.1);
	assertTrue(person < bounds(editor, hp, "Student").getCenterY());

	editor.arrange("sugiyama_horizontal");
	double topX = bounds(editor, hp, "Top").getCenterX();
	double personX = bounds(editor, hp, "Person").getCenterX();
	assertTrue(topX < personX);
	// In the horizontal arrangement Situation shares Person's column, and Student lies to the
	// right of it.
	assertEquals(personX, bounds(editor, hp, "Situation").getCenterX(), 0.1);
	assertTrue(personX < bounds(editor, hp, "Student").getCenterX());
    }
}
