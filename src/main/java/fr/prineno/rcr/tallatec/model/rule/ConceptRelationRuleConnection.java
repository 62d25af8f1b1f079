/*
 * Handles connections of nature 12 inside rule graphs, where each side of a rule is marked by a
 * CONCLUSION flag. acceptConnection adds one test to the inherited check: both ends must carry the
 * same flag. updateCGObjectConnection copies the flag from an end of nature 3 onto the connection,
 * and paints the line magenta when that flag is set.
 */
package fr.prineno.rcr.tallatec.model.rule;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;

import java.awt.Color;

public class ConceptRelationRuleConnection extends ConceptRelationConnection {

    public ConceptRelationRuleConnection() {
    }

    /** Concepts can be connected only if their are both of same nature:
     *  both are (hypothesis part)
     *  both are (conclusion part)
     */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
	if (super.acceptConnection(cog1,cog2)==false) {
	    return false;
	}
	Boolean bcog1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
	Boolean bcog2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
	// A missing flag counts as false, so an object without the flag can be joined only to objects
	// whose flag is false or missing.
	boolean b1 = (bcog1==null)?(false):(bcog1.booleanValue());
	boolean b2 = (bcog2==null)?(false):(bcog2.booleanValue());
	if (b1 == b2) {
	    return true;
	} else {
	    return false;
	}
    }


    /** Only the connections of nature 12
     * can be used with this class
     */
    public boolean canUpdate(CGObjectConnection cnx) {
	if (cnx.getNature() == 12) {
	    return true;
	} else {
	    return false;
	}
    }

   public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
	CGObjectConnection cnx2 = (CGObjectConnection)super.updateCGObjectConnection(cnx);
	    BooleanProperty prop = null;
	    // The source is tried first. The target is consulted only when the source is absent, is
	    // not of nature 3, or has no CONCLUSION property.
	    if (cnx2.getSource() !=null
		&& cnx2.getSource().getNature() == 3) {
		prop = (BooleanProperty)cnx2.getSource().getProperty("CONCLUSION");
	    } 
	    if (prop == null) {
		if (cnx2.getTarget() !=null
		    && cnx2.getTarget().getNature() == 3) {
		    prop = (BooleanProperty)cnx2.getTarget().getProperty("CONCLUSION");
		}
	    }
	if (prop !=null){
		// The property taken from the end is added to the connection. The magenta colour is added
		// only when its value is true; otherwise no colour is set here.
		cnx2.addProperty(prop);
		// The property's value must be a Boolean for this cast to succeed.
		if (((Boolean)prop.getValue()).booleanValue()) {
		  cnx2.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",Color.magenta,"foreground"));
		}
	    }
	    return cnx2;
	}

}
