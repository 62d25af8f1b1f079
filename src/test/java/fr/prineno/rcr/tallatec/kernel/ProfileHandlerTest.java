/*
 * Tests ProfileHandler with user.home redirected to a JUnit temporary folder, so every test starts
 * without a tallatec.profile, and the real home is restored afterwards. The tests cover the
 * defaults when there is no file, edited values and recent files read back after save, and a
 * profile given to TallatecApplication.main overriding the user's own while save writes only the
 * user's values. They also cover the cap on recent files and the fallback to defaults when the
 * file or single values cannot be read.
 */
package fr.prineno.rcr.tallatec.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.model.property.VertexAppearanceProperty;

import java.awt.Color;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tallatec.appli.stda.TallatecApplication;

/**
 * The profile kept in tallatec.profile of the user's home directory, here a temporary one.
 */
public class ProfileHandlerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Restored after each test so later tests in the same JVM see the real home.
	 */
	private String savedHome;

	@Before
	public void pointHomeToTemporaryFolder() {
		savedHome = System.getProperty("user.home");
		// Each ProfileHandler is created after this point, so it reads and writes the file in the
		// temporary folder.
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", savedHome);
	}

	@Test
	public void withoutFileEveryKeyHasItsDefault() {
		ProfileHandler profile = new ProfileHandler();

		// Defaults: language "en", a whole-graph edition limit of 50, vocabulary editor 2
		// selectable, and vocabulary changes allowed.
		assertEquals("en", ((LanguageProperty) profile.getProperty("general", "language")).getCurrentLanguage());
		assertEquals(50, ((FactGraphEditorProperty) profile.getProperty("general", "fact_graph_editor"))
				.getPreferredWholeGraphEditionLimit());
		assertTrue(((HierarchyEditorProperty) profile.getProperty("general", "vocabulary_editors")).selectable(2));
		assertTrue(((EditorPermissionsProperty) profile.getProperty("permission", "editors_permissions"))
				.allowChangeVocabulary());
		assertNotNull(profile.getProperty("general", "application_info"));
		for (String key : new String[] { "display_concept", "display_nesting", "display_concept_type" })
			assertNotNull(profile.getProperty("display", key));

		// relations are drawn as ovals, concepts as rectangles
		CGObject relation = new CGObject();
		((VertexAppearanceProperty) profile.getProperty("display", "display_relation")).addPropertiesToVertex(relation);
		assertEquals("oval", relation.getPropertyValue("vertex_shape"));
		CGObject concept = new CGObject();
		((VertexAppearanceProperty) profile.getProperty("display", "display_concept")).addPropertiesToVertex(concept);
		assertEquals("rectangle", concept.getPropertyValue("vertex_shape"));
		assertEquals(Color.magenta, concept.getPropertyValue("background_color"));
	}

	@Test
	public void savedValuesAndRecentFilesAreReadBack() {
		ProfileHandler profile = new ProfileHandler();
		// The returned Hashtable is edited in place and save is expected to write those edits, so
		// the table is the one the profile holds.
		Hashtable limits = (Hashtable) profile.getProperty("general", "fact_graph_editor").getValue();
		// Stored as the text "7" and read back as the int 7.
		limits.put("whole_graph_edition_limit", "7");
		// the hierarchy editor options keep Booleans once edited: they are written as text
		Hashtable editors = (Hashtable) profile.getProperty("general", "vocabulary_editors").getValue();
		editors.put("ct_editor_editable", Boolean.FALSE);
		profile.declareRecentFile(new File("a.cogxml"));
		profile.declareRecentFile(new File("b.cogxml"));
		// Declaring a.cogxml again moves it to the front instead of adding a third entry, giving
		// [a, b] as absolute files.
		profile.declareRecentFile(new File("a.cogxml"));
		profile.save();

		ProfileHandler read = new ProfileHandler();
		assertEquals(7, ((FactGraphEditorProperty) read.getProperty("general", "fact_graph_editor"))
				.getPreferredWholeGraphEditionLimit());
		assertFalse(((HierarchyEditorProperty) read.getProperty("general", "vocabulary_editors")).selectable(2));
		assertEquals(2, read.getRecentFiles().size());
		assertEquals(new File("a.cogxml").getAbsoluteFile(), read.getRecentFiles().get(0));
	}

	@Test
	public void aProfileGivenAtStartTakesPriorityAndTheUsersOwnIsSaved() throws Exception {
		// a file name with capitals, as the option gives it
		File given = home.newFile("Admin.profile");
		Hashtable permissions = new Hashtable();
		permissions.put("change_facts", "false");
		Hashtable section = new Hashtable();
		section.put("editors_permissions", permissions);
		Hashtable stored = new Hashtable();
		stored.put("permission", section);
		// The file holds two objects in order: the sections table, with only change_facts set to
		// "false", then an empty Vector.
		XMLEncoder enc = new XMLEncoder(new FileOutputStream(given));
		enc.writeObject(stored);
		enc.writeObject(new Vector());
		enc.close();

		TallatecApplication.main(new String[] { "-profile=" + given.getPath() });
		// the main window is built on the event thread, while the home is the temporary folder
		SwingUtilities.invokeAndWait(() -> {});
		ProfileHandler profile = ProfileHandler.instance();
		assertFalse(((EditorPermissionsProperty) profile.getProperty("permission", "editors_permissions"))
				.allowChangeFacts());
		// The given file counts as the one applicative profile.
		assertEquals(1, profile.getApplicativeProfiles().size());

		profile.save();
		// A fresh handler reads the user's own file, where changing facts is still allowed, so the
		// given profile's "false" was not written there.
		assertTrue(((EditorPermissionsProperty) new ProfileHandler().getProperty("permission", "editors_permissions"))
				.allowChangeFacts());
	}

	@Test
	public void recentFilesKeepOnlyTheLastOpened() {
		ProfileHandler profile = new ProfileHandler();
		// The loop runs MAX_RECENT_FILES + 1 times, so the oldest, p0, is dropped and the last one
		// declared comes first.
		for (int i = 0; i <= ProfileHandler.MAX_RECENT_FILES; i++)
			profile.declareRecentFile(new File("p" + i + ".cogxml"));

		assertEquals(ProfileHandler.MAX_RECENT_FILES, profile.getRecentFiles().size());
		assertEquals(new File("p" + ProfileHandler.MAX_RECENT_FILES + ".cogxml").getAbsoluteFile(),
				profile.getRecentFiles().firstElement());
		assertFalse(profile.getRecentFiles().contains(new File("p0.cogxml").getAbsoluteFile()));
	}

	@Test
	public void unreadableFileAndValuesGiveTheDefaults() throws Exception {
		// A file that is not a profile yields the defaults and an empty recent list rather than an
		// exception.
		FileWriter writer = new FileWriter(new File(home.getRoot(), "tallatec.profile"));
		writer.write("not a profile");
		writer.close();
		ProfileHandler profile = new ProfileHandler();
		assertEquals(50, ((FactGraphEditorProperty) profile.getProperty("general", "fact_graph_editor"))
				.getPreferredWholeGraphEditionLimit());
		assertTrue(profile.getRecentFiles().isEmpty());

		Hashtable values = new Hashtable();
		// Unparsable values fall back as well: magenta background and a limit of 50.
		values.put("background_color", "not a colour");
		values.put("whole_graph_edition_limit", "many");
		CGObject concept = new CGObject();
		new VertexAppearanceProperty("display_concept", values, "Concepts").addPropertiesToVertex(concept);
		assertEquals(Color.magenta, concept.getPropertyValue("background_color"));
		assertEquals(50, new FactGraphEditorProperty("fact_graph_editor", values, "Fact graph editor")
				.getPreferredWholeGraphEditionLimit());
	}
}
