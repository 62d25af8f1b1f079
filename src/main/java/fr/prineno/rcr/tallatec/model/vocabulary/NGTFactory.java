package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.DimensionProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;

/**
 * This class is a factory of nesting types.
 * It allows for example, to manage label language.
 */
public class NGTFactory extends DefaultCGObjectFactory {

	/**
	 * Per factory instance. It is incremented before use, so the first nesting type is _nt1,
	 * labelled nestingType1.
	 */
	private int compteur = 0;
	private ICGProject pEnv;

	public NGTFactory(ICGProject pm) {
		pEnv = pm;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		
		//The nature A nesting type property
		cog.addProperty(new NatureProperty(6));

		compteur++;

		//Id property: _nt{compter} 
		cog.addProperty(new StringProperty("ID", "_nt" + compteur, null));
		
		//display text property: nestingType{compter} 
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "nestingType" + compteur, null));
		
		//label property: nestingType{compter} 
		cog.addProperty(new StringProperty("LABEL", "nestingType" + compteur, null));
		
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
		
		//dimension property
		cog.addProperty(new DimensionProperty(null));
		
		Vocabulary voc = pEnv.getVocabulary();
		// A translation is added only when the project has a multilingual vocabulary and a current
		// language.
		if (voc != null && voc.isMultiLingual()) {
			String lang = pEnv.getLanguage();

			if (lang != null) {
				t.addTranslation(lang, "nestingType" + compteur, "");
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	/**
	 * Adds to <i>cog</i> all the DISPLAY_ properties useful to manage the
	 * display of it.
	 * 
	 * @param cog
	 *            An object created by {@link #createCGObject()}
	 *            
	 * Does nothing in this factory.
	 */
	protected void addDisplayProperties(CGObject cog) {
	}

	/**
	 * Keeps the counter above the number of an existing nesting type
	 * identifier and adds the display properties
	 * 
	 * @param cog
	 *            an existing nesting type
	 * @return the same object
	 */
	public CGObject updateCGObject(CGObject cog) {
		// Some nesting types already exist, so the counter
		// has to be greater than their identifier numbers
		String id = cog.getId();
		if (id != null && id.startsWith("_nt")) {
			if (id.length() > 3) {
				try {
					// Example: an existing _nt3 lifts the counter to 3, so the next new nesting
					// type is _nt4. Unparsable or lower numbers leave the counter unchanged.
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
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		// newValue must be non-null. Names that are blank after trimming are refused.
		if (cog.getNature() == 6 && newValue.trim().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Tells if the object is a nesting type
	 * 
	 * @param cgo
	 *            the object to test
	 * @return true if the object is a nesting type
	 */
	public boolean canUpdate(CGObject cgo) {
		// Nature 6 is the value createCGObject assigns.
		if (cgo.getNature() == 6) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getInsertString() {
		return "Insert nesting type";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptInsertAction() {
		return true;
	}

}
