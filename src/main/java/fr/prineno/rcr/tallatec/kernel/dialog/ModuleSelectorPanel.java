package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Panel choosing the current module of the vocabulary, or "no module". The list is read from the
 * vocabulary's MODULES each time it opens; a change is passed to the project's
 * updateModuleDisplay.
 */
@SuppressWarnings("serial")
public class ModuleSelectorPanel extends JPanel {

	/** The entry meaning that no module is selected. */
	public static final String NO_MODULE = "no module";

	protected ProjectEnvironment pEnv;

	protected JComboBox comboBox = new JComboBox();

	/** True while the list is filled from code, so that no change is reported. */
	private boolean updating = false;

	public ModuleSelectorPanel(ProjectEnvironment pEnv) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.pEnv = pEnv;
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		JLabel label = new JLabel("Module:");
		label.setFont(font);
		comboBox.setFont(font);
		add(label);
		add(comboBox);
		fill(NO_MODULE);

		comboBox.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				fill(getCurrentModuleLabel());
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
					ModuleSelectorPanel.this.pEnv.updateModuleDisplay();
				}
			}
		});
	}

	/**
	 * Lists "no module" and the labels of the vocabulary's modules, then selects the given label
	 * ("no module", the first item, when it is not listed).
	 */
	private void fill(String selected) {
		updating = true;
		comboBox.removeAllItems();
		comboBox.addItem(NO_MODULE);
		ModuleProperty modules = (pEnv.getVocabulary() == null) ? null : (ModuleProperty) pEnv.getVocabulary()
				.getProperty("MODULES");
		if (modules != null) {
			for (Iterator it = modules.getIterator(); it.hasNext();) {
				comboBox.addItem(((CGObject) it.next()).getPropertyValue("LABEL"));
			}
		}
		comboBox.setSelectedItem(selected);
		updating = false;
	}

	/**
	 * @return 0 when a module is selected, 1 when "no module" is
	 */
	public int getState() {
		return NO_MODULE.equals(getCurrentModuleLabel()) ? 1 : 0;
	}

	/**
	 * @return the label of the selected module, or "no module"
	 */
	public String getCurrentModuleLabel() {
		Object item = comboBox.getSelectedItem();
		return (item == null) ? NO_MODULE : item.toString();
	}

	/**
	 * Selects the module of that label; an unknown label selects "no module".
	 */
	public void setCurrentModuleLabel(String label) {
		// The combo box ignores an item it does not list, so "no module" stays selected then.
		fill(label);
	}
}
