/*
 * Stores the id of an associated module under the key DIMENSION while the user picks among module
 * labels: the editor maps the stored id to a label in a combo box, and validComponent maps the
 * chosen label back to an id, with "no module" standing for null.
 */
package fr.prineno.rcr.tallatec.model.property;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DimensionProperty extends StringProperty {
	public DimensionProperty(String id_module) {
		super("DIMENSION", id_module, "associated module");
	}

	public JComponent createEditorComponent() {
		Vector module_labels = new Vector();
		module_labels.addElement("no module");
		ModuleProperty moduleProp = ProjectManager.instance().getCurrentEnvironment().getModules();
		Iterator i = moduleProp.getIterator();
		while (i.hasNext()) {
			CGObject module = (CGObject)i.next();
			module_labels.addElement(module.getPropertyValue("LABEL"));
		}
		JComboBox jCombo = new JComboBox(module_labels.toArray());
		if (value!=null) {
			// Starts at 1 to skip the "no module" entry, looking each label up again to compare
			// its module id with the stored id; with no match the combo box keeps its first item
			// selected.
			for (int ii=1 ; ii < module_labels.size() ; ii++) {
				CGObject mod = moduleProp.searchByLabel((String)module_labels.elementAt(ii));
				if (value.equals(mod.getId()))  {
					jCombo.setSelectedIndex(ii);
					return jCombo;
				}
			}
		} else {
			jCombo.setSelectedIndex(0);
		}
		return jCombo;
	}

	public boolean validComponent(final JComponent c) {
		String choice = (String)(((JComboBox)c).getSelectedItem());
		if (choice.equals("no module")) {
			this.value = null;
		} else {
			ModuleProperty moduleProp = ProjectManager.instance().getCurrentEnvironment().getModules();

			CGObject mod = moduleProp.searchByLabel(choice);
			// A label that no longer matches a module rejects the edit and keeps the previous id.
			if (mod == null) return false;
			value = mod.getId();
		}
		return true;
	}

	public JComponent createRendererComponent() {
		if (isEditable()) return createEditorComponent();
		// When read-only this shows the raw id, not the module label.
		return new JLabel((value == null) ? "no module" : value );
	}
}
