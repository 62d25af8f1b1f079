package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.awt.Dimension;

import org.jgraph.graph.CellViewRenderer;

/**
 * View of a ban vertex (nature 19) of the concept type hierarchy: a small disc showing its "X",
 * linked to the types that may not be used together.
 */
class BanView extends TallatecVertexView
{
	/**
	 * Shared by every ban view.
	 */
	private final static BanRenderer myrenderer = new BanRenderer();

	public BanView(TallatecGraphCell cell)
	{
		super(cell);
		renderer = myrenderer; // renderer class used by this view
	}

	@Override
	public CellViewRenderer getRenderer()
	{
		return myrenderer;
	}

	static class BanRenderer extends OvalView.OvalRenderer
	{
		@Override
		public Dimension getPreferredSize()
		{
			// A disc just large enough for its text, at least 24 pixels wide.
			Dimension size = super.getPreferredSize();
			int d = (int) Math.max(24, Math.min(size.getWidth(), size.getHeight()));
			return new Dimension(d, d);
		}
	}
}
