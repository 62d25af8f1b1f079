/*
 * Adds rule colouring to relations. After the inherited display properties are added, the
 * foreground and border colours are set to magenta when the object's CONCLUSION flag is true, and
 * to black when it is false or missing.
 */
package fr.prineno.rcr.tallatec.model.rule;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;

import java.awt.Color;

public class RelationRuleFactory extends RFactory {

    public RelationRuleFactory(ICGProject pEnv) {
	super(pEnv);
    }


    public void addDisplayProperties (CGObject cog) {
	super.addDisplayProperties(cog);
	Boolean b = (Boolean)cog.getPropertyValue("CONCLUSION");
	boolean isConclusion = (b==null)?(false):(b.booleanValue());
	cog.addProperty(new ColorProperty("foreground_color", (isConclusion)? (Color.magenta) : (Color.black), "foreground"));
	cog.addProperty(new ColorProperty("border_color", (isConclusion)? (Color.magenta) : (Color.black), "border color"));
    }
}
