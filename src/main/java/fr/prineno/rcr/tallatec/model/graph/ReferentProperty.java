package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Referent is a property used to specify concept referent (generic, individual, variable).
 */
public class ReferentProperty extends StringProperty
{
	/** The possible referent values; the first one is generic. */
	protected static String[] referent_values = {"generic", "individual", "variable"};
		
	protected String edit_string;
	protected String markerLabel;
	protected String markerId;
	
	/**
	 * Creates a new referent property with an individual marker as referent.
	 * 
	 * @param marker an individual marker.
	 */
	public ReferentProperty(CGObject marker)
	{
		// A marker-based referent is always "individual", with the marker's label and id cached.
		super("referent",referent_values[1],"referent");
		markerLabel = (String)marker.getPropertyValue("LABEL");
		markerId = marker.getId();
	}
	
	/**
	 * Creates a new referent property with a specified referent.
	 * 
	 * @param value a string specifying the referent property.
	 */
	public ReferentProperty(String value)
	{
		// markerLabel and markerId stay null here, so toString returns null unless the value is
		// "generic".
		super("referent",value,"referent");
	}
	
	public JComponent createEditorComponent()
	{
		JComboBox jCombo = new JComboBox<Object>(referent_values);
		if(value != null)
		{
			for(int index = 0; index < referent_values.length; index++)
			{
				// Matching ignores case. An unknown value leaves the combo box on its first item.
				if(value.equalsIgnoreCase(referent_values[index]))
				{
					jCombo.setSelectedIndex(index);
					return jCombo;
				}
			}
		}
		return jCombo;
	}
	
	public boolean validComponent(JComponent jCombo)
	{
		String choice = (String)((JComboBox)jCombo).getSelectedItem();
		for(int index = 0; index < referent_values.length; index++)
			if(choice.equalsIgnoreCase(referent_values[index]))
			{
				// Stores the chosen item's listed spelling.
				value = choice;
				return true;
			}
		return false;
	}
	
	public JComponent createRendererComponent()
	{
		return createEditorComponent();
	}
	
	/**
	 * Returns the label of the associated individual marker.
	 * @return the label of the associated individual marker.
	 */
	public String getMarkerLabel()
	{
		return markerLabel;
	}
	
	/**
	 * Modifies the label of the individual marker.
	 * @param new_label the new label of the individual marker.
	 */
	public void markerLabelUpdated(String new_label)
	{
		markerLabel = new_label;
	}
	
	/**
	 * Returns the identifier of individual marker.
	 * @return the identifier of individual marker.
	 */
	public String getMarkerId()
	{
		return markerId;
	}
	
	/**
	 * Returns a string representing the referent property.
	 * @return a string representing the referent property.
	 */
	public String toString()
	{
		if(value.equals(referent_values[0])) // generic
			return "*";
		else
			return markerLabel;
	}
	
	/**
	 * Returns if the referent is defined as generic.
	 * 
	 * @return true if and only if the referent is generic.
	 */
	public boolean isGeneric()
	{
		// This comparison is case-sensitive, unlike the editor, so "Generic" does not count as
		// generic.
		return value.equals(referent_values[0]);
	}

	/**
	 * Defines the referent as generic.
	 */
	public void setGeneric()
	{
		value = referent_values[0];
	}
}
