/*
 * Holds one yes/no setting as a boxed Boolean and shows it as a check box labelled with the edit
 * string, both for display and for editing; validComponent copies the box's selection back into
 * the value.
 */
package fr.prineno.rcr.tallatec.model.property;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 *         This class correponds to the properties of CG objects
 *         each property has a key (the kind of information it corresponds to) and a value
 */
public class BooleanProperty extends CGObjectProperty {
	protected String key;
	protected Boolean value;
	protected String edit_string;



	public BooleanProperty(final java.lang.String key, final boolean value, final java.lang.String edit_string) {
		this.key = key;
		this.value = new Boolean(value);
		this.edit_string = edit_string;
	}



	public Object getValue() { 
		return value;
	}

	protected boolean verify() {
		return true;
	}

	public String getKey() {
		return key;
	}


	public String getEditString() {
		// The concatenation turns a null edit string into the text "null" rather than returning
		// null.
		return "" + edit_string;
	}

	public void setEditString(java.lang.String s) {
		edit_string = s;
	}



	public boolean isEditable() {
		// A null edit string makes the property read-only, as does a verification still running in
		// the base class.
		if (edit_string == null || super.isEditable() == false) return false;
		return true;
	}


	public JComponent createEditorComponent() {
		JCheckBox checkbox = new JCheckBox(edit_string);
		checkbox.setSelected(value.booleanValue());

		return checkbox;
	}



	public boolean validComponent(final JComponent c) {
		// Expects the component made by createEditorComponent; the cast fails on any other
		// component type.
		value = new Boolean(((JCheckBox)c).isSelected());

		return true;
	}


	public JComponent createRendererComponent() {
		JCheckBox checkbox = new JCheckBox(edit_string);
		checkbox.setSelected(value.booleanValue());

		return checkbox;
	}

	public void setTrue() {
		this.value = new Boolean(true);
	}

	public void setFalse() {
		this.value = new Boolean(false);
	}

}
