package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.IntegerProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;

import java.awt.Color;

/**
 * This connection handler permits to create kind of edges on an hierarchy editor
 */
public class KindOfConnection extends CGConnectionHandler {

	/**
	 * Default constructor
	 */
	public KindOfConnection() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptDragAction() {
		// Kind-of edges take part in no drag or drop here: each hook below refuses, and drop
		// returns null.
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
		//kind of are only accepted between : <br/>
		//<br/>- relations of same arity (arity 1 == arity 1, arity 2 == arity 2)
		//<br/>- objects of same nature, except ban vertices
		//<br/>the kind of relationship are forbidden loops too
		
		if ((cog1 != cog2) && (cog1.getNature() == cog2.getNature()) &&
			cog1.getNature() != 19 && cog2.getNature() != 19
		) {
			// Reached only for distinct objects of the same nature that are not ban vertices.
			// Nature 4 objects must carry a signature property, and a difference in arity refuses
			// the edge.
			if( cog1.getNature() == 4 ) {
				SignatureProperty s1 = (SignatureProperty)cog1.getProperty("signature");
				SignatureProperty s2 = (SignatureProperty)cog2.getProperty("signature");
				
				if( s1.getArity() == s2.getArity() )
						return true;
				else
					return false;
			}
			return true;
		}
		return false;
	}



	/**
	 * test if the edge can be reseted.
	 */
	@Override
	public boolean canUpdate(CGObjectConnection cnx) {
		// Nature 11 is the value createCGObjectConnection assigns to kind-of edges.
		if (cnx.getNature() == 11) {
			return true;
		}
		return false;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
		// Create the edge with cog2 as begin and cog1 as end
		CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
		
		//add the properties of the edge
		cnx.addProperty(new NatureProperty(11));
		// The edge runs from cog2 to cog1, so begin style 4 is drawn at cog2's end.
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE", 4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
		
		return cnx;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		// Restores the begin style and colour that a new kind-of edge gets.
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE", 4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
		return cnx;
	}

}
