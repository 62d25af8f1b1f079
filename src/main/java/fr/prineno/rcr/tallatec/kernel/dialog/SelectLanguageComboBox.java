/*
 * Shows language codes in a compact combo box. The first nbShowCases entries are show cases, drawn
 * plain above the full italic list. Picking a language redisplays the project in it and adds it to
 * the show cases. updateState rebuilds the show cases from the project's USED_LANGUAGES property.
 * The updating flag wraps every list edit so that the listener ignores the selection events those
 * edits raise.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SelectLanguageComboBox extends JComboBox {
	protected ProjectEnvironment pEnv;
	
	/**
	 * Count of leading show-case items; from this index on come the languages passed to the
	 * constructor.
	 */
	int nbShowCases=0;
	
	/**
	 * True while the show-case section is being edited, so its insertions and removals are not
	 * taken as a user choice.
	 */
	boolean updating=false;
	
	public SelectLanguageComboBox(ProjectEnvironment env, String[] langs, int def_lang){
		super(langs);
		pEnv=env;
		
		setSelectedIndex(def_lang);
		setFont(new Font("SansSerif", 0, 10));
		addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (!updating && e.getStateChange()==ItemEvent.SELECTED){
					String lang = (String)e.getItem();
					pEnv.updateLanguageDisplay(lang);
		            addShowCase(lang);
				}
			}
		});
		
		setRenderer(new ComboBoxRenderer());
		setMaximumSize(getPreferredSize());
	}
	
	/**
	 * Appends lang to the show cases unless it is already among them. For example, with show cases
	 * [fr, en], lang de goes in at index 2 and nbShowCases becomes 3, while lang en changes
	 * nothing.
	 */
	public void addShowCase(String lang){
		updating=true;
		for (int i=0;i<nbShowCases;i++){
			if (getItemAt(i).equals(lang)){
				updating=false;
				return;
			}
		}
		insertItemAt(lang,nbShowCases);
		nbShowCases++;
		updating=false;
	}

	/**
	 * Removes the old show cases from index 0 and inserts the new ones. Because these edits shift
	 * indices, the previous selection is restored by value, not by index.
	 */
	public void setShowCaseList(Object[] showcases){
		updating=true;
		String cur_lang = getSelectedItem().toString();
		for (int i=0;i<nbShowCases;i++){
			removeItemAt(0);
		}
		nbShowCases = showcases.length;
		for (int i=0;i<showcases.length;i++){
			insertItemAt(showcases[i],i);
		}
		getModel().setSelectedItem(cur_lang);
		updating=false;
	}
	
	class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		
		ImageIcon no_flag_icon = new ImageIcon(IconFactory.getResource("no_flag.gif"));
	    public ComboBoxRenderer() {
	      setOpaque(true);
	      setHorizontalAlignment(LEFT);
	      setVerticalAlignment(CENTER);
	    }
	    /*
	     * This method finds the image and text corresponding
	     * to the selected value and returns the label, set up
	     * to display the text and image.
	     */
	    public Component getListCellRendererComponent(
					       JList list,
					       Object value,
					       int index,
					       boolean isSelected,
					       boolean cellHasFocus) {
	      if (isSelected) {
	        setBackground(list.getSelectionBackground());
	        setForeground(list.getSelectionForeground());
	      } else {
	        setBackground(list.getBackground());
	        setForeground(list.getForeground());
	      }
	      String lang = (String)value;
	      //Set the icon and text. If there is no flag icon, use the default one.
	      ImageIcon icon = LanguageProperty.getFlagIcon(lang);
	      setIcon((icon == null)?no_flag_icon:icon);
	      setText(LanguageProperty.getLanguageName(lang)+" ("+ lang+")");
	      // show cases are displayed plain, the other languages italic
	      setFont(new Font("SansSerif", (index < nbShowCases)?0:2, 10));
	      
	      return this;
	    }
	  }
	
	public void updateState(){
		setEnabled(!pEnv.isClosed());
		
		if (pEnv.isClosed()){
			if (nbShowCases >0){
				setShowCaseList(new String[0]);
			}
		}
		else {
			Object[] langs = (Object[])(pEnv.getVocabulary().getPropertyValue("USED_LANGUAGES"));
			// Reloads only when the project uses more languages than are shown; otherwise the
			// current show cases, including ones added by picking, are kept.
			if (langs.length > nbShowCases){
				setShowCaseList(langs);
			}
		}
	}
}
