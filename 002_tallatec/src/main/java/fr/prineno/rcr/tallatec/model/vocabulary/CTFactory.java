package fr.prineno.rcr.tallatec.model.vocabulary;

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

}
