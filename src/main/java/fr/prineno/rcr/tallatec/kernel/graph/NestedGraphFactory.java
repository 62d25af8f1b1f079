/*
 * Builds and maintains nested graph objects, which are recognised throughout by nature 5.
 * createCGObject assembles a new one with a fresh VMID identifier, an SGGraphProperty, display
 * properties from the profile and a nesting type chosen from the vocabulary hierarchy. group
 * returns such a fresh object, drop copies an existing one under a new identifier, and editInPlace
 * retypes one from a typed label. The can* and accept* predicates tell callers which actions
 * apply, and canContain lets a nesting hold only objects that are not themselves of nature 5.
 */
package fr.prineno.rcr.tallatec.kernel.graph;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.property.BooleanProperty;
import fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Image;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Creates, drops, groups and edits nested graph objects.
 */
public class NestedGraphFactory extends DefaultCGObjectFactory {

    private static int num = 0;

    private static final ImageIcon insertNestingIcon = IconFactory.getImageIcon("nesting.png"); //$NON-NLS-1$

    /**
     * Supplies the vocabulary and the nesting type hierarchies used when creating and retyping
     * objects; it is set once by the constructor.
     */
    private ProjectEnvironment pEnv;

    public NestedGraphFactory(ProjectEnvironment pm) {
        this.pEnv = pm;
    }

    public boolean canDrop(CGObject cog) {
        if (cog.getNature() == 5) {
            return true;
        }

        return false;
    }

    public boolean acceptDropAction() {
        return true;
    }

    public boolean acceptGroupingAction() {
        return true;
    }

    public CGObject drop(CGObject cog) {
        if (cog.getNature() == 5) {

            CGObject new_ng = new CGObject();
            new_ng.setProperties(cog.cloneProperties());
            // A fresh VMID replaces the cloned ID, so the copy does not share its identity with
            // the source object.
            new_ng.addProperty(new StringProperty("ID", new VMID().toString(), //$NON-NLS-1$
                null));

            return new_ng;

        }

        // Objects of any other nature are not copied, and the caller gets null.
        return null;
    }

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        return true;
    }

    /**
     * New value is only take in account if it corresponds to nesting type (or
     * undef nesting type)
     */
    public String editInPlace(CGObject cog, String newValue) {
        // newValue must be non-null; blank text or another nature leaves the object as it was.
        if (cog.getNature() == 5) {
            if (newValue.trim().length() > 0) {
                // Defined nesting types are searched before undefined ones, so a label present in
                // both resolves to the defined type.
                CGObject found_nt = pEnv.getNestingTypeHierarchy()
                    .searchByLabel(newValue.trim());
                if (found_nt == null) {
                    found_nt = pEnv.getUndefNestingTypeHierarchy()
                        .searchByLabel(newValue.trim());
                }
                if (found_nt != null) {
                    // The display text takes the stored label of the found type rather than the
                    // raw input.
                    String s = (String) found_nt.getPropertyValue("LABEL");
                    cog.addProperty(new TypeProperty(found_nt, "type"));
                    cog.addProperty(new StringProperty("DISPLAY_TEXT", s, //$NON-NLS-1$
                        "displayed_text"));
                }
            }
        }

        // Whether or not anything changed, the caller receives the object's current display text,
        // so an unknown label shows the old text again.
        return cog.displayText();
    }

    public CGObject createCGObject() {
        CGObject cog = new CGObject();

        String nested_id = new VMID().toString();

        cog.addProperty(new StringProperty("ID", nested_id, null)); //$NON-NLS-1$

        cog.addProperty(new NatureProperty(5));

        cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY")); //$NON-NLS-1$
        cog.addProperty(new StringProperty("referent", "*", "Nested graph"));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", //$NON-NLS-1$ //$NON-NLS-2$
            "displayed text"));
        addDisplayProperties(cog);

        // With exactly one root, that root becomes the type; with no root or several roots the
        // object stays untyped, e.g. a hierarchy with two roots gives "Untyped nesting".
        HierarchyProperty hprop = (HierarchyProperty) pEnv.getVocabulary()
            .getProperty("NESTING_TYPE_HIERARCHY");
        Vector roots = hprop.getRoots();
        if (roots.size() == 1) {
            CGObject nt = (CGObject) roots.elementAt(0);
            cog.addProperty(new TypeProperty(nt, "nesting type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "" //$NON-NLS-1$ //$NON-NLS-2$
                + nt.getPropertyValue("LABEL"), "displayed text"));
        } else {
            cog.addProperty(new TypeProperty(6, "type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", //$NON-NLS-1$ //$NON-NLS-2$
                "displayed text"));
        }

        return cog;
    }

    public CGObject updateCGObject(CGObject cog) {
        addDisplayProperties(cog);
        return cog;
    }

    protected void addDisplayProperties(CGObject cog) {
        VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
            .instance().getProperty("display", "display_nesting");
        vprop.addPropertiesToVertex(cog);
        // Flags the object as a container, on top of the appearance supplied by the profile's
        // display_nesting entry.
        cog.addProperty(new BooleanProperty("container", true, null));
    }

    /**
     * Counts members by their nature property, which must be an Integer on each object. Grouping
     * is allowed only when at least one member exists and none is a nested graph: two non-nested
     * objects give true, one nested plus one other give false, and an empty vector gives false.
     */
    public boolean canGroup(Vector grouped_objects) {
        int nb_nested_graph = 0;
        int nb_other = 0;

        Enumeration e = grouped_objects.elements();
        while (e.hasMoreElements()) {
            CGObject cgo = (CGObject) e.nextElement();
            Integer nature = (Integer) cgo.getPropertyValue("nature");
            switch (nature.intValue()) {
            case 5:
                nb_nested_graph++;
                break;
            default:
                nb_other++;
            }
        }

        if (nb_other > 0 && nb_nested_graph == 0) {
            return true;
        }

        return false;
    }

    /**
     * The grouped objects are not inspected or attached here; the result is the same as
     * createCGObject.
     */
    public CGObject group(Vector grouped_objects) {
        CGObject cg = createCGObject();

        return cg;
    }

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 5) {
            return true;
        }

        return false;
    }

    public String getInsertString() {
        return "Insert nested graph"; //$NON-NLS-1$
    }

    public Image getInsertIcon() {
        return insertNestingIcon.getImage();
    }

    /**
     * An insert string and icon are provided, but this factory reports the insert action as
     * unavailable.
     */
    public boolean acceptInsertAction() {
        return false;
    }

    /**
     * Allows only children that are not nested graphs, so a nested graph cannot directly hold
     * another one.
     */
    public boolean canContain(CGObject parent, CGObject child) {
        if (parent.getNature() == 5
            && child.getNature() != 5) {
            return true;
        }

        return false;
    }

}
