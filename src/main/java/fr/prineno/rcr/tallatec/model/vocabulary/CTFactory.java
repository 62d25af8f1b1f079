package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.util.IconFactory;
import java.awt.Image;
import javax.swing.ImageIcon;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.model.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.util.LabelUtils;
import javax.swing.JOptionPane;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;

/**
 * This class manages the creation of concept types
 */
public class CTFactory extends DefaultCGObjectFactory {

	private static final ImageIcon insertConceptTypeIcon = IconFactory.getImageIcon("concept_type.png");

	/**
	 * Per factory instance. It is incremented before each new ID, so the first concept type is
	 * _ct1, labelled conceptType1.
	 */
	private int compteur = 0;
	private ICGProject pEnv;

	/**
	 * Default Constructor
	 * @param pm project that let us know the vocabulary and the language used when we create a node.
	 */
	public CTFactory(ICGProject pm) {
		pEnv = pm;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObject createCGObject(){		
		CGObject cog = new CGObject();
		
		// Add the nature of the object. In this case it is concept type.
		cog.addProperty(new NatureProperty(2));

		compteur++;

		// Add an ID for the cog 
		cog.addProperty(new StringProperty("ID", "_ct" + compteur, null));
		
		// Add a name to display in the editor graphic view
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "conceptType" + compteur, null));
		
		// Add the label of the concept type
		cog.addProperty(new StringProperty("LABEL", "conceptType" + compteur, null));
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);

		// If the project is multilingual, put the name "conceptType<counter>" in the current language.
		Vocabulary voc = pEnv.getVocabulary();
		// A translation is added only when the project has a multilingual vocabulary and a current
		// language. Otherwise the TRANSLATION property is added with no translation.
		if( voc != null && voc.isMultiLingual() ) {
			String lang = pEnv.getLanguage();

			if( lang != null ) {
				t.addTranslation(lang, "conceptType"+compteur, "");
			}
		}
		
		//add the other useful properties
		addDisplayProperties(cog);
		
		return cog;
	}

	/**
	 * Adds to <i>cog</i> all the DISPLAY_ properties useful to manage the
	 * display of it.
	 * 
	 * @param cog
	 *            An object created by {@link #createCGObject()}
	 */
	protected void addDisplayProperties(CGObject cog) {
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
				.instance().getProperty("display",
						"display_concept_type");
		vprop.addPropertiesToVertex(cog);
	}

	/**
	 * Keeps the counter above the number of an existing concept type
	 * identifier and adds the display properties
	 * 
	 * @param cog
	 *            an existing concept type
	 * @return the same object
	 */
	public CGObject updateCGObject(CGObject cog) {

		String id = cog.getId();
		if (id != null && id.startsWith("_ct")) {
			if (id.length() > 3) {
				try {
					// Example: an existing _ct42 lifts the counter to 42, so the next new concept
					// type is _ct43. A missing, unparsable or overflowing number leaves the
					// counter unchanged, and a lower one never lowers it.
					int new_num = Integer.parseInt(id.substring(3));
					if (new_num > compteur) {
						compteur = new_num;
					}
				} catch (Exception e) {
				}
			}
		}

		//add the other useful properties
		addDisplayProperties(cog);

		return cog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptDropAction() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canDrop(CGObject cog) {
		if (cog.getNature() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObject drop(CGObject cog) {
		if (cog.getNature() == 2) {
			CGObject new_ct = new CGObject();
			
			//copy all the properties
			new_ct.setProperties(cog.cloneProperties());

			// The copy gets a fresh ID and label. Example: dropping Person with the counter at 7
			// gives _ct8, labelled Copy8_of_Person.
			compteur++;

			//changes the ID of the new concept type
			new_ct.addProperty(new StringProperty("ID", "_ct" + compteur, null));
			
			//changes the label of the new concept type, with the prefix "Copy[counter]_of_"
			new_ct.addProperty(new StringProperty("LABEL", "Copy" + compteur + "_of_" + cog.getPropertyValue("LABEL"), null));
			
			//changes the display text of the new concept type, with the prefix "Copy[counter]_of_"
			new_ct.addProperty(new StringProperty("DISPLAY_TEXT", "Copy" + compteur + "_of_" + cog.getPropertyValue("LABEL"), null));
			
			//initialize the translation property
			TranslationProperty t = new TranslationProperty("TRANSLATION");
			// Unlike createCGObject, the vocabulary is used below without a null check, so
			// dropping requires the project to have one.
			new_ct.addProperty(t);
			
			//If the project is multilingual, put the new label in the current language.
			if (pEnv.getVocabulary().isMultiLingual()) {
				String lang = pEnv.getLanguage();
				if (lang != null) {
					t.addTranslation(lang, "Copy" + compteur + "_of_" + cog.getPropertyValue("LABEL"), "");
				}
			}
			
			return new_ct;
		}
		// Objects that are not concept types are not copied.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		// newValue must be non-null. Names that are blank after trimming are refused.
		if (cog.getNature() == 2 && newValue.trim().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Tells if the object is a concept type
	 * 
	 * @param cgo
	 *            the object to test
	 * @return true if the object is a concept type
	 */
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getInsertString() {
		return "Insert concept type";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptInsertAction() {
		return true;
	}


	/**
	 * If the new String represent an existing type concept, returns the label
	 * of this type concept without doing any change, otherwise returns the new
	 * label.
	 */
	@Override
	public String editInPlace(CGObject cog, String newValue) {
		// The returned string is the label to display. A non-nature-2 object or blank text gets
		// newValue back untouched.
		ProjectEnvironment env = (ProjectEnvironment) pEnv;
		if (cog.getNature() == 2
				&& newValue.trim().length() > 0) {
			Vocabulary voc = env.getVocabulary();

			// verify if there is a type concept with the given label
			// a prefix in the current language is not part of the label
			String searched = newValue.trim();
			if (newValue.indexOf(':') == 2
					&& newValue.substring(0, 2).equalsIgnoreCase(env.getLanguage()))
				searched = newValue.substring(3).trim();
			CGObject found_ct = voc.searchConceptTypeByLabel(searched);

			// if there is no type concept but an editor open, then looks into
			// the editor
			if (found_ct == null && env.getConceptTypeEditor() != null)
				found_ct = LabelUtils.findInEditor(env, 2,
						searched);

			// if a concept type with that label exists
			if (found_ct != null) {
				// Relabelling to the object's current label shows no message. Either way the old
				// label is returned unchanged.
				if (found_ct != cog) { // if it is another concept type than cog
					JOptionPane
							.showMessageDialog(
									env.getFrame(),
									"Type "
											+ found_ct
											+ " already exists. Homonymous concepts are not allowed.\n"
											+ "Use existing type or define new label.",
									"Edition abort", JOptionPane.ERROR_MESSAGE);
				}

				// gets back the old label of the concept type cog
				return ((String) cog.getPropertyValue("LABEL"));
			}

			// gets back the old label of cog
			String oldLabel = (String) cog.getPropertyValue("LABEL");

			// if there is an indice language on the new label
			// (for instance "en:label" instead of "label")
			if (newValue.indexOf(':') == 2) {
				String lang = newValue.substring(0, 2).toLowerCase();

				// if the indice language is not correct, displays a message and
				// aborts the edition
				if (LanguageProperty.getLanguageName(lang) == null) {
					JOptionPane
							.showMessageDialog(env.getFrame(),
									"Language " + lang + " not recognized",
									"Unknown language",
									JOptionPane.ERROR_MESSAGE);
					return oldLabel;
				}
				newValue = newValue.substring(3).trim();
				// A label in another language becomes only a translation, keeping that language's
				// existing description. The main label is not renamed.
				if (!env.getLanguage().equalsIgnoreCase(lang)) {
					// add translation to old ConceptType definition
					TranslationProperty t = (TranslationProperty) cog
							.getProperty("TRANSLATION");
					t.addTranslation(lang, newValue, t.getDescription(lang));
					return oldLabel;
				}
			}
			// rename concept with newValue
			HierarchyProperty hp = env.getConceptTypeHierarchy();
			// The rename goes through the hierarchy first, then the translation, editor and
			// displayed text are brought in line with it.
			hp.renameVertex(cog, newValue);
			if (voc.isMultiLingual()) {
				TranslationProperty t = (TranslationProperty) cog
						.getProperty("TRANSLATION");
				String lang = env.getLanguage();
				t.addTranslation(lang, newValue, t.getDescription(lang));
			}
			TallatecEditor ed = env.getConceptTypeEditor();
			if (ed != null)
				ed.refresh(cog);
			env.updateDisplayedTextForType(cog);
		}
		return newValue;
	}

	public Image getInsertIcon() {
		return insertConceptTypeIcon.getImage();
	}
}
