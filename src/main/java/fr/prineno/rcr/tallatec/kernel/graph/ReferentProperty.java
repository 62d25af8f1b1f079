/*
 * Holds a referent kind as a string property whose value is one of generic, individual or
 * variable, and offers a combo box to edit and render it. When built from a marker object it
 * starts as individual and remembers the marker's label and ID. toString then shows "*" for
 * generic and the marker label otherwise.
 */
package fr.prineno.rcr.tallatec.kernel.graph;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A special StringProperty whose value is one of the referent kinds
 * (generic, individual, variable), edited through a combo box.
 */
public class ReferentProperty extends StringProperty {

    protected String edit_string;
    protected String markerLabel;
    protected String markerId;

    /**
     * Shared by the editor, validation and generic checks; index 0 is the generic value and index
     * 1 the default for marker-built properties.
     */
    protected static String[] referent_values = { "generic", "individual",
        "variable" };

    public ReferentProperty(CGObject marker) {
        super("referent", referent_values[1], "referent"); //$NON-NLS-1$ //$NON-NLS-2$
        markerLabel = (String) marker.getPropertyValue("LABEL");
        markerId = marker.getId();
    }

    /**
     * Builds the property without a marker, so markerLabel and markerId stay null.
     */
    public ReferentProperty(String value) {
        super("referent", value, "referent");
    }

    public JComponent createEditorComponent() {
        JComboBox jCombo = new JComboBox(referent_values);

        // Preselects the entry matching the current value, ignoring case; a null or unmatched
        // value leaves the combo at its default selection.
        if (value != null) {
            for (int index = 0; index < referent_values.length; index++) {
                if (value.equalsIgnoreCase(referent_values[index])) {
                    jCombo.setSelectedIndex(index);
                    return jCombo;
                }
            }

            return jCombo;
        }

        return jCombo;
    }

    public boolean validComponent(JComponent jCombo) {

        String choice = (String) ((JComboBox) jCombo).getSelectedItem();
        for (int index = 0; index < referent_values.length; index++) {
            if (choice.equalsIgnoreCase(referent_values[index])) {
                // Stores the combo item itself, so the value takes the list's exact spelling.
                this.value = choice;
                return true;
            }
        }
        return false;
    }

    public JComponent createRendererComponent() {
        return createEditorComponent();
    }

    public String getMarkerLabel() {
        return markerLabel;
    }

    public void markerLabelUpdated(String new_label) {
        markerLabel = new_label;
    }

    public String getMarkerId() {
        return markerId;
    }

    public String toString() {
        if (value.equals(referent_values[0])) {
            return "*";
        }
        return markerLabel;
    }

    public boolean isGeneric() {
        return value.equals(referent_values[0]);
    }

    public void setGeneric() {
        value = referent_values[0];
    }

}
