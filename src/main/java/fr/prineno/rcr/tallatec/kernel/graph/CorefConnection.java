/*
 * Handles coref edges (nature 13) between two distinct nature 1 objects whose CONCLUSION flags
 * agree; a missing flag counts as false. The edge is drawn dashed with the label "coref": black
 * normally, and magenta when an end is a conclusion. createCGObjectConnection sets this colour
 * from the ends at creation, and updateCGObjectConnection works it out again from the edge's
 * current source and target. canUpdate limits updates to nature 13 edges, and drag, drop and
 * delete do nothing.
 */
package fr.prineno.rcr.tallatec.kernel.graph;

import fr.prineno.rcr.tallatec.kernel.CGConnectionHandler;
import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.property.BooleanProperty;
import fr.prineno.rcr.tallatec.kernel.property.ColorProperty;
import fr.prineno.rcr.tallatec.kernel.property.IntegerProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;

import java.awt.Color;

public class CorefConnection extends CGConnectionHandler {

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


    /**
     * accept a coref if both concepts are conclusion or none is a conclusion
     **/
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {

        int nature1 = ((Integer) cog1.getProperty("nature").getValue()).intValue();
        int nature2 = ((Integer) cog2.getProperty("nature").getValue()).intValue();

        if (cog1 != cog2 &&
                nature1 == 1 && nature2 == 1) {
            // A missing flag counts as false. So (null, false) passes and (true, null) fails.
            Boolean isConc1 = (Boolean) cog1.getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean) cog2.getPropertyValue("CONCLUSION");
            if (isConc1 == null)
                isConc1 = new Boolean(false);
            if (isConc2 == null)
                isConc2 = new Boolean(false);
            if (isConc1.booleanValue() == isConc2.booleanValue())
                return true;
            else return false;
        }

        return false;

    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        Boolean isConc1 = (Boolean) cog1.getPropertyValue("CONCLUSION");
        Boolean isConc2 = (Boolean) cog2.getPropertyValue("CONCLUSION");
        // The line is magenta if either end is a conclusion. When acceptConnection was checked
        // first, that means both ends are.
        boolean conc = false;
        if (isConc1 != null && isConc1.booleanValue())
            conc = true;
        if (isConc2 != null && isConc2.booleanValue())
            conc = true;
        ColorProperty colorprop = new ColorProperty("DISPLAY_LINE_COLOR", conc ? Color.magenta : Color.black, "foreground");
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1, "endline style");
        BooleanProperty dashed_prop = new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED", true, "dashed line");
        BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge");

        CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
        cnx.addProperty(new NatureProperty(13));
        cnx.addProperty(edge_end_style);
        cnx.addProperty(dashed_prop);
        cnx.addProperty(colorprop);
        cnx.addProperty(label_along);
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "coref", null));
        return cnx;
    }

    public boolean canUpdate(CGObjectConnection cnx) {

        if (cnx.getNature() == 13)
            return true;
        return false;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {

        // Each update adds the nature and every display property again, including the "coref"
        // text.
        cnx.addProperty(new NatureProperty(13));
        boolean conc = false;
        // If either end is missing, the flags cannot be read and the colour stays black.
        if (cnx.getSource() != null && cnx.getTarget() != null) {
            Boolean isConc1 = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
            if (isConc1 != null && isConc1.booleanValue())
                conc = true;
            if (isConc2 != null && isConc2.booleanValue())
                conc = true;
        }
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", conc ? Color.magenta : Color.black, "foreground"));
        cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED", true, "dashed line"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1, "endline style"));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge"));

        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "coref", null));
        return cnx;
    }
}
