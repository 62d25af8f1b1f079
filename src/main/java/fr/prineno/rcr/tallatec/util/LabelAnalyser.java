/*
 * Splits labels of the form types : individual and turns a comma-separated list of type labels
 * into a TypeProperty. Labels are looked up in the given hierarchy. Under free edition, labels it
 * lacks are taken from, or created as new roots of, the undefined-types hierarchy, so a later call
 * with the same label finds the same object.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;

import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class LabelAnalyser {

	/**
	 * Returns the trimmed text after the first colon, so "Person : Bob" gives "Bob". A label with
	 * no colon, or one ending in a colon such as "Person :", gives null, and a null label throws
	 * NullPointerException.
	 */
	public static String getIndividualString(String label) {
		label = label.trim();
		int separator = label.indexOf(":");
		if (separator >= 0) {
			if (!label.endsWith(":")) {
				return label.substring(separator + 1).trim();
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed text before the first colon, or the whole trimmed label when it has
	 * none. For example, "Person, Student : Bob" gives "Person, Student".
	 */
	public static String getTypesStringForConcepts(String label) {
		label = label.trim();
		int separator = label.indexOf(":");

		if (separator < 0) {
			return label;
		}
		return label.substring(0, separator).trim();
	}

	public static TypeProperty getType(ProjectEnvironment pEnv,
	        String type_label, HierarchyProperty hprop,
	        HierarchyProperty undefined_types) {
		return getType(pEnv, type_label, hprop, undefined_types, false);
	}

	/**
	 * As above; with free_edition true, unknown labels become undefined types whatever the
	 * profile says.
	 */
	public static TypeProperty getType(ICGProject pEnv,
	        String type_label, HierarchyProperty hprop,
	        HierarchyProperty undefined_types, boolean free_edition) {
		if (type_label == null || type_label.trim().equals("")) //$NON-NLS-1$
			return null;
		type_label = type_label.trim();
		ArrayList<CGObject> listOfType = new ArrayList<CGObject>();
		// StringTokenizer skips empty pieces between adjacent commas, so "A,,B" yields A and B. A
		// piece of only spaces trims to empty and is never created as a type.
		StringTokenizer types = new StringTokenizer(type_label, ",");
		while (types.hasMoreTokens()) {
			String typeString = types.nextToken().trim();
			CGObject type = hprop.searchByLabel(typeString);
			if (type != null) {
				listOfType.add(type);
			}
			else {
				FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler
				        .instance()
				        .getProperty("general", "fact_graph_editor"); //$NON-NLS-1$ //$NON-NLS-2$
				// Without free edition, from either the argument or the profile's fact graph
				// editor setting, an unknown label is dropped.
				if (free_edition || gep.freeEditionMode()) {
					type = undefined_types.searchByLabel(typeString);
					if (type != null) {
						listOfType.add(type);
					}
					else if (typeString.length() > 0) {
						// The new type gets a fresh VMID string as its ID, and the label as both
						// display text and label.
						CGObject cog = new CGObject();
						cog.addProperty(new StringProperty("ID", //$NON-NLS-1$
						        new VMID().toString(), null));
						cog.addProperty(new StringProperty("DISPLAY_TEXT", //$NON-NLS-1$
						        typeString, null));
						cog.addProperty(new StringProperty("LABEL", typeString, //$NON-NLS-1$
						        null));
						TranslationProperty t;
						cog.addProperty(t = new TranslationProperty("TRANSLATION")); //$NON-NLS-1$
						Vocabulary voc = pEnv.getVocabulary();
						if (voc != null && voc.isMultiLingual()) {
							String lang = pEnv.getLanguage();
							if (lang != null) {
								t.addTranslation(lang, typeString, "");
							}
						}

						if (hprop.getKey().equals("CONCEPT_TYPE_HIERARCHY")) {//$NON-NLS-1$
							cog.addProperty(new NatureProperty(2));
						}
						else if (hprop.getKey().equals("RELATION_TYPE_HIERARCHY")) {//$NON-NLS-1$
							cog.addProperty(new NatureProperty(4));
							HierarchyProperty ctprop = pEnv.getConceptTypeHierarchy();
							Vector sign = new Vector();
							// A new relation type's signature holds the first concept type root
							// twice, or is empty when that hierarchy has no root.
							Vector roots = ctprop.getRoots();
							if (roots.size() >= 1) {
								sign.addElement(roots.elementAt(0));
								sign.addElement(roots.elementAt(0));
							}
							SignatureProperty signature_prop = new SignatureProperty(sign);
							cog.addProperty(signature_prop);
						}
						else if (hprop.getKey().equals("NESTING_TYPE_HIERARCHY")) {//$NON-NLS-1$
							cog.addProperty(new NatureProperty(6));
						}
						undefined_types.addRoot(cog);
						listOfType.add(cog);
					}
				}
			}
		}
		// Null when nothing resolved, for example when every label is unknown outside free
		// edition.
		if (listOfType.size() == 0) {
			return null;
		}
		return (new TypeProperty(listOfType));
	}

}
