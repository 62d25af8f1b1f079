package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;

/**
 * A simple spring layout algorithm.
 */
public class SpringLayout {
	/**
	 * The top limit of the graph possible coordinates. A negative value
	 * indicates no limit.
	 */
	int top_limit = 0;
	/**
	 * The bottom limit of the graph possible coordinates. -1 by default to
	 * indicate no limit.
	 */
	int bottom_limit = -1;
	/**
	 * The left limit of the graph possible coordinates. A negative value
	 * indicates no limit.
	 */
	int left_limit = 0;
	/**
	 * The right limit of the graph possible coordinates. -1 by default to
	 * indicate no limit.
	 */
	int right_limit = -1 ;
	
	/**
	 * How long (in milliseconds) a node that changed keeps its deltas
	 * scaled down by the layout algorithm.
	 */
	protected static final long TIME_NODE_REMAINS_CHANGED = 200;

	/**
	 * The length we pass to the layout algorithm. Arbitrary unit ...
	 */
	protected int preferred_length;
	/**
	 * The top graph that we are trying to layout.
	 */
	protected TallatecJGraph m_graph;
	/**
	 * Manager that keeps track of the subgraphs we know about, maintains info about
	 * each node's movement, etc.
	 */
	protected GraphManager m_graphManager;
	/**
	 * For the next iteration, we will scale our deltas by this. (We dont want
	 * to scale them at the time we calculate them, as we use the delta value
	 * next time around to compare with the current delta to calculate the ratio
	 * that drives the damping).
	 */
	protected double m_damper = 0.0d;
	/**
	 * The maximum distance any of the vertices want to move. Call is distance even though
	 * it's probably not a true distance...
	 */
	protected double m_maxMotion = 0.0d;
	/**
	 * The ratio between the previous m_maxMotion and the just calculated one.
	 */
	protected double m_motionRatio = 0.0d;
	/**
	 * Are we actively damping? If this is false, then m_damper will remain 1.0
	 */
	protected boolean m_damping = true;
	/**
	 * How rigid the graph is. 1.0 uses 'normal/default' values. Value must be
	 * >= 0.0. Higher value = more rigid. Value of 0 = no attraction/repulsion
	 * force AT ALL.
	 */
	protected double m_rigidity = 1.0d;
	
	/**
	 * The values of the vertices to move when computing layout.
	 */
	protected Vector<CGObject> vertices2move = null; 
	// ------------------------------------------------------------------------

	public SpringLayout(Component graph) {
		this(graph, null);
	}
	
	/**
	 * Create a layout that will handle the given graph.
	 *
	 * @param graph
	 *            base graph for the layout algorithm.
	 * @param vertices_to_move
	 *            objects of the only vertices allowed to move, or null to
	 *            move every vertex that is neither pinned nor selected.
	 */
	public SpringLayout(Component graph, Vector<CGObject> vertices_to_move) {
		vertices2move = vertices_to_move;
		// The component must be a TallatecJGraph or this cast throws. The preferred distance is read
		// from the profile only here, so later profile changes do not reach an existing layout.
		m_graph = (TallatecJGraph)graph;
		m_graphManager = new GraphManager();
		FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor");
		preferred_length = gep.getPreferredDistance();
	}
	
	/**
	 * Get the 'repulsion' value for a node. The default implementation returns
	 * 1. In a subclass you can override this to do node-specific repulsion.
	 * The returned value gets multiplied against the repulsion being applied
	 * to/from this node.
	 */
	protected double getRepulsion(TallatecGraphCell cell) {
		return 1;
	}

	/**
	 * Get the 'preferred length' for an edge. The default implementation
	 * returns the same constant value for all edges, that is the preferred
	 * distance read from the profile.
	 * <p>
	 * In a subclass you can override this to do edge-specific length.
	 *
	 * @param edgeCell
	 *            edge currently being examined
	 * @return length to be associated with <code>edgeCell</code> for layout
	 */
	protected double getPreferredLength(TallatecEdgeGraphCell edgeCell) {
		return preferred_length;
	}

	/**
	 * Get whether the node must stay where it is. When a list of vertices to
	 * move was given, every other node is fixed; otherwise pinned or selected
	 * nodes are fixed.
	 *
	 * @param cell
	 *            node we are wondering about
	 * @return true if the node must not be moved.
	 */
	protected boolean isFixed(TallatecGraphCell cell) {
		if (vertices2move != null) {
			// With an explicit list, membership alone decides and pinning and selection are
			// ignored. Fixed nodes still pull and push the others; they just never move.
			return !(vertices2move.contains(cell.getCGObject()));
		}
		Boolean pinned = (Boolean) cell.getCGObject().getPropertyValue("PINNED");
		// A missing PINNED property counts as not pinned; the null check keeps the unboxing from
		// throwing.
		if( pinned != null && pinned || m_graph.isCellSelected(cell)) {
			return true;
		}
		else {
			return false;
		}
 	}

	/**
	 * What graph are we presently dealing with?
	 *
	 * @return graph given in our constructor
	 */
	public TallatecJGraph getGraph() {
		return m_graph;
	}

	/**
	 * Notify the algorithm that the given elements were inserted. The inserted
	 * nodes, and the subgraphs joined by the inserted edges, are registered
	 * and the nodes are marked as just changed, so their movement is scaled
	 * down for a small time window.
	 */
	public void elementsAdded(Object[] inserted) {
		m_graphManager.elementsAdded(inserted);
	}

	/**
	 * Notify the algorithm that the given elements were removed.
	 *
	 * @param removed
	 *            objects removed from graph
	 */
	public void elementsRemoved(Object[] removed) {
		m_graphManager.elementsRemoved(removed);
	}

	/**
	 * Notify the algorithm that the entire graph contents changed, so that
	 * its structure is examined again from the ground up.
	 */
	public void graphContentsChanged() {
		m_graphManager.graphContentsChanged();
	}

	/**
	 * Restart the damping from full motion.
	 */
	public void notifyGraphLayoutUpdated() {
		m_damping = true;
		m_damper = 1.0d;
	}

	/**
	 * Perform nb_iteration full iterations on this graph.
	 *
	 * @return A hashtable of node updates from the last iteration.
	 */
	public Hashtable executeGraphLayout(int nb_iteration) {
		// With nb_iteration of zero or less, null is returned.
		Hashtable updates = null;
		
		for (int i = 0; i < nb_iteration; i++) {
			// Both force passes only add into each NodeMovement's deltas. moveNodes then applies
			// them and sets the peak motion and ratio that damp reads, so this order must hold.
			relaxEdges();
			adjustNodePairs();
			updates = moveNodes();

			/*
			 * Keep track of how big our moves are and perhaps
			 * recommend to the user that they terminate this process.
			 */
			damp();
		}
		
		return updates;
	}

	/**
	 * Method that can be called from timer callback, to cause another step in
	 * the (animated or otherwise) layout computation. It does 5 iterations if
	 * slow is true, or 20 iterations otherwise.
	 *
	 * @return A hashtable of node updates.
	 */
	public Hashtable executeGraphLayoutStep(boolean slow) {
		return executeGraphLayout(slow? 5: 20);
	}

	/**
	 * Indicate if we want this layout to keep iterating.
	 *
	 * @return true if iteration is progressing
	 */
	public boolean shouldExecuteStep() {
		// Keeps running while the damper is at least 0.4, damping is off, or some node still moves
		// at least 0.1. For example, a damper of 0.3 with a peak motion of 0.05 stops the run.
		return !(m_damper < 0.4d) || !m_damping || !(m_maxMotion < 0.1d);
	}

	/**
	 * Influence all the edges, forcing adjacent nodes towards their 'preferred'
	 * local distance.
	 */
	protected void relaxEdges() {
		// Edges whose end nodes are not registered get null movements, and applyDelta ignores
		// them.
		Object[] objs = m_graph.getDescendants(m_graph.getRoots());
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof TallatecEdgeGraphCell) {
				TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell)objs[i];
				if(edge.getSource() == null || edge.getTarget() == null ) continue;
				TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge
						.getSource()).getParent();
				TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge
						.getTarget()).getParent();

				Rectangle2D sourceRect = (Rectangle2D) sourceCell
						.getAttributes().get("bounds");
				Rectangle2D targetRect = (Rectangle2D) targetCell
						.getAttributes().get("bounds");
				double deltaX = targetRect.getX() - sourceRect.getX();
				double deltaY = targetRect.getY() - sourceRect.getY();

				/*
				 * Get the current length, and also the size of the delta needed
				 * to bring it to the desired, 'relaxed' length
				 */
				double currentLength = Math.sqrt((deltaX * deltaX)
						+ (deltaY * deltaY));
				// The pull grows with the square of the length, and the preferred length only
				// scales it down. For a preferred length of 100 and a horizontal edge 200 long:
				// factor = 200/10000 = 0.02, so the source gets dx = 4 towards the target. This
				// never pushes apart; the repulsion in adjustNodePairs balances it.
				double factor = m_rigidity
						* currentLength / (getPreferredLength(edge) * 100.0);
				double dx = deltaX * factor;
				double dy = deltaY * factor;

				/*
				 * Calculate the new delta based on the movement prereqs.
				 */
				applyDelta(sourceCell, m_graphManager
						.getNodeMovement(sourceCell), dx, dy);
				applyDelta(targetCell, m_graphManager
						.getNodeMovement(targetCell), -dx, -dy);
			}
		}
	}

	/**
	 * Put a repulsion between each pair of nodes. This is a 1/r law, although
	 * we only calculate things for those nodes that are 'within a decent
	 * distance'. The definition of decent is somewhat arbitrary.
	 */
	private void adjustNodePairs() {
		SubGraph currentSubGraph;
		NodeMovement node1Movement, node2Movement;
		currentSubGraph = m_graphManager.getFirstSubGraph();
		TallatecGraphCell node1, node2;
		Rectangle2D rect1, rect2;
		double lengthSquared, deltaX, deltaY, dx = 0, dy = 0, factor;

		// Only nodes of the same subgraph repel each other, so disconnected components do not push
		// each other away.
		while (currentSubGraph != null) {
			node1Movement = currentSubGraph.getFirstNodeMovement();

			/*
			 * Every node in the subgraph is pairwise considered. Calculate the
			 * 1/r force on its neighbour. This is N^2 but we dont really care,
			 * as many graphs we need to address this in are very much smaller
			 * than N. In addition, not much work is done anyway in a single
			 * case...
			 */
			while (node1Movement != null) {
				node1 = node1Movement.m_node;
				node2Movement = currentSubGraph.getFirstNodeMovement();

				// Each unordered pair is visited twice, as (a,b) and (b,a). Both visits push the
				// same way, so every pair gets twice the force of one visit.
				while (node2Movement != null) {
					node2 = node2Movement.m_node;
					if (node1 != node2) {
						dx = 0;
						dy = 0;

						rect1 = (Rectangle2D) node1.getAttributes().get(
								"bounds");
						rect2 = (Rectangle2D) node2.getAttributes().get(
								"bounds");
						deltaX = rect1.getX() - rect2.getX();
						deltaY = rect1.getY() - rect2.getY();
						lengthSquared = (deltaX * deltaX) + (deltaY * deltaY);

						/*
						 * Some 'magic number' min maxes to prevent jittering
						 * in some situations ...
						 */
						if (Math.abs(lengthSquared) < 0.1d) {
							// Nearly coincident nodes get a random push in [0,1) on each axis,
							// since the 1/r term would blow up.
							dx = Math.random();
							dy = Math.random();
						} else if (lengthSquared < (600.0 * 600.0)) {
							dx = deltaX / lengthSquared;
							dy = deltaY / lengthSquared;
						}

						/*
						 * Consider each node's repulsion.
						 */
						factor = 100.0d * getRepulsion(node1)
								* getRepulsion(node2) * m_rigidity;
						dx *= factor;
						dy *= factor;

						applyDelta(node1, node1Movement, dx, dy);
						applyDelta(node2, node2Movement, -dx, -dy);
					}
					node2Movement = (NodeMovement) node2Movement.m_next;
				}
				node1Movement = (NodeMovement) node1Movement.m_next;
			}
			currentSubGraph = (SubGraph) currentSubGraph.m_next;
		}
	}

	/**
	 * Move all the nodes, each according to their entitled delta amount, and
	 * clear m_justChanged for the nodes whose time window has elapsed.
	 */
	protected Hashtable moveNodes() {
		double lastMaxMotion = m_maxMotion;
		m_maxMotion = 0.0d;
		Object[] objs = m_graph.getDescendants(m_graph.getRoots());
		Hashtable updates = new Hashtable();
		
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell) {
				TallatecGraphCell node = (TallatecGraphCell)objs[i];
				NodeMovement movement = m_graphManager.getNodeMovement(node);
				if (movement != null) {
					double dx = movement.m_dx;
					double dy = movement.m_dy;
					// The damper scales the step applied now. Half of it is stored back, so a
					// delta fades geometrically across iterations unless forces renew it. For
					// example, a damped dx of 8 moves the node by 8, and 4 is kept for the next
					// pass.
					dx *= m_damper;
					dy *= m_damper;

					/*
					 * Little trick: divide by two (well, half), so shaking
					 * jitters stay constant.
					 */
					movement.m_dx = dx / 2.0;
					movement.m_dy = dy / 2.0;

					// Fixed nodes still have their deltas halved, but they neither move nor count
					// towards the peak motion.
					if (!isFixed(node)) {
						// The distance uses the unclamped step, so the peak motion can exceed the
						// 30 cap used below.
						double distanceMoved = Math.sqrt(dx * dx + dy * dy);
						Rectangle2D rect = (Rectangle2D) node.getAttributes().get("bounds");
						// Each step is capped at 30 per axis per iteration.
						double x = (rect.getX() + Math.max(-30, Math.min(30, dx)));
						double y = (rect.getY() + Math.max(-30, Math.min(30, dy)));

						AttributeMap vertAttrib = node.getAttributes();
						// A negative limit disables that side. Only the origin is clamped, so a
						// node's width or height can still cross the right or bottom limit.
						if (this.left_limit >= 0 && x < this.left_limit) x = this.left_limit;
						if (this.right_limit >= 0 && x > this.right_limit) x = this.right_limit;
						if (this.top_limit >= 0 && y < this.top_limit) y	= this.top_limit;
						if (this.bottom_limit >= 0 && y > this.bottom_limit) y = this.bottom_limit;
						Rectangle2D bounds = GraphConstants.getBounds(node
								.getAttributes());
						// This writes into the node's own attribute map, so the next iteration
						// already reads the new position. The returned map is only needed to tell
						// the graph cache.
						GraphConstants.setBounds(vertAttrib,
								new Rectangle2D.Double(x, y, bounds.getWidth(),
										bounds.getHeight()));
						updates.put(node, vertAttrib);
						m_maxMotion = Math.max(distanceMoved, m_maxMotion);
					}

					/*
					 * A node involved in a change recently gets its deltas
					 * scaled down. When its time window elapses, it is free to
					 * join in the chaos again.
					 */
					if (movement.m_justChanged && System.currentTimeMillis() > movement.m_timeWhenNodeBecomesNormal) {
						movement.m_justChanged = false;
					}
				}
			}
		}
		if (m_maxMotion > 0.0d) {
			// This is the previous peak over the new one, minus 1. A peak going from 2 to 1 gives
			// 1; a growing peak gives a negative value. When nothing moved, it is 0.
			m_motionRatio = (lastMaxMotion / m_maxMotion) - 1;
		} else {
			m_motionRatio = 0.0d;
		}
		return updates;
	}

	/**
	 * Add the given delta values to the node's movement, scaled down if the
	 * node recently changed.
	 *
	 * @param nodeMovement
	 *            container for information about the node into which we apply
	 *            delta.
	 * @param dx,dy
	 *            contributions that are to be added to this nodes movement.
	 */
	protected void applyDelta(TallatecGraphCell node,
			NodeMovement nodeMovement, double dx, double dy) {
		if (nodeMovement == null) {
			return;
		}
		/*
		 * Scale the deltas only if this node recently changed.
		 */
		if (nodeMovement.m_justChanged) {
			// A node that just changed takes a tenth of each force.
			nodeMovement.m_dx += (dx / 10.0d);
			nodeMovement.m_dy += (dy / 10.0d);
		} else {
			nodeMovement.m_dx += dx;
			nodeMovement.m_dy += dy;
		}
	}

	// -----------------------------------------------------------------------

	/**
	 * Turn the damper off: the nodes keep moving at full rate.
	 */
	public void stopDamper() {
		m_damping = false;
		m_damper = 1.0d;
	}

	/**
	 * Stop any motion at all!
	 */
	public void stopMotion() {
		m_damping = true;
		// A first call cuts the damper to 0.3 and a second call zeroes it.
		if (m_damper > 0.3d) {
			m_damper = 0.3;
		} else {
			m_damper = 0.0d;
		}
	}

	/**
	 * Decrease the damper according to the last peak motion and the ratio of
	 * the previous peak motion over the last one. When the motion becomes
	 * negligible the damper drops to zero.
	 */
	public void damp() {
		// Adust damper

		if (m_damping && m_motionRatio <= 1e-3) {
			// Damping proceeds only while the motion is not shrinking by more than 0.1% per
			// iteration. The damper drops by 0.01 when motion is tiny, or when it is above 1 with
			// the damper under 0.9. Otherwise it drops by 0.003 below 0.4, and by 0.0001 beyond
			// that.
			if ((m_maxMotion < 0.200d || (m_maxMotion > 1.0d && m_damper < 0.900d)) && m_damper > 0.010d) {
				m_damper -= 0.010d;
			} else {
				if (m_maxMotion < 0.4d && m_damper > 0.003d) {
					m_damper -= 0.003d;
				} else if (m_damper > 0.0001d) {
					m_damper -= 0.0001d;
				}
			}
		}
		// A peak motion under 0.001 freezes everything at once.
		if (m_maxMotion < 1e-3 && m_damping) {
			m_damper = 0.0d;
		}
	}

	// =======================================================================

	protected static class ListNode {
		public ListNode m_next;
		public ListNode m_previous;
		public ListOfNodes m_list;
	}

	protected static class ListOfNodes {
		public ListNode m_head;
		public ListNode m_tail;
		public int m_size;

		public void add(ListNode node) {
			if (m_head == null) {
				m_head = node;
				m_tail = node;
				node.m_next = null;
				node.m_previous = null;
			} else {
				m_tail.m_next = node;
				node.m_previous = m_tail;
				node.m_next = null;
				m_tail = node;
			}

			node.m_list = this;
		}

		/**
		 * The node must belong to this list; otherwise its missing neighbour links throw or
		 * corrupt the chain.
		 */
		public void remove(ListNode node) {
			if (m_head == node) {
				m_head = node.m_next;
			} else {
				node.m_previous.m_next = node.m_next;
			}

			if (m_tail == node) {
				m_tail = node.m_previous;
			} else {
				node.m_next.m_previous = node.m_previous;
			}

			node.m_previous = null;
			node.m_next = null;
			node.m_list = null;
		}

		public void clear() {
			m_tail = null;
			m_head = null;
			m_size = 0;
		}

		public void mergeWith(ListOfNodes other) {
			if (m_tail == null) {
				m_head = other.m_head;
				m_tail = other.m_head;
			} else if (other.m_head != null) {
				m_tail.m_next = other.m_head;
				other.m_head.m_previous = m_tail;
				m_tail = other.m_tail;
			}

			// Every absorbed node is repointed to this list, so NodeMovement.getSubGraph then
			// answers the surviving subgraph. The other list is left empty.
			for (ListNode pointer = other.m_head; pointer != null; pointer = pointer.m_next) {
				pointer.m_list = this;
			}

			m_size += other.m_size;
			other.m_tail = null;
			other.m_head = null;
			other.m_size = 0;
		}
	}

	protected static class NodeMovement extends ListNode {
		/**
		 * Node we are representing
		 */
		public TallatecGraphCell m_node;

		/**
		 * Resulting delta from all calculations that are to be applied to this
		 * node's movement
		 */
		public double m_dx = 0.0d, m_dy = 0.0d;

		/**
		 * Has this node recently been part of the change? Should it be treated
		 * in the usual way? Use TIME_NODE_REMAINS_CHANGED as the measure of time
		 * to consider when setting this value.
		 */
		public boolean m_justChanged = false;

		/**
		 * The time at which this node stops being considered as just changed.
		 */
		public long m_timeWhenNodeBecomesNormal;

		public NodeMovement(TallatecGraphCell node) {
			m_node = node;
		}

		// -----------------------------------------------------------------------

		public SubGraph getSubGraph() {
			// This holds only while the movement sits in a SubGraph's list; a null list throws
			// here.
			return ((SubGraphList) m_list).m_subGraph;
		}
	}

	// =======================================================================

	protected class GraphManager extends ListOfNodes {
		protected Map m_nodeMovement = new HashMap();

		public GraphManager() {
		}

		public SubGraph getFirstSubGraph() {
			return (SubGraph) m_head;
		}

		/**
		 * Get the movement information registered for a node.
		 *
		 * @param node
		 *            node
		 * @return the node's movement, or null if the node is unknown
		 */
		public NodeMovement getNodeMovement(TallatecGraphCell node) {
			return (NodeMovement) m_nodeMovement.get(node);
		}

		/**
		 * Mark the node as just changed, so that its movement is scaled down
		 * for TIME_NODE_REMAINS_CHANGED milliseconds.
		 *
		 * @param node
		 *            node to mark as 'just changed'
		 */
		public void nodeChanged(TallatecGraphCell node) {
			NodeMovement nodeMovement = getNodeMovement(node);
			if (nodeMovement != null) {
				nodeMovement.m_justChanged = true;
				nodeMovement.m_timeWhenNodeBecomesNormal = System
						.currentTimeMillis()
						+ TIME_NODE_REMAINS_CHANGED;
			}
		}

		/**
		 * Internal method to add this cell to the nodes we are examining at
		 * this moment.
		 *
		 * @param node
		 *            node to add to registry
		 */
		public void addNode(TallatecGraphCell node) {
			// A new node starts as its own one-node subgraph. A known node keeps its subgraph and
			// is only marked as changed again.
			if (!m_nodeMovement.containsKey(node)) {
				NodeMovement nodeMovement = new NodeMovement(node);
				m_nodeMovement.put(node, nodeMovement);
				add(new SubGraph(nodeMovement));
			}
			// Every call marks the node as just changed, so after a full rebuild all nodes take a
			// tenth of each force for TIME_NODE_REMAINS_CHANGED ms.
			nodeChanged(node);
		}

		/**
		 * Internal method to add this edge to our knowledge of how we express
		 * nodes spacially.
		 *
		 * @param edge
		 *            edge to add to helper structures
		 */
		protected void addEdge(Edge edge) {
			//check if the cells are not yet loaded
			if(edge.getSource() == null || edge.getTarget() == null) return;
			TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge
					.getSource()).getParent();
			TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge
					.getTarget()).getParent();
			NodeMovement nodeMovement1 = getNodeMovement(sourceCell);
			NodeMovement nodeMovement2 = getNodeMovement(targetCell);

			// An edge whose ends are not both registered joins nothing, so nodes must be
			// registered before their edges.
			if (nodeMovement1 != null && nodeMovement2 != null
					&& nodeMovement1.getSubGraph() != nodeMovement2
							.getSubGraph()) {
				mergeSubGraphs(nodeMovement1.getSubGraph(), nodeMovement2
						.getSubGraph());
			}
		}

		// -----------------------------------------------------------------------

		/**
		 * Examine the graph structure from the ground up.
		 */
		public void graphContentsChanged() {
			m_nodeMovement.clear();
			clear();

			Object[] objs = m_graph.getDescendants(m_graph.getRoots());
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof TallatecGraphCell) {
					TallatecGraphCell node = (TallatecGraphCell) objs[i];
					addNode(node);
				}
			}

			// This second pass runs after all nodes are registered, so that addEdge can find both
			// ends.
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof TallatecEdgeGraphCell) {
					TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) objs[i];
					addEdge(edge);
				}
			}
		}

		/**
		 * Register the inserted nodes and edges.
		 */
		public void elementsAdded(Object[] inserted) {
	        if (inserted == null || inserted.length <= 0) {
	            return;
	        }

			for (int i = 0; i < inserted.length; i++) {
				if (inserted[i] instanceof TallatecGraphCell) {
					addNode((TallatecGraphCell) inserted[i]);
				}
				// Array order matters: an edge placed before its end nodes in the array joins no
				// subgraphs.
				if (inserted[i] instanceof TallatecEdgeGraphCell) {
					addEdge((TallatecEdgeGraphCell) inserted[i]);
				}
			}
		}
		
		/**
		 * Remove references to these nodes and rebuild the subgraphs from the
		 * remaining nodes and the edges of the graph.
		 */
		public void elementsRemoved(Object[] removed) {
	        if (removed == null || removed.length <= 0) {
	            return;
	        }

			for (int i = 0; i < removed.length; i++) {
				if (removed[i] instanceof TallatecGraphCell) {
					// Merged subgraphs cannot be split, so every remaining node is put back into a
					// one-node subgraph below. Building each SubGraph resets the node's list
					// links.
					m_nodeMovement.remove(removed[i]);
				}
			}
			m_tail = null;
			m_head = null;

			Iterator iterator = m_nodeMovement.values().iterator();
			while (iterator.hasNext()) {
				NodeMovement nodeMovement = (NodeMovement) iterator.next();
				add(new SubGraph(nodeMovement));
			}

	        // Mark the end nodes of the removed edges as changed
			for (int i = 0; i < removed.length; i++) {
				if (removed[i] instanceof TallatecEdgeGraphCell) {
					TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) removed[i];
					if(edge.getSource() != null) {
						TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge
								.getSource()).getParent();
						// If this end node was removed too, it has no movement and this does
						// nothing.
						nodeChanged(sourceCell);
					}
					if(edge.getTarget() != null) {
						TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge
								.getTarget()).getParent();
						nodeChanged(targetCell);
					}
				}
			}

			// Components are rebuilt from the edges the graph holds now. addNode marks both ends
			// as changed and registers any end not yet known.
			Object[] objs = m_graph.getDescendants(m_graph.getRoots());
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof TallatecEdgeGraphCell) {
					TallatecEdgeGraphCell edge = (TallatecEdgeGraphCell) objs[i];
					if(edge.getSource() != null && edge.getTarget() != null) {
						TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) edge
								.getSource()).getParent();
						addNode(sourceCell);
						TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) edge
								.getTarget()).getParent();
						addNode(targetCell);
						addEdge(edge);
					}
				}
			}
		}

		/**
		 * Utility method for use by addEdge. Merges the smaller subgraph into
		 * the bigger one and removes the smaller one.
		 *
		 * @param subGraph1
		 *            First disconnected graph.
		 * @param subGraph2
		 *            Second disconnected graph.
		 */
		public void mergeSubGraphs(SubGraph subGraph1,
				SubGraph subGraph2) {
			if (subGraph1.getSize() < subGraph2.getSize()) {
				subGraph2.mergeWith(subGraph1);
				// The absorbed subgraph is unlinked from the manager's list, and its nodes now
				// belong to the survivor.
				remove(subGraph1);
			} else {
				subGraph1.mergeWith(subGraph2);
				remove(subGraph2);
			}
		}
		// ---------------------------------------------------------------------
	}

	// =======================================================================

	protected static class 	SubGraph extends ListNode {
		protected SubGraphList m_nodes = new SubGraphList(this);

		// -----------------------------------------------------------------------

		public SubGraph(NodeMovement nodeMovement) {
			m_nodes.add(nodeMovement);
			nodeMovement.m_list = m_nodes;
		}

		// -----------------------------------------------------------------------

		public NodeMovement getFirstNodeMovement() {
			return (NodeMovement) m_nodes.m_head;
		}

		// -----------------------------------------------------------------------

		public void mergeWith(SubGraph subGraph) {
			m_nodes.mergeWith(subGraph.m_nodes);
		}

		// -----------------------------------------------------------------------

		public void removeNodeMovement(NodeMovement nodeMovement) {
			m_nodes.remove(nodeMovement);
		}

		public int getSize() {
			return m_nodes.m_size;
		}
	}

	// =======================================================================

	protected static class SubGraphList extends ListOfNodes {
		public SubGraph m_subGraph;

		// -----------------------------------------------------------------------

		public SubGraphList(SubGraph subGraph) {
			m_subGraph = subGraph;
		}
	}
	
	/**
	 * @return the top_limit
	 */
	public int getTopLimit() {
		return top_limit;
	}

	/**
	 * @param top_limit the top_limit to set
	 */
	public void setTopLimit(int top_limit) {
		this.top_limit = top_limit;
	}

	/**
	 * @return the bottom_limit
	 */
	public int getBottomLimit() {
		return bottom_limit;
	}

	/**
	 * @param bottom_limit the bottom_limit to set
	 */
	public void setBottomLimit(int bottom_limit) {
		this.bottom_limit = bottom_limit;
	}

	/**
	 * @return the left_limit
	 */
	public int getLeftLimit() {
		return left_limit;
	}

	/**
	 * @param left_limit the left_limit to set
	 */
	public void setLeftLimit(int left_limit) {
		this.left_limit = left_limit;
	}

	/**
	 * @return the right_limit
	 */
	public int getRightLimit() {
		return right_limit;
	}

	/**
	 * @param right_limit the right_limit to set
	 */
	public void setRightLimit(int right_limit) {
		this.right_limit = right_limit;
	}
}
