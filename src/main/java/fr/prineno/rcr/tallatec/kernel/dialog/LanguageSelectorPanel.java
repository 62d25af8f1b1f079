package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel choosing the language in which labels are displayed; the choice is passed to the
 * project's updateLanguageDisplay.
 */
@SuppressWarnings("serial")
public class LanguageSelectorPanel extends JPanel {

	protected ProjectEnvironment pEnv;

	protected SelectLanguageComboBox comboBox;

	public LanguageSelectorPanel(ProjectEnvironment pEnv) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.pEnv = pEnv;

		// The project's language is selected first; -1 selects nothing.
		Vector<String> langs = new Vector<String>();
		int def_lang = -1;
		for (Iterator<String> i = LanguageProperty.getLanguageIterator(); i.hasNext();) {
			String lang = i.next();
			if (lang.equals(pEnv.getLanguage())) {
				def_lang = langs.size();
			}
			langs.add(lang);
		}
		JLabel label = new JLabel("Language:");
		label.setFont(new Font("SansSerif", Font.PLAIN, 10));
		add(label);
		comboBox = new SelectLanguageComboBox(pEnv, langs.toArray(new String[langs.size()]), def_lang);
		add(comboBox);
	}
}
