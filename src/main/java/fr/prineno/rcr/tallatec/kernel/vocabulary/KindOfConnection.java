package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.CGConnectionHandler;
import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.property.ColorProperty;
import fr.prineno.rcr.tallatec.kernel.property.IntegerProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;

import java.awt.Color;

/**
 * Handles inheritance links between types. They cannot be dragged or dropped, and delete does
 * nothing.
 */
public class KindOfConnection extends CGConnectionHandler {

	public KindOfConnection() {
		super();
	}

	@Override
	public boolean acceptDragAction() {
		return false;
	}

	@Override
	public boolean acceptDropAction() {
		return false;
	}

	@Override
	public boolean canDrop(CGObject cog) {
		return false;
	}

	@Override
	public CGObjectConnection drop(CGObjectConnection cog) {
		return null;
	}

	@Override
	public void delete(CGObjectConnection cnx) {
	}

	/**
	 * @return true if parent and child have the same nature ( concept type,
	 *         relation type or nesting type)
	 */
	@Override
	public boolean acceptConnection(CGObject parent, CGObject child) {
		// if the user wants to link a type to itself
		if (parent == child) {
			return false;

		} else if (parent.getNature() != child.getNature()) {
			return false;

		} else if (parent.getNature() == 19 || child.getNature() == 19) {
			// objects of nature 19 cannot be linked
			return false;

		} else if (parent.getNature() == 4) {
			// for relation type, that must have the same arity
			SignatureProperty s1 = (SignatureProperty) parent
					.getProperty("signature");
			SignatureProperty s2 = (SignatureProperty) child
					.getProperty("signature");
			if (s1.getArity() == s2.getArity()) {
				return true;
			} else {
				return false;
			}

		} else {
			// in other cases, it is a valid link
			return true;
		}
	}

	/**
	 * @return true for inheritance connections
	 */
	@Override
	public boolean canUpdate(CGObjectConnection cnx) {
		if (cnx.getNature() == 11) {
			return true;
		}
		return false;
	}

	/**
	 * Sets end of line style and line color
	 */
	@Override
	public CGObjectConnection createCGObjectConnection(CGObject parent,
			CGObject child) {
		// The connection is built as (child, parent), the reverse of this method's parameter
		// order.
		CGObjectConnection cnx = new CGObjectConnection(child, parent);
		cnx.addProperty(new NatureProperty(11));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",
				4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black,
				"foreground"));
		return cnx;
	}

	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		// Sets end of line style and line color
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",
				4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black,
				"foreground"));
		return cnx;
	}
}
