package fr.prineno.rcr.tallatec.kernel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import org.junit.Test;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;
import tallatec.appli.stda.ViewManager;

/**
 * The type chosen by name in the concept types of util_types.cogxml: Top > Person, Agent, City;
 * Employee below Person and Agent. Needs a display (Xvfb).
 */
public class ChooseTypeDialogTest {

	@Test
	public void aTypeIsChosenByNameAnywhereOrOnlyBelowTheCurrentTypeWhenSpecializing() throws Exception {
		TallatecStandAloneProject pm = new TallatecStandAloneProject(new DefaultActionFactory(null), new ViewManager());
		ProjectManager.instance().setCurrentEnvironment(pm);
		pm.load(new InputSource(getClass().getResourceAsStream("/util_types.cogxml")));
		HierarchyProperty hprop = pm.getConceptTypeHierarchy();

		ChooseTypeDialog dialog = new ChooseTypeDialog2(pm, hprop, hprop.searchById("c1"));
		assertNull(dialog.getType_2());
		// by name: any type, by label (trimmed) or id
		assertEquals("City", dialog.typeForName(" City ").getPropertyValue("LABEL"));
		assertEquals("Agent", dialog.typeForName("c2").getPropertyValue("LABEL"));
		assertNull(dialog.typeForName("Town"));

		// specialize Person: Person or below only
		dialog.setCurrentMode(1);
		assertEquals("Employee", dialog.typeForName("Employee").getPropertyValue("LABEL"));
		assertEquals("Person", dialog.typeForName("Person").getPropertyValue("LABEL"));
		assertNull(dialog.typeForName("City"));
		assertNull(dialog.typeForName("Top"));
	}
}
