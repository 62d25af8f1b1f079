package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.LabelAnalyser;

import java.awt.Image;
import javax.swing.ImageIcon;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.model.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.VertexShapeProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Creates concept nodes (nature 1) and rules the grouping, drop, containment and in-place editing
 * of objects on a graph workspace.
 */
public class CFactory
    extends DefaultCGObjectFactory {

    private static final ImageIcon insertConceptIcon = IconFactory.getImageIcon("concept.png");

    // last generated concept identifier number
    private static int num = 0;

    private ICGProject projectEnv;

    public CFactory (ICGProject pm) {
       projectEnv = pm;
    }

    /**
     * Set the action of grouping accepted
     * @return true to accept the action
     */
    @Override
    public boolean acceptGroupingAction() {
       return true;
    }
    
    /**
     * After a reset, the next generated identifier is "_c1".
     */
    public static void resetId() {
    	num = 0;
    }
    
    // a generated identifier "_cxx" coming from an XML description is updated
    public static void notifyId(String id) {
    	if ((id != null) && (id.startsWith("_c")) && (id.length() > 2)) {
        	try {
        		int new_num = Integer.parseInt(id.substring(2));
        		if (new_num > num) {
        			num = new_num;
        		}
        	} catch (Exception ex) { }
    	}
    }

    CGObjectProperty shape = new VertexShapeProperty("rectangle");

    CGObjectProperty gradient = new BooleanProperty("gradient",
                                    true,
                                    "gradient color");
    CGObjectProperty container = new BooleanProperty("container",
            false,
            null);


    CGObjectProperty foreground_color = new ColorProperty("foreground_color",
                                            Color.black,
                                            "foreground");
    CGObjectProperty background_color = new ColorProperty("background_color",
                                            Color.magenta,
                                            "background");
    CGObjectProperty border_color = new ColorProperty("border_color",
                                            Color.black,
                                            "border color");

    /**
     * Create a new Concept
     * The type is the first root of the concept type hierarchy, if any.
     * the properties referent (set to generic), id and displayed text are set.
     * @return a CGObject configured
     */
    @Override
    public CGObject createCGObject() {
        // The counter is incremented before the ID is built, so IDs start at "_c1". Every call
        // uses up a number, even when the caller later replaces the type or text.
        CGObject cog = new CGObject();
        // nature 1: concept
        cog.addProperty(new NatureProperty(1));
        // Display properties are added before the type and text, so a subclass hook cannot rely on
        // them being set.
        addDisplayProperties(cog);
        cog.addProperty(new ReferentProperty("generic"));

        num++;
        cog.addProperty(new StringProperty("ID","_c"+num,null));

        Vector roots = projectEnv.getConceptTypeHierarchy().getRoots();

        // With a hierarchy, the first root becomes the type and the label is shown as "Label : *".
        // Without roots, the node falls back to a numeric type and "Untyped : *".
        if (roots.size() >= 1) {
            CGObject ct = (CGObject) roots.elementAt(0);
            cog.addProperty(new TypeProperty(ct,"concept type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT",
                                               ct.getPropertyValue("LABEL") +  " : *",
                                               null));
        } else {
            cog.addProperty(new TypeProperty(2,"type"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT",
                                               "Untyped : *",
                                               null));
        }
        return cog;
    }

    /**
     * update the graphic properties of the CGObject
     * and keeps the identifier counter above the identifier of cog
     * @param cog the CGObject whose properties can be updated
     * @return the updated CGObject
     */
    public CGObject updateCGObject(CGObject cog){
        // Raising the counter past loaded identifiers stops newly created concepts from reusing an
        // ID already present in the graph. This uses the same parsing rules as notifyId.
        String id = cog.getId();
        if ((id != null) && (id.startsWith("_c")) && (id.length() > 2)) {
        	try {
        		int new_num = Integer.parseInt(id.substring(2));
        		if (new_num > num) {
        			num = new_num;
        		}
        	} catch (Exception ex) { }
        }
        addDisplayProperties(cog);

        return cog;
    }

    protected void addDisplayProperties(CGObject cog) {
        // take display properties in the current profile
        VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty("display", "display_concept");
        vprop.addPropertiesToVertex(cog);
    }


    //////////////////
    ////  group  ////
    ///////////////

    /**
     * Check if sub graph (Vector graph) can be grouped
     * The condition is : at most one concept, at least one nested graph and nothing else
     * @return true if the grouping is possible or false otherwise
     */
    @Override
    public boolean canGroup(Vector grouped_objects) {
        // Every grouped object must carry an Integer "nature" value, because it is unboxed without
        // a null check. Examples: {concept, nested, nested} is accepted; {concept, concept,
        // nested} is rejected; {concept} alone is rejected.
        int nb_nested_graph = 0;
        int nb_concept = 0;
        int nb_other = 0;
        for (Enumeration e = grouped_objects.elements(); e.hasMoreElements();) {
            CGObject cgo = (CGObject)e.nextElement();
            Integer nature = (Integer)cgo.getPropertyValue("nature");
            switch(nature.intValue()) {
                case 5:
                    nb_nested_graph++;
                break;
                case 1:
                    nb_concept++;
                break;
                default:
                    nb_other++;
                break;
            }

        }
        // An empty vector is rejected, since at least one nested graph is required.
        if ((nb_other == 0) && (nb_concept <= 1) && (nb_nested_graph > 0))
                return true;
        return false;
    }

    /**
     * Group the sub graph selected
     * @param grouped_objects the nodes selected
     * @return the first concept of the group, or a new concept, marked as container
     */
    @Override
    public CGObject group(Vector grouped_objects) {
        // The first concept in vector order becomes the container. Any other concepts are left
        // unchanged, although canGroup allows at most one.
        for (Enumeration e = grouped_objects.elements(); e.hasMoreElements();) {
            CGObject cgo = (CGObject)e.nextElement();
            Integer nature = (Integer)cgo.getPropertyValue("nature");
            if (nature.intValue() == 1) {
                cgo.addProperty(new BooleanProperty("container",true,null));
                return cgo;
            }
        }
        // when only nested graphs, concept created to be a container
        CGObject cgo = createCGObject();	        
        cgo.addProperty(new BooleanProperty("container",true,null));
        return cgo;
        
    }

    ////////////
    // Drop
    //////////
    
    @Override
    public boolean acceptDropAction() { return true; }

    /**
     * check if cog can be dropped onto the Workspace
     * @param cog the dropped object
     * @return true if the Object is CONCEPT, TYPE ou INDIVIDUAL
     */
    @Override
    public boolean canDrop(CGObject cog){
        // Natures 2, 1 and 17 are the only ones drop() handles. Any other nature makes drop()
        // return null.
        if ((cog.getNature() != 2)
            && (cog.getNature() != 1)
            && (cog.getNature() != 17))
              return false;
        
        return true;
    }

    /**
     * drop the CGObject cog in the Workspace
     * @param cog the object dropped onto the workspace
     * @return a new object derived of cog
     */
    @Override
    public CGObject drop(CGObject cog) {
        if (cog.getNature() == 1) {
        	// The copy keeps every property of the dropped concept, including its ID. That ID is
        	// overwritten next, so the copy never shares an identifier with the original.
        	CGObject new_concept = new CGObject();
        	/* properties are cloned so as not to keep a reference
        	 * to the properties of the dropped concept
        	 */
        	new_concept.setProperties(cog.cloneProperties());
        	// the types are those of the vocabulary, not copies
        	for (CGObject type : cog.getType().getTypes()) new_concept.getType().changeType(type, type);
        	// replacement of the identifier
        	num++;
        	new_concept.addProperty(new StringProperty("ID","_c"+num,null));
        	return new_concept;
        } else if (cog.getNature() == 2) {
            // createCGObject sets a default type and text. Both are then replaced by the dropped
            // type and its text followed by " : *".
            CGObject clone = createCGObject();
            clone.addProperty(new TypeProperty(cog,"concept type"));
            clone.addProperty(new StringProperty("DISPLAY_TEXT",
                                                 cog.getPropertyValue("DISPLAY_TEXT")+ " : *",
                                                 null));
            return clone;
        } else if (cog.getNature() == 17) {
            // The dropped object needs a "type" property with at least one type, because get(0) is
            // read without checks. The new concept's text is "<type> : <label>".
            CGObject clone = createCGObject();
            TypeProperty privilegedType = (TypeProperty)(cog.getProperty("type")); // Privileged type
            clone.addProperty(new TypeProperty(privilegedType.getTypes().get(0),"concept type")); // first type of the individual
            String newValue = privilegedType + " : "
            	+ cog.getPropertyValue("LABEL");  
            clone.addProperty(new StringProperty("DISPLAY_TEXT", newValue, null));
            projectEnv.getIndividuals().updateReferent(clone, newValue);
            return clone;
        }
        return null;
    }

    //////////////////
    //// contain ////
    ////////////////
    /**
     * test if parent can contain child
     * @param parent the container candidate
     * @param child the contained candidate
     * @return true if parent is a concept and child a nested graph
     */
    @Override
    public boolean canContain (CGObject parent, CGObject child){
        // Only a concept can contain, and only a nested graph (nature 5) can be contained.
        if((parent.getNature()==1)&&(child.getNature()==5)) return true;
        else return false;
    }

    ////////////////
    /// inPlace ///
    ///////////////

    /**
     * @param cog the CGObject
     * @param newValue the new label
     * @return boolean qui indique si un CONCEPT peut etre edité en place
     */
    @Override
    public boolean acceptEditInPlace(CGObject cog, String newValue){
        // newValue must not be null. A blank value such as "   " is refused.
        if ((cog.getNature() == 1) && (newValue.trim().length() > 0))
            return true;
        return false;
    }

    /**
     * set a new label of cog (instance of concept)
     * @param cog the CGObject
     * @param newValue the new label
     * @return the text displayed after the edition
     */
    @Override
    public String editInPlace(CGObject cog, String newValue) {
        // Unchanged text returns at once, without parsing or touching the type hierarchy.
        if (newValue.equals(cog.displayText())) { // NO UPDATE
            return newValue;
        }
        else if ((cog.getNature() == 1) && (newValue.trim().length() > 0)) {
            HierarchyProperty hprop = projectEnv.getConceptTypeHierarchy();
            HierarchyProperty undefTypes = projectEnv.getUndefConceptTypeHierarchy();
            // Types named in the label are resolved against the concept hierarchy. The "true"
            // argument and the undefined-types hierarchy are passed through to LabelAnalyser.
            TypeProperty newType = LabelAnalyser.getType(projectEnv, 
            		                                     LabelAnalyser.getTypesStringForConcepts(newValue),
            		                                     hprop, undefTypes, true);
            if (newType != null) {
            	// A label naming several types is accepted only when the hierarchy is conjunctive.
            	// Otherwise the old displayed text is kept.
            	if ((newType.getNumbersOfType() <= 1) || (hprop.isConjunctive())) {
            		cog.addProperty(newType);
            		ReferentProperty refprop = (ReferentProperty) cog.getProperty("referent");
            		// The displayed text is rebuilt as "<type> : <referent>" from the current
            		// referent property, before the referent is updated from newValue.
            		cog.addProperty(new StringProperty("DISPLAY_TEXT",newType+" : "+refprop,"displayed_text"));
            		projectEnv.getIndividuals().updateReferent(cog, newValue);
            		return (String) cog.getPropertyValue("DISPLAY_TEXT");            		
            	}
            }
            return cog.displayText();
        }
        // Non-concepts and blank values get newValue back without any property change.
        return newValue;
            
    }

    @Override
    public String getInsertString() {
        return "Insert concept";
    }

    @Override
    public boolean acceptInsertAction() { return true; }

    /**
     * check if cgo can be update
     * @param cgo the CGObject to check
     * @return true if cgo is a CONCEPT, false in other case
     */
    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 1)
            return true;
        else
            return false;
    }


    /**
     * Uses up a number from the same counter as the "_c" IDs, so a value returned here is never
     * reused for a generated concept ID.
     */
    public int getId(){
        num++;
        return num;
    }


    @Override
    public boolean acceptInsertionWith(CGObject neighbor) {
        // Concepts may be inserted only next to nature 3 nodes.
        if (neighbor.getNature()==3) return true;
        return false;
    }

    public Image getInsertIcon() {
        return insertConceptIcon.getImage();
    }
}
