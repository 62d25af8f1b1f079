/*
 * Builds relation-type CGObjects for a project: each new object gets a numbered id, label and
 * display text, a default signature from the concept type hierarchy, and a translation when the
 * vocabulary is multilingual. One counter drives the numbering: createCGObject(int) resets it,
 * updateCGObject raises it past loaded ids, and drop copies an existing relation type under a
 * fresh number. Objects are recognised by nature 4, the value this factory gives every object it
 * creates.
 */
package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;

import java.util.Vector;

public class RTFactory extends DefaultCGObjectFactory {
	/**
	 * Last number handed out; it is incremented before use, so a new factory's first object is
	 * "_rt1".
	 */
	private int compteur = 0;
	private static int current_arity = 2;
	private ICGProject pEnv;

	public RTFactory(ICGProject pm) {
		pEnv = pm;
	}

	/*
	 * Synchronize the relation type id numbers with the given number
	 */
	public CGObject createCGObject(int compteur) {
		// Minus one because createCGObject() increments first: passing 7 produces id "_rt7" and
		// label "relationType7".
		this.compteur = compteur - 1;
		return createCGObject();
	}

	/*
	 * Use this method to add or remove default properties to a relation type
	 */
	@Override
	public CGObject createCGObject() {
		CGObject cog = new CGObject();

		compteur++;
		cog.addProperty(new NatureProperty(4));
		cog.addProperty(new StringProperty("ID", "_rt" + compteur, null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT",
				"relationType" + compteur, null));
		cog.addProperty(new StringProperty("LABEL", "relationType" + compteur,
				null));

		HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
		Vector sign = new Vector();
		Vector roots = hprop.getRoots();

		SignatureProperty signature_prop;
		// With a root available, every slot gets the first root, so arity 2 gives [root, root];
		// with no roots the signature stays empty, which SignatureProperty.verify rejects.
		if (roots.size() >= 1) {
			for (int i = 0; i < current_arity; i++) {
				sign.addElement(roots.elementAt(0));
			}
			signature_prop = new SignatureProperty(sign);
			cog.addProperty(signature_prop);
		} else {
			signature_prop = new SignatureProperty(sign);
		}

		cog.addProperty(signature_prop);
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
		Vocabulary voc = pEnv.getVocabulary();
		// The label is added as a translation only when a vocabulary exists, is multilingual and a
		// language is set.
		if ((voc != null) && (voc.isMultiLingual())) {
			String lang = pEnv.getLanguage();
			if (lang != null)
				t.addTranslation(lang, (String) cog.getPropertyValue("LABEL"),
						"");
		}
		addDisplayProperties(cog);
		return cog;
	}

	/*
	 * Hook for adding display properties; does nothing by default.
	 */
	protected void addDisplayProperties(CGObject cog) {

	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();
		// Keeps the counter at least as high as any loaded number: at 5, "_rt12" lifts it to 12 so
		// the next object is "_rt13"; "_rtx" fails parsing and changes nothing.
		if (id != null && id.startsWith("_rt") && id.length() > 3) {
			try {
				int new_num;
				new_num = Integer.parseInt(id.substring(3));
				if (new_num > compteur)
					compteur = new_num;
			} catch (Exception e) {
				// not a number
			}
		}
		addDisplayProperties(cog);
		return cog;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean canDrop(CGObject cog) {
		if (cog.getNature() == 4)
			return true;
		return false;
	}

	@Override
	public CGObject drop(CGObject cog) {
		// Clones the source's properties and adds a new number and prefixed texts, e.g. label
		// "owns" with the counter moving to 9 gives "Copy9_of_owns"; other natures yield null.
		if (cog.getNature() == 4) {
			CGObject new_rel = new CGObject();
			new_rel.setProperties(cog.cloneProperties());
			compteur++;
			new_rel.addProperty(new StringProperty("ID", "_rt" + compteur,
					null));
			new_rel.addProperty(new StringProperty("LABEL", "Copy" + compteur
					+ "_of_" + cog.getPropertyValue("LABEL"), null));
			new_rel.addProperty(new StringProperty("DISPLAY_TEXT", "Copy"
					+ compteur + "_of_" + cog.getPropertyValue("LABEL"), null));
			if ((pEnv.getVocabulary()).isMultiLingual()) {
				TranslationProperty t = new TranslationProperty("TRANSLATION");
				new_rel.addProperty(t);
				String lang = pEnv.getLanguage();
				if (lang != null) {
					t
							.addTranslation(lang, "Copy" + compteur + "_of_"
									+ cog.getPropertyValue("LABEL"), "");
				}
			}
			return new_rel;
		}
		return null;
	}

	@Override
	public String getInsertString() {
		return "Insert relation type";
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}
	
	public boolean canUpdate(CGObject cgo){
		if (cgo.getNature()== 4)
			return true;
		else
			return false;
	}
}
