/*
 * Wraps a table of named option values under a key and a section title; the table itself is the
 * value, verify always passes, and rendering reuses whatever createEditorComponent returns.
 */
package fr.prineno.rcr.tallatec.model.property;

import java.util.Hashtable;

import javax.swing.JComponent;

public class CGOptionProperty extends CGObjectProperty {
	protected String key;
	protected String section_title;

	protected Hashtable values;

	public CGOptionProperty(final String key, final Hashtable values, final String section_title) {
		// A null table is replaced by an empty one, so lookups on values never meet a null table.
		if (values == null) this.values = new Hashtable();
		else this.values = values;
		this.key = key;
		this.section_title = section_title;
	}


	public JComponent createRendererComponent() {
		return createEditorComponent();
	}


	public Object getValue() { return values;}
	public String getKey() { return key;}


	public String getEditString() {
		return section_title;
	}


	public boolean expanded() {
		return false;
	}

	protected boolean verify() { return true;}


}
