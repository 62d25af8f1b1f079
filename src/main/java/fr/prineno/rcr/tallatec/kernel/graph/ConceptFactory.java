/*
 * Builds and edits concept objects (nature 1). createCGObjectConnection-style creation lives in
 * createCGObject, which adds the profile's display properties, a generic referent, a new ID and
 * the first root of the project's concept type hierarchy as the type. Dropping, grouping and
 * in-place editing reuse it to turn a dropped concept, type or individual into a concept, to mark
 * one concept as a container, or to retype a concept from its edited label. One static counter,
 * shared by every instance, numbers IDs as "_c" plus a number. notifyId and updateCGObject raise
 * that counter past existing IDs.
 */
package fr.prineno.rcr.tallatec.kernel.graph;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.property.BooleanProperty;
import fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.property.ColorProperty;
import fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;
import fr.prineno.rcr.tallatec.kernel.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.kernel.property.VertexShapeProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.LabelAnalyser;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ConceptFactory extends DefaultCGObjectFactory {
    private final static ImageIcon insertConceptIcon = IconFactory.getImageIcon("concept.png");
    /**
     * Holds the last number handed out. createCGObject, the concept copy in drop and getId each
     * increment it before use.
     */
    private static int num = 0;
    private ProjectEnvironment projectEnv;

    public ConceptFactory(ProjectEnvironment pm) {
        this.projectEnv = pm;
    }

    public boolean acceptGroupingAction() {
        return true;
    }

    /**
     * The next concept gets "_c1". Any concept still holding an older ID can then share its ID
     * with a new one.
     */
    public static void resetId() {
        ConceptFactory.num = 0;
    }

    /**
     * Raises the counter to the number in an existing "_c" ID, so later IDs are higher. For
     * example, with the counter at 7, notifyId("_c41") sets it to 41 and the next concept gets
     * "_c42". A lower number leaves the counter alone. A suffix that fails to parse, such as
     * "_cx", is ignored.
     */
    public static void notifyId(String id) {
        if (id != null && id.startsWith("_c") && id.length() > 2) {
            try {
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > ConceptFactory.num)
                    ConceptFactory.num = new_num;
            } catch (Exception ignore) {
            }
        }
    }

    CGObjectProperty shape = new VertexShapeProperty("rectangle");
    CGObjectProperty gradient = new BooleanProperty("gradient", true, "gradient color");
    CGObjectProperty container = new BooleanProperty("container", false, null);
    CGObjectProperty foreground_color = new ColorProperty("foreground_color", Color.black, "foreground");
    CGObjectProperty background_color = new ColorProperty("background_color", Color.magenta, "background");
    CGObjectProperty border_color = new ColorProperty("border_color", Color.black, "border color");

    public CGObject createCGObject() {
        CGObject cog = new CGObject();
        cog.addProperty(new NatureProperty(1));

        addDisplayProperties(cog);

        cog.addProperty(new ReferentProperty("generic"));

        num++;

        cog.addProperty(new StringProperty("ID", "_c" + num, null));

        HierarchyProperty hprop = projectEnv.getConceptTypeHierarchy();

        // The first root of the hierarchy becomes the default type, and its LABEL builds the text:
        // a root labelled Entity gives "Entity : *". With no roots, a placeholder type and
        // "Untyped : *" are used instead.
        Vector roots = hprop.getRoots();
        if (roots.size() >= 1) {
            CGObject ct = (CGObject) roots.elementAt(0);
            cog.addProperty(new TypeProperty(ct, "concept type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL") + " : *", null));
        } else {
            // the type is not defined
            cog.addProperty(new TypeProperty(2, "type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped : *", null));
        }
        return cog;
    }

    public CGObject updateCGObject(CGObject cog) {
        // Applies the same counter raise as notifyId to a concept being updated, so reloaded
        // concepts push the counter past their own numbers. After that, the display properties are
        // applied again.
        String id = cog.getId();
        if (id != null && id.startsWith("_c") && id.length() > 2) {
            try {
                int new_num = Integer.parseInt(id.substring(2));
                if (new_num > num)
                    num = new_num;
            } catch (Exception ignore) {
            }
        }
        addDisplayProperties(cog);
        return cog;
    }

    protected void addDisplayProperties(CGObject cog) {
        // take display properties in the current profile
        VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display", "display_concept");
        vprop.addPropertiesToVertex(cog);
    }

    // indicates if the given objects can form a group
    public boolean canGroup(Vector grouped_objects) {
        // Grouping is allowed only when every member has nature 5 or 1, at most one has nature 1,
        // and at least one has nature 5. Natures {5, 5, 1} pass, while {1, 1, 5}, {1} and an empty
        // vector all fail.
        int nb_nested_graph = 0;
        int nb_concept = 0;
        int nb_other = 0;
        for (Enumeration e = grouped_objects.elements(); e
                .hasMoreElements(); ) {
            CGObject cgo = (CGObject) e.nextElement();
            Integer nature = (Integer) cgo.getPropertyValue("nature");
            switch (nature) {
                case 5:
                    nb_nested_graph++;
                    break;
                case 1:
                    nb_concept++;
                    break;
                default:
                    nb_other++;
            }
        }
        if (nb_other == 0 && nb_concept <= 1 && nb_nested_graph > 0)
            return true;
        else
            return false;
    }

    // make a concept group from a set of elements
    public CGObject group(Vector grouped_objects) {
        // make the first concept a container
        for (Enumeration e = grouped_objects.elements(); e
                .hasMoreElements(); ) {
            CGObject cgo = (CGObject) e.nextElement();
            Integer nature = (Integer) cgo.getPropertyValue("nature");
            // Only the first nature 1 member is marked as the container and returned.
            if (nature == 1) {
                cgo.addProperty(new BooleanProperty("container", true, null));
                return cgo;
            }
        }
        // if there is no concept, create a new concept group
        CGObject cgo = createCGObject();
        // With no nature 1 member, a fresh concept is made as the container, which uses up a new
        // ID.
        cgo.addProperty(new BooleanProperty("container", true, null));
        return cgo;
    }

    public boolean acceptDropAction() {
        return true;
    }


    // can a concept be created from the given CGObject (from drag and drop action)
    // a concept can be created from a concept (copy),
    // from a type ,from an individual
    public boolean canDrop(CGObject cog) {

        if (cog.getNature() == 2
                || cog.getNature() == 1
                || cog.getNature() == 17)
            return true;
        else
            return false;
    }


    // create a concept from the given CGObject and return it
    public CGObject drop(CGObject cog) {
        // The copy takes the source's cloned properties and then a fresh ID, so the two objects do
        // not share an ID.
        if (cog.getNature() == 1) {
            CGObject new_concept = new CGObject();
            new_concept.setProperties(cog.cloneProperties());
            num++;
            new_concept.addProperty(new StringProperty("ID", "_c" + num, null));
            return new_concept;
        } else if (cog.getNature() == 2) {
            // A dropped type starts as a default new concept and then gets the dropped object as
            // its type, with text such as "Person : *" built from the type's DISPLAY_TEXT.
            CGObject clone = createCGObject();
            clone.addProperty(new TypeProperty(cog, "concept type"));
            clone.addProperty(new StringProperty("DISPLAY_TEXT", cog.getPropertyValue("DISPLAY_TEXT") + " : *", null));
            return clone;
        } else if (cog.getNature() == 17) {
            // The first entry of the individual's "type" property becomes the concept type. The
            // text joins that property's string form with the individual's LABEL, and the
            // individuals registry ties the new concept to that text.
            CGObject clone = createCGObject();
            TypeProperty privilegedType = (TypeProperty) cog.getProperty("type");
            clone.addProperty(new TypeProperty((CGObject) privilegedType.getTypes().get(0), "concept type"));
            String newValue = privilegedType + " : " + cog.getPropertyValue("LABEL");
            clone.addProperty(new StringProperty("DISPLAY_TEXT", newValue, null));
            projectEnv.getIndividuals().updateReferent(clone, newValue);
            return clone;
        }
        return null;
    }


    // can the child be added in the parent
    public boolean canContain(CGObject parent, CGObject child) {
        if (parent.getNature() == 1 && child.getNature() == 5)
            return true;
        else
            return false;
    }

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 1 && newValue.trim().length() > 0)
            return true;
        else
            return false;
    }

    public String editInPlace(CGObject cog, String newValue) {
        // If the text is unchanged, the method returns at once, without parsing the label or
        // touching the referent.
        if (newValue.equals(cog.displayText())) {
            return newValue;
        }
        if (cog.getNature() == 1 && newValue.trim().length() > 0) {
            HierarchyProperty hprop = projectEnv.getConceptTypeHierarchy();
            HierarchyProperty undefTypes = projectEnv.getUndefConceptTypeHierarchy();
            TypeProperty newType = LabelAnalyser.getType(projectEnv, LabelAnalyser.getTypesStringForConcepts(newValue), hprop, undefTypes);

            // A result with several types is kept only when the hierarchy is conjunctive. If
            // parsing yields no type, or several types in a non-conjunctive hierarchy, the old
            // display text is returned and the concept is left unchanged.
            if (newType != null && (newType.getNumbersOfType() <= 1 || hprop.isConjunctive())) {

                cog.addProperty(newType);
                TallatecUtils.updateDisplayedText(cog);
                projectEnv.getIndividuals().updateReferent(cog, newValue);
                return (String) cog.getPropertyValue("DISPLAY_TEXT");

            } else {
                // return old value => no changes
                return cog.displayText();

            }
        } else {
            return newValue;
        }
    }


    public String getInsertString() {
        return "Insert concept";
    }

    public Image getInsertIcon() {
        return insertConceptIcon.getImage();
    }

    public boolean acceptInsertAction() {
        return true;
    }


    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 1)
            return true;
        return false;
    }

    public int getId() {
        // This shares the counter with createCGObject, so each call consumes a number that no
        // later concept will get.
        num++;
        return num;
    }

    // return true if the current CGObjectFactory allow to create contextual relation with the given neighbor selection
    public boolean acceptInsertionWith(CGObject neighbor) {
        if (neighbor.getNature() == 3)
            return true;
        return false;
    }
}
