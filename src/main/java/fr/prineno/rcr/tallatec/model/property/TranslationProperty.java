/*
 * Keeps one label and description per language in a map keyed by language. Entries are added,
 * replaced or removed by language, and getLabel and getDescription fall back to an empty string
 * for a language with no entry. The property is never editable and renders as a button;
 * validComponent accepts without change because the component carries no value.
 */
package fr.prineno.rcr.tallatec.model.property;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 *
 *         This class is used to display the set of labels associated to a class
 */
public class TranslationProperty extends CGObjectProperty {
    protected HashMap<String, Translation> translations;
    protected String key;

    public TranslationProperty(final String key) {
        super();
        this.translations = new HashMap<String, Translation>();
        this.key = key;
    }


    public boolean isEditable() {
        return false;
    }


    protected boolean verify() {
        return true;
    }


    public Object getValue() {
        return this.translations;
    }


    public String getKey() {
        return this.key;
    }


    /**
     * @return iterator of the language of this translation
     */
    public Iterator<String> getLanguageIterator() {
        // HashMap keys come back in no fixed order.
        return this.translations.keySet().iterator();
    }


    public String getEditString() {
        return "open translation table";
    }

    public void addTranslation(String language, String label, String description) {
        // Adding a language that already has an entry replaces that entry.
        this.translations.put(language, new Translation(language, label, description));
    }


    public void removeTranslation(String language) {
        this.translations.remove(language);
    }


    /**
     * Same effect as clear.
     */
    public void removeAll() {
        this.translations.clear();
    }


    public int getSize() {
        return this.translations.size();
    }


    public void clear() {
        this.translations.clear();
    }


    public boolean contains(String key) {
        return translations.containsKey(key);
    }


    public String getLabel(String language) {
        Translation translation = translations.get(language);
        if (translation != null) {
            return translation.label;
        }
        // Example: with only "en" stored, getLabel("fr") returns "" rather than null.
        return "";
    }


    public String getDescription(String language) {
        Translation translation = translations.get(language);
        if (translation != null) {
            return translation.description;
        }
        return "";
    }

    /**
     * This class store one translation of the concept label
     */
    public final class Translation implements Serializable {
        /**
         * Translation is a non-static inner class, so serializing one also serializes its
         * enclosing TranslationProperty, which is serializable through its base class.
         */
        String language;
        String label;
        String description;


        public Translation(final String language, final String label, final String description) {
            super();
            this.language = language;
            this.label = label;
            this.description = description;
        }
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#createRendererComponent()
     */

    public JComponent createRendererComponent() {
        JButton button = new JButton("translate label and description");
        button.setBorderPainted(true);
        // A 3-pixel white matte border on every side frames the button inside its cell.
        Border border = BorderFactory.createMatteBorder(3, 3, 3, 3, Color.white);
        button.setBorder(border);
        return button;
    }


    /*
     *  (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.model.property.CGObjectProperty#validComponent(javax.swing.JComponent)
     */

    public boolean validComponent(JComponent c) {
        return true;
    }


}
