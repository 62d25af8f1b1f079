/*
 * Manages frontier connections of nature 14. Each one links a hypothesis concept to a conclusion
 * concept of a rule and is drawn as a dashed magenta line labelled "corresp.". acceptConnection
 * decides whether two objects may be joined, and createCGObjectConnection builds the connection
 * with its display properties. updateCGObjectConnection stamps the same nature and display
 * properties onto an existing connection. Drag, drop and delete do nothing for this kind of
 * connection.
 */
package fr.prineno.rcr.tallatec.model.rule;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.awt.Color;

public class FrontierConnection extends CGConnectionHandler {

    public FrontierConnection() {
    }


    /**
     * Drag and drop are refused and drop returns null, so this handler offers no drag-and-drop
     * path for these connections.
     */
    public boolean acceptDragAction() {
	return false;
    }

    public boolean acceptDropAction() {
	return false;
    }

    public boolean canDrop(CGObject cog) {
	return false;
    }

    public CGObjectConnection drop(CGObjectConnection cog) {
	return null;
    }

    public void delete(CGObjectConnection cog) {
    }

    /** Two distinct concepts can be connected only if one is
     *  in the hypothesis part and the other in the conclusion part
     */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
	// Both objects must carry a "nature" property holding an Integer; only objects of nature 1 get
	// past the test below.
	int nature1 = ((Integer)cog1.getProperty("nature").getValue()).intValue();
	int nature2 = ((Integer)cog2.getProperty("nature").getValue()).intValue();
	if (cog1 == cog2 ||
	    nature1 != 1 ||
	    nature2 != 1) {
	    return false;
	} else {
	    Boolean isConc1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
	    Boolean isConc2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
	    if (isConc1 == null) {
		isConc1 = new Boolean(false);
	    }
	    if (isConc2 == null) {
		isConc2 = new Boolean(false);
	    }
	    // This is an exclusive or of the two flags. True with false gives true; false with false,
	    // or true with true, gives false; a missing flag counts as false.
	    return (isConc1.booleanValue() ^ isConc2.booleanValue());
	}
    }



    public CGObjectConnection createCGObjectConnection (CGObject cog1, CGObject cog2) {
	IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE", 2 , "endline style");
	IntegerProperty edge_begin_style = new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE", 6 , "beginline style");
	BooleanProperty dashed_prop = new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line");
	BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge");
	Boolean isConc1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
	ColorProperty colorprop = new ColorProperty("DISPLAY_LINE_COLOR", Color.magenta, "foreground");
	// When cog1 is flagged as a conclusion, the ends are swapped. So for a hypothesis H and a
	// conclusion C, a call with (C, H) still yields a connection from H to C, while with (H, C)
	// nothing moves.
	if (isConc1!=null && isConc1.booleanValue()) {
	    CGObject cog3 = cog1;
	    cog1 = cog2;
	    cog2 = cog3;
	}
	CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
	cnx.addProperty(new NatureProperty(14)); 
	cnx.addProperty(edge_end_style);
	cnx.addProperty(edge_begin_style);
	cnx.addProperty(dashed_prop);
	cnx.addProperty(label_along);
	cnx.addProperty(colorprop);
	cnx.addProperty(new StringProperty("DISPLAY_TEXT", "corresp.", null)); 
	return cnx;
    }

    /** Only the connections of nature 14 can
     * be used with this class
     */
    public boolean canUpdate(CGObjectConnection cnx) {
	if (cnx.getNature() == 14) {
	    return true;
	} else {
	    return false;
	}
    }

   public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
	    // These values repeat those set in createCGObjectConnection, and a change to one list
	    // belongs in the other so that created and updated connections look alike. No ends are
	    // swapped here.
	    cnx.addProperty(new NatureProperty(14)); 
	    cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.magenta, "foreground"));
	    cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line"));
	    cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE", 2 , "endline style"));
	    cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE", 6 , "beginline style"));
	    cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge"));
	    cnx.addProperty(new StringProperty("DISPLAY_TEXT", "corresp.", null)); 
	    return cnx;
	}
}
