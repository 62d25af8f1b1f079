/*
 * Shows a set of CGObject model objects as a JGraph diagram, with TallatecGraphCell vertices and
 * TallatecEdgeGraphCell edges whose JGraph attribute maps are rebuilt from each object's display
 * properties by createCellAttributes and createEdgeAttributes. The graph is tied to one
 * TallatecEditor. The constructor registers the graph with the editor, and the graph reports model
 * changes, selection changes, undoable edits, drops and in-place edits back to it. Most lookups
 * walk every descendant of the roots and match CGObjects by identity, so their cost grows with the
 * number of cells. An optional split mode divides the canvas into two partitions, tagging vertices
 * with a CONCLUSION property and drawing a labelled bar. The nested TallatecGraphUI paints
 * vertices before edges and lets a dragged selection enter a group only if the editor's canContain
 * accepts it.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.IndividualTransferable;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.PasteAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorModel;
import fr.prineno.rcr.tallatec.kernel.editor.ScaleManager;
import fr.prineno.rcr.tallatec.kernel.editor.SpringLayoutArrangement;
import fr.prineno.rcr.tallatec.kernel.editor.SugiyamaHorizontalArrangement;
import fr.prineno.rcr.tallatec.kernel.editor.SugiyamaVerticalArrangement;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.util.LabelUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.jgraph.graph.VertexView;
import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * One instance serves as the Swing component, the editor's scale manager and the editor's graph
 * model, and it listens to its own model and selection.
 */
public class TallatecJGraph extends JGraph implements GraphModelListener,
		ScaleManager, TallatecEditorModel, GraphSelectionListener {

	/**
	 * When true, createCellAttributes tags positioned vertices by side, paint draws the split bar,
	 * and getVertices and updateSplitVertices partition vertices by splitCoord.
	 */
	protected boolean splitOn = false;

	/**
	 * Split position in model coordinates, because paintSplitLine multiplies it by the scale. -1
	 * means unset, and paint then fills it with half the component height or width.
	 */
	protected int splitCoord = -1;

	/**
	 * Vertical and horizontal step added to pastes that have no drop location. It grows by 10 per
	 * paste and returns to 0 once it exceeds the visible height.
	 */
	private int decalage_insert = 0;

	/**
	 * Extra horizontal shift for location-less pastes. It grows by 50 each time decalage_insert
	 * wraps, so later pastes start in a new column.
	 */
	private int decalageX = 0;

	/**
	 * Thickness in pixels of the split bar, passed to drawRect as its height or width.
	 */
	public static final int splitBarWidth = 2;

	/**
	 * 0 splits by y (top and bottom) and 1 splits by x (left and right). setSplitOrientation
	 * coerces other values to 1, but setSplitOn stores its argument unchecked.
	 */
	protected int splitOrientation = 1;

	/**
	 * CGObjects colored by highlight(). unHighlight refreshes them from their properties to undo
	 * the colors and then resets this field to null.
	 */
	protected Vector highlight_objs = null;

	/**
	 * Colors saved per cell by _highlight before it recolors the cell. _unHighlight passes this
	 * whole table to edit to put the colors back. A cell already present is skipped, so its first
	 * saved colors are the ones restored.
	 */
	protected Hashtable<DefaultGraphCell, Map> highlighted = new Hashtable<DefaultGraphCell, Map>();

	protected TallatecEditor tallatec_editor = null;

	/**
	 * Created in the constructor and handed to the editor. It receives every undoable edit from
	 * the model.
	 */
	protected TallatecUndoManager undoManager = null;

	protected ProjectEnvironment pEnv;

	/**
	 * Set-up order matters: the model must exist before the layout cache that wraps it, and the
	 * editor is told about this graph only at the end, once every listener and handler is
	 * installed. partial is passed as the layout cache's partial flag.
	 */
	public TallatecJGraph(ProjectEnvironment pEnv, final TallatecEditor tallatec_editor,
			boolean partial) {
		this.pEnv = pEnv;
		// In-place edits go through tallatec_editor.editInPlace, and the cell label is then rebuilt
		// from its CGObject by refresh. The old user object is returned because JGraph records it
		// as the value to restore on undo. Cells other than TallatecGraphCell return null.
		setModel(new DefaultGraphModel() {
			@Override
			public Object valueForCellChanged(Object cell, Object newValue) {
				if (cell instanceof TallatecGraphCell) {
					newValue = tallatec_editor.editInPlace(((TallatecGraphCell) cell).cgo, (String) newValue);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) cell;
					Object oldValue = node.getUserObject();
					TallatecJGraph.this.refresh(cell);
					return oldValue;
				}
				return null;
			}
		});
		// The cache is built on the model set just above, with TallatecCellViewFactory supplying
		// the view for each cell.
		setGraphLayoutCache(new GraphLayoutCache(getModel(), new TallatecCellViewFactory(), partial));
		setAntiAliased(true);
		setTransferHandler(new TallaTecJGraphTransferHandler());
		setDragEnabled(tallatec_editor.acceptDragAction());
		setDropEnabled(tallatec_editor.acceptDropAction());
		setMoveOutOfGroups(false);
		setMoveIntoGroups(true);
		getGraphLayoutCache().setResizesParentsOnCollapse(false);
		// The anonymous model above captures the constructor parameter, not this field, so it
		// works even though the field is only set here.
		this.tallatec_editor = tallatec_editor;
		setName(tallatec_editor.getTitle());
		getModel().addGraphModelListener(this);
		getSelectionModel().addGraphSelectionListener(this);
		setMarqueeHandler(new TallatecMouseHandler(pEnv, this));
		setPortsVisible(tallatec_editor.isSelectable());
		setGridEnabled(true);
		setGridVisible(tallatec_editor.isGrid());
		setGridSize(10);
		setTolerance(2);
		// Makes JGraph commit an in-place edit, through valueForCellChanged, when editing is
		// interrupted instead of discarding it.
		setInvokesStopCellEditing(true);
		// Lets JGraph clone cells on drag and paste. The cloneCells override below then gives each
		// clone a fresh CGObject from the editor.
		setCloneable(true);
		// Lets JGraph use a cell's default port when an edge is dropped on the cell itself, which
		// works because every vertex created here gets one DefaultPort.
		setJumpToDefaultPort(true);
		setBackground(tallatec_editor.isPartial() ? Color.lightGray : Color.white);
		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().setInitialDelay(1000);
		// Gaining and losing focus are both reported to the editor as a selection change.
		this.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				tallatec_editor.selectionGraphChanged();
			}

			public void focusGained(FocusEvent e) {
				tallatec_editor.selectionGraphChanged();
			}
		});
		// The manager is built on this graph and given to the editor now, but it only starts
		// receiving edits when it is added as an undoable edit listener further down.
		undoManager = new TallatecUndoManager(this);
		tallatec_editor.setUndoManager(undoManager);
		// Keyboard shortcuts. Delete removes the selection with its attached edges. Ctrl+C or
		// Ctrl+Insert copies, Ctrl+V or Shift+Insert pastes, and Ctrl+X cuts. Copy works even when
		// the graph is not editable, while the others require isEditable. The Swing transfer
		// actions get the editor's component as event source, so they act on that component's
		// transfer handler.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && isEditable()) {
					Object[] selected = getSelectionCells();
					removeCellsAndEdges(selected);
				} else if (((e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_INSERT)
						&& (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)) {
					TransferHandler.getCopyAction().actionPerformed(
							new ActionEvent(tallatec_editor.getComponent(), e
									.getID(), "copy-command"));
					// Copy and cut both set PasteAction's paste flag after putting cells on the
					// clipboard.
					PasteAction.setPaste(true);
				} else if ((((e.getKeyCode() == KeyEvent.VK_V && (e
						.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0))
						|| (e.getKeyCode() == KeyEvent.VK_INSERT
								&& (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0)) && isEditable()) {
					// Clearing the insertion location makes importData2 place the pasted cells at
					// its shifting offset from the visible corner rather than at an earlier drop
					// point.
					getUI().setInsertionLocation(null);
					TransferHandler.getPasteAction().actionPerformed(
							new ActionEvent(tallatec_editor.getComponent(), e
									.getID(), "paste-command"));
				} else if ((e.getKeyCode() == KeyEvent.VK_X && (e
						.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)
						&& isEditable()) {
					TransferHandler.getCutAction().actionPerformed(
							new ActionEvent(tallatec_editor.getComponent(), e
									.getID(), "cut-command"));
					PasteAction.setPaste(true);
				}
			}
		});
		// Ctrl plus wheel zooms by 0.01 per scroll unit, so scale 1.0 with 3 units to scroll
		// becomes 1.03 and -3 units gives 0.97. Block scrolling with Ctrl only consumes the event.
		// Without Ctrl the event goes to the parent container so normal scrolling still happens.
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.isControlDown()) {
					if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {

						setScale(getScale() + 0.01 * e.getUnitsToScroll());

					}
					// Consumed so the parent does not also scroll while zooming.
					e.consume();
				} else {
					getParent().dispatchEvent(e);
				}
			}
		});
		// From here on every undoable model change, including inserts, edits and removals made
		// through the methods below, reaches the undo manager.
		getModel().addUndoableEditListener(undoManager);
		cancelEditing();

		addMouseListener(new NestedGraphFoldingManager());

		addMouseListener(new EditInPlaceManager());
		setSelectionEnabled(tallatec_editor.isSelectable());
		// Registers this graph with the editor under each role it implements.
		tallatec_editor.setScaleManager(this);
		tallatec_editor.setComponent(this);
		tallatec_editor.setGraphModel(this);

		// Offers three layout arrangements through the editor.
		tallatec_editor.addArrangement(new SpringLayoutArrangement());
		tallatec_editor.addArrangement(new SugiyamaHorizontalArrangement());
		tallatec_editor.addArrangement(new SugiyamaVerticalArrangement());
	}

	/**
	 * CGObjects with no vertex in the graph leave null slots in the array passed on.
	 */
	public void removeVerticesAndEdges(Vector vertices) {
		removeCellsAndEdges(getGraphCells(vertices));
	}

	/**
	 * Removes the given cells, every descendant of them, and every edge whose connection has a
	 * source or target among the removed vertices. Ends are matched by CGObject id, not by
	 * identity. For example, removing vertex A also removes the edges A→B and C→A but keeps B→C.
	 * The edges go in a separate remove call before the cells themselves.
	 */
	public void removeCellsAndEdges(Object[] selected) {
		selected = getDescendants(selected);
		// Used as a set of the removed vertices' ids; the stored values are placeholders.
		Hashtable selected_index = new Hashtable();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] instanceof TallatecGraphCell) {
				selected_index.put(((TallatecGraphCell) selected[i]).getCGObject()
						.getId(), "");
			}
		}

		Vector edges_to_remove = new Vector();
		// Every edge in the graph is scanned, including edges nested inside groups.
		Object[] objs = getDescendants(getRoots());

		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof TallatecEdgeGraphCell) {
				CGObjectConnection cnx = (CGObjectConnection) ((TallatecEdgeGraphCell) objs[i])
						.getCGObject();
				if (cnx.getSource() != null
						&& selected_index.get(cnx.getSource().getId()) != null)
					edges_to_remove.addElement(objs[i]);
				else if (cnx.getTarget() != null
						&& selected_index.get(cnx.getTarget().getId()) != null)
					edges_to_remove.addElement(objs[i]);
			}
		}

		getModel().remove(edges_to_remove.toArray());
		getModel().remove(selected);

	}

	/**
	 * Called when JGraph clones cells, for instance from importData2 on paste or drop. The first
	 * pass checks each cloned vertex with the editor's canDrop, replaces its CGObject with the
	 * editor's drop result, and maps the original object to the new one. The second pass rebuilds
	 * each cloned edge as a new connection between the mapped endpoints. If the editor rejects a
	 * vertex, or an edge has an endpoint outside the copied set, a dialog is shown and an empty
	 * map is returned instead of the clones.
	 */
	@Override
	public Map cloneCells(Object[] cells) {
		Hashtable index = new Hashtable();
		Map map = graphModel.cloneCells(cells);

		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof TallatecGraphCell) {
				Object c = map.get(o);
				if (c instanceof TallatecGraphCell) {
					CGObject pcgo = ((TallatecGraphCell) c).getCGObject();

					if (!tallatec_editor.canDrop(pcgo)) {
						JOptionPane
								.showMessageDialog(
										pEnv.getFrame(),
										"Copied elements contain unwanted vertices",
										"Unable to paste elements from clipboard",
										JOptionPane.ERROR_MESSAGE);
						return new Hashtable();
					}

					((TallatecGraphCell) c).cgo = tallatec_editor.drop(pcgo);
					((TallatecGraphCell) c)
							.setUserObject(((TallatecGraphCell) c).cgo + "");
					// Maps the original vertex's CGObject to its replacement so the edge pass can
					// re-target connections. For example, copying A, B and A→B maps A to A' and B
					// to B'.
					index.put(((TallatecGraphCell) o).getCGObject(),
							((TallatecGraphCell) c).getCGObject());
				}
			}
		}

		i = map.values().iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof TallatecEdgeGraphCell) {
				// The edge clone's current connection still refers to the copied endpoints, so it
				// is looked up in the index built above.
				CGObjectConnection cnx = (CGObjectConnection) ((TallatecEdgeGraphCell) o).getCGObject();
				CGObject clonedSource = (CGObject) index.get(cnx.getSource());
				CGObject clonedTarget = (CGObject) index.get(cnx.getTarget());
				if (clonedSource != null && clonedTarget != null) {
					CGObjectConnection new_cnx = new CGObjectConnection(
							clonedSource, clonedTarget);
					// The new connection copies the old one's properties, so style, color and
					// label carry over to the pasted edge.
					new_cnx.setProperties(cnx.cloneProperties());
					((TallatecEdgeGraphCell) o).cnx = new_cnx;
				} else {
					JOptionPane
							.showMessageDialog(
									pEnv.getFrame(),
									"Copied elements contain unplugged edge. Selection must include connected vertices",
									"Unable to paste elements from clipboard",
									JOptionPane.ERROR_MESSAGE);
					return new Hashtable();
				}
			}
		}
		return map;
	}

	public void ungroupSelection() {

	}

	/**
	 * Each root is cast to MutableTreeNode. DefaultGraphCell roots satisfy this, but a root of any
	 * other type would throw ClassCastException.
	 */
	public MutableTreeNode[] getTreeNodes() {
		GraphModel gmodel = this.getModel();
		int count = gmodel.getRootCount();
		MutableTreeNode[] treeNodes = new MutableTreeNode[count];
		for (int i = 0; i < count; i++) {
			Object o = gmodel.getRootAt(i);
			treeNodes[i] = (MutableTreeNode) o;
		}
		return treeNodes;
	}

	/**
	 * Makes the container's vertex a group holding the children's vertices. It gives the container
	 * a new port and restyles it with a position of (30, 20), which also triggers split tagging
	 * when split mode is on. Containers of nature 5 are then collapsed.
	 */
	public void group(CGObject container, Vector children) {
		Object[] cells = getGraphCells(children);
		cells = order(cells);
		DefaultGraphCell group = (DefaultGraphCell) getGraphCell(container);
		group.add(new DefaultPort());
		Map map = createCellAttributes(30, 20, container);
		group.getAttributes().applyMap(map);
		getGraphLayoutCache().insertGroup(group, cells);

		if (container.getNature() == 5) {
			getGraphLayoutCache().collapse(new Object[] { group });
		}
	}

	/**
	 * CGObjects without a vertex become null entries in the selection array.
	 */
	public void select(Vector v) {
		Object[] cells = getGraphCells(v);
		setSelectionCells(cells);
	}

	public void unSelect() {
		setSelectionCells(new Object[0]);
	}

	/**
	 * Groups the current selection under container. If the container's own vertex is selected, it
	 * becomes the group and is removed from the children. For example, selecting A, C and B with
	 * container C groups A and B under C. Otherwise a new vertex with a port is created for the
	 * container. The group is then restyled and moved to the back of the layout cache's order.
	 */
	public void groupSelection(CGObject container) {
		Object[] cells = getSelectionCells();
		cells = order(cells);

		if (cells != null && cells.length != 0) {
			DefaultGraphCell group = null;
			boolean container_exist = false;
			for (int i = 0; i < cells.length; i++)
				if (cells[i] instanceof TallatecGraphCell) {
					CGObject cgo = ((TallatecGraphCell) cells[i]).getCGObject();
					if (container == cgo) {
						container_exist = true;
						group = (DefaultGraphCell) cells[i];
						break;
					}
				}
			if (container_exist) {
				// The array shrinks by exactly one because the loop above stops at the first cell
				// holding the container.
				Object[] ncells = new Object[cells.length - 1];
				for (int j = 0, k = 0; j < cells.length; j++)
					if (cells[j] != group)
						ncells[k++] = cells[j];
				cells = ncells;
			} else {
				group = new TallatecGraphCell(container);
				group.add(new DefaultPort());
			}

			Map map = createCellAttributes(40, 40, container);
			group.getAttributes().applyMap(map);

			getGraphLayoutCache().insertGroup(group, cells);

			getGraphLayoutCache().toBack(new Object[] { group });
		}
	}

	/**
	 * Writes the connection's display properties into the given map and returns that same map.
	 * refresh and highlight pass the edge's current attributes, so an arrow style that is missing,
	 * 0 or outside 1 to 7 changes nothing and leaves any line end or line begin the map already
	 * holds.
	 */
	protected Map createEdgeAttributes(Map map, CGObject cnx) {
		Boolean dashed = (Boolean) cnx
				.getPropertyValue("DISPLAY_EDGE_STYLE_DASHED");
		// A true dashed flag gives a 3-on, 3-off dash pattern. A false or missing flag sets no
		// pattern.
		if (dashed != null && dashed.booleanValue() == true)
			GraphConstants.setDashPattern(map, new float[] { 3.0f, 3.0f });

		Integer arrow_end_style = (Integer) cnx
				.getPropertyValue("DISPLAY_EDGE_END_STYLE");
		// Each style value from 1 to 7 is mapped to one JGraph line-end code.
		int arrow_s = arrow_end_style == null ? 0
				: arrow_end_style.intValue();
		switch (arrow_s) {
		case 1:
			GraphConstants.setLineEnd(map, 0);
			break;
		case 2:
			GraphConstants.setLineEnd(map, 7);
			break;
		case 3:
			GraphConstants.setLineEnd(map, 1);
			break;
		case 4:
			GraphConstants.setLineEnd(map, 2);
			break;
		case 5:
			GraphConstants.setLineEnd(map, 9);
			break;
		case 6:
			GraphConstants.setLineEnd(map, 5);
			break;
		case 7:
			GraphConstants.setLineEnd(map, 8);
			break;
		}

		Integer arrow_begin_style = (Integer) cnx
				.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE");
		// Line-begin decorations use the same mapping from style value to code as the end.
		arrow_s = arrow_begin_style == null ? 0
				: arrow_begin_style.intValue();
		switch (arrow_s) {
		case 1:
			GraphConstants.setLineBegin(map, 0);
			break;
		case 2:
			GraphConstants.setLineBegin(map, 7);
			break;
		case 3:
			GraphConstants.setLineBegin(map, 1);
			break;
		case 4:
			GraphConstants.setLineBegin(map, 2);
			break;
		case 5:
			GraphConstants.setLineBegin(map, 9);
			break;
		case 6:
			GraphConstants.setLineBegin(map, 5);
			break;
		case 7:
			GraphConstants.setLineBegin(map, 8);
			break;
		}

		// Width and color are set only when the property exists. Otherwise the map keeps whatever
		// it already had.
		Float line_width = (Float) cnx.getPropertyValue("DISPLAY_LINE_WIDTH");
		if (line_width != null)
			GraphConstants.setLineWidth(map, line_width.floatValue());
		Color line_color = (Color) cnx.getPropertyValue("DISPLAY_LINE_COLOR");
		if (line_color != null)
			GraphConstants.setLineColor(map, line_color);
		// Edges are never editable in place.
		GraphConstants.setEditable(map, false);
		Boolean label_along = (Boolean) cnx
				.getPropertyValue("DISPLAY_LABEL_ALONG");
		// The null check comes first, so the auto-unboxing comparison cannot throw.
		if (label_along != null && label_along == true)
			GraphConstants.setLabelAlongEdge(map, true);
		else
			GraphConstants.setLabelAlongEdge(map, false);

		// A null display text leaves the edge's value untouched rather than clearing it.
		String display_text = cnx.displayText();

		if (display_text != null)
			GraphConstants.setValue(map, display_text);

		// Every edge gets the same line style code and the shared TallatecEdgeRouting instance,
		// whatever its properties say.
		GraphConstants.setLineStyle(map, 12);

		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());

		return map;

	}

	/**
	 * Passing -1 for both coordinates skips split tagging and sets no bounds, so callers such as
	 * refresh keep the cell's current position and size.
	 */
	protected Map createCellAttributes(CGObject cog_object) {
		return createCellAttributes(-1, -1, cog_object);
	}

	/**
	 * Builds a new vertex attribute map from the object's properties. A missing background falls
	 * back to red, and missing border and foreground colors fall back to white. With a gradient,
	 * the property color becomes the gradient color over a white background.
	 */
	protected Map createCellAttributes(double x, double y, CGObject cog_object) {
		Map map = new Hashtable();

		Boolean gradient = (Boolean) cog_object.getPropertyValue("gradient");

		Color backgroundColor = (Color) cog_object
				.getPropertyValue("background_color");
		if (backgroundColor == null) {
			backgroundColor = Color.red;
		}

		if (gradient != null && gradient.booleanValue() == true) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}

		// Split tagging runs only in split mode, with a known split coordinate and a real
		// position. It writes CONCLUSION, foreground and border properties onto the CGObject
		// itself, so the border and foreground read below pick them up. Example: orientation 1 and
		// split at 400 make x=450 a conclusion drawn in magenta, while x=400 stays black, because
		// the comparison is strict.
		if (splitOn && splitCoord >= 0 && x >= 0 && y >= 0) {
			if (splitOrientation == 0) {
				cog_object.addProperty(new BooleanProperty("CONCLUSION",
						(y > splitCoord), null));
				cog_object.addProperty(new ColorProperty("foreground_color",
						(y > splitCoord ? Color.magenta : Color.black),
						"foreground"));
				cog_object.addProperty(new ColorProperty("border_color",
						(y > splitCoord ? Color.magenta : Color.black),
						"border color"));
			}
			else {
				cog_object.addProperty(new BooleanProperty("CONCLUSION",
						(x > splitCoord), null));
				cog_object.addProperty(new ColorProperty("foreground_color",
						(x > splitCoord ? Color.magenta : Color.black),
						"foreground"));
				cog_object.addProperty(new ColorProperty("border_color",
						(x > splitCoord ? Color.magenta : Color.black),
						"border color"));
			}
		}
		Color borderColor = (Color) cog_object
				.getPropertyValue("border_color");
		if (borderColor == null)
			borderColor = Color.white;
		GraphConstants.setBorderColor(map, borderColor);

		Color foregroundColor = (Color) cog_object
				.getPropertyValue("foreground_color");
		if (foregroundColor == null)
			foregroundColor = Color.white;
		GraphConstants.setForeground(map, foregroundColor);

		GraphConstants.setOpaque(map, true);

		// Containers get an opaque group background, a 25-pixel inset and a titled border carrying
		// the display text. Other vertices get no inset and a one-pixel border.
		Boolean container = (Boolean) cog_object.getPropertyValue("container");
		if (container != null && container.booleanValue() == true) {
			GraphConstants.setGroupOpaque(map, true);
			GraphConstants.setInset(map, 25);
			GraphConstants.setBorder(map, BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(borderColor, 1),
					cog_object.displayText(), TitledBorder.LEADING,
					TitledBorder.ABOVE_TOP));
		} else {
			GraphConstants.setInset(map, 0);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(
					borderColor, 1));
		}

		// Pointer objects get a light gray background instead of their own, plus a thicker
		// three-pixel border, whatever the colors set above. A gradient color set earlier stays in
		// the map.
		Boolean pointer = (Boolean) cog_object.getPropertyValue("pointer");
		if (pointer != null && pointer.booleanValue() == true) {
			GraphConstants.setBackground(map, Color.LIGHT_GRAY);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(
					borderColor, 3));
		}


		// Bounds are given with zero width and height. Together with the resize flag, this lets
		// the cell view size itself to its rendered content at the given position.
		if (x >= 0 && y >= 0) {
			Point2D p = new Point2D.Double(x, y);
			snap((Point2D) p.clone());
			GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0, 0));
		}

		GraphConstants.setResize(map, true);

		// Objects of nature 19 also get JGraph's auto-size flag.
		if (cog_object.getNature() == 19)
			GraphConstants.setAutoSize(map, true);

		return map;

	}

	/**
	 * Adds a top-level vertex for the object at its position property, or at (10, 10) without one.
	 * The vertex gets one DefaultPort so edges can attach, as getPortForCell expects. When the
	 * editor does not allow selection, any selection left after the insert is cleared.
	 */
	public void insertVertex(CGObject cgo) {
		TallatecGraphCell vertex = new TallatecGraphCell(cgo);
		vertex.add(new DefaultPort());

		PositionProperty posProp = (PositionProperty) cgo
				.getProperty("position");
		Map map = null;
		if (posProp != null) {
			int x = posProp.getX();
			int y = posProp.getY();
			map = createCellAttributes(x, y, cgo);
		} else
			map = createCellAttributes(10, 10, cgo);

		GraphConstants.setResize(map, true);
		vertex.getAttributes().applyMap(map);
		getGraphLayoutCache().insert(new Object[] { vertex });
		if (!tallatec_editor.isSelectable())
			unSelect();
	}

	/**
	 * Builds a vertex for every object, each placed like insertVertex, and inserts them all in one
	 * call. Connections passed here only log missing ends and still become vertices. The batch
	 * goes inside nested_graph only when its vertex exists and has nature 5. Otherwise the
	 * vertices are inserted at top level.
	 */
	public void insertVertices(Vector cog_objects, CGObject nested_graph) {
		Object[] cells = new Object[cog_objects.size()];
		for (int i = 0; i < cog_objects.size(); i++) {
			CGObject cog = (CGObject) cog_objects.elementAt(i);
			if (cog instanceof CGObjectConnection) {
				if (((CGObjectConnection) cog).getSource() == null)
					System.out.println("source cnx=null");
				if (((CGObjectConnection) cog).getTarget() == null)
					System.out.println("target cnx=null");
			}
			TallatecGraphCell vertex = new TallatecGraphCell(cog);
			vertex.add(new DefaultPort());

			PositionProperty posProp = (PositionProperty) cog
					.getProperty("position");
			Map map = null;
			if (posProp != null) {
				int x = posProp.getX();
				int y = posProp.getY();
				map = createCellAttributes(x, y, cog);
			} else
				map = createCellAttributes(10, 10, cog);

			GraphConstants.setResize(map, true);
			vertex.getAttributes().applyMap(map);
			cells[i] = vertex;
		}
		TallatecGraphCell parent = null;
		if (nested_graph != null)
			parent = (TallatecGraphCell) getGraphCell(nested_graph);

		if (parent != null && parent.getCGObject().getNature() == 5)
			getGraphLayoutCache().insertGroup(parent, cells);
		else
			getGraphLayoutCache().insert(cells);

		if (!tallatec_editor.isSelectable())
			unSelect();
	}

	/**
	 * Returns the first child the model reports as a port, or null when the cell has none.
	 */
	public Port getPortForCell(Object obj) {
		GraphModel graphmodel = getModel();
		for (int i = 0; i < graphmodel.getChildCount(obj); i++) {
			Object obj1 = getModel().getChild(obj, i);
			if (getModel().isPort(obj1))
				return (Port) obj1;
		}

		return null;
	}

	/**
	 * Adds one edge per connection in a single layout-cache insert. Each edge joins the first
	 * ports of the vertices showing its source and target, and gets attributes from
	 * createEdgeAttributes. Its parent is nestedGraph's vertex, or the top level when nestedGraph
	 * is null. The new edges are then brought to the front and the selection is cleared.
	 */
	public void insertEdges(Vector cog_objects, CGObject nestedGraph) {

		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		Object[] cells = new Object[cog_objects.size()];

		for (int i = 0; i < cog_objects.size(); i++) {
			TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(
					(CGObjectConnection) cog_objects.elementAt(i));

			TallatecGraphCell cell1 = (TallatecGraphCell) getGraphCell(((CGObjectConnection) cog_objects
					.elementAt(i)).getSource());
			TallatecGraphCell cell2 = (TallatecGraphCell) getGraphCell(((CGObjectConnection) cog_objects
					.elementAt(i)).getTarget());
			Port port1 = getPortForCell(cell1);
			Port port2 = getPortForCell(cell2);

			Map map = edge.getAttributes();
			map = createEdgeAttributes(map, (CGObjectConnection) cog_objects
					.elementAt(i));
			GraphConstants.setResize(map, true);
			nested.put(edge, map);
			cells[i] = edge;
			connectionSet.connect(edge, port1, port2);
			if (nestedGraph != null)
				parentMap.addEntry(edge, getGraphCell(nestedGraph));
			else
				parentMap.addEntry(edge, null);
		}

		getGraphLayoutCache().insert(cells, nested, connectionSet, parentMap);
		getGraphLayoutCache().toFront(cells);

		getSelectionModel().setSelectionCells(new Object[0]);

	}

	/**
	 * x and y are model coordinates; importData divides screen positions by the scale before
	 * calling this. Without an explicit nested_graph, the innermost nature-5 vertex under the
	 * point is used as parent. The new vertex becomes that parent's child only if the parent has
	 * nature 5. Otherwise it is inserted at top level. The new cell is returned.
	 */
	public TallatecGraphCell insert(double x, double y, CGObject cog_object,
			CGObject nested_graph) {
		TallatecGraphCell parent = null;

		if (nested_graph != null)
			parent = (TallatecGraphCell) getGraphCell(nested_graph);
		else
			parent = (TallatecGraphCell) getLastNestedGraphCellForLocation(x, y);

		TallatecGraphCell vertex = new TallatecGraphCell(cog_object);
		vertex.add(new DefaultPort());

		Map map = createCellAttributes(x, y, cog_object);
		GraphConstants.setResize(map, true);


		vertex.getAttributes().applyMap(map);

		if (parent != null
				&& parent.getCGObject().getNature() == 5)
			getGraphLayoutCache().insertGroup(parent, new Object[] { vertex });
		else
			getGraphLayoutCache().insert(new Object[] { vertex });

		if (!tallatec_editor.isSelectable())
			unSelect();

		return vertex;
	}

	/**
	 * Each CGObject removes at most the first vertex or edge holding it by identity. Unmatched
	 * objects leave null slots. Unlike removeCellsAndEdges, this does not add attached edges.
	 */
	public void remove(Vector cg_objects) {
		Object[] to_remove = new Object[cg_objects.size()];
		Object[] objs = getDescendants(getRoots());
		for (int j = 0; j < cg_objects.size(); j++) {
			CGObject cog_object = (CGObject) cg_objects.elementAt(j);
			for (int i = 0; i < objs.length; i++)
				if ((objs[i] instanceof TallatecGraphCell)
						&& ((TallatecGraphCell) objs[i]).getCGObject() == cog_object) {
					to_remove[j] = objs[i];
					break;
				} else if ((objs[i] instanceof TallatecEdgeGraphCell)
						&& ((TallatecEdgeGraphCell) objs[i]).getCGObject() == cog_object) {
					to_remove[j] = objs[i];
					break;
				}
		}

		getModel().remove(to_remove);
	}

	/**
	 * Rebuilds the vertex's attributes and label from its CGObject and shifts its bounds while
	 * keeping its size. Example: bounds (100, 50, 80, 30) with dx=10 and dy=-5 become (110, 45,
	 * 80, 30).
	 */
	public void refresh(TallatecGraphCell cell, int dx, int dy) {
		Map updates = new Hashtable();

		Map map = createCellAttributes(cell.getCGObject());
		cell.setUserObject(cell.getCGObject().displayText());

		Rectangle2D currentBounds = getCellBounds(cell);
		GraphConstants.setBounds(map, new Rectangle2D.Double(currentBounds
				.getX()
				+ dx, currentBounds.getY() + dy, currentBounds.getWidth(),
				currentBounds.getHeight()));
		updates.put(cell, map);

		getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Re-derives one cell's look and label from its CGObject. Vertices get a fresh map without
	 * bounds, so they stay in place. Edges re-run createEdgeAttributes on their current map, and
	 * their label is the display text concatenated with "", so a null text shows as "null". Other
	 * cell types produce an empty edit.
	 */
	public void refresh(Object cell) {
		Map updates = new Hashtable();

		if (cell instanceof TallatecGraphCell) {
			Map map = createCellAttributes(((TallatecGraphCell) cell).getCGObject());
			((TallatecGraphCell) cell).setUserObject(((TallatecGraphCell) cell)
					.getCGObject().displayText());
			updates.put(cell, map);
		} else if (cell instanceof TallatecEdgeGraphCell) {
			Map map = ((TallatecEdgeGraphCell) cell).getAttributes();
			map = createEdgeAttributes(map, ((TallatecEdgeGraphCell) cell)
					.getCGObject());
			((TallatecEdgeGraphCell) cell).setUserObject(((TallatecEdgeGraphCell) cell)
					.getCGObject().displayText() + "");
			updates.put(cell, map);
		}

		getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Refreshes every vertex and edge holding one of the given objects, all in a single edit call.
	 * Each object is compared with every cell, so the cost is objects times cells. A null edge
	 * label becomes an empty string here.
	 */
	public void refresh(Vector cg_objects) {
		Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());
		for (int j = 0; j < cg_objects.size(); j++) {
			for (int i = 0; i < objs.length; i++) {
				if ((objs[i] instanceof TallatecGraphCell)
						&& ((TallatecGraphCell) objs[i]).getCGObject() == (CGObject) cg_objects
								.elementAt(j)) {
					Map map = createCellAttributes((CGObject) cg_objects
							.elementAt(j));
					((TallatecGraphCell) objs[i])
							.setUserObject(((CGObject) cg_objects.elementAt(j))
									.displayText());
					updates.put(objs[i], map);
				} else if ((objs[i] instanceof TallatecEdgeGraphCell)
						&& ((TallatecEdgeGraphCell) objs[i]).getCGObject() == (CGObject) cg_objects
								.elementAt(j)) {
					Map map = ((TallatecEdgeGraphCell) objs[i]).getAttributes();
					map = createEdgeAttributes(map, (CGObject) cg_objects
							.elementAt(j));
					String display_text = ((CGObject) cg_objects.elementAt(j))
							.displayText();
					if (display_text == null)
						display_text = "";
					((TallatecEdgeGraphCell) objs[i]).setUserObject(display_text);
					updates.put(objs[i], map);
				}
			}
		}

		getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Transfer handler that accepts single markers, hierarchy tree nodes, JGraph cells and string
	 * resource ids, gated by the editor's drop permission.
	 */
	public class TallaTecJGraphTransferHandler extends GraphTransferHandler {

		/**
		 * Flavors are tried in a fixed order: marker, tree nodes, graph cells, then string. If
		 * handling one flavor throws, the exception is printed and the next supported flavor is
		 * tried. Drop points are converted to model coordinates; for example, point (300, 150) at
		 * scale 1.5 becomes (200, 100).
		 */
		public boolean importData(JComponent comp, Transferable t) {
			if (t.isDataFlavorSupported(IndividualTransferable.MARKER_FLAVOR)) {
				try {
					TallatecJGraph graph = (TallatecJGraph) comp;
					CGObject marker = (CGObject) t
							.getTransferData(IndividualTransferable.MARKER_FLAVOR);
					Point p = graph.getUI().getInsertionLocation();
					double x = p.getX() / TallatecJGraph.this.getScale();
					double y = p.getY() / TallatecJGraph.this.getScale();

					// A marker rejected by canDrop is not inserted, yet the import still reports
					// success.
					if (graph.getTallatecEditor().canDrop(marker)) {
						graph.insert(x, y, graph.getTallatecEditor().drop(marker),
								null);
					}
					graph.getUI().setInsertionLocation(null);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (t
					.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
				try {
					TallatecJGraph graph = (TallatecJGraph) comp;
					Vector nodes = (Vector) t
							.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
					Point p = graph.getUI().getInsertionLocation();
					double x = p.getX() / TallatecJGraph.this.getScale();
					double y = p.getY() / TallatecJGraph.this.getScale();
					for (int i = 0; i < nodes.size(); i++) {
						CGObject cog = (CGObject) nodes.elementAt(i);
						if (graph.getTallatecEditor().canDrop(cog)) {
							graph.insert(x, y,
									graph.getTallatecEditor().drop(cog), null);
						}
						// Successive nodes are offset diagonally by 30, so three nodes dropped at
						// (200, 100) land at (200, 100), (230, 130) and (260, 160). The offset
						// advances even for nodes the editor rejects.
						x += 30;
						y += 30;
					}
					graph.getUI().setInsertionLocation(null);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
				try {
					TallatecJGraph graph = (TallatecJGraph) comp;
					GraphTransferable gtransfer = (GraphTransferable) t
							.getTransferData(GraphTransferable.dataFlavor);
					Object[] cells = gtransfer.getCells();
					// A single vertex the editor refuses makes the whole graph-cell import fail
					// before anything is cloned.
					for (int i = 0; i < cells.length; i++) {
						if (cells[i] instanceof TallatecGraphCell) {
							if (!graph.getTallatecEditor().canDrop(
									((TallatecGraphCell) cells[i]).getCGObject())) {
								return false;
							}
						}
					}
					boolean ret = importData2(comp, t);
					TallatecJGraph.this.getUI().setInsertionLocation(null);
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					String id = (String) t
							.getTransferData(DataFlavor.stringFlavor);
					// The string is handed to the project environment as a resource id, which
					// decides the result.
					return pEnv.dropResource(id, comp);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}

		/**
		 * Inserts clones of transferred graph cells, with scale-aware placement. Clones come from
		 * graph.cloneCells, which for this class is the override above, so pasted cells receive
		 * new CGObjects or the paste is cancelled with an empty map.
		 */
		public boolean importData2(JComponent comp, Transferable t) {
			boolean signal;

			try {
				if (comp instanceof JGraph) {
					JGraph graph = (JGraph) comp;
					GraphModel model = graph.getModel();
					GraphLayoutCache cache = graph.getGraphLayoutCache();
					if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)
							&& graph.isEnabled()) {
						Point p = graph.getUI().getInsertionLocation();
						Object obj = t
								.getTransferData(GraphTransferable.dataFlavor);
						GraphTransferable gt = (GraphTransferable) obj;

						Object[] cells = gt.getCells();
						boolean allInModel = true;
						// allInModel stays true only while every transferred cell already belongs
						// to this graph's model.
						for (int i = 0; i < cells.length && allInModel; i++)
							allInModel &= (model.contains(cells[i]));
						if (in == cells)
							inCount++;
						else
							inCount = (allInModel) ? 1 : 0;
						in = cells;
						// In this case the drop is replayed as a mouse release on the UI's current
						// handle instead of inserting clones, and the import reports false.
						if (p != null && (in == out) && graph.getUI().getHandle() != null) {
							int mod = (graph.getUI().getDropAction() == 1) ? 2
									: 0;
							graph
									.getUI()
									.getHandle()
									.mouseReleased(
											new MouseEvent(comp,
													0,
													0, mod, p.x, p.y, 1, false));

							return false;
						}

						Map nested = gt.getAttributeMap();
						Rectangle2D rect = gt.getBounds();
						ConnectionSet cs = gt.getConnectionSet();
						ParentMap pm = gt.getParentMap();
						// without a drop location, paste at a shifting offset from the visible corner
						if (p == null) {
							Rectangle visibleRect = graph.getVisibleRect();
							p = new Point(10 + decalage_insert
									+ (int) visibleRect.getX() + decalageX,
									(int) visibleRect.getY() + 10
											+ decalage_insert);
							// Example with the visible area at the origin and 25 pixels high:
							// pastes land at (10, 10), (20, 20) and (30, 30). The step then wraps,
							// so the fourth paste lands at (60, 10).
							decalage_insert += 10;
							if (decalage_insert > visibleRect.getHeight()) {
								decalage_insert = 0;
								decalageX += 50;
							}
						}
						// Offsets convert the drop point to model coordinates and subtract the
						// copied bounds' origin, so the copied group's top-left corner lands on
						// the point. For example, point (240, 120) at scale 2 gives (120, 60), and
						// copied bounds at (50, 30) shift the clones by (70, 30).
						double dx = p.x / TallatecJGraph.this.getScale();
						double dy = p.y / TallatecJGraph.this.getScale();
						double correction_dx = rect.getX();
						double correction_dy = rect.getY();

						cache.insertClones(cells, graph.cloneCells(cells),
								nested, cs, pm, dx - correction_dx, dy
										- correction_dy);
						// The result is true only for drop action code 2 when the cells came from
						// another model.
						if (graph.getUI().getDropAction() == 2
								&& !allInModel)
							signal = true;
						else
							signal = false;
					} else
						signal = false;
				} else
					signal = importDataImpl(comp, t);
			} catch (Exception e) {
				e.printStackTrace();
				signal = false;
			}
			return signal;

		}

		/**
		 * Flavors are compared by identity with the four supported constants. The first match
		 * decides the answer through the editor's acceptDropAction. Otherwise the inherited check
		 * applies.
		 */
		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i] == DataFlavor.stringFlavor
						|| flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR
						|| flavors[i] == IndividualTransferable.MARKER_FLAVOR
						|| flavors[i] == GraphTransferable.dataFlavor) {
					TallatecJGraph graph = (TallatecJGraph) c;
					return graph.getTallatecEditor().acceptDropAction();
				}
			}
			return super.canImport(c, flavors);
		}
	}

	/**
	 * Converts the cells under the pointer to their CGObjects, where any argument may be absent,
	 * and lets the project environment build the menu. A vertex or an edge as the last cell both
	 * become the focused object.
	 */
	public JPopupMenu createPopupMenu(final Point pt, Object edgeGraphCell,
			Object lastNestedGraphCell, Object lastCell) {
		CGObject cog = null;
		CGObject ng = null;
		CGObject edge = null;
		if (lastCell instanceof TallatecGraphCell)
			cog = ((TallatecGraphCell) lastCell).getCGObject();

		if (lastCell instanceof TallatecEdgeGraphCell)
			cog = ((TallatecEdgeGraphCell) lastCell).getCGObject();

		if (lastNestedGraphCell != null)
			ng = ((TallatecGraphCell) lastNestedGraphCell).getCGObject();

		if (edgeGraphCell != null)
			edge = ((TallatecEdgeGraphCell) edgeGraphCell).getCGObject();


		return pEnv.createPopupMenu(tallatec_editor, cog, ng,
				(CGObjectConnection) edge, pt);
	}

	/**
	 * Creates an edge between the vertices owning the two ports, using a connection built by the
	 * editor. If the editor's connection runs from the target's object, the edge is connected in
	 * that reversed direction, so the graph matches the model. The edge goes into the shared
	 * parent when both vertices have the same parent, else into their nearest common ancestor from
	 * lastParentOf, or the top level when there is none.
	 */
	public TallatecEdgeGraphCell connect(Port source, Port target) {
		ConnectionSet connectionSet = new ConnectionSet();

		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();

		TallatecGraphCell cell1 = (TallatecGraphCell) getModel().getParent(source);
		TallatecGraphCell cell2 = (TallatecGraphCell) getModel().getParent(target);
		TallatecGraphCell ng1 = (TallatecGraphCell) getModel().getParent(cell1);
		TallatecGraphCell ng2 = (TallatecGraphCell) getModel().getParent(cell2);

		CGObjectConnection cnx = tallatec_editor.createCGObjectConnection(cell1
				.getCGObject(), cell2.getCGObject());

		TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(cnx);

		Map map = createEdgeAttributes(edge.getAttributes(), cnx);
		edge.getAttributes().applyMap(map);
		edge.synchronizeCnx();

		nested.put(edge, map);
		if (cnx.getSource() == cell2.getCGObject())
			connectionSet.connect(edge, target, source);
		else
			connectionSet.connect(edge, source, target);
		if (ng1 == ng2)
			parentMap.addEntry(edge, ng1);
		else
			parentMap.addEntry(edge, lastParentOf(cell1, cell2));

		getGraphLayoutCache().insert(new Object[] { edge }, nested,
						connectionSet, parentMap);
		return edge;
	}

	/**
	 * Walks up from child's parent and reports whether parent is met. The child itself does not
	 * count. Passing null as parent returns true, because the walk ends at null.
	 */
	protected boolean isChildOf(TallatecGraphCell child, TallatecGraphCell parent) {
		do {
			child = (TallatecGraphCell) (getModel().getParent(child));
		} while (child != parent && child != null);

		if (child == parent)
			return true;
		else
			return false;
	}

	/**
	 * Tests cell1 and then each of its ancestors, returning the first one that has cell2 among its
	 * descendants. Example: if group A holds group B, B holds cell1 and A holds cell2, then B
	 * fails and A is returned. The result is null when either cell is null or no ancestor
	 * qualifies.
	 */
	protected TallatecGraphCell lastParentOf(TallatecGraphCell cell1,
			TallatecGraphCell cell2) {
		if (cell1 == null || cell2 == null)
			return null;
		do {
			if (isChildOf(cell2, cell1))
				return cell1;
			cell1 = (TallatecGraphCell) getModel().getParent(cell1);
		} while (cell1 != null);
		return null;
	}

	/**
	 * Only vertices get a tooltip, built from their CGObject. Any error while looking up or
	 * building it means no tooltip.
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		if (e != null) {
			try {
				Object cell = getFirstCellForLocation(e.getX(), e.getY());
				if (cell != null && cell instanceof TallatecGraphCell) {
					return LabelUtils.getTooltipText(pEnv, ((TallatecGraphCell) cell).getCGObject());
				} else
					return null;
			} catch (Throwable t) {
				return null;
			}
		}
		return null;
	}

	public TallatecUndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Every selection change is forwarded to the editor.
	 */
	public void valueChanged(GraphSelectionEvent e) {
		tallatec_editor.selectionGraphChanged();
	}

	/**
	 * Debug helper that prints each object's class and string form to standard output.
	 */
	private void printChanges(String txt, Object[] objs) {
		if (objs != null) {
			System.out.println("******" + txt + " contains " + objs.length
					+ " elements");

			for (Object o : objs)
				System.out.println("class=" + o.getClass() + " toString=" + o);
		}
		System.out.println("*********");
	}

	/**
	 * Handles every model change. The offscreen buffer is cleared so the next paint redraws
	 * everything. A pure attribute change, with cells changed but none inserted or removed, is
	 * reported to the editor as true only when it also has context cells. In every other case
	 * false is reported, a lone edited edge has its connection synchronized, and every removed
	 * vertex's CGObject is added to the editor's remove history, while removed edges are not.
	 */
	public void graphChanged(GraphModelEvent e) {
		clearOffscreen();

		GraphModelEvent.GraphModelChange change = e.getChange();
		Object[] changed = change.getChanged();
		Object[] context = change.getContext();
		Object[] inserted = change.getInserted();
		Object[] removed = change.getRemoved();
		boolean update = changed != null && changed.length > 0
				&& (inserted == null || inserted.length == 0)
				&& (removed == null || removed.length == 0);

		// cleanContainers is deferred with invokeLater, so it runs after this event has reached
		// all listeners. It is skipped only for pure attribute changes without context.
		if (!update || (context != null && context.length > 0))
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					cleanContainers();
				}
			});

		if (update && context != null && context.length != 0)
			tallatec_editor.graphChanged(true);
		else {
			tallatec_editor.graphChanged(false);
			if (update && changed.length == 1
					&& changed[0] instanceof TallatecEdgeGraphCell) {
				TallatecEdgeGraphCell edgeCell = (TallatecEdgeGraphCell) changed[0];
				edgeCell.synchronizeCnx();
			}

			if (removed != null && removed.length > 0) {
				for (int i = 0; i < removed.length; i++) {
					if (removed[i] instanceof TallatecGraphCell) {
						tallatec_editor
								.addRemoveHistory(((TallatecGraphCell) removed[i])
										.getCGObject());
					}
				}
			}

		}
	}


	/**
	 * The ports' parent views must be vertex views. A connection is refused when one vertex is the
	 * other or lies inside it, since DefaultMutableTreeNode.isNodeDescendant counts a node as its
	 * own descendant. Otherwise the editor decides for the two CGObjects. Any exception, such as a
	 * failed cast, gives false.
	 */
	public boolean acceptsConnection(CellView port1, CellView port2) {
		try {
			TallatecGraphCell cell1 = (TallatecGraphCell) ((VertexView) port1
					.getParentView()).getCell();
			TallatecGraphCell cell2 = (TallatecGraphCell) ((VertexView) port2
					.getParentView()).getCell();

			if (cell1.isNodeDescendant(cell2) || cell2.isNodeDescendant(cell1)) {

				return false;
			}

			return tallatec_editor.acceptConnection(cell1.getCGObject(), cell2
					.getCGObject());
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	public TallatecEditor getTallatecEditor() {
		return tallatec_editor;
	}

	public Object[] getAllCells() {
		return getDescendants(getRoots());
	}

	/**
	 * Model variant that refuses a port as an edge's source if it is already that edge's target,
	 * and refuses it as target if it is already the source.
	 */
	class TallatecJGraphModel extends DefaultGraphModel {
		protected CGObject cog_graph;

		TallatecJGraphModel(CGObject cog_graph) {
			this.cog_graph = cog_graph;
		}

		public boolean acceptsSource(Object edge, Object port) {
			if (((Edge) edge).getTarget() != port)
				return true;
			else
				return false;
		}

		public boolean acceptsTarget(Object edge, Object port) {
			if (((Edge) edge).getSource() != port)
				return true;
			else
				return false;
		}

	}

	/**
	 * After rescaling, the first selected cell is scrolled into view and the editor is told, which
	 * also covers Ctrl plus wheel zooming.
	 */
	public void setScale(double newValue) {
		super.setScale(newValue);
		if (getSelectionCell() != null)
			scrollCellToVisible(getSelectionCell());
		tallatec_editor.scaleChanged();
	}

	/**
	 * Builds, but does not apply, the attribute map matching the cell's current nesting, and
	 * updates the container property to match. A leaf of nature 5 keeps its x, y and width but
	 * becomes 35 high; for example, (20, 40, 150, 300) becomes (20, 40, 150, 35). Non-leaf cells
	 * get the titled container look. Other leaves get a plain one-pixel border. Without a view the
	 * map is empty.
	 */
	public Map updateContainerCell(TallatecGraphCell tallatecCell) {
		Color borderColor = (Color) tallatecCell.getCGObject().getPropertyValue(
				"border_color");

		BooleanProperty containerProp = (BooleanProperty) tallatecCell
				.getCGObject().getProperty("container");
		Boolean newValue = null;

		Map map = new Hashtable();

		CellView view = getGraphLayoutCache().getMapping(tallatecCell, false);
		if (view != null) {
			if (!view.isLeaf() || tallatecCell.getCGObject().getNature() == 5) {
				if (view.isLeaf() && tallatecCell.getCGObject().getNature() == 5) {
					Rectangle2D currentBounds = getCellBounds(view.getCell());
					Rectangle2D bounds = new Rectangle2D.Double(currentBounds
							.getX(), currentBounds.getY(), currentBounds
							.getWidth(), 35);
					GraphConstants.setBounds(map, bounds);
					tallatecCell.getCGObject().addProperty(
							new BooleanProperty("container", true, null));

				} else {
					GraphConstants.setGroupOpaque(map, true);
					GraphConstants.setInset(map, 25);
					GraphConstants.setBorder(map, BorderFactory
							.createTitledBorder(BorderFactory
									.createLineBorder(borderColor, 1),
									tallatecCell.getCGObject().displayText(),
									TitledBorder.LEADING, TitledBorder.ABOVE_TOP));
					tallatecCell.getCGObject().addProperty(
							new BooleanProperty("container", true, null));
				}

			} else {
				GraphConstants.setInset(map, 0);
				GraphConstants.setBorder(map, BorderFactory.createLineBorder(
						borderColor, 1));
				tallatecCell.getCGObject().addProperty(
						new BooleanProperty("container", false, null));

				GraphConstants.setResize(map, true);
			}

		}

		return map;
	}

	public void cleanContainers() {

	}

	/**
	 * Collects the CGObjects of all vertices and edges, in getDescendants order.
	 */
	public Vector getAll() {
		Object[] objs = getDescendants(getRoots());
		Vector v = new Vector();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof TallatecGraphCell)
				v.addElement(((TallatecGraphCell) objs[i]).getCGObject());
			else if (objs[i] instanceof TallatecEdgeGraphCell)
				v.addElement(((TallatecEdgeGraphCell) objs[i]).getCGObject());
		}
		return v;
	}

	public Vector getAllVertices() {
		Object[] objs = getDescendants(getRoots());
		Vector v = new Vector();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecGraphCell)
				v.addElement(((TallatecGraphCell) objs[i]).getCGObject());
		return v;
	}

	/**
	 * The result is indexed like the input, matching vertices only, by identity. Objects with no
	 * vertex leave null. If the same object appears twice in the input, only its first slot is
	 * filled.
	 */
	public Object[] getGraphCells(Vector cgos) {
		Object[] cells = new Object[cgos.size()];
		Object[] objs = getDescendants(getRoots());

		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecGraphCell) {
				CGObject cog = ((TallatecGraphCell) objs[i]).getCGObject();
				for (int j = 0; j < cgos.size(); j++)
					if (cog == cgos.elementAt(j)) {
						cells[j] = objs[i];
						break;
					}
			}
		return cells;
	}

	/**
	 * Returns the first vertex holding the object by identity, or null. Edges are never returned.
	 */
	public Object getGraphCell(CGObject cog) {
		Object[] objs = getDescendants(getRoots());

		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecGraphCell
					&& cog == ((TallatecGraphCell) objs[i]).getCGObject()) {
				return objs[i];
			}
		return null;
	}

	public Vector getAllEdges() {
		Object[] objs = getDescendants(getRoots());
		Vector v = new Vector();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecEdgeGraphCell)
				v.addElement(((TallatecEdgeGraphCell) objs[i]).getCGObject());
		return v;
	}

	/**
	 * Keeps selection order and skips ports and any other non-Tallatec cells.
	 */
	public Vector getSelected() {
		Object[] objs = getSelectionCells();
		Vector v = new Vector();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecGraphCell)
				v.addElement(((TallatecGraphCell) objs[i]).getCGObject());
			else if (objs[i] instanceof TallatecEdgeGraphCell)
				v.addElement(((TallatecEdgeGraphCell) objs[i]).getCGObject());
		return v;
	}

	public Vector getSelectedVertices() {
		Object[] objs = getSelectionCells();
		Vector v = new Vector();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecGraphCell)
				v.addElement(((TallatecGraphCell) objs[i]).getCGObject());
		return v;
	}

	public Vector getSelectedEdges() {
		Object[] objs = getSelectionCells();
		Vector v = new Vector();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof TallatecEdgeGraphCell)
				v.addElement(((TallatecEdgeGraphCell) objs[i]).getCGObject());
		return v;
	}

	/**
	 * Recolors cells directly and records their previous colors for _unHighlight. Unless the call
	 * is incremental, earlier highlights are undone first. Vertices get a white foreground and
	 * hcolor for background and border. Edges are drawn red whatever hcolor is. All updates go in
	 * one edit.
	 */
	public void _highlight(DefaultGraphCell[] cells, Color hcolor,
			boolean incremental) {
		Map updates = new Hashtable();
		if (!incremental)
			_unHighlight();
		for (DefaultGraphCell cell : cells) {
			// Skipping cells that are already highlighted keeps their saved original colors from
			// being overwritten with highlight colors.
			if (highlighted.get(cell) != null)
				continue;
			Map map = new Hashtable();
			Map old_attr = new Hashtable();

			if (cell instanceof TallatecGraphCell) {
				GraphConstants.setBackground(old_attr, GraphConstants
						.getBackground(cell.getAttributes()));
				GraphConstants.setForeground(old_attr, GraphConstants
						.getForeground(cell.getAttributes()));
				GraphConstants.setBorderColor(old_attr, GraphConstants
						.getBorderColor(cell.getAttributes()));

				GraphConstants.setForeground(map, Color.white);
				GraphConstants.setBackground(map, hcolor);
				GraphConstants.setBorderColor(map, hcolor);
			} else if (cell instanceof TallatecEdgeGraphCell) {
				GraphConstants.setLineColor(old_attr, GraphConstants
						.getLineColor(cell.getAttributes()));
				GraphConstants.setLineColor(map, Color.red);
			}
			highlighted.put(cell, old_attr);

			updates.put(cell, map);
		}
		getGraphLayoutCache().edit(updates);
	}

	/**
	 * Re-applying the saved maps restores the previous colors, and clearing the table lets the
	 * same cells be highlighted again.
	 */
	public void _unHighlight() {

		if (highlighted.size() > 0) {
			getGraphLayoutCache().edit(highlighted);
			highlighted.clear();
		}
	}

	public void highlight(Vector cg_objects, Color hcolor) {
		highlight(cg_objects, hcolor, false);
	}

	/**
	 * Colors cells by CGObject identity. Vertex attributes are first rebuilt from properties and
	 * then overridden with hcolor; gradient vertices also get hcolor as gradient color. Edges get
	 * hcolor lines. Labels come from DISPLAY_TEXT concatenated with "", so a missing property
	 * shows "null". The objects are recorded for unHighlight. For example, highlighting A and then
	 * B incrementally records both A and B.
	 */
	public void highlight(Vector cg_objects, Color hcolor, boolean incremental) {
		if (!incremental)
			unHighlight();

		Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());

		for (int j = 0; j < cg_objects.size(); j++) {
			CGObject cog_object = (CGObject) cg_objects.elementAt(j);
			for (int i = 0; i < objs.length; i++)
				if ((objs[i] instanceof TallatecGraphCell)
						&& ((TallatecGraphCell) objs[i]).getCGObject() == cog_object) {
					Map map = createCellAttributes((CGObject) cg_objects
							.elementAt(j));
					((TallatecGraphCell) objs[i]).setUserObject(cog_object
							.getPropertyValue("DISPLAY_TEXT")
							+ "");
					GraphConstants.setForeground(map, Color.white);
					GraphConstants.setBackground(map, hcolor);



					Boolean gradient = (Boolean) cog_object
							.getPropertyValue("gradient");
					if (gradient != null && gradient.booleanValue() == true)
						GraphConstants.setGradientColor(map, hcolor);
					GraphConstants.setBorderColor(map, hcolor);
					updates.put(objs[i], map);
				} else if ((objs[i] instanceof TallatecEdgeGraphCell)
						&& ((TallatecEdgeGraphCell) objs[i]).getCGObject() == (CGObject) cg_objects
								.elementAt(j)) {

					Map map = ((TallatecEdgeGraphCell) objs[i]).getAttributes();
					map = createEdgeAttributes(map, (CGObject) cg_objects
							.elementAt(j));
					((TallatecEdgeGraphCell) objs[i])
							.setUserObject(((CGObject) cg_objects.elementAt(j))
									.getPropertyValue("DISPLAY_TEXT")
									+ "");
					GraphConstants.setLineColor(map, hcolor);
					updates.put(objs[i], map);
				}
		}

		getGraphLayoutCache().edit(updates);
		if (highlight_objs == null || highlight_objs.size() == 0)
			highlight_objs = new Vector(cg_objects);
		else
			highlight_objs.addAll(cg_objects);
	}

	/**
	 * Objects highlighted by highlight() are refreshed from their properties. Then any colors
	 * saved by _highlight are restored last.
	 */
	public void unHighlight() {
		if (highlight_objs != null) {
			refresh(highlight_objs);
		}
		highlight_objs = null;
		_unHighlight();
	}

	/**
	 * Removes every cell in the model, ports and edges included.
	 */
	public void clear() {
		Object[] cells = DefaultGraphModel.getAll(getModel());
		getModel().remove(cells);
	}

	/**
	 * The selection is cleared first so selection handles are not drawn. The image has the
	 * component's current pixel size, no alpha, and includes the split bar when split mode is on.
	 */
	public BufferedImage getImage() {
		clearSelection();
		BufferedImage image = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		paint(g2);
		g2.dispose();

		return image;
	}

	/**
	 * Steps through the cells that getNextCellForLocation reports at the point until it comes back
	 * to the first one. The last nature-5 vertex met is returned, or null when none is found or
	 * nothing is at the point.
	 */
	public Object getLastNestedGraphCellForLocation(double x, double y) {
		Object firstCell = getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		Object ngCell = null;

		if (firstCell == null)
			return null;

		if (firstCell instanceof TallatecGraphCell
				&& ((TallatecGraphCell) firstCell).getCGObject().getNature() == 5)
			ngCell = firstCell;

		while (true) {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				return ngCell;
			else {
				lastCell = o;
				if (lastCell instanceof TallatecGraphCell
						&& ((TallatecGraphCell) lastCell).getCGObject()
								.getNature() == 5)
					ngCell = o;
			}
		}
	}

	/**
	 * Same walk as above, keeping the last edge met.
	 */
	public Object getLastEdgeForLocation(double x, double y) {
		Object firstCell = getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		Object edgeCell = null;

		if (firstCell == null)
			return null;

		if (firstCell instanceof TallatecEdgeGraphCell)
			edgeCell = firstCell;

		while (true) {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				return edgeCell;
			else {
				lastCell = o;
				if (lastCell instanceof TallatecEdgeGraphCell)
					edgeCell = o;
			}
		}
	}

	protected boolean isNestingView(CellView port) {
		if (port.getCell() instanceof TallatecGraphCell
				&& ((TallatecGraphCell) port.getCell()).getCGObject().getNature() == 5)
			return true;
		return false;
	}

	/**
	 * Ignores the port views under the mouse and answers with the default port of the last cell at
	 * the point, so connections attach to that port. Edges and empty spots give null.
	 */
	public Object getPortForLocation(double x, double y) {
		Object cell = getLastCellForLocation(x, y);
		if (cell != null && !(cell instanceof TallatecEdgeGraphCell))
			return getDefaultPortForCell(cell);
		return null;
	}

	/**
	 * Returns the last cell in the location walk, which is the first cell itself when it is alone
	 * at the point.
	 */
	public Object getLastCellForLocation(double x, double y) {
		Object firstCell = getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		if (firstCell == null)
			return null;
		while (true) {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				return lastCell;
			else
				lastCell = o;
		}
	}

	public void scrollObjectToVisible(CGObject cog) {
		Object cell = getGraphCell(cog);
		scrollCellToVisible(cell);
	}

	/**
	 * Draws in XOR mode against the background, so drawing the same bar twice erases it. coord is
	 * scaled to screen pixels; for example, coord 300 at scale 0.5 puts a horizontal bar at y=150
	 * with "Conclusion" drawn at y=170. "Hypothesis" always sits at (10, 20).
	 */
	public void paintSplitLine(Color fg, Color bg, Graphics g,
			int orientation, int coord, int width) {
		g.setColor(fg);
		g.setXORMode(bg);

		if (orientation == 0) {
			g
					.drawRect(0, (int) (coord * getScale()), this.getSize().width,
							width);
			g.drawString("Conclusion", 10, (int) (coord * getScale() + 20));
		} else if (orientation == 1) {
			g
					.drawRect((int) (coord * getScale()), 0, width, this
							.getSize().height);
			g.drawString("Conclusion", 10 + (int) (coord * getScale()), 20);
		}
		g.drawString("Hypothesis", 10, 20);

	}

	/**
	 * If the normal JGraph painting throws, the error is printed and the split bar is not drawn.
	 */
	public void paint(Graphics g) {
		try {
			super.paint(g);
		} catch (Throwable t) {
			System.out.println("Exception occurs in JGraph.paint: " + t);
			return;
		}

		if (splitOn()) {
			// An unset split is placed at half the current pixel height or width. For example, a
			// height of 600 gives 300, and this value is stored as the split coordinate.
			if (splitCoord < 0) {

				if (splitOrientation == 0)
					splitCoord = this.getSize().height / 2;
				else if (splitOrientation == 1)
					splitCoord = this.getSize().width / 2;
			}
			paintSplitLine(Color.black, this.getBackground(), g,
					splitOrientation, splitCoord, splitBarWidth);
		}

	}

	/**
	 * Reads the vertex's bounds straight from its own attribute map under the bounds key. The
	 * result is null when the object has no vertex or no stored bounds.
	 */
	public Rectangle2D getVertexPosition(CGObject cog) {
		try {
			TallatecGraphCell cell = (TallatecGraphCell) getGraphCell(cog);
			Map cellAttr = cell.getAttributes();
			Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
			return rect;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * New bounds are the position property plus the offset, not the current bounds. For example,
	 * position (100, 40) moved by (20, -10) becomes (120, 30). A missing position counts as (0,
	 * 0). Zero size with the resize flag lets each view re-measure itself.
	 */
	public void move(Vector v, int x, int y) {
		Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());
		for (int j = 0; j < v.size(); j++) {
			for (int i = 0; i < objs.length; i++) {
				if ((objs[i] instanceof TallatecGraphCell)
						&& ((TallatecGraphCell) objs[i]).getCGObject() == v
								.elementAt(j)) {
					CGObject cog = ((TallatecGraphCell) objs[i]).getCGObject();

					PositionProperty posProp = (PositionProperty) cog
							.getProperty("position");
					if (posProp == null)
						posProp = new PositionProperty(0, 0);
					Map map = new Hashtable();
					GraphConstants.setBounds(map, new Rectangle2D.Double(posProp
							.getX()
							+ x, posProp.getY() + y, 0, 0));
					GraphConstants.setResize(map, true);
					updates.put(objs[i], map);
				}
			}
		}
		getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Turns split mode on with the orientation stored unchecked. Call updateSplitVertices
	 * afterwards to re-tag vertices that already exist.
	 */
	public void setSplitOn(int orientation, int coord) {
		this.splitOn = true;
		this.splitCoord = coord;
		this.splitOrientation = orientation;
	}

	public void setSplitOff() {
		this.splitOn = false;
	}

	public void setSplitOrientation(int orientation) {
		switch (orientation) {
		case 0:
		case 1:
			this.splitOrientation = orientation;
			break;
		default:
			this.splitOrientation = 1;
		}
	}

	public void setSplitCoord(int coord) {
		this.splitCoord = coord;
	}

	public int getSplitOrientation() {
		return this.splitOrientation;
	}

	public int getSplitCoord() {
		return this.splitCoord;
	}

	public boolean splitOn() {
		return splitOn;
	}

	/**
	 * Re-tags every vertex from the top-left corner of its stored bounds and then refreshes them.
	 * With orientation 0 and split 300, a vertex at y=120 is above the split, black and not a
	 * conclusion. One at y=300 counts as below, magenta and a conclusion.
	 */
	public void updateSplitVertices() {
		if (splitOn()) {
			Object[] objs = getDescendants(getRoots());
			Vector v = new Vector();
			for (int i = 0; i < objs.length; i++)
				if (objs[i] instanceof TallatecGraphCell) {
					Map cellAttr = ((TallatecGraphCell) objs[i]).getAttributes();
					Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
					boolean isTop = (splitOrientation == 0 && rect
							.getY() < splitCoord)
							|| (splitOrientation == 1
									&& rect.getX() < splitCoord);
					CGObject cog = ((TallatecGraphCell) objs[i]).getCGObject();
					cog.addProperty(new BooleanProperty("CONCLUSION", !isTop,
							null));
					cog.addProperty(new ColorProperty("foreground_color",
							(isTop ? Color.black : Color.magenta),
							"foreground"));
					cog.addProperty(new ColorProperty("border_color",
							(isTop ? Color.black : Color.magenta),
							"border color"));
					v.addElement(cog);
				}
			refresh(v);
		}

	}

	/**
	 * Without split mode, partition 0 is every vertex and any other value is empty. With split
	 * mode, 0 is above or left of the split, 1 is below or right, and other values give an empty
	 * vector.
	 */
	public Vector getVertices(int partition) {
		if (!splitOn())
			return (partition == 0) ? getAllVertices() : new Vector();
		else {
			Object[] objs = getDescendants(getRoots());
			Vector v = new Vector();
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof TallatecGraphCell) {
					Map cellAttr = ((TallatecGraphCell) objs[i]).getAttributes();
					Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
					boolean isTop = (splitOrientation == 0 && rect
							.getY() < splitCoord)
							|| (splitOrientation == 1
									&& rect.getX() < splitCoord);
					if ((partition == 0 && isTop) || (partition == 1 && !isTop))
						v.addElement(((TallatecGraphCell) objs[i]).getCGObject());
				}
			}
			return v;
		}
	}

	/**
	 * Always installs TallatecGraphUI in place of the look-and-feel delegate.
	 */
	public void updateUI() {
		this.setUI(new TallatecGraphUI());
		invalidate();
	}

	public class TallatecGraphUI extends BasicGraphUI {

		/**
		 * Keeps the editor at the requested point but pulls it left or up so a vertex editor of
		 * the given size fits in the visible rectangle. For example, with the visible area
		 * spanning x 0 to 500, an editor 100 wide at x 450 moves to 400. Edge editors are not
		 * moved.
		 */
		protected Point2D getEditorLocation(Object cell, Dimension2D bounds,
				Point2D pt) {
			Point2D editionPt = super.getEditorLocation(cell, bounds, pt);

			CellView view = graphLayoutCache.getMapping(cell, false);
			Rectangle visibleRect = graph.getVisibleRect();
			double x = pt.getX();
			double y = pt.getY();

			if (!(view instanceof EdgeView)) {
				if ((pt.getX() + bounds.getWidth()) > visibleRect.x
						+ visibleRect.width) {
					x = visibleRect.x + visibleRect.width - bounds.getWidth();
				}
				if ((pt.getY() + bounds.getHeight()) > visibleRect.y
						+ visibleRect.height) {
					y = visibleRect.y + visibleRect.height - bounds.getHeight();
				}
			}

			editionPt = new Point2D.Double(x, y);

			return editionPt;
		}

		// vertices first, edges last so edges are painted on top
		private void sort(CellView[] views) {
			Arrays.sort(views, new Comparator<CellView>() {
				public int compare(CellView o1, CellView o2) {
					if (o1.getCell() instanceof TallatecEdgeGraphCell) {
						if (!(o2.getCell() instanceof TallatecEdgeGraphCell)) {
							return 1;
						}
					} else if (o2.getCell() instanceof TallatecEdgeGraphCell) {
						return -1;
					}
					// Cells of the same kind are ordered by their string form, so vertices paint
					// in a stable order before edges.
					return o1.toString().compareTo(o2.toString());
				}
			});
		}

		/**
		 * Paints the sorted root views, each with its sorted children through paintCell. Without a
		 * clip every root is painted; otherwise only roots whose bounds meet the clip.
		 */
		protected void paintCells(Graphics g, Rectangle2D realClipBounds) {
			CellView[] views = graphLayoutCache.getRoots();
			sort(views);

			for (int i = 0; i < views.length; i++) {
				Rectangle2D bounds = views[i].getBounds();
				if (bounds != null) {
					if (realClipBounds == null) {
						paintCell(g, views[i], bounds, false);
					} else if (bounds.intersects(realClipBounds)) {
						paintCell(g, views[i], bounds, false);
					}
				}
			}
		}

		/**
		 * Stamps the view's renderer component into its bounds with the focus and selection state,
		 * then recurses into the sorted child views, painting each at its own bounds.
		 */
		public void paintCell(Graphics g, CellView view, Rectangle2D bounds,
				boolean preview) {
			if (view != null && bounds != null) {

				boolean bfocus = (view == focus);
				boolean sel = graph.isCellSelected(view.getCell());


				Component component = view.getRendererComponent(graph, sel,
						bfocus, preview);
				rendererPane.paintComponent(g, component, graph,
						(int) bounds.getX(), (int) bounds.getY(), (int) bounds
								.getWidth(), (int) bounds.getHeight(), true);
			}
			if (!view.isLeaf()) {
				CellView[] children = view.getChildViews();
				sort(children);
				for (int i = 0; i < children.length; i++) {
					paintCell(g, children[i], children[i].getBounds(), preview);
				}
			}
		}

		/**
		 * A handle is created only for a non-empty context on an enabled graph. A
		 * NullPointerException while building it leaves the graph with no handle.
		 */
		public CellHandle createHandle(GraphContext context) {
			if (context != null && !context.isEmpty() && graph.isEnabled()) {
				try {
					return new RootHandle(context) {

						// Child handles are painted only while they number fewer than MAXHANDLES.
						// The move preview overlay is drawn only when XOR painting is off and the
						// pointer has moved from its start.
						public void paint(Graphics g) {
							if (handles != null && handles.length < MAXHANDLES) {
								for (int i = 0; i < handles.length; i++) {
									if (handles[i] != null)
										handles[i].paint(g);
								}
							}
							blockPaint = true;
							if (!graph.isXorEnabled() && current != null) {
								double dx = current.getX() - start.getX();
								double dy = current.getY() - start.getY();
								if (dx != 0 || dy != 0) {
									overlay(g);
								}
							} else {
								blockPaint = true;
							}
						}

						// Scans all cells from last to first for a vertex that is not being
						// dragged and whose bounds contain the point. A candidate is accepted only
						// if every dragged cell is a vertex or edge and the editor's canContain
						// accepts their CGObjects. The first accepted view becomes the drop group;
						// null means no nesting.
						protected CellView findUnselectedInnermostGroup(
								double x, double y) {
							Object[] cells = graph.getDescendants(graph
									.getRoots());
							for (int i = cells.length - 1; i >= 0; i--) {
								CellView view = graph
										.getGraphLayoutCache().getMapping(
												cells[i], false);
								if (view != null
										&& !context.contains(view.getCell())
										&& view.getBounds().contains(x, y)) {
									if ((view.getCell() instanceof TallatecGraphCell)) {
										CGObject[] candidates = new CGObject[context
												.getCells().length];
										boolean err = false;
										int index = 0;

										for (Object cell : context.getCells()) {
											if (cell instanceof TallatecGraphCell) {
												candidates[index++] = ((TallatecGraphCell) cell)
														.getCGObject();
											} else if (cell instanceof TallatecEdgeGraphCell) {
												candidates[index++] = ((TallatecEdgeGraphCell) cell)
														.getCGObject();
											} else {
												err = true;
												break;
											}
										}

										if (!err
												&& tallatec_editor
														.canContain(
																((TallatecGraphCell) view
																		.getCell())
																		.getCGObject(),
																candidates)) {
											return view;
										}

									}
								}
							}
							return null;
						}
					};
				} catch (NullPointerException e) {
				}
			}
			return null;
		}
	}

	public ProjectEnvironment getProjectEnvironment() {
		return pEnv;
	}

	/**
	 * Only root cells are added to the selection; cells inside groups are not selected separately.
	 */
	public void selectAll() {
		addSelectionCells(getRoots());
	}

}
