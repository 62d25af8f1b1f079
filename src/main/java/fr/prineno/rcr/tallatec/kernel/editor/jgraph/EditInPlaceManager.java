package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.event.MouseInputAdapter;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.EdgeView;

/**
 * Mouse listener that starts the in-place editing of a vertex when a click is released on its
 * edit button (the small square drawn at the top-left corner of a selected vertex).
 */
public class EditInPlaceManager extends MouseInputAdapter
{
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource() instanceof JGraph) {
			JGraph graph = (JGraph) e.getSource();
			CellView view = getEditCellView(graph, e.getPoint());
			if (view != null) {
				graph.startEditingAtCell(view.getCell());
				e.consume();
			}
		}
	}

	/**
	 * Returns the first vertex view, in layout-cache order, whose renderer reports a hit on its
	 * edit button at the point. The point is in screen coordinates.
	 */
	static CellView getEditCellView(JGraph graph, Point2D pt)
	{
		CellView[] views = graph.getGraphLayoutCache().getCellViews();
		for (int i = 0; i < views.length; i++) {
			if (!(views[i] instanceof EdgeView)) {
				Point2D containerPoint = graph.fromScreen((Point2D) pt.clone());
				Rectangle2D rectBounds = views[i].getBounds();
				if (rectBounds.contains(containerPoint.getX(), containerPoint.getY())) {
					// The hit test expects coordinates relative to the view's top-left corner.
					containerPoint.setLocation(containerPoint.getX() - rectBounds.getX(),
							containerPoint.getY() - rectBounds.getY());
					Component renderer = views[i].getRendererComponent(graph, false, false, false);
					if (renderer instanceof TallatecVertexRenderer
							&& ((TallatecVertexRenderer) renderer).isEditAsked(containerPoint, rectBounds))
						return views[i];
				}
			}
		}
		return null;
	}
}
