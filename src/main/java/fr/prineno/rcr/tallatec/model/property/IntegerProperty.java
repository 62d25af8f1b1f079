/*
 * Holds an int as a boxed Integer; createComponent builds a panel with a label and a text field,
 * and validComponent parses any text field found among a panel's children back into the value.
 */
package fr.prineno.rcr.tallatec.model.property;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IntegerProperty extends CGObjectProperty {
	protected String key;
	protected Integer value;
	protected String edit_string;

	public IntegerProperty(final java.lang.String key, final int value, final java.lang.String edit_string) {
		this.key = key;
		this.value = new Integer(value);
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
		return "" + edit_string;
	}

	public void setEditString(java.lang.String s) {
		edit_string = s;
	}



	public boolean isEditable() {
		if (edit_string == null || super.isEditable() == false) return false;
		return true;
	}



	public JComponent createComponent() {


		JTextField textField = new JTextField("" + value);

		JPanel panel = new JPanel();
		panel.add(new JLabel(edit_string));
		panel.add(textField);

		return panel;
	}



	public boolean validComponent(final JComponent c) {

		Component[] components = c.getComponents();

		for (int ii = 0; ii < components.length; ii++)
			if (components[ii] instanceof JTextField)
			{
				try {
					// Example: "42" gives 42; "4.2" or empty text throws, so the method returns
					// false and the previous value stays. With no text field among the children
					// the value is kept and true is returned.
					value = new Integer(((JTextField)components[ii]).getText());
				}
				catch(Exception e) {
					return false;
				}
			}

		return true;
	}

}
