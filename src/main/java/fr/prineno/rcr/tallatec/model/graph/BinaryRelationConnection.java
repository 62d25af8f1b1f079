package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

public class BinaryRelationConnection extends CGConnectionHandler {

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
    public void delete (CGObjectConnection cog){
    }

    // Connect

    /**
     *
     * @param cog1 the source of the edge
     * @param cog2 the target of the edge
     * @return true iff both end points are distinct nodes of nature Concept (1)
     */
    @Override
    public boolean acceptConnection(CGObject cog1, CGObject cog2){
        // Ends are compared by identity, so self-loops are rejected but two distinct nodes with
        // equal contents are accepted. Both ends must have nature 1.
        if (cog1!=cog2&&
            cog1.getNature()==1&&
            cog2.getNature()==1) return true;
        return false;
    }

    /**
     * Creates a binary relation edge between two concepts.
     * @param cog1 the source of the edge
     * @param cog2 the target of the edge
     * @return the new CGObjectConnection
     */
    @Override
    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2){

        // Creation uses end style 3. The update method below writes the same style.
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",
            3,
            "endline style");

        // Source and target order is kept as given. The edge runs from cog1 to cog2.
        CGObjectConnection cnx = new CGObjectConnection(cog1,cog2);
        // nature 16: binary relation
        cnx.addProperty(new NatureProperty(16));
        cnx.addProperty(edge_end_style);
        cnx.addProperty(new StringProperty("DISPLAY_TEXT","binary_relation",null));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge"));

        return cnx;
    }

    /**
     * update the graphic display properties of a CGobject
     * @param cnx the CGObjectConnection to update
     * @return a CGObject
     */
    @Override
    public CGObject updateCGObjectConnection(CGObjectConnection cnx){

        // Re-applies only the end style and label placement. Nature and DISPLAY_TEXT are left as
        // they are.
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",
            3,
            "endline style");

        cnx.addProperty(edge_end_style);
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG",true,"label along the edge"));

        return cnx;
    }

}
