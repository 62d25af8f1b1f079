/*
 * Holds three edit permissions read from the property's string table, where a missing key or a
 * value equal to "true" in any case grants the permission. createEditorComponent builds one
 * checkbox per permission, each starting from the current flag. verify needs those checkboxes to
 * exist, so it must run after createEditorComponent; it copies their states into the flags and the
 * table. The allow methods report the flags.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;

import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * What the user may change: the vocabulary ("change_vocabulary"), the facts ("change_facts") and
 * the rules ("change_rules"). A missing key allows the change.
 */
public class EditorPermissionsProperty extends CGOptionProperty {
	protected String key;

	protected boolean changeVocabulary;
	protected boolean changeFacts;
	protected boolean changeRules;

	protected JCheckBox checkBoxVocabulary;
	protected JCheckBox checkBoxFacts;
	protected JCheckBox checkBoxRules;

	public EditorPermissionsProperty(String name, Hashtable values, String edit_string) {
		super(name, values, edit_string);
		this.changeVocabulary = readBoolean("change_vocabulary");
		this.changeFacts = readBoolean("change_facts");
		this.changeRules = readBoolean("change_rules");
	}

	private boolean readBoolean(String value_key) {
		String value = (String) values.get(value_key);
		// For example, "TRUE" or an absent key gives true, while "yes" or "" gives false.
		return value == null || value.equalsIgnoreCase("true");
	}

	@Override
	protected boolean verify() {
		this.changeVocabulary = checkBoxVocabulary.isSelected();
		this.changeFacts = checkBoxFacts.isSelected();
		this.changeRules = checkBoxRules.isSelected();
		// The values are stored as "true" or "false", which readBoolean reads back unchanged on
		// the next construction.
		values.put("change_vocabulary", String.valueOf(this.changeVocabulary));
		values.put("change_facts", String.valueOf(this.changeFacts));
		values.put("change_rules", String.valueOf(this.changeRules));
		// No combination of boxes is rejected.
		return true;
	}

	@Override
	public boolean validComponent(JComponent c) {
		return true;
	}

	@Override
	public JComponent createEditorComponent() {
		JPanel panel = new JPanel(new GridLayout(0, 1));
		checkBoxVocabulary = new JCheckBox("the vocabulary may be changed", changeVocabulary);
		checkBoxFacts = new JCheckBox("facts may be changed", changeFacts);
		checkBoxRules = new JCheckBox("rules may be changed", changeRules);
		panel.add(checkBoxVocabulary);
		panel.add(checkBoxFacts);
		panel.add(checkBoxRules);
		return panel;
	}

	/**
	 * @return true if the type hierarchies may be edited
	 */
	public boolean allowChangeVocabulary() {
		return changeVocabulary;
	}

	public boolean allowChangeFacts() {
		return changeFacts;
	}

	public boolean allowChangeRules() {
		return changeRules;
	}
}
