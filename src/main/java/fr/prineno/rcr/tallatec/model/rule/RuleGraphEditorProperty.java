/*
 * An option property whose verify accepts any state and whose editor is a panel holding only a
 * text label, so no option can be chosen through it.
 */
package fr.prineno.rcr.tallatec.model.rule;

import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RuleGraphEditorProperty extends CGOptionProperty {

    protected String key;

    public RuleGraphEditorProperty(String name, Hashtable values, String edit_string) {
	super(name, values, edit_string);
    }
    protected boolean verify() {
	return true;
    }


    public JComponent createEditorComponent() {
 	JPanel panel = new JPanel();
	panel.add(new JLabel("coming soon")); 

	return panel;
    }

}
