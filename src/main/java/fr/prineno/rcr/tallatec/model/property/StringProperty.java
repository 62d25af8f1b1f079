package fr.prineno.rcr.tallatec.model.property;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class correponds to the properties of CG objects
 * each property has a key (the kind of information it corresponds to) and a value
 */
public class StringProperty extends CGObjectProperty {
    protected String key;
    protected String value;
    protected String edit_string;


    public StringProperty(String key, String value, String edit_string) {
        // Sets the state to DIRTY and creates the message list.
        super();
        this.key = key;
        this.value = value;
        this.edit_string = edit_string;
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#getValue()
     */

    public Object getValue() {
        return value;
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#verify()
     */

    protected boolean verify() {
        return true;
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#getKey()
     */

    public String getKey() {
        return key;
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#getEditString()
     */

    public String getEditString() {
        // A null edit_string is returned as the text "null".
        return "" + edit_string;
    }


    public void setEditString(String s) {
        this.edit_string = s;
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#isEditable()
     */

    public boolean isEditable() {
        // A null edit_string means read-only, and so does a running check.
        if (edit_string == null || !super.isEditable()) {
            return false;
        }
        return true;
    }


    /* (non-Javadoc)
     *  @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#createEditorComponent()
     */
    public JComponent createEditorComponent() {
        // validComponent casts to JTextField, so it must receive this component.
        return new JTextField(value);
    }


    /* (non-Javadoc)
     *  @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#validComponent(javax.swing.JComponent)
     */
    public boolean validComponent(final JComponent c) {

        // The whole text, empty included, replaces value. This never fails.
        value = ((JTextField) c).getText();

        return true;
    }


    /* (non-Javadoc)
     *  @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#createRendererComponent()
     */
    public JComponent createRendererComponent() {
        // Editable properties render with the editor itself, so the cell looks the same before and
        // during editing. Read-only ones show a plain label.
        if (!isEditable()) {
            return new JLabel(value);
        }
        else {
            return createEditorComponent();
        }
    }


}
