/*
 * Factory for ban vertices. Each created object gets nature 19, the red ban colour, display text
 * X, and an ID and label numbered from a class-wide counter. updateCGObject raises that counter
 * past the numbers found in existing IDs. Drop and in-place editing are refused, while insertion
 * is offered with a stop icon.
 */
package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.property.ColorProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Usine &agrave; objets conceptuels bannis
 * 
 * 
 */
public class BannedTypeFactory extends DefaultCGObjectFactory {
    /**
     * Shared by all instances; it holds the highest ban number issued or seen so far.
     */
    private static int compteur = 0;

    final static Color ban_color = Color.red;

    private static final ImageIcon insertBanIcon = IconFactory.getImageIcon("stop.gif");

    public CGObject createCGObject() {
        CGObject cog = new CGObject();

        cog.addProperty(new NatureProperty(19));
        // Incremented before use, so the first vertex gets ID _ban1 and label X1.
        compteur++;

        cog.addProperty(new ColorProperty("background_color", ban_color, null));
        cog.addProperty(new StringProperty("ID", "_ban" + compteur, null));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "X", null));
        cog.addProperty(new StringProperty("LABEL", "X" + compteur, null));

        return cog;
    }

    public CGObject updateCGObject(CGObject cog) {
        String id = cog.getId();

        // Example: _ban12 with the counter at 5 raises it to 12, so the next created vertex is
        // _ban13. A bare _ban or a non-numeric suffix makes parseInt throw, which is ignored and
        // leaves the counter unchanged.
        if (id != null && id.startsWith("_ban") && id.length() > 3) {
            try {
                int new_num = Integer.parseInt(id.substring(4));
                if (new_num > compteur) compteur = new_num;                    
            } catch (Exception e) {
            }
        }

        return cog;
    }

    public boolean acceptDropAction() {
        return false;
    }

    public boolean canDrop(CGObject cog) {
        return false;
    }

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        return false;
    }

    public String getInsertString() {
        return "Insert ban vertex";
    }

    public Image getInsertIcon() {
        return insertBanIcon.getImage();
    }

    public boolean acceptInsertAction() {
        return true;
    }

    /* (non-Javadoc)
     * @see fr.prineno.rcr.tallatec.kernel.CGObjectFactory#canUpdate(fr.prineno.rcr.tallatec.kernel.CGObject)
     */
    public boolean canUpdate(CGObject cgo)
    {
        if (cgo.getNature() == 19)
            return true;
        else
            return false;
    }
}
