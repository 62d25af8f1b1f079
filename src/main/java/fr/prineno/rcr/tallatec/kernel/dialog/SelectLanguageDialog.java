/*
 * Modal dialog that lets the user pick one language from a list of codes shown by their language
 * names. Codes and names are parallel arrays, so the combo index maps a chosen name back to its
 * code. The static last_choice carries the confirmed code across dialogs and preselects it next
 * time. Callers check isOk before reading getLanguage.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.model.property.LanguageProperty;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectLanguageDialog extends JDialog {

	/** the latest choice, recalled as the default choice of the next dialog */ 
	private static String last_choice ="";
	
	private JPanel jPanelButton;
	private JButton jButtonCancel;
	private JPanel jPanelCombo;
	private JComboBox jComboBox1;
	private JButton jButtonOK;
	
	protected Object[] lang_codes;
	protected Object[] lang_names;
	
	private boolean ok=false;
	
	/**
	 * Stays -1 when no code equals last_choice, which leaves the combo with no selection.
	 */
	private int default_selected_index=-1;
	
	
	public SelectLanguageDialog(Frame frame,String title, Object[] lang_codes) {
		this(frame,title,lang_codes,null);
	}
	
	/**
	 * @param frame parent frame
	 * @param title dialog's title
	 * @param lang_codes language codes (as String objects) that can be selected from
	 * @param def_lang language code selected by default, or null to keep the latest choice
	 */
	public SelectLanguageDialog(Frame frame,String title, Object[] lang_codes,String def_lang) {
		super(frame, title, true);
		
		// A given default replaces the remembered choice for this dialog and later ones, even if
		// the user then cancels.
		if (def_lang != null){
			last_choice = def_lang;
		}
		this.lang_codes=lang_codes;
		lang_names = new Object[lang_codes.length];
		
		// If a code occurs more than once, the last match is the one preselected.
		for (int i=0;i<lang_codes.length;i++){
			if (lang_codes[i] != null && lang_codes[i].equals(last_choice)){
				default_selected_index=i;
			}
			lang_names[i] = LanguageProperty.getLanguageName((String)lang_codes[i]);
		}
		
		init();
	}
	
	private void init() {
		try {

			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			jPanelButton = new JPanel();
			getContentPane().add(jPanelButton, BorderLayout.SOUTH);
			jButtonOK = new JButton();
			jPanelButton.add(jButtonOK);
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jButtonOKActionPerformed(evt);
				}
			});
			jButtonCancel = new JButton();
			jPanelButton.add(jButtonCancel);
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});
			jPanelCombo = new JPanel();
			getContentPane().add(jPanelCombo, BorderLayout.CENTER);
			ComboBoxModel jComboBox1Model = 
				new DefaultComboBoxModel(lang_names);
			jComboBox1 = new JComboBox();
			jPanelCombo.add(jComboBox1);
			jComboBox1.setModel(jComboBox1Model);
			jComboBox1.setFont(new Font("SansSerif",0,10));
			jComboBox1.setSelectedIndex(default_selected_index);
			
			
			setSize(300, 180);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Confirms only when something is selected, storing its code as the next default. With no
	 * selection the dialog just closes and isOk stays false.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
		if (jComboBox1.getSelectedIndex() >= 0){
			last_choice = (String)lang_codes[jComboBox1.getSelectedIndex()];
			ok=true;
		}
		dispose();
	}

	public boolean isOk(){
		return ok;
	}
	
	/**
	 * Reads the combo's current index; it maps to a code after an OK that made isOk true.
	 */
	public String getLanguage(){
		return (String)lang_codes[jComboBox1.getSelectedIndex()];
	}
}
