/*
 * Vertex view for nested-graph cells. Every instance shares one static renderer, and each edit
 * gets a new NestedGraphCellEditor.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;

class NestedGraphView extends TallatecVertexView
{
	private final static NGRenderer myrenderer = new NGRenderer();

	public NestedGraphView(TallatecGraphCell cell)
	{
		super(cell);
		renderer = myrenderer; // renderer class used by this view
	}

	@Override
	public GraphCellEditor getEditor()
	{
		return new NestedGraphCellEditor();
	}

	@Override
	public CellViewRenderer getRenderer()
	{
		return myrenderer;
	}

	static class NGRenderer extends TallatecVertexRenderer
	{
		@Override
		public void paint(Graphics g)
		{
			try {
				super.paint(g);
				Graphics2D g2d = (Graphics2D) g;
				g2d.setColor(getBackground());
				// The body fill starts 3 px in and 20 px down, so a 100x60 component gets a 94x36
				// fill at (3,20). The top band drawn by super.paint stays visible above it.
				g2d.fillRect(3, 20, getWidth() - 6, getHeight() - 24);
				paintSelectionBorder(g);
				paintDecorations((Graphics2D) g);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
