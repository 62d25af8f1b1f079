package fr.prineno.rcr.tallatec.kernel.editor;

import org.jgraph.JGraph;

/**
 * Base of the layout algorithms of the graph arrangements. A layout moves the given cells of a
 * graph; the other cells stay where they are.
 */
public abstract class JGraphLayoutAlgorithm
{
	/**
	 * Lays out the cells of the graph.
	 * 
	 * @param graph the graph whose cells are moved
	 * @param cells the cells to lay out (vertices; edges and ports among them are followed)
	 * @param staticCells cells that keep their place, may be null
	 */
	public abstract void run(JGraph graph, Object[] cells, Object[] staticCells);

	/**
	 * Applies the algorithm to the cells of the graph.
	 * 
	 * @param graph the graph whose cells are moved
	 * @param algorithm the layout algorithm
	 * @param cells the cells to lay out
	 * @param staticCells cells that keep their place, may be null
	 */
	public static void applyLayout(JGraph graph, JGraphLayoutAlgorithm algorithm, Object[] cells,
			Object[] staticCells)
	{
		algorithm.run(graph, cells, staticCells);
	}
}
