/*
 * Creates concepts for rule graphs and gives each new one a CONCLUSION flag set to false. After
 * the inherited display properties are added, a concept's foreground and border are coloured
 * magenta when that flag is true and black otherwise. canUpdate limits this factory to objects of
 * nature 1.
 */
package fr.prineno.rcr.tallatec.model.rule;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;

import java.awt.Color;

public class ConceptRuleFactory extends CFactory {

    public ConceptRuleFactory(ICGProject pEnv) {
	super(pEnv);
    }


 protected void addDisplayProperties (CGObject cog) {
	super.addDisplayProperties(cog);
	Boolean b = (Boolean)cog.getPropertyValue("CONCLUSION");
	// Objects built elsewhere may lack the flag; null is read as false, so such objects are drawn
	// black.
	boolean isConclusion = (b==null)?(false):(b.booleanValue());
	cog.addProperty(new ColorProperty("foreground_color", (isConclusion)? (Color.magenta) : (Color.black), "foreground"));
	cog.addProperty(new ColorProperty("border_color", (isConclusion)? (Color.magenta) : (Color.black), "border color"));
    }



    /** The object can be updated only in case of
     *   concept nature
     */
    public boolean canUpdate(CGObject cgo) {
	if (cgo.getNature() == 1) {
	    return true;
	} else {
	    return false;
	}
    }


    public CGObject createCGObject() {
	CGObject cog = super.createCGObject();
	// The flag starts false, so a new concept stays on the hypothesis side until the flag is
	// changed.
	cog.addProperty(new BooleanProperty("CONCLUSION", false, null));
	return cog;
    }
}
