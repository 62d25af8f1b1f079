package fr.prineno.rcr.tallatec.model.property;

import java.util.Hashtable;

/**
 * The AppliInformationProperty is used to specify values of the application
 *
 */
public class AppliInformationProperty extends CGOptionProperty {
    /**
     * The constructor of the class.
     *
     * @param name
     * @param edit_string
     */
    public AppliInformationProperty(String name, String edit_string) {
        // The superclass constructor replaces a null table with an empty Hashtable, so the getters
        // below never see a null map.
        this(name, null, edit_string);
    }

    /**
     * The constructor of the class.
     *
     * @param name
     * @param values
     * @param edit_string
     */
    public AppliInformationProperty(String name, Hashtable values, String edit_string) {
        super(name, values, edit_string);
    }

    /**
     * This is the name of the current application
     */
    public String getAppliName() {
        // Returns null when "appli_name" is absent. Values are cast to String, so a non-String
        // value under this key throws ClassCastException.
        return (String) values.get("appli_name");
    }

    /**
     * This is the version of the current application
     */
    public String getAppliVersion() {
        return (String) values.get("appli_version");
    }

    /**
     * This function determines if the nesting is allowed or not in the current
     * application.
     *
     * @return true unless the "nesting_allowed" value is set to something other than "true".
     */
    public boolean nestingAllowed() {
        // An absent key means allowed. Only a value other than "true", compared ignoring case,
        // disables the option: "TRUE" gives true, "yes" or "false" give false.
        String flag = (String) values.get("nesting_allowed");
        if (flag != null) {
            if (!flag.equalsIgnoreCase("true"))
                return false;
        }
        return true;
    }

    /**
     * This is the default language to displays labels in the current
     * application.
     *
     * @return The iso code of the langage used by default by the application
     */
    public String getDefaultLanguage() {
        // Falls back to "en" only when "default_lang" is absent. An empty string is returned as it
        // is.
        String lang = (String) values.get("default_lang");
        if (lang == null)
            lang = "en";
        return lang;
    }

    /**
     * This function determines if the creation of modules is allowed or not in
     * the current application.
     *
     * @return true if the creation of modules is allowed, false otherwise.
     */
    public boolean moduleAllowed() {
        // Same rule as nestingAllowed: an absent key or any casing of "true" allows it.
        String flag = (String) values.get("module_allowed");
        if (flag != null) {
            if (!flag.equalsIgnoreCase("true"))
                return false;
        }
        return true;
    }

    /**
     * This function determines if negative constraints are allowed or not in
     * the current application.
     *
     * @return true if negative constraints are allowed, false otherwise.
     */
    public boolean negativeConstraintAllowed() {
        String flag = (String) values.get("negative_constraint_allowed");
        if (flag != null) {
            if (!flag.equalsIgnoreCase("true"))
                return false;
        }
        return true;
    }

    /**
     * This function determines if the edition of graphs is allowed or not in
     * the current application.
     *
     * @return true if the edition of graphs is allowed, false otherwise.
     */
    public boolean graphEditionAllowed() {
        // The key read here is "graph_allowed". Same rule: an absent key or "true" in any case
        // allows it.
        String flag = (String) values.get("graph_allowed");
        if (flag != null) {
            if (!flag.equalsIgnoreCase("true"))
                return false;
        }
        return true;
    }

    /**
     * This function determines if individuals are allowed or not in
     * the current application.
     *
     * @return true if individuals are allowed, false otherwise.
     */
    public boolean individualAllowed() {
        String flag = (String) values.get("individual_allowed");
        if (flag != null) {
            if (!flag.equalsIgnoreCase("true"))
                return false;
        }
        return true;
    }


}
