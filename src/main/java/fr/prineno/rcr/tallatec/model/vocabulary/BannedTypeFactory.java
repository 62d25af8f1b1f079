package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.util.IconFactory;
import java.awt.Image;
import javax.swing.ImageIcon;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.awt.Color;

/**
 * Factory used to create ban vertices.
 */
public class BannedTypeFactory extends DefaultCGObjectFactory {

	private static final ImageIcon insertBanIcon = IconFactory.getImageIcon("stop.gif");

	/**
	 * Static, so every instance shares one counter for ban IDs and labels. It is incremented
	 * before use, so the first vertex gets _ban1 and X1.
	 */
	private static int compteur = 0;

	/**
	 * The default ban color
	 */
	final static Color ban_color = Color.red;

	/**
	 * Creates a new banned type factory
	 */
	public BannedTypeFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObject createCGObject() {

		// The NatureProperty is the important property,
		// it sets the nature of the object (in this case
		// a banned type)
		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(19));

		// The other properties are here to display the cog
		// with the graphical editor

		compteur++;

		// This property tells the graph editor which background
		// color it has to draw
		cog.addProperty(new ColorProperty("background_color",
				BannedTypeFactory.ban_color, null));

		// The ID is set because this is the identifier of the banned type
		cog
				.addProperty(new StringProperty("ID", "_ban"
						+ compteur, null));

		// This property tells the graph editor which label it has to
		// draw
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "X",
				null));

		// the LABEL is the name used to designate the object
		// (for example in the property dialog)
		cog
				.addProperty(new StringProperty("LABEL", "X"
						+ compteur, null));

		return cog;
	}

	/**
	 * Keeps the counter above the number of an existing ban vertex identifier
	 * 
	 * @param cog
	 *            an existing ban vertex
	 * @return the same object
	 */
	public CGObject updateCGObject(CGObject cog) {

		// Example: an existing _ban12 lifts the counter to 12, so the next vertex created is
		// _ban13. The counter stays unchanged for an ID with no number after the prefix, or with a
		// number that fails to parse or overflows int. A lower number never lowers it.
		String id = cog.getId();
		if (id != null && id.startsWith("_ban")) {
			if (id.length() > 4) {
				try {
					int new_num = Integer.parseInt(id.substring(4));
					if (new_num > compteur) {
						compteur = new_num;
					}
				} catch (Exception e) {
				}
			}
		}

		return cog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptDropAction() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canDrop(CGObject cog) {
		// We don't want to drop banned type
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		// We can't edit in place banned type
		return false;
	}

	/**
	 * Tells if the object is a ban vertex
	 * 
	 * @param cgo
	 *            the object to test
	 * @return true if the object is a ban vertex
	 */
	public boolean canUpdate(CGObject cgo) {
		// Nature 19 is the value createCGObject assigns.
		if (cgo.getNature() == 19) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getInsertString() {
		return "Insert ban vertex";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	public Image getInsertIcon() {
		return insertBanIcon.getImage();
	}
}
