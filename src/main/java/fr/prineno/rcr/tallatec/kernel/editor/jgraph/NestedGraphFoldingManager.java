package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.MouseInputAdapter;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;

/**
 * Mouse listener that folds or unfolds a nested graph cell when a click is released on its
 * collapse/expand handle; clicks elsewhere are consumed.
 */
public class NestedGraphFoldingManager extends MouseInputAdapter
{
	/**
	 * get direct childs of a cell in a nested graph
	 */
	@SuppressWarnings("unchecked")
	private Vector getDirectChildren(TallatecJGraph graph, Object cell)
	{
		Vector result = new Vector();
		int nbChild = graph.getModel().getChildCount(cell);
		for ( int i = 0; i < nbChild; i++) {
			Object child = graph.getModel().getChild(cell, i);
			result.add(child);
		}
		return result;
	}

	/**
	 * get all childs of a cell in a nested graph, recursively
	 */
	@SuppressWarnings("unchecked")
	private Vector getAllChildren(TallatecJGraph graph, Object cell)
	{
		Vector result = new Vector();
		int nbChild = graph.getModel().getChildCount(cell);
		for (int i = 0; i < nbChild; i++) {
			Object child = graph.getModel().getChild(cell, i);
			result.add(child);
			if (child instanceof TallatecGraphCell)
				result.addAll(getAllChildren(graph, child));
		}
		return result;
	}

	/**
	 * Change the behavior when click on a NestedGraph.
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource() instanceof JGraph) {
			TallatecJGraph graph = (TallatecJGraph) e.getSource();
			// Null means the release was not inside any group's handle.
			CellView view = getFoldingCellView(graph, e.getPoint());
			if (view != null) {
				// view is either a folded or unfolded nested graph
				if ((view.getCell() instanceof TallatecGraphCell)) {
					CGObject cog = ((TallatecGraphCell) (view.getCell())).getCGObject();
					// Only objects of nature 5 toggle; other groups ignore the handle.
					if (cog.getNature() == 5) {
						if (view.isLeaf()) {// folded state
							// we need to expand from the super nested graph to
							// the
							// lowest one
							// else the initial expand will be the expend of the
							// clicked nested graph.
							List to_expand = new ArrayList();
							// The clicked cell is appended after its descendants, so one expand
							// call covers the whole nested tree.
							to_expand = getAllChildren(graph, view.getCell());
							to_expand.add(view.getCell());
							// expand the newly unfolded nested graph, all the
							// folded graphes inside it will expand one per one
							graph.getGraphLayoutCache().expand(to_expand.toArray());
							// in case this cell is the child of a nested graph
							// already folded
							for (Object cell : to_expand) {
								if (cell instanceof TallatecGraphCell) {
									graph.getCellBounds(cell);
									graph.refresh((TallatecGraphCell) cell, 0, 0);
									graph.getCellBounds(cell);
								}
							}
						} else { // unfolded state
							// Collapsing only the clicked cell hides its descendants without
							// changing their own fold state.
							graph.getGraphLayoutCache().collapse(new Object[] { view.getCell() });
							// update view
							view.getRendererComponent(graph, false, false, false);
						}
					}
				}
			} else {
				e.consume();
			}
		}
	}

	/**
	 * Generic function updating bounds of a cell, wrt the contents
	 **/
	public void updateBounds(JGraph graph, CellView view, int dx, int dy)
	{
		Component comp = view.getRendererComponent(graph, false, false, false);
		Dimension preferredSize = comp.getPreferredSize();
		Map attributes = view.getAttributes();
		Rectangle2D currentBounds = graph.getCellBounds(view.getCell());
		GraphConstants.setBounds(attributes,
				new Rectangle2D.Double(currentBounds.getX() + dx, currentBounds.getY() + dy, preferredSize.width,
						preferredSize.height));
		view.refresh(graph.getGraphLayoutCache(), graph.getGraphLayoutCache(), false);
	}

	/**
	 * Returns the first non-edge view, in layout-cache order, whose group renderer reports a hit
	 * at the point. The point is in screen coordinates.
	 */
	static CellView getFoldingCellView(JGraph graph, Point2D pt)
	{
		CellView[] views = graph.getGraphLayoutCache().getCellViews();
		for (int i = 0; i < views.length; i++) {
			if (!(views[i] instanceof EdgeView)) {
				// fromScreen changes the point it is given, and containerPoint is shifted below. A
				// fresh clone per view keeps each test starting from the original point.
				Point2D containerPoint = graph.fromScreen((Point2D) pt.clone());
				if (views[i].getBounds().contains(containerPoint.getX(), containerPoint.getY())) {
					Rectangle2D rectBounds = views[i].getBounds();
					// The hit test expects coordinates relative to the view's top-left corner.
					containerPoint.setLocation(containerPoint.getX() - rectBounds.getX(),
							containerPoint.getY() - rectBounds.getY());
					Component renderer = views[i].getRendererComponent(graph, false, false, false);
					if (renderer instanceof TallatecVertexRenderer && DefaultGraphModel.isGroup(graph.getModel(), views[i].getCell())) {
						// Interface of collapse/expand handle
						TallatecVertexRenderer group = (TallatecVertexRenderer) renderer;
						if (group.inHitRegion(containerPoint))
							return views[i];
					}
				}
			}
		}
		return null;
	}
}
