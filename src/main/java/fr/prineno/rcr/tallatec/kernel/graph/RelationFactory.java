/*
 * Builds and maintains relation objects, which are recognised by nature 3, and numbers their
 * identifiers "_r1", "_r2" and so on from one static counter shared by every instance. Fresh
 * relations get the first root of the relation type hierarchy as their type. A drop either copies
 * a relation under a new number or creates a relation typed by a dropped nature-4 object, and
 * editInPlace retypes from a typed label. notifyId and updateCGObject raise the counter to match
 * identifiers loaded from elsewhere, so later numbers do not collide with them.
 */
package fr.prineno.rcr.tallatec.kernel.graph;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.LabelAnalyser;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Creates, drops and edits relation objects; relation identifiers are
 * numbered "_r" followed by a counter.
 */
public class RelationFactory extends DefaultCGObjectFactory {

    /**
     * Highest relation number issued or seen so far; each new ID uses the incremented value.
     */
    private static int num = 0;

    private static final ImageIcon insertRelationIcon = IconFactory.getImageIcon("relation.png"); //$NON-NLS-1$

    private ProjectEnvironment pEnv;

    public RelationFactory(ProjectEnvironment pm) {
        pEnv = pm;
    }

    /**
     * Increments the shared counter and returns it, consuming a number just as createCGObject
     * does.
     */
    public int getId() {
        num++;
        return num;
    }

    public static void resetId() {
        num = 0;
    }

    /**
     * Raises the counter to the numeric suffix of an existing ID: with num at 5, "_r12" sets it to
     * 12, so the next relation is "_r13". A lower number leaves it unchanged.
     */
    public static void notifyId(String id) {
        if (id != null && id.startsWith("_r") && id.length() > 2) {
            try {
                // A non-numeric suffix such as "_rx" throws NumberFormatException, which is
                // swallowed so the counter stays as it was.
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > num) {
                    num = new_num;
                }
            } catch (Exception e) {
            }
        }
    }

    public CGObject createCGObject() {
        CGObject cog = new CGObject();
        cog.addProperty(new NatureProperty(3));
        cog
            .addProperty(new StringProperty("DISPLAY_TEXT", "relation", null));
        addDisplayProperties(cog);
        // ID
        num ++;
        // The counter is incremented just before this, so the first relation after a reset is
        // "_r1".
        cog.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));

        // type
        HierarchyProperty hprop = (HierarchyProperty) pEnv.getVocabulary()
            .getProperty("RELATION_TYPE_HIERARCHY");
        Vector roots = hprop.getRoots();
        // Any number of roots is accepted and the first one is taken; only an empty hierarchy
        // leaves the relation untyped.
        if (roots.size() >= 1) {
            CGObject rt = (CGObject) roots.elementAt(0);
            cog.addProperty(new TypeProperty(rt, "relation type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "" //$NON-NLS-1$ //$NON-NLS-2$
                + rt.getPropertyValue("LABEL"), "displayed text"));
        } else {
            cog.addProperty(new TypeProperty(4, "type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT",
                "Untyped_relation", "displayed text"));
        }

        return cog;
    }

    /**
     * Applies the same counter raising as notifyId to the object's own ID before refreshing its
     * display properties.
     */
    public CGObject updateCGObject(CGObject cog) {
        String id = (String) cog.getPropertyValue("ID");
        if (id != null && id.startsWith("_r") && id.length() > 2) {
            try {
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > num) {
                    num = new_num;
                }
            } catch (Exception e) {
            }
        }
        addDisplayProperties(cog);
        return cog;
    }

    public void addDisplayProperties(CGObject cog) {
        VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
            .instance().getProperty("display", "display_relation");
        vprop.addPropertiesToVertex(cog);
    }

    public boolean acceptDropAction() {
        return true;
    }

    /**
     * Accepts existing relations (nature 3) and nature-4 objects; every other nature is refused.
     */
    public boolean canDrop(CGObject cog) {
        if (cog.getNature() != 4
            && cog.getNature() != 3) {
            return false;
        }

        return true;
    }

    public CGObject drop(CGObject cog) {
        // case duplicator
        if (cog.getNature() == 3) {
            CGObject new_rel = new CGObject();
            new_rel.setProperties(cog.cloneProperties());
            // A new number keeps the copy's ID distinct from the relation it was cloned from.
            num ++;
            new_rel.addProperty(new StringProperty("ID",
                "_r" + num, "Identifier"));
            return new_rel;
        } else
        // case drop type from hierarchy
        if (cog.getNature() == 4) {
            // createCGObject already consumes a number and sets the default type; the next two
            // properties then add the dropped object as type and its label as display text.
            CGObject clone = createCGObject();
            clone.addProperty(new TypeProperty(cog, "relation type"));
            clone.addProperty(new StringProperty("DISPLAY_TEXT", "" //$NON-NLS-1$ //$NON-NLS-2$
                + cog.getPropertyValue("LABEL"), "displayed text"));

            return clone;
        }

        return null;
    }

    /**
     * Mirrors the condition editInPlace checks, so in-place editing is offered only for relations
     * with non-blank text; newValue must be non-null.
     */
    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 3
            && newValue.trim().length() > 0) {
            return true;
        }
        return false;
    }

    public String editInPlace(CGObject cog, String newValue) {

        if (cog.getNature() == 3
            && newValue.trim().length() > 0) {

            HierarchyProperty hprop = pEnv.getRelationTypeHierarchy();
            HierarchyProperty localhprop = pEnv.getUndefRelationTypeHierarchy();
            String s = (String) newValue;
            // Exact label matches are tried in the relation type hierarchy first, then in the
            // undefined one.
            CGObject rt = hprop.searchByLabel(s);
            if (rt == null) {
                rt = localhprop.searchByLabel(s);
            }
            if (rt == null) {
                // No exact label match: let the label analyser resolve the type
                TypeProperty newType = LabelAnalyser.getType(pEnv, s,
                    hprop, localhprop);
                // An analysed type is applied only when present and getNumbersOfType() reports at
                // most one; the shown text is then the raw input.
                if (newType != null && newType.getNumbersOfType() <= 1) {
                    cog.addProperty(newType);
                    cog.addProperty(new StringProperty("DISPLAY_TEXT",
                        s, "displayed_text"));

                } else {
                    // no type or an ambiguous one: the user has to type it explicitly
                    return cog.displayText();
                }
            } else {
                s = (String) rt.getPropertyValue("LABEL");
                cog.addProperty(new TypeProperty(rt, "type"));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", s,
                    "displayed_text"));
            }
            // Returns the stored label of an exact match, or the typed text when the analyser
            // supplied the type.
            return s;
        }

        // Blank text or a non-relation object is returned unchanged, without touching the object.
        return newValue;
    }

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 3) {
            return true;
        }
        return false;
    }

    public boolean acceptInsertionWith(CGObject neighbor) {
        return false;
    }

    public String getInsertString() {
        return "Insert relation";
    }

    public Image getInsertIcon() {
        return insertRelationIcon.getImage();
    }

    /**
     * Insertion is offered only when the relation type hierarchy exists and has at least one
     * vertex.
     */
    public boolean acceptInsertAction() {
        HierarchyProperty hp = pEnv.getRelationTypeHierarchy();
        if (hp != null && hp.getVertexCount() > 0) {
            return true;
        }
        return false;
    }

}
