/*
 * Holds a read-only integer code for the kind of graph object; verify accepts only the listed
 * codes and logs an ERROR message otherwise, and the renderer turns each code into a readable
 * name.
 */
package fr.prineno.rcr.tallatec.model.property;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class NatureProperty extends CGObjectProperty {
    protected int nature;
    protected java.util.Vector types;

    public NatureProperty(int nature) {
        this.types = new Vector();
        this.nature = nature;
    }

    public Object getValue() {
        return new Integer(nature);
    }

    protected boolean verify() {

        // Accepted codes are 1 to 7, 10, 12, 13 and 17; any other code makes run() end in FAILED
        // with the message below.
        if (nature == 1 ||
                nature == 2 || nature == 17 ||
                nature == 3 ||
                nature == 4 || nature == 5 ||
                nature == 6 || nature == 7 ||
                nature == 12 || nature == 13 || nature == 10) return true;

        setMessage(ERROR, "Unknown kind of object: edit nature property");
        return false;
    }

    public String getKey() {
        return "nature";
    }


    public boolean isEditable() {
        // Never editable, whatever the verification state.
        return false;
    }


    public JComponent createRendererComponent() {
        String nature_name = "unknown object";
        // Code 10 passes verify but has no name in this list, so it renders as "unknown object".
        if (nature == 1) nature_name = "concept";
        if (nature == 17) nature_name = "marker";
        if (nature == 2) nature_name = "concept type";
        if (nature == 3) nature_name = "relation";
        if (nature == 4) nature_name = "relation type";
        if (nature == 5) nature_name = "nested graph";
        if (nature == 6) nature_name = "nesting type";
        if (nature == 7) nature_name = "graph";
        if (nature == 12) nature_name =
                "concept-relation edge";
        if (nature == 13) nature_name =
                "coreference edge";

        JLabel label = new JLabel(nature_name);

        return label;
    }


    public String getEditString() {
        return "nature identifier";
    }

    public boolean isConcept() {
        if (nature == 1) return true;
        return false;
    }

    public boolean isRelation() {
        if (nature == 3) return true;
        return false;
    }
}
