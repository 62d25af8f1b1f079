/*
 * Handles edges of nature 12 that join a nature 1 object to a nature 3 object, in either
 * direction. createCGObjectConnection gives a new edge its display settings and an order number
 * set to "?". updateCGObjectConnection applies only the line colour, end style and label flag
 * again. canUpdate limits updates to nature 12 edges, and drag, drop and delete do nothing.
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

public class ConceptRelationConnection extends CGConnectionHandler {
    int compteur = 0;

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


    // return true if the two cgobjects can be connected with the current CGObjectConnection
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        int nature1 = cog1.getNature();
        int nature2 = cog2.getNature();
        // The pair is accepted in either order but never as one object with itself. For example,
        // natures (3, 1) pass, while (1, 1) and (3, 3) fail.
        if (cog1 != cog2 &&
                ((nature1 == 1 && nature2 == 3) ||
                        (nature2 == 1 && nature1 == 3))) {
            return true;
        } else {
            return false;
        }

    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge");
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1, "endline style");
        CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
        cnx.addProperty(new NatureProperty(12));
        cnx.addProperty(edge_end_style);
        cnx.addProperty(label_along);
        compteur++;
        // The order number starts as "?" and the label repeats it. Neither value is taken from the
        // two ends.
        cnx.addProperty(new StringProperty("NUMORDER", "?", "num order"));
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "num order ?", "edge label"));
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
        return cnx;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {

        // NUMORDER and DISPLAY_TEXT are not added here, so an update leaves them as they are.
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1, "endline style"));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge"));

        return cnx;

    }

    public boolean canUpdate(CGObjectConnection cnx) {

        if (cnx.getNature() == 12)
            return true;

        return false;
    }

}
