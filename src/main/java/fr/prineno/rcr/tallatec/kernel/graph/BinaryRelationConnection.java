/*
 * Handles edges of nature 16 that join two nature 1 objects. acceptConnection decides whether an
 * edge may join two objects, createCGObjectConnection builds the edge with its display properties,
 * and updateCGObjectConnection applies the end style and label flag to an existing edge again. The
 * handler refuses drag and drop: drop returns null and delete does nothing, so these edges come
 * only from connecting two objects.
 */
package fr.prineno.rcr.tallatec.kernel.graph;

import fr.prineno.rcr.tallatec.kernel.CGConnectionHandler;
import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.property.BooleanProperty;
import fr.prineno.rcr.tallatec.kernel.property.IntegerProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;

public class BinaryRelationConnection extends CGConnectionHandler {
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
        // The two ends must be distinct objects, so a concept cannot be linked to itself, and both
        // must have nature 1.
        if (cog1 != cog2 && cog1.getNature() == 1 &&
                cog2.getNature() == 1) {
            return true;
        } else {
            return false;
        }

    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE", 3,
                "endline style");

        CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);

        cnx.addProperty(new NatureProperty(16));
        cnx.addProperty(edge_end_style);

        // The label is fixed. End style 3 matches the value that updateCGObjectConnection adds
        // back later.
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "binary_relation", null));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge"));
        return cnx;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {

        // Each update re-adds the end style 3 used at creation and the label-along flag.
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE", 3, "endline style"));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", true, "label along the edge"));
        return cnx;
    }
}
