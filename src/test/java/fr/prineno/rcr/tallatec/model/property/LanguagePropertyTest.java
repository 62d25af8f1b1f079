package fr.prineno.rcr.tallatec.model.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The languages labels can be written in.
 */
public class LanguagePropertyTest {

	@Test
	public void onlyIsoLanguagesHaveANameAndFlagsMayBeMissing() {
		assertEquals("French", LanguageProperty.getLanguageName("fr"));
		// CTFactory refuses a "zz:label" prefix because zz has no name
		assertNull(LanguageProperty.getLanguageName("zz"));
		assertNull(LanguageProperty.getFlagIcon("zz"));
	}
}
