package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * represent a link between a <code>CGObject</code> and some types. A type is a
 * <code>CGObject</code>.
 */
public class TypeProperty extends CGObjectProperty {
    // ///////////////////////////////////////////////
    // Attributes
    // ///////////////////////////////////////////////
    /*
     * this is not a true type, and is used to differentiate between no type and
     * a set of (at least one) true types.
     */
    public final static CGObject UNDEFINED_TYPE = new CGObject();
    static { // an id is needed to put it in the TreeSet of UNTYPED
        UNDEFINED_TYPE.addProperty(new StringProperty("ID", "UNDEFINED_TYPE", null));
    }

    /**
     * Shared property holding only UNDEFINED_TYPE. It holds one element, so verify accepts it.
     */
    public final static TypeProperty UNTYPED = new TypeProperty(UNDEFINED_TYPE);

    /**
     * Ordering and duplicate removal follow CGObject's natural ordering. Types that compare equal
     * collapse into one.
     */
    protected TreeSet<CGObject> types = new TreeSet<CGObject>();

    /**
     * -1 means no nature was given. This value only selects the verify message.
     */
    protected int filter_nature = -1;

    protected String edit_string = null;

    // //////////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////////
    public TypeProperty(Collection<CGObject> types) {
        this(types, "type");
    }

    public TypeProperty(Collection<CGObject> types, String edit_string) {
        this.types.addAll(types);
        this.edit_string = edit_string;
        clean();
    }

    public TypeProperty(CGObject type) {
        this(type, "type");
    }

    public TypeProperty(CGObject type, String edit_string) {
        // A null type leaves the set empty, so verify fails.
        if (type != null) {
            types.add(type);
        }
        this.edit_string = edit_string;
    }

    /**
     * When a TypeProperty is created using this constructor, the property shall
     * be considered to be not defined.
     * 
     * @param nature
     * @param edit_string
     */
    public TypeProperty(int nature, String edit_string) {
        // The set stays empty, so verify fails with the message for this nature.
        this.edit_string = edit_string;
        filter_nature = nature;
    }

    // ///////////////////////////////////////////////
    // Methods by default
    // ///////////////////////////////////////////////
    @Override
    public Object getValue() {
        return types;
    }

    @Override
    public String getEditString() {
        // The "" + makes a null edit string read as "null".
        return "" + edit_string;
    }

    public void setEditString(String s) {
        edit_string = s;
    }

    @Override
    public boolean verify() {
        boolean ok = true;
        if (types.size() == 0) {
            ok = false;
            // Codes 2, 4 and 6 select the concept, relation and nesting messages. Any other code,
            // including the default -1, gets the generic one.
            switch (filter_nature) {
            case 2:
                setMessage(0, "Untyped concept");
                break;
            case 4:
                setMessage(0, "Untyped relation");
                break;
            case 6:
                setMessage(0, "Untyped nesting");
                break;
            default:
                setMessage(0, "Untyped object");
            }
        }
        return ok;
    }

    @Override
    public String getKey() {
        return "type";
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Returns a new ArrayList comporting all <code>CGObject</code> types
     * associtated to this property.
     * 
     * @return ArrayList
     */
    public ArrayList<CGObject> getTypes() {
        // Always returns a new list, so callers may modify it without affecting the property.
        if (types == null || types.size() < 1)
            return new ArrayList<CGObject>();
        return new ArrayList<CGObject>(types);

    }

    @Override
    public boolean validComponent(JComponent component) {
        return true;
    }

    @Override
    public String toString() {
        return toString(", ");
    }

    public String toString(String separator) {
        if (types == null || types.size() < 1)
            return "";
        StringBuffer txt = new StringBuffer();
        for (CGObject type : types) {
            txt.append(separator + type);
        }
        // Every type is prefixed with the separator and the first prefix is cut off. Types a and b
        // with ", " give "a, b".
        return (txt.substring(separator.length()));
    }

    /**
     * Does nothing.
     */
    public void clean() {

    }

    /*
     * associates a type to one <code>CGObject</code>.
     * 
     * @param type
     */

    public void addType(CGObject type) {
        if (!types.contains(type))
            types.add(type);
    }

    public void addType(TypeProperty type) {
        // Merges in the other property's types, and the set drops duplicates.
        for (CGObject t : type.getTypes())
            types.add(t);
    }

    public void removeType(CGObject type) {
        if (types.contains(type)) {
            types.remove(type);
        }
    }

    public void changeType(CGObject type, CGObject new_type) {
        if (types.contains(type)) {
            types.remove(type);
            // The new type is added only when the old one was present. If new_type is already in
            // the set, the set shrinks by one.
            types.add(new_type);
        }
    }

    /**
     * Returns the number of types associated with this property.
     * 
     * @return int
     */
    public int getNumbersOfType() {
        return types.size();
    }
}
