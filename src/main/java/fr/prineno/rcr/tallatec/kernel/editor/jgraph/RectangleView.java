/*
 * Vertex view for rectangle cells, whose single shared renderer does three things. It pads the
 * preferred size up to minimums, can paint a diagonal gradient background, and shows the cell's
 * TITLE property in place of the label text when one is set.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;

class RectangleView extends TallatecVertexView
{
	private final static RectangleRenderer myrenderer = new RectangleRenderer();

	public RectangleView(TallatecGraphCell cell)
	{
		super(cell);
		renderer = myrenderer; // renderer class used by this view
	}

	@Override
	public CellViewRenderer getRenderer()
	{
		return myrenderer;
	}

	static class RectangleRenderer extends TallatecVertexRenderer
	{
		@Override
		public Dimension getPreferredSize()
		{
			// Adds 15 px to each side length, then clamps to at least 40 wide and 20 high. For
			// example, a 10x3 label gives 25x18, which is raised to 40x20.
			Dimension size = super.getPreferredSize();
			double width = size.getWidth() + 15;
			if (width < 40.0)
				width = 40.0;
			double height = size.getHeight() + 15;
			if (height < 20.0)
				height = 20.0;
			size.setSize(width, height);
			return size;
		}

		@Override
		public void paint(Graphics g)
		{
			try {
				if (gradientColor != null && !preview && isOpaque()) {
					// Opacity is turned off once the gradient is filled, so super.paint does not
					// paint the plain background over it.
					setOpaque(false);
					Graphics2D g2d = (Graphics2D) g;
					g2d.setPaint(new GradientPaint(0, 0, getBackground(), getWidth(), getHeight(), gradientColor, true));
					g2d.fillRect(0, 0, getWidth(), getHeight());
				}
				CGObject cog = ((TallatecGraphCell) (view.getCell())).getCGObject();
				String title = cog == null ? null : (String) cog.getPropertyValue("TITLE");
				// Every view shares one static renderer, so the title replaces the label text only
				// around super.paint, and the old text is then restored.
				if (title != null) {
					String txt = getText();
					setText(title);
					super.paint(g);
					setText(txt);
				} else {
					super.paint(g);
				}
				paintSelectionBorder(g);
				paintDecorations((Graphics2D) g);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
