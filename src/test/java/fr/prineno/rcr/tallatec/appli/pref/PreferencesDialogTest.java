/*
 * Checks that PreferencesDialog edits a profile of one section holding an
 * EditorPermissionsProperty. One test ticks the change-facts box and then clicks Cancel or OK, and
 * expects the property to change only on OK. The other builds the dialog with false as its third
 * argument and expects no OK button and a disabled box. The helpers build the nested profile map
 * and search the Swing component tree for a button by its text.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * The preferences dialog on a profile holding the editor permissions. Needs a display (Xvfb).
 */
public class PreferencesDialogTest {

	/**
	 * Builds the section-to-key map the dialog takes: section "permission" maps key
	 * "editors_permissions" to the given property. LinkedHashMap keeps the order of insertion.
	 */
	private static Map<String, Map<String, CGOptionProperty>> profile(EditorPermissionsProperty permissions) {
		Map<String, CGOptionProperty> section = new LinkedHashMap<String, CGOptionProperty>();
		section.put("editors_permissions", permissions);
		Map<String, Map<String, CGOptionProperty>> profiles = new LinkedHashMap<String, Map<String, CGOptionProperty>>();
		profiles.put("permission", section);
		return profiles;
	}

	/**
	 * Depth-first search that returns the first AbstractButton, check boxes included, whose text
	 * equals the given text exactly. Returns null when nothing matches, so a wrong label fails
	 * later with a NullPointerException.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			// Every container is searched, buttons included, since AbstractButton is itself a
			// Container.
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void okStoresTheEditedOptionsAndCancelDoesNot() {
		EditorPermissionsProperty permissions = new EditorPermissionsProperty("editors_permissions", new Hashtable(),
				"Permissions");
		PreferencesDialog dialog = new PreferencesDialog(null, profile(permissions), true);

		button(dialog.getContentPane(), "facts may be changed").doClick();
		button(dialog.getContentPane(), "Cancel").doClick();
		// Cancel leaves the default true in place, so ticking the box alone does not write through
		// to the property.
		assertTrue(permissions.allowChangeFacts());
		dialog.dispose();

		// A new dialog reads the property again, still true, so the same click turns it to false
		// and OK stores that.
		dialog = new PreferencesDialog(null, profile(permissions), true);
		button(dialog.getContentPane(), "facts may be changed").doClick();
		button(dialog.getContentPane(), "OK").doClick();
		assertFalse(permissions.allowChangeFacts());
		// The option is kept as the text "false" in the property's Hashtable, not as a Boolean.
		assertEquals("false", ((Hashtable) permissions.getValue()).get("change_facts"));
		dialog.dispose();
	}

	@Test
	public void optionsOnlyShownWhenAnotherProfileTakesPriority() {
		EditorPermissionsProperty permissions = new EditorPermissionsProperty("editors_permissions", new Hashtable(),
				"Permissions");
		PreferencesDialog dialog = new PreferencesDialog(null, profile(permissions), false);

		// With false as third argument there is no OK button, and the box is shown but cannot be
		// used.
		assertEquals(null, button(dialog.getContentPane(), "OK"));
		assertFalse(button(dialog.getContentPane(), "facts may be changed").isEnabled());
		dialog.dispose();
	}
}
