/*
 * Handles coreference edges, nature 13, between two distinct concept nodes that lie on the same
 * side of the CONCLUSION flag, where a missing flag counts as false. acceptConnection applies that
 * rule. createCGObjectConnection builds a dashed edge labelled "coref", drawn magenta when an end
 * is in the conclusion and black otherwise. updateCGObjectConnection recomputes that colour and
 * adds the other display properties again, on edges that canUpdate recognises by nature 13. Drag
 * and drop are refused and delete does nothing.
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

public class CorefConnection extends CGConnectionHandler {

    // Drag
    @Override
    public boolean acceptDragAction() { return false; }

    // Drop
    @Override
    public boolean acceptDropAction() { return false; }
    @Override
    public boolean canDrop(CGObject cog){return false;}
    @Override
    public CGObjectConnection drop(CGObjectConnection cog){return null;}

    @Override
    public void delete (CGObjectConnection cog) {
    }

    // Connect
    /**
     *
     * @param cog1 input
     * @param cog2 input
     * @return true iff the cog1 and cog2 are different node and are both concept nodes
     * and both nodes are in the hypothesis or in the conclusion
     */
    @Override
    public boolean acceptConnection(CGObject cog1, CGObject cog2){
        // Nature is taken from the value of the "nature" property and unboxed, then compared with
        // the concept code 1.
        int nature1 = ((Integer)cog1.getProperty("nature").getValue()).intValue();
        int nature2 = ((Integer)cog2.getProperty("nature").getValue()).intValue();

        if (cog1 != cog2 && nature1 == 1 &&
                        nature2 == 1 ) {
            Boolean isConc1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
            // A node with no CONCLUSION value is treated as outside the conclusion. It can
            // therefore be joined to another concept whose flag is missing or false, but not to
            // one flagged true.
            if (isConc1 == null) {
                isConc1 = new Boolean(false);
            }
            if (isConc2 == null) {
                isConc2 = new Boolean(false);
            }
            // Example: both ends false or missing gives true. One end true and the other missing
            // gives false, so a coreference never links hypothesis and conclusion.
            if (isConc1.booleanValue() == isConc2.booleanValue()) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Creates a coreference edge, drawn in magenta when an end point is in the conclusion.
     * @param cog1 the source of the edge
     * @param cog2 the target of the edge
     * @return the new CGObjectConnection
     */
    @Override
    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        Boolean isConc1 = (Boolean)cog1.getPropertyValue("CONCLUSION");
        Boolean isConc2 = (Boolean)cog2.getPropertyValue("CONCLUSION");
        // conc becomes true if either end carries CONCLUSION true. When acceptConnection has
        // passed, both ends agree, so both are then in the conclusion.
        boolean conc = false;
        if (isConc1 != null) {
            if (isConc1.booleanValue()) {
                conc = true;
            }
        }
        if (isConc2 != null) {
            if (isConc2.booleanValue()) {
                conc = true;
            }
        }

        // Magenta marks a coreference in the conclusion and black one in the hypothesis. The line
        // is dashed, uses end style 1, and its label runs along the edge.
        ColorProperty colorprop = new ColorProperty("DISPLAY_LINE_COLOR",conc?Color.magenta:Color.black, "foreground");
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style");
        BooleanProperty dashed_prop = new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line");
        BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG",
                                                          true,
                                                         "label along the edge");
        CGObjectConnection cnx = new CGObjectConnection(cog1,cog2);

        // nature 13: coreference edge
        cnx.addProperty(new NatureProperty(13));
        cnx.addProperty(edge_end_style);
        cnx.addProperty(dashed_prop);
        cnx.addProperty(colorprop);
        cnx.addProperty(label_along);

        cnx.addProperty(new StringProperty("DISPLAY_TEXT","coref",null));

        return cnx;
    }

    ///////////
    //update//
    /////////

    @Override
    public boolean canUpdate(CGObjectConnection cnx){
        if (cnx.getNature() == 13)
             return true;
        return false;
    }

    /**
     * Nature 13 is added first, then the colour is recomputed from the current CONCLUSION values
     * of the ends. If the source or the target is null, conc stays false and the line colour is
     * black.
     */
    @Override
    public CGObject updateCGObjectConnection(CGObjectConnection cnx){
        cnx.addProperty(new NatureProperty(13));
        boolean conc = false;
        if (cnx.getSource()!= null && cnx.getTarget() != null) {
            Boolean isConc1 = (Boolean)cnx.getSource().getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean)cnx.getTarget().getPropertyValue("CONCLUSION");

            if (isConc1 != null) {
                if (isConc1.booleanValue()) {
                    conc = true;
                }
            }
            if (isConc2 != null) {
                if (isConc2.booleanValue()) {
                    conc = true;
                }
            }
        }
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",conc?Color.magenta:Color.black, "foreground"));

        cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",true,"dashed line"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",1,"endline style"));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",
                                                          true,
                                                         "label along the edge"));


        // The "coref" label is added on each update, as it is at creation.
        cnx.addProperty(new StringProperty("DISPLAY_TEXT","coref",null));

        return cnx;
    }
}
