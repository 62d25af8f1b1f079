package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.property.AppliInformationProperty;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.model.property.VertexAppearanceProperty;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The user's profile: the option properties of the program, by section and key, and the list of
 * the projects opened last. Every key has a default, so getProperty never returns null for the
 * keys below. The profile is kept in "tallatec.profile" in the user's home directory, next to the
 * layout file of ViewManager, and written by save().
 * <ul>
 * <li>general: language, application_info, fact_graph_editor, vocabulary_editors</li>
 * <li>permission: editors_permissions</li>
 * <li>display: display_concept, display_relation, display_nesting, display_concept_type</li>
 * </ul>
 */
public class ProfileHandler {

	private static ProfileHandler instance = null;

	/**
	 * the recent project list keeps this many files, the last opened first
	 */
	public static final int MAX_RECENT_FILES = 8;

	/**
	 * each row is a section followed by its keys, in the order the preferences show them
	 */
	private static final String[][] SECTIONS = {
			{ "general", "language", "application_info", "fact_graph_editor", "vocabulary_editors" },
			{ "permission", "editors_permissions" },
			{ "display", "display_concept", "display_relation", "display_nesting", "display_concept_type" } };

	/**
	 * the properties, by section then key
	 */
	private LinkedHashMap<String, Map<String, CGOptionProperty>> profiles = new LinkedHashMap<String, Map<String, CGOptionProperty>>();

	private Vector<File> recentFiles = new Vector<File>();

	/**
	 * Profile files given with the -profile option, which take priority over the user's own.
	 */
	private Vector<File> applicativeProfiles = new Vector<File>();

	/**
	 * The user's own properties, by section then key, once an included profile replaces some of
	 * them: these are the ones saved. Null while no profile is included.
	 */
	private LinkedHashMap<String, Map<String, CGOptionProperty>> userProfiles = null;

	/**
	 * @return the profile of the program, read from the user's home directory at the first call
	 */
	public static synchronized ProfileHandler instance() {
		if (instance == null)
			instance = new ProfileHandler();
		return instance;
	}

	/**
	 * Reads the profile file of the current user.home; a missing or unreadable file gives the
	 * defaults.
	 */
	ProfileHandler() {
		Hashtable stored = null;
		Vector stored_recent = null;
		@SuppressWarnings("resource")
		XMLDecoder decode = null;
		try {
			decode = new XMLDecoder(new BufferedInputStream(new FileInputStream(getFile())));
			// The sections come first, then the paths of the recent files.
			stored = (Hashtable) decode.readObject();
			stored_recent = (Vector) decode.readObject();
			decode.close();
		} catch (Exception e) {
			// file missing, changed or corrupt: what was read is kept, defaults for the rest
		} finally {
			if (decode != null)
				decode.close();
		}

		for (int i = 0; i < SECTIONS.length; i++) {
			String section = SECTIONS[i][0];
			Hashtable stored_section = (stored == null) ? null : (Hashtable) stored.get(section);
			LinkedHashMap<String, CGOptionProperty> properties = new LinkedHashMap<String, CGOptionProperty>();
			for (int j = 1; j < SECTIONS[i].length; j++) {
				String key = SECTIONS[i][j];
				Hashtable values = getDefaultValues(key);
				// Stored values replace the defaults one by one, so a key added to a property later
				// keeps its default.
				if (stored_section != null && stored_section.get(key) != null)
					values.putAll((Hashtable) stored_section.get(key));
				properties.put(key, createProperty(key, values));
			}
			profiles.put(section, properties);
		}

		if (stored_recent != null)
			for (Object path : stored_recent)
				recentFiles.add(new File((String) path));
	}

	private static File getFile() {
		// Falls back to the working directory when user.home is not set, as the layout file does.
		final String homeDirectory = System.getProperty("user.home", ".");
		return new File(homeDirectory, "tallatec.profile");
	}

	/**
	 * The values a property starts from before the stored ones are read. The property classes
	 * default any value missing here.
	 */
	private static Hashtable getDefaultValues(String key) {
		Hashtable values = new Hashtable();
		if (key.equals("application_info")) {
			values.put("appli_name", "TallaTec");
			values.put("appli_version", "1.0");
		} else if (key.equals("display_relation")) {
			// relations are drawn as ovals, concepts and types as rectangles
			values.put("vertex_shape", "oval");
			values.put("background_color", "#00ffff");
		} else if (key.equals("display_nesting")) {
			values.put("background_color", "#c0c0c0");
		}
		return values;
	}

	private static CGOptionProperty createProperty(String key, Hashtable values) {
		if (key.equals("language"))
			return new LanguageProperty(key, values, "Language");
		if (key.equals("application_info"))
			return new AppliInformationProperty(key, values, "Application");
		if (key.equals("fact_graph_editor"))
			return new FactGraphEditorProperty(key, values, "Fact graph editor");
		if (key.equals("vocabulary_editors"))
			return new HierarchyEditorProperty(key, values, "Vocabulary editors");
		if (key.equals("editors_permissions"))
			return new EditorPermissionsProperty(key, values, "Permissions");
		if (key.equals("display_concept"))
			return new VertexAppearanceProperty(key, values, "Concepts");
		if (key.equals("display_relation"))
			return new VertexAppearanceProperty(key, values, "Relations");
		if (key.equals("display_nesting"))
			return new VertexAppearanceProperty(key, values, "Nested graphs");
		return new VertexAppearanceProperty(key, values, "Concept types");
	}

	/**
	 * Includes a profile file given with the -profile option, written as the user's profile is. Its
	 * values take priority over the user's, which are still the ones saved, and the preferences can
	 * no longer be edited. A file that can't be read is reported and changes nothing.
	 */
	public void includeProfile(File file) {
		Hashtable stored = null;
		XMLDecoder decode = null;
		try {
			decode = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
			stored = (Hashtable) decode.readObject();
		} catch (Exception e) {
			System.out.println("Problem occurs when reading the profile " + file);
			return;
		} finally {
			if (decode != null)
				decode.close();
		}
		if (userProfiles == null) {
			userProfiles = new LinkedHashMap<String, Map<String, CGOptionProperty>>();
			for (Map.Entry<String, Map<String, CGOptionProperty>> section : profiles.entrySet())
				userProfiles.put(section.getKey(), new LinkedHashMap<String, CGOptionProperty>(section.getValue()));
		}
		for (Map.Entry<String, Map<String, CGOptionProperty>> section : profiles.entrySet()) {
			Hashtable stored_section = (Hashtable) stored.get(section.getKey());
			for (Map.Entry<String, CGOptionProperty> property : section.getValue().entrySet()) {
				if (stored_section == null || stored_section.get(property.getKey()) == null)
					continue;
				Hashtable values = new Hashtable((Hashtable) property.getValue().getValue());
				values.putAll((Hashtable) stored_section.get(property.getKey()));
				property.setValue(createProperty(property.getKey(), values));
			}
		}
		applicativeProfiles.add(file);
	}

	/**
	 * @return the property of this section and key, null if there is none
	 */
	public CGObjectProperty getProperty(String section, String key) {
		Map<String, CGOptionProperty> properties = profiles.get(section);
		if (properties == null)
			return null;
		return properties.get(key);
	}

	/**
	 * @return the files of the projects opened last, the last one first
	 */
	public Vector<File> getRecentFiles() {
		return recentFiles;
	}

	/**
	 * Puts the file at the head of the recent projects. A file already listed moves to the head.
	 */
	public void declareRecentFile(File file) {
		File absolute = file.getAbsoluteFile();
		recentFiles.remove(absolute);
		recentFiles.add(0, absolute);
		while (recentFiles.size() > MAX_RECENT_FILES)
			recentFiles.remove(recentFiles.size() - 1);
	}

	/**
	 * @return the option properties by section name, then by key, in a fixed order
	 */
	public Map<String, Map<String, CGOptionProperty>> getProfiles() {
		return profiles;
	}

	/**
	 * @return the profile files given to the program, which take priority over the user's profile
	 */
	public Vector<File> getApplicativeProfiles() {
		return applicativeProfiles;
	}

	/**
	 * Writes the user's own profile and the recent files in the user's home directory. Every value
	 * is written as text.
	 */
	public void save() {
		Hashtable<String, Hashtable<String, Hashtable<String, String>>> stored = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
		Map<String, Map<String, CGOptionProperty>> saved = (userProfiles != null) ? userProfiles : profiles;
		for (Map.Entry<String, Map<String, CGOptionProperty>> section : saved.entrySet()) {
			Hashtable<String, Hashtable<String, String>> stored_section = new Hashtable<String, Hashtable<String, String>>();
			for (Map.Entry<String, CGOptionProperty> property : section.getValue().entrySet()) {
				Hashtable<String, String> stored_values = new Hashtable<String, String>();
				Hashtable values = (Hashtable) property.getValue().getValue();
				for (Enumeration e = values.keys(); e.hasMoreElements();) {
					Object value_key = e.nextElement();
					stored_values.put(value_key.toString(), String.valueOf(values.get(value_key)));
				}
				stored_section.put(property.getKey(), stored_values);
			}
			stored.put(section.getKey(), stored_section);
		}
		Vector<String> stored_recent = new Vector<String>();
		for (File file : recentFiles)
			stored_recent.add(file.getPath());

		try {
			XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(getFile())));
			enc.writeObject(stored);
			enc.writeObject(stored_recent);
			enc.close();
		} catch (Exception ex) {
			System.out.println("can't save the profile");
		}
	}
}
