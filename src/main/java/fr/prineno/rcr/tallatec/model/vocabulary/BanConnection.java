/*
 * Manages the graph-editor edge that joins a ban vertex to a concept type. acceptConnection
 * decides whether a pair of objects may be linked. createCGObjectConnection then builds the edge
 * with nature 20, the ban color and an end-line style. canUpdate recognises nature-20 edges so
 * that updateCGObjectConnection can reapply the same display properties. Drag, drop and delete are
 * refused or do nothing.
 */
package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;

/**
 * Manage the edge specifying that two vertices can't be together.
 */
public class BanConnection extends CGConnectionHandler {

	/**
	 * Default constructeur
	 */
	public BanConnection() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptDragAction() {
		// Drag and drop are both refused, so canDrop and drop never yield a copied edge.
		return false;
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
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObjectConnection drop(CGObjectConnection cog) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void delete(CGObjectConnection cog) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptConnection(CGObject cog1, CGObject cog2) {
		// The order of the ends doesn't matter: 19 with 2 and 2 with 19 are both accepted, while a
		// self-loop or any other pair of natures is refused.
		int nature1 = cog1.getNature();
		int nature2 = cog2.getNature();

		// Only a ban vertex (19) and a concept type (2) can be connected
		if ((cog1 != cog2)
				&& ((nature1 == 19 && nature2 == 2) || (nature1 == 2 && nature2 == 19))) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObjectConnection createCGObjectConnection(CGObject cog1,
			CGObject cog2) {
		// We create the end line style of the edge
		IntegerProperty edge_end_style = new IntegerProperty(
				"DISPLAY_EDGE_END_STYLE",
				1, "endline style");

		// Unlike KindOfConnection, the edge keeps cog1 as its begin and cog2 as its end.
		CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
		// canUpdate tests this nature, so edges built here are the ones updateCGObjectConnection
		// refreshes later.
		cnx.addProperty(new NatureProperty(20));
		cnx.addProperty(edge_end_style);
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
				BannedTypeFactory.ban_color, "foreground"));
		return cnx;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canUpdate(CGObjectConnection cnx) {
		// Only the nature is checked; the two ends are not checked again against acceptConnection.
		if (cnx.getNature() == 20) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		// The color and end style from creation are added again, and the nature is left unchanged.
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR",
				BannedTypeFactory.ban_color, "foreground"));
		cnx.addProperty(new IntegerProperty(
				"DISPLAY_EDGE_END_STYLE",
				1, "endline style"));
		return cnx;
	}

}
