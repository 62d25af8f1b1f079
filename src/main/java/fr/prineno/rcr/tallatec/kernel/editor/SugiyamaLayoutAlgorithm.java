package fr.prineno.rcr.tallatec.kernel.editor;

import java.awt.Point;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

/**
 * Sugiyama layered layout: the vertices are placed in ranks following the direction of the edges
 * (an edge goes from a rank to a later one), with few edge crossings. The ranks are rows from top
 * to bottom when vertical, columns from left to right otherwise. The work is done by the JGraph
 * hierarchical layout.
 */
public class SugiyamaLayoutAlgorithm extends JGraphLayoutAlgorithm
{
	/* ranks are rows (true) or columns (false) */
	protected boolean vertical = true;

	/* x: spacing along the ranks of a vertical layout, y: spacing between them */
	protected Point spacing = new Point(250, 150);

	/**
	 * @param vertical true to place the ranks as rows from top to bottom, false to place them as
	 *            columns from left to right
	 */
	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
	}

	/**
	 * @param spacing the horizontal (x) and vertical (y) space between two vertices
	 */
	public void setSpacing(Point spacing)
	{
		this.spacing = spacing;
	}

	@Override
	public void run(JGraph graph, Object[] cells, Object[] staticCells)
	{
		Set filter = new HashSet(Arrays.asList(cells));
		if (staticCells != null)
			filter.removeAll(Arrays.asList(staticCells));
		JGraphFacade facade = new JGraphFacade(graph);
		facade.setVerticesFilter(filter);

		JGraphHierarchicalLayout layout = new JGraphHierarchicalLayout();
		if (vertical) {
			layout.setOrientation(SwingConstants.NORTH);
			layout.setIntraCellSpacing(spacing.x);
			layout.setInterRankCellSpacing(spacing.y);
		} else {
			layout.setOrientation(SwingConstants.WEST);
			layout.setIntraCellSpacing(spacing.y);
			layout.setInterRankCellSpacing(spacing.x);
		}
		layout.run(facade);

		Map nested = facade.createNestedMap(true, true);
		graph.getGraphLayoutCache().edit(nested);
	}
}
