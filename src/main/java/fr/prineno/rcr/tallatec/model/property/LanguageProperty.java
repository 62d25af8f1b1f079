package fr.prineno.rcr.tallatec.model.property;

import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The language labels are shown in (key "current_language", "en" when missing). The class also
 * knows every language a label can be written in: the two-letter ISO 639 codes, with their English
 * names and, when the resources have one, a flag icon "flags/&lt;code&gt;.gif".
 */
public class LanguageProperty extends CGOptionProperty {
	protected String key;

	protected String currentLanguage;

	protected JComboBox comboLanguage;

	/**
	 * ISO 639 codes in alphabetical order
	 */
	private static final String[] languages = Locale.getISOLanguages();

	static {
		Arrays.sort(languages);
	}

	/**
	 * flag icons already looked for, null for languages without a flag
	 */
	private static final HashMap<String, ImageIcon> flags = new HashMap<String, ImageIcon>();

	public LanguageProperty(String name, Hashtable values, String edit_string) {
		super(name, values, edit_string);
		String lang = (String) this.values.get("current_language");
		if (lang == null)
			lang = "en";
		this.currentLanguage = lang;
	}

	/**
	 * @return the code of the language labels are shown in
	 */
	public String getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * @return the codes of all known languages, in alphabetical order
	 */
	public static Iterator<String> getLanguageIterator() {
		return Arrays.asList(languages).iterator();
	}

	/**
	 * @return the English name of the language, null if the code is not a known language
	 */
	public static String getLanguageName(String lang) {
		if (lang == null || Arrays.binarySearch(languages, lang) < 0)
			return null;
		return new Locale(lang).getDisplayLanguage(Locale.ENGLISH);
	}

	/**
	 * @return the flag of the language, null if the resources have none
	 */
	public static ImageIcon getFlagIcon(String lang) {
		synchronized (flags) {
			if (!flags.containsKey(lang)) {
				URL url = IconFactory.getResource("flags/" + lang + ".gif");
				flags.put(lang, url == null ? null : new ImageIcon(url));
			}
			return flags.get(lang);
		}
	}

	@Override
	protected boolean verify() {
		this.currentLanguage = (String) comboLanguage.getSelectedItem();
		values.put("current_language", this.currentLanguage);
		return true;
	}

	@Override
	public boolean validComponent(JComponent c) {
		return true;
	}

	@Override
	public JComponent createEditorComponent() {
		comboLanguage = new JComboBox(languages);
		comboLanguage.setSelectedItem(currentLanguage);
		comboLanguage.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				String lang = (String) value;
				JLabel label = (JLabel) super.getListCellRendererComponent(list,
						getLanguageName(lang) + " (" + lang + ")", index, isSelected, cellHasFocus);
				label.setIcon(getFlagIcon(lang));
				return label;
			}
		});
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("language of the labels"));
		panel.add(comboLanguage);
		return panel;
	}
}
