package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.pub.ICGObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Graph element whose state lives entirely in a key-to-property table. Each key holds at most one
 * property, and ordering compares ids.
 */
public class CGObject implements java.io.Serializable, Comparable<CGObject>, ICGObject {

	/**
	 * Fixed so that serialized objects, including the copies made by clone, stay readable by this
	 * class.
	 */
	private static final long serialVersionUID = -7377883453453337724L;
	public static final String ID = "id";
	public static final String NATURE = "nature";
	public static final String COLOR = "color";
	public static final String POSITION = "position";
	public static final String DIMENSION = "dimension";
	public static final String TYPE = "type";
	public static final String REFERENT = "referent";
	public static final String SYMMETRIC = "symmetric";
	public static final String TRANSITIVE = "transitive";
	
	/**
	 * Hashtable rejects null keys and values, so every added property needs a non-null key.
	 */
	private Hashtable cog_properties;

    public CGObject() {
        cog_properties = new Hashtable();
    }
    
	/** Returns the text displayed by this value. */
	public String displayText() {
		// A missing text yields an empty string, never null.
		Object value = getPropertyValue("DISPLAY_TEXT");
		if (value == null)
			return "";
		else
    		return value.toString();
	}

	public String toString() {
		// Container objects show no text. A missing "container" property counts as false, and a
		// present value must be a Boolean or the cast fails.
		Boolean container = (Boolean)getPropertyValue("container");
		if (container != null && container.booleanValue())
			return "";
		Object value = getPropertyValue("DISPLAY_TEXT");
		if (value == null)
			return "";
		else
    		return value.toString();
	}

	/**
	 * Add a property. A property key is always unique (adding second time over
	 * existing key will overwrite it).
	 * 
	 * @param prop
	 *            CGObjectProperty object
	 */
	public void addProperty(CGObjectProperty prop) {
		// A null prop or a null key throws NullPointerException.
		cog_properties.put(prop.getKey(), prop);
	}

	/**
	 * Remove CGObjectProperty from the property set.
	 * 
	 * @param property_key Key of the property.
	 */
	public void removeProperty(String property_key) {
		cog_properties.remove(property_key);
	}

	/**
	 * Get property.
	 * 
	 * @param key
	 *            Property key.
	 * @return property or null if no such property.
	 */
	public CGObjectProperty getProperty(String key) {
		return (CGObjectProperty) cog_properties.get(key);
	}
	
	/**
	 * Get property value.
	 * 
	 * @param key
	 *            Property key.
	 * @return property value or null if no such property.
	 */
	public Object getPropertyValue(String key) {
		CGObjectProperty prop = getProperty(key);
		if (prop != null) return prop.getValue();
		return null;
	}

	/** Returns a copy of the properties */
	public Object[] cloneProperties() {
		// Deep copy through serialization, so every property must be Serializable. If the copy
		// fails, clone returns null and the values() call throws.
		Hashtable h = (Hashtable) clone(cog_properties);
		return h.values().toArray();

	}

	/** Returns a copy of the editable properties */
	public Object[] cloneEditableProperties() {
		// One slot per property. Non-editable properties are shared as-is, while editable ones are
		// deep copies the caller can change without touching this object.
		Object[] props = new Object[cog_properties.size()];
		int i = 0;
		for (Enumeration e = cog_properties.elements(); e.hasMoreElements(); i++) {
			CGObjectProperty prop = (CGObjectProperty) e.nextElement();
			if (!prop.isEditable()) {
				props[i] = prop;
			} else
				props[i] = clone((Serializable) prop);
		}

		return props;
	}

	/** Returns the current list of non-cloned properties. */
	public Object[] getProperties() {
		// Returns the live property objects, so changing one changes this object.
		return cog_properties.values().toArray();
	}

	/**
	 * Sets the properties.
	 * 
	 * @param properties
	 *            the new properties
	 */
	public void setProperties(Object[] properties) {
		// Replaces the whole table rather than merging. A later entry with the same key overwrites
		// an earlier one.
		cog_properties = new Hashtable();
		for (int i = 0; i < properties.length; i++)
			addProperty((CGObjectProperty) properties[i]);
	}

	/**
	 * Clone Serializable object.
	 * 
	 * @param o
	 *            Serializable.
	 * @return cloned Object or null.
	 */
	private static Object clone(Serializable o) {
		// An in-memory write and read round trip copies the whole object graph. Any failure is
		// printed and null is returned.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos
					.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @return the nature of this CGObject according to TallatecConstants.
	 */
	public int getNature() {
		// Falls back to TallatecConstants.UNKNOWN (-1) when no nature is set. A stored value must be
		// an Integer.
		CGObjectProperty prop = getProperty(CGObject.NATURE);
		if (prop != null)
			return ((Integer) prop.getValue()).intValue();
		else
			return TallatecConstants.UNKNOWN;
}

	public String getId() {
		return (String) getPropertyValue("ID");
	}
	
	public TypeProperty getType() {
		return (TypeProperty) getProperty(CGObject.TYPE);
	}

	/**
	 * Orders by id string. Both objects need an id or this throws.
	 */
	public int compareTo(CGObject o) {
		return getId().compareTo(o.getId());
	}

	/**
	 * @return une liste des ID des types de cette entité
	 */
	public String[] getTypesID() {
		// Returns null, not an empty array, when there is no type property. Otherwise one id per
		// type, in list order.
		TypeProperty prop = getType();
		if (prop != null) {
			List<CGObject> types = prop.getTypes();
			String [] result = new String[types.size()];
			for (int i = 0 ; i < types.size(); i++) {
				result[i] = (String) types.get(i).getPropertyValue("ID");
			}
			return result;
		}
		return null;
	}
	
}
