/*
 * Renders graph vertices and adds marks on top of the base drawing. A selected vertex gets a small
 * editor button at the top left. A group vertex gets an expand handle below that button, with a
 * plus sign when its view is a leaf. Decorations mark pinned or foreign objects, a missing-edge
 * count, an always-displayed flag and, in multilingual vocabularies, labels with no translation.
 * getRendererComponent caches the colours and the group flag that paint reads afterwards, so it
 * must run first.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.util.LabelUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

/**
 * A renderer for JGraph vertex cells that fits TALLATEC needs.
 */
public class TallatecVertexRenderer extends VertexRenderer {


	/**
	 * These rectangles are in the vertex's own coordinates: the button is 7 by 7 at the origin and
	 * the handle sits below it at y 10. Both are static and public, so changing them moves the
	 * drawing and the hit tests for every vertex.
	 */
	public static Rectangle handle=new Rectangle(0,10,7,7);
	public static Rectangle editorButton=new Rectangle(0,0,7,7);
	
	protected boolean isGroup = false;
	protected Color handleColor = Color.white;
	protected Color graphForeground = Color.black;
	
	

	public Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {
		// Cached here for paint. The cast assumes every rendered cell is a TallatecGraphCell.
		this.handleColor = graph.getHandleColor();
		this.graphForeground = graph.getForeground();

		// nature 5 denotes a group vertex
		isGroup = (((TallatecGraphCell) view.getCell()).getCGObject().getNature() == 5);

		return super.getRendererComponent(graph, view, sel, focus, preview);
	}

	/**
	 * Only pt is tested, against the fixed button near the origin, so pt must already be relative
	 * to the vertex.
	 */
	public boolean isEditAsked(Point2D pt, Rectangle2D rectBounds) {
		return editorButton.contains(pt.getX(), pt.getY());
	}
	
	
	
	public boolean inHitRegion(Point2D pt) {
		return handle.contains(pt.getX(), pt.getY());
	}

	


	/**
	 * The base vertex is painted first so that the button and handle are drawn over it.
	 */
	public void paint(Graphics g) {
		
		super.paint(g);

		
			if(selected) {
				g.setColor(handleColor);
				g.fill3DRect(editorButton.x, editorButton.y, editorButton.width, editorButton.height, true);
				
				g.setColor(graphForeground);
				g.drawRect(editorButton.x, editorButton.y, editorButton.width, editorButton.height);
			}	
			
			if (isGroup) {
				g.setColor(handleColor);
				g.fill3DRect(handle.x, handle.y, handle.width, handle.height, true);

				g.setColor(graphForeground);
				
				g.drawRect(handle.x, handle.y, handle.width, handle.height);

				// Draws the horizontal bar through the handle's middle: for the default handle,
				// from x 1 to x 5 at y 13.
				g.drawLine(handle.x + 1, handle.y + handle.height / 2, handle.x + handle.width - 2, handle.y + handle.height / 2);

				// A vertical bar turns the minus into a plus when the view is a leaf.
				if (view.isLeaf()) {
					g.drawLine(handle.x + handle.width / 2, handle.y + 1, handle.x + handle.width / 2, handle.y + handle.height - 2);
				}
			}
	}	

	/**
	 * Each flag is stored as a Boolean property; a missing property counts as false.
	 */
	protected void paintDecorations(Graphics2D g) {
		
		TallatecGraphCell ngc=(TallatecGraphCell) view.getCell();
    	
    	CGObject cog = ngc.getCGObject();
    	
		Boolean lpinned = (Boolean) cog.getPropertyValue("PINNED");
		boolean pinned = (lpinned!=null && lpinned.booleanValue());

		Boolean lAlwaysDisplayed = (Boolean) cog.getPropertyValue("ALWAYS_DISPLAYED");
		boolean always_displayed = (lAlwaysDisplayed!=null && lAlwaysDisplayed.booleanValue());
		
		Boolean lforeign = (Boolean) cog.getPropertyValue("FOREIGN");
		boolean foreign = (lforeign!=null && lforeign.booleanValue());
	
		
		int h = getHeight();
		int w = getWidth();

		// Pinned and foreign objects get the same pin mark.
		if (pinned) {
			markPinnedVertex(g, h, w);
		}
		
		if(foreign)
			markPinnedVertex(g, h, w);
		
		
		// p is the x position of a 15 pixel wide badge flush with the right edge: w 100 gives 85.
		int p = w - 15;
		
		
		Integer nb_missing_edges = (Integer) cog.getPropertyValue("MISSING_EDGES");
		
		if (nb_missing_edges != null && nb_missing_edges.intValue() != 0) {
			int n = nb_missing_edges.intValue();

			// A count from 1 to 9 shifts the badge 5 pixels right, from 85 to 90. Negative counts
			// are drawn unshifted.
			if (n < 10 && n > 0)
				p += 5;

			g.setColor(Color.orange);
			g.fillRect(p, 0, 15, 10);
			g.setColor(Color.black);
			g.drawString("" + n, p, 9);
		}
		
		// This badge uses the same p, so it covers the count badge when both apply.
		if (always_displayed) {
			
			g.setColor(Color.orange);
			g.fillRect(p, 0, 15, 10);
			g.setColor(Color.black);
			
			g.drawArc(p+1, 1, 10,6, 0, 180);
			g.drawArc(p+1, 2, 10, 5, 180, 360);
			g.setColor(Color.darkGray);
			g.fillOval(p+4, 2, 5, 5);
			g.setColor(Color.white);
			g.fillOval(p+6, 4, 1, 2);
		
		}
		
		// Only multilingual vocabularies are checked. Natures 1, 3 and 5 test each type's label
		// and stop at the first untranslated one, so the band is drawn once. Natures 2, 4 and 6
		// test the object's own label. Other natures get no check.
		if (ProjectManager.instance().getCurrentEnvironment().getVocabulary().isMultiLingual()) {
			switch (cog.getNature()) {
			case 1:
			case 3:
			case 5:
				for (Iterator it2 = cog.getType().getTypes().iterator(); it2.hasNext();) {
					CGObject ty = (CGObject) it2.next();
					if (LabelUtils.getLabelInUserLanguage(ProjectManager.instance().getCurrentEnvironment(), ty).length() == 0) {
						markNotTranslatedVertex(g, h, w);
						break;
					}
				}

				break;
			case 2:
			case 4:
			case 6:

				if (LabelUtils.getLabelInUserLanguage(ProjectManager.instance().getCurrentEnvironment(), cog).length() == 0) {
					markNotTranslatedVertex(g, h, w);
				}

			}
		}
	}

	/**
	 * Draws a black pin head filled red, plus two strokes. The second stroke depends on h: h 40
	 * runs from (32,40) to (27,33).
	 */
	private void markPinnedVertex(Graphics2D g, int h, int w) {
		g.setColor(Color.black);
		g.fillOval(1, 1, 8, 4);
		g.drawLine(6, 5, 9, 9);
		g.drawLine(
				(3 * h + 9) / 4,
				h,
				(3 * (h - 7) + 9) / 4,
				h - 7);
		g.setColor(Color.red);
		g.fillOval(2, 2, 7, 3);
	}

	/**
	 * A red band 12 pixels high runs across the full width, centred vertically. h 40 covers y 14
	 * to 26, with the text baseline at 24.
	 */
	private void markNotTranslatedVertex(Graphics2D g, int h, int w) {
		g.setColor(Color.red);
		g.fillRect(0, h / 2 - 6, w, 12);

		g.setColor(Color.white);
		g.drawString("not translated", 1, h / 2 + 4);
	}
}
