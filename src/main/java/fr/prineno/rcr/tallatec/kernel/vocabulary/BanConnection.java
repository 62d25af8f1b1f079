/*
 * Connection handler for ban vertices: a link may be drawn only between a ban vertex (nature 19)
 * and a conjunction (nature 2). Such links are built as nature-20 connections with the ban colour
 * and end style 1, and every drag and drop is refused.
 */
package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.CGConnectionHandler;
import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.property.ColorProperty;
import fr.prineno.rcr.tallatec.kernel.property.IntegerProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;

/**
 * Gere les exeptions sur les relations bannies.
 * 
 * 
 */
public class BanConnection extends CGConnectionHandler
{

    public BanConnection ()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#acceptDragAction()
     */
    public boolean acceptDragAction ()
    {
        // Drag and drop are refused outright for ban links, whatever the object involved.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#acceptDropAction()
     */
    public boolean acceptDropAction ()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#canDrop(fr.prineno.rcr.tallatec.kernel.CGObject)
     */
    public boolean canDrop (CGObject cog)
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#drop(fr.prineno.rcr.tallatec.kernel.CGObjectConnection)
     */
    public CGObjectConnection drop (CGObjectConnection cog)
    {
        // No connection results from a drop, so callers get null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#delete(fr.prineno.rcr.tallatec.kernel.CGObjectConnection)
     */
    public void delete (CGObjectConnection cog)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#acceptConnection(fr.prineno.rcr.tallatec.kernel.CGObject,
     *      fr.prineno.rcr.tallatec.kernel.CGObject)
     */
    public boolean acceptConnection (CGObject cog1, CGObject cog2)
    {
        int nature1 = cog1.getNature();
        int nature2 = cog2.getNature();

        // Self-links are refused first. The order of the two ends does not matter below, so (19,
        // 2) and (2, 19) both pass, while pairs such as (19, 19) or (2, 3) fall through to false.
        if (cog1 == cog2) return false;
        // un sommet de bannissement (19) ne se relie qu'a une conjonction (2)
        if ((nature1 == 19 && nature2 == 2)
                || (nature1 == 2 && nature2 == 19))
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#createCGObjectConnection(fr.prineno.rcr.tallatec.kernel.CGObject,
     *      fr.prineno.rcr.tallatec.kernel.CGObject)
     */
    public CGObjectConnection createCGObjectConnection (CGObject cog1, CGObject cog2)
    {
        // End style 1 and the ban colour shared from BannedTypeFactory mark the edge visually.
        // Nature 20 is what canUpdate later checks to recognise these links.
        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1,
                "endline style");

        CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
        cnx.addProperty(new NatureProperty(20));
        cnx.addProperty(edge_end_style);
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", BannedTypeFactory.ban_color, "foreground"));
        return cnx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#canUpdate(fr.prineno.rcr.tallatec.kernel.CGObjectConnection)
     */
    public boolean canUpdate (CGObjectConnection cnx)
    {
        // Only connections of nature 20, the nature set in createCGObjectConnection, are handed to
        // updateCGObjectConnection.
        if (cnx.getNature() == 20) return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.CGConnectionHandler#updateCGObjectConnection(fr.prineno.rcr.tallatec.kernel.CGObjectConnection)
     */
    public CGObject updateCGObjectConnection (CGObjectConnection cnx)
    {
        // Reapplies the same colour and end-style properties as createCGObjectConnection, so an
        // existing nature-20 link gets the ban look. The nature property is left alone and the
        // same object is returned.
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", BannedTypeFactory.ban_color, "foreground"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE", 1, "endline style"));
        return cnx;
    }
    
}
