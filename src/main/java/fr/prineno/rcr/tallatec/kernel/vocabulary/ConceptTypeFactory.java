package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.property.LanguageProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.property.TranslationProperty;
import fr.prineno.rcr.tallatec.kernel.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.LabelUtils;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Creates concept-type objects (nature 2) and handles their drop, in-place edit and update. The
 * counter is shared by every object this factory numbers.
 */
public class ConceptTypeFactory extends DefaultCGObjectFactory {
	private int compteur = 0;
	private static final ImageIcon insertConceptTypeIcon = IconFactory
			.getImageIcon("concept_type.png");

	private ProjectEnvironment pEnv;

	public ConceptTypeFactory(ProjectEnvironment pm) {
		pEnv = pm;
	}

	@Override
	public CGObject createCGObject() {
		CGObject cog = new CGObject();

		cog.addProperty(new NatureProperty(2));
		// One increment per object, so ID, DISPLAY_TEXT, LABEL and the translation all carry the
		// same number. For example, the counter at 4 gives "_ct5" and "conceptType5".
		compteur++;
		cog
				.addProperty(new StringProperty("ID", "_ct" + compteur,
						null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "conceptType"
				+ compteur, null));
		cog.addProperty(new StringProperty("LABEL", "conceptType" + compteur,
				null));
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
		Vocabulary voc = pEnv.getVocabulary();
		// A translation entry is added only when a vocabulary exists, it is multilingual and a
		// current language is set. Otherwise TRANSLATION stays empty.
		if (voc != null) {
			if (voc.isMultiLingual()) {
				String lang = pEnv.getLanguage();
				if (lang != null)
					t.addTranslation(lang, "conceptType" + compteur, "");
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	protected void addDisplayProperties(CGObject cog) {
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
				.instance().getProperty("display",
						"display_concept_type");
		vprop.addPropertiesToVertex(cog);
	}

	/**
	 * Raises the counter to the highest "_ctN" id seen, so later objects do not reuse a loaded id.
	 * It never lowers it. For example, loading "_ct12" with the counter at 3 makes the next id
	 * "_ct13".
	 */
	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();
		if (id != null && id.startsWith("_ct")) {
			if (id.length() > 3) {
				// A non-numeric suffix such as "_ctA" is ignored and leaves the counter unchanged.
				try {
					int new_num = Integer.parseInt(id.substring(3));
					if (new_num > compteur) {
						compteur = new_num;
					}
				} catch (Exception e) {
				}
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	/**
	 * Returns true
	 */
	@Override
	public boolean acceptDropAction() {
		return true;
	}

	/**
	 * Just accepts type concepts as possible source
	 */
	@Override
	public boolean canDrop(CGObject cog) {
		if (cog.getNature() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a concept type which is a copy of the given one
	 */
	@Override
	public CGObject drop(CGObject cog) {

		// Only nature-2 objects are copied. Anything else yields null.
		if (cog.getNature() == 2) {
			CGObject new_ct = new CGObject();
			new_ct.setProperties(cog.cloneProperties());
			// ID, LABEL, DISPLAY_TEXT and TRANSLATION are added after the cloned properties, using
			// the copy's own number. For example, copying "Person" with the counter at 4 gives
			// "_ct5" and "Copy5_of_Person".
			compteur++;
			new_ct.addProperty(new StringProperty("ID", "_ct" + compteur,
					null));
			new_ct.addProperty(new StringProperty("LABEL", "Copy" + compteur
					+ "_of_" + cog.getPropertyValue("LABEL"), null));
			new_ct.addProperty(new StringProperty("DISPLAY_TEXT", "Copy"
					+ compteur + "_of_" + cog.getPropertyValue("LABEL"), null));
			TranslationProperty t = new TranslationProperty("TRANSLATION");
			new_ct.addProperty(t);
			if (pEnv.getVocabulary().isMultiLingual()) {
				String lang = pEnv.getLanguage();
				if (lang != null)
					t.addTranslation(lang,
							"Copy" + compteur + "_of_"
									+ cog.getPropertyValue("LABEL"), "");
			}
			return new_ct;
		}
		return null;
	}

	/**
	 * Returns true to signal that this factory capture edition actions for this
	 * kind of CoGObject
	 */
	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 2
				&& newValue.trim().length() > 0) {
			return true;
		}
		return false;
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
		if (cog.getNature() == 2
				&& newValue.trim().length() > 0) {
			Vocabulary voc = pEnv.getVocabulary();

			// verify if there is a type concept with the given label
			// a prefix in the current language is not part of the label
			String searched = newValue.trim();
			if (newValue.indexOf(':') == 2
					&& newValue.substring(0, 2).equalsIgnoreCase(pEnv.getLanguage()))
				searched = newValue.substring(3).trim();
			CGObject found_ct = voc.searchConceptTypeByLabel(searched);

			// if there is no type concept but an editor open, then looks into
			// the editor
			if (found_ct == null && pEnv.getConceptTypeEditor() != null)
				found_ct = LabelUtils.findInEditor(pEnv, 2,
						searched);

			// if a concept type with that label exists
			if (found_ct != null) {
				// Relabelling to the object's current label shows no message. Either way the old
				// label is returned unchanged.
				if (found_ct != cog) { // if it is another concept type than cog
					JOptionPane
							.showMessageDialog(
									pEnv.getFrame(),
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
							.showMessageDialog(pEnv.getFrame(),
									"Language " + lang + " not recognized",
									"Unknown language",
									JOptionPane.ERROR_MESSAGE);
					return oldLabel;
				}
				newValue = newValue.substring(3).trim();
				// A label in another language becomes only a translation, keeping that language's
				// existing description. The main label is not renamed.
				if (!pEnv.getLanguage().equalsIgnoreCase(lang)) {
					// add translation to old ConceptType definition
					TranslationProperty t = (TranslationProperty) cog
							.getProperty("TRANSLATION");
					t.addTranslation(lang, newValue, t.getDescription(lang));
					return oldLabel;
				}
			}
			// rename concept with newValue
			HierarchyProperty hp = pEnv.getConceptTypeHierarchy();
			// The rename goes through the hierarchy first, then the translation, editor and
			// displayed text are brought in line with it.
			hp.renameVertex(cog, newValue);
			if (voc.isMultiLingual()) {
				TranslationProperty t = (TranslationProperty) cog
						.getProperty("TRANSLATION");
				String lang = pEnv.getLanguage();
				t.addTranslation(lang, newValue, t.getDescription(lang));
			}
			TallatecEditor ed = pEnv.getConceptTypeEditor();
			if (ed != null)
				ed.refresh(cog);
			pEnv.updateDisplayedTextForType(cog);
		}
		return newValue;
	}

	/**
	 * @return "Insert concept type" as String
	 */
	@Override
	public String getInsertString() {
		return "Insert concept type";
	}

	/**
	 * @return the concept type insertion icon as Image
	 */
	@Override
	public Image getInsertIcon() {
		return insertConceptTypeIcon.getImage();
	}

	/**
	 * Accepts insert action for this kind of component
	 * 
	 * @return true
	 */
	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	/**
	 * @return true if the given object is a concept type
	 */
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 2) {
			return true;
		}
		return false;
	}

}
