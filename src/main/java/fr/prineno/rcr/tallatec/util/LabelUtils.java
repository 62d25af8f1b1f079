package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers building the texts shown for conceptual graph objects: labels in the user's
 * language, tooltips and arity names.
 */
public final class LabelUtils {

	private LabelUtils() {
	}

	/**
	 * @return the label of the type in the project's current language, or "" when it has no
	 *         translation in that language; in the vocabulary's own language, the type's label
	 *         stands until a translation is given
	 */
	public static String getLabelInUserLanguage(ICGProject env, CGObject type) {
		TranslationProperty t = (TranslationProperty) type.getProperty("TRANSLATION");
		String label = (t == null) ? "" : t.getLabel(env.getLanguage());
		if (label.length() == 0 && env instanceof ProjectEnvironment
				&& env.getLanguage().equals(((ProjectEnvironment) env).getPrivilegedLanguage())) {
			return (String) type.getPropertyValue("LABEL");
		}
		return label;
	}

	/**
	 * @return the name of the arity of a relation type: "Unary", "Binary", "Ternary", then
	 *         "4-ary" and so on
	 */
	public static String getStringArity(CGObject relationType) {
		int arity = ((SignatureProperty) relationType.getProperty("signature")).getArity();
		switch (arity) {
		case 1:
			return "Unary";
		case 2:
			return "Binary";
		case 3:
			return "Ternary";
		default:
			return arity + "-ary";
		}
	}

	/**
	 * @param type 2, 4 or 6 for the concept, relation or nesting type editor
	 * @return the vertex of that open hierarchy editor whose label is the given one, or null
	 */
	public static CGObject findInEditor(ProjectEnvironment pEnv, int type, String label) {
		TallatecEditor editor;
		switch (type) {
		case 2:
			editor = pEnv.getConceptTypeEditor();
			break;
		case 4:
			editor = pEnv.getRelationTypeEditor();
			break;
		case 6:
			editor = pEnv.getNestingTypeEditor();
			break;
		default:
			return null;
		}
		if (editor == null) {
			return null;
		}
		for (Iterator it = editor.getAllVertices().iterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			if (label.equals(cog.getPropertyValue("LABEL"))) {
				return cog;
			}
		}
		return null;
	}

	/**
	 * The tooltip of a vertex: its text, then the description of each of its types (or of
	 * itself for a type) in the project's language, and the signature of a relation type.
	 */
	public static String getTooltipText(ProjectEnvironment pEnv, CGObject cog) {
		StringBuffer s = new StringBuffer("<html><b>");
		s.append(escape(cog.displayText())).append("</b>");
		List<CGObject> described = new ArrayList<CGObject>();
		switch (cog.getNature()) {
		case 1:
		case 3:
		case 5:
			if (cog.getType() != null && cog.getType().getTypes() != null) {
				described.addAll(cog.getType().getTypes());
			}
			break;
		case 2:
		case 4:
		case 6:
			described.add(cog);
			break;
		default:
			break;
		}
		for (CGObject type : described) {
			TranslationProperty t = (TranslationProperty) type.getProperty("TRANSLATION");
			String description = (t == null) ? "" : t.getDescription(pEnv.getLanguage());
			if (description != null && description.length() > 0) {
				s.append("<br><i>").append(escape(type.getPropertyValue("LABEL") + "")).append("</i>: ")
						.append(escape(description));
			}
		}
		if (cog.getNature() == 4 && cog.getProperty("signature") != null) {
			s.append("<br>signature: ").append(
					escape("" + ((SignatureProperty) cog.getProperty("signature")).getSignatureString(", ")));
		}
		return s.append("</html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
