/*
 * Stores a vertex shape name as a string property and edits it through a combo box listing the
 * names in shapes. createEditorComponent preselects the entry that matches the current value,
 * ignoring case. validComponent writes the chosen entry back into value only when it is one of
 * those names. The renderer is built the same way as the editor.
 */
package fr.prineno.rcr.tallatec.model.property;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class VertexShapeProperty extends StringProperty {

	protected String key;

	protected String edit_string;

	protected static String shapes[] = { "rectangle", "oval" };

	public VertexShapeProperty(String name, String value) {
		super(name, value, "Vertex shape's property");
	}

	public VertexShapeProperty(String value) {
		this("vertex_shape", value);
	}

	public JComponent createEditorComponent() {
		JComboBox jCombo = new JComboBox(shapes);
		if (value != null) {
			for (int index = 0; index < shapes.length; index++) {
				if (value.equalsIgnoreCase(shapes[index])) {
					jCombo.setSelectedIndex(index);
					return jCombo;
				}
			}
			// A value such as "triangle" matches no entry, so the combo box keeps its own initial
			// selection and value is left as it is.
			return jCombo;
		}
		return jCombo;
	}

	public boolean validComponent(JComponent jCombo) {
		String choice = (String) ((JComboBox) jCombo).getSelectedItem();
		for (int index = 0; index < shapes.length; index++) {
			if (choice.equalsIgnoreCase(shapes[index])) {
				value = choice;
				return true;
			}
		}
		return false;
	}

	public JComponent createRendererComponent() {
		return createEditorComponent();
	}
}
