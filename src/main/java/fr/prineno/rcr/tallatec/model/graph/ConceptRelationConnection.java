/*
 * Handles edges of nature 12 that join a concept node (nature 1) to a node of nature 3, in either
 * direction. acceptConnection decides whether two nodes may be joined. createCGObjectConnection
 * then builds the edge with its display properties and an unset order label.
 * updateCGObjectConnection later reapplies only the styling, on edges that canUpdate recognises by
 * nature 12. Drag and drop are refused and delete does nothing.
 */
package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.awt.Color;

public class ConceptRelationConnection extends CGConnectionHandler {

    /**
     * Counts the edges created by this handler instance. As an instance field it is kept
     * separately by each handler, and nothing in this class resets it.
     */
    int compteur = 0;

    // Drag
    /**
     *
     * @return true if this object can be drag
     */
    @Override
    public boolean acceptDragAction() { return false; }

    // Drop
    @Override
    public boolean acceptDropAction() { return false; }
    @Override
    public boolean canDrop(CGObject cog) { return false; }
    @Override
    public CGObjectConnection drop(CGObjectConnection cog) { return null; }

    @Override
    public void delete(CGObjectConnection cog) {
    }

    /**
     *
     * @param cog1 input
     * @param cog2 input
     * @return true iff the cog1 and cog2 are different connection
     * end point nodes, a node is of nature concept (1), and the other one is of nature 3
     */
    @Override
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        // Both orders pass, so the concept may be the source or the target: a nature-3 node as
        // cog1 with a concept as cog2 is accepted just as the reverse is. Two concepts, two
        // nature-3 nodes, or the same node twice are refused.
        int nature1 = cog1.getNature();
        int nature2 = cog2.getNature();
        if (cog1 != cog2 &&
         ((nature1 == 1 && nature2 == 3) ||
          (nature2 == 1 && nature1 == 3)))
         return true;
        return false;
    }

    @Override
    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {

        BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG",
                                                          true,
                                                         "label along the edge");

        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                                                             1,
                                                             "endline style");

        CGObjectConnection cnx = new CGObjectConnection(cog1,cog2);
        // nature 12: concept-relation edge
        cnx.addProperty(new NatureProperty(12));

        cnx.addProperty(edge_end_style);
        cnx.addProperty(label_along);
        compteur++;
        // The order number starts as "?" and the label repeats it, so a new edge shows "num order
        // ?" until these properties are changed.
        cnx.addProperty(new StringProperty("NUMORDER","?", "num order"));
        cnx.addProperty(new StringProperty("DISPLAY_TEXT","num order ?","edge label"));

        cnx.addProperty(new  ColorProperty("DISPLAY_LINE_COLOR",Color.black, "foreground"));

        return cnx;
    }


    ///////////
    //update//
    /////////

    @Override
    public CGObject updateCGObjectConnection(CGObjectConnection cnx){
        // Only line colour, end style and label placement are added here. Nature, NUMORDER and
        // DISPLAY_TEXT are not touched, so an update leaves the edge's order label as it was.
        BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG",
                                                          true,
                                                         "label along the edge");

        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                                                             1,
                                                             "endline style");

        cnx.addProperty(new  ColorProperty("DISPLAY_LINE_COLOR",Color.black, "foreground"));

        cnx.addProperty(edge_end_style);
        cnx.addProperty(label_along);
        return cnx;
    }

    @Override
    public boolean canUpdate(CGObjectConnection cnx) {
        if (cnx.getNature() == 12)
             return true;
        return false;
    }
}
