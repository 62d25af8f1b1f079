package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * Ellipse variant of the rectangle view, chosen by a "vertex_shape" property set to "oval" or
 * "ellipse". Edges end on the ellipse.
 */
class OvalView extends TallatecVertexView
{
	/**
	 * Shared by every oval view; paint must leave its state as it found it.
	 */
	private final static OvalRenderer myrenderer = new OvalRenderer();

	public OvalView(TallatecGraphCell cell)
	{
		super(cell);
		renderer = myrenderer; // renderer class used by this view
	}

	@Override
	public CellViewRenderer getRenderer()
	{
		return myrenderer;
	}

	static class OvalRenderer extends TallatecVertexRenderer
	{
		@Override
		public Dimension getPreferredSize()
		{
			// The text must fit in the ellipse: a third more than the rectangle view's padding.
			Dimension size = super.getPreferredSize();
			double width = size.getWidth() * 4 / 3 + 15;
			if (width < 40.0)
				width = 40.0;
			double height = size.getHeight() * 4 / 3 + 15;
			if (height < 20.0)
				height = 20.0;
			size.setSize(width, height);
			return size;
		}

		/**
		 * The point where the line from the center of the ellipse to p crosses the ellipse.
		 */
		@Override
		public Point2D getPerimeterPoint(VertexView view, Point2D source, Point2D p)
		{
			Rectangle2D bounds = view.getBounds();
			double a = bounds.getWidth() / 2;
			double b = bounds.getHeight() / 2;
			double x0 = bounds.getX() + a;
			double y0 = bounds.getY() + b;
			double dx = p.getX() - x0;
			double dy = p.getY() - y0;
			if (dx == 0 && dy == 0)
				return new Point2D.Double(x0, y0);
			double t = 1 / Math.sqrt((dx * dx) / (a * a) + (dy * dy) / (b * b));
			return new Point2D.Double(x0 + t * dx, y0 + t * dy);
		}

		@Override
		public void paint(Graphics g)
		{
			try {
				Graphics2D g2d = (Graphics2D) g;
				int b = Math.max(borderWidth, 1);
				int w = getWidth() - b;
				int h = getHeight() - b;
				boolean opaque = isOpaque();
				if (opaque) {
					if (gradientColor != null && !preview)
						g2d.setPaint(new GradientPaint(0, 0, getBackground(), getWidth(), getHeight(), gradientColor, true));
					else
						g2d.setColor(getBackground());
					g2d.fillOval(0, 0, w, h);
				}
				// Only the text is painted by the superclass: no rectangle background or border.
				Border border = getBorder();
				setBorder(null);
				setOpaque(false);
				super.paint(g);
				setOpaque(opaque);
				setBorder(border);
				if (bordercolor != null) {
					g2d.setColor(bordercolor);
					g2d.setStroke(new BasicStroke(b));
					g2d.drawOval(0, 0, w, h);
				}
				paintDecorations(g2d);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
