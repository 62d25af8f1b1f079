package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import org.jgraph.graph.Edge;
import org.jgraph.util.ParallelEdgeRouter;

/**
 * The routing of the edges of the TALLATEC editors: edges between the same two vertices are
 * drawn side by side instead of on top of each other.
 */
public class TallatecEdgeRouting
{
	/**
	 * @return the routing shared by every edge
	 */
	public static Edge.Routing instance()
	{
		return ParallelEdgeRouter.getSharedInstance();
	}
}
