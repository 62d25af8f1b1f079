package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.util.Hashtable;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * This class rewrites some CellHandler methods to provide edge creation
 * "on fly" and management of the splitBar
 *
 */
public class TallatecMouseHandler extends BasicMarqueeHandler
{

    /**
     * Which cell counts as the relation side and which as the concept side is decided by comparing
     * getNature() with 1, 3 and 12. The numbers are used as they stand.
     */
    TallatecJGraph graph;

    /**
     * Current start location.
     */
    protected Point2D start;

    /**
     * Current location.
     */
    protected Point2D current;

    /**
     * The current port. Default is null.
     */
    protected PortView port;

    /**
     * The first port
     */
    protected PortView firstPort;

    /**
     * If the split bar is captured
     */
    protected boolean barDragged = false;

    /**
     * Previous orientation of the split bar
     */
    protected int previousOrient;
    ProjectEnvironment pEnv;

    /**
     * Constructor sets the graph
     */
    public TallatecMouseHandler(ProjectEnvironment pEnv, TallatecJGraph graph)
    {
        this.graph = graph;
        this.pEnv = pEnv;
    }

    /**
     * A double click on an edge causes an edit of its ordinal number (engaged in the 
     * original scheme of the relation).
     * The purpose of this method is to attempt to connect a port (which are associated uniquely 
     * with an edge), if not a ordinal scheme editing is performed.
     */
    public boolean isForceMarqueeEvent(MouseEvent e)
    {
        /*
         * if shift is down we handle the event
         */
        if (e.isShiftDown())
        {
            // While shift is held the event is never forced to this handler, so the graph's
            // default handling applies.
            return false;
        }
        else if (SwingUtilities.isRightMouseButton(e)
                || e.isPopupTrigger())
        {
            // Right clicks are forced here so that mouseReleased can open the context menu.
            return true;
        }
        else if (e.getClickCount() == 2 && graph.getFirstCellForLocation(e.getX(), e.getY()) instanceof TallatecEdgeGraphCell)
        {
            // A double click on an edge moves its ordinal number to the next signature position
            // that fits the concept's type. It wraps around to the first fitting position.
            Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
            // get the connection to do some checkings
            if (cell instanceof TallatecEdgeGraphCell)
            {
                CGObjectConnection cnx = ((TallatecEdgeGraphCell) cell).cnx;
                if (cnx != null)
                {
                    String label = (String) cnx.getPropertyValue("NUMORDER");
                    if (label == null) {
                        return false;
                    }
                    // If the label does not parse, numorder stays -1. The branch at line 199 then
                    // treats the edge as having no valid position and takes the first candidate.
                    // The "num order ?" placeholder set below is one such label.
                    int numorder = -1;
                    try
                    {
                        numorder = Integer.parseInt(label);
                    }
                    catch (Exception ide)
                    {
                    }


                    /*
                     * we copy c and r from the source/target of the cnx
                     * according to the nature of the source/target
                     */
                    CGObject c;
                    CGObject r;
                    // A source of nature 1 is taken as the concept c and the target as r.
                    // Otherwise the roles are swapped.
                    if (cnx.getSource().getNature() == 1)
                    {
                        c = cnx.getSource();
                        r = cnx.getTarget();
                    }
                    else
                    {
                        r = cnx.getSource();
                        c = cnx.getTarget();
                    }
                    if (r == null || c == null) {
                        return false;
                    }

                    // compute the num order
                    HierarchyProperty hprop_ct = pEnv.getConceptTypeHierarchy();
                    HierarchyProperty hprop_rt = pEnv.getRelationTypeHierarchy();
                    TypeProperty rtprop = (TypeProperty) r.getProperty("type");
                    TypeProperty ctprop = (TypeProperty) c.getProperty("type");

                    /*
                     * it possible to call the method with max.getTypes().get(0)
                     * instead of rtype but this prevent from future evolutions
                     * with
                     * more than one type for a relation.
                     */
                    CGObject rt = null;
                    // For a conjunctive hierarchy rt stays null, and the check before line 174
                    // returns false. Otherwise only the first type of the relation is used.
                    if (hprop_rt.isConjunctive())
                        System.err.println("conjuntive relation type not implemented");
                    else
                        // mono type relation : easy case
                        rt = hprop_rt.searchById(rtprop.getTypes().get(0).getId());

                    /*
                     * with remember in local variable the old numorder: when 
                     * the signature of the relation type has no more suitable positions for 
                     * the concept attached to the edge, we will erase the old numorder. Moreover,
                     * this strategy allows to switch from one arc connected to an 
                     * exhausted relation to an other relation by means of price of 
                     * an erasing the old ordinal number of the initial connected arc.
                     */
                    if (rt == null || ctprop == null || ctprop.getTypes().size() < 1) {
                        return false;
                    }
                    SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");
                    Vector signature = (Vector) sprop.getValue();

                    // Each candidate is a 1-based position, stored as a string, whose parameter
                    // type the concept type is a kind of. Candidates keep signature order. For
                    // example, signature [A, B, A] with a concept of kind A gives "1" and "3".
                    Vector pretenders = new Vector();
                    for (int i = 0; i < signature.size(); i++)
                    {
                        CGObject parameter = (CGObject) signature.elementAt(i);
                        TypeProperty parameterType = new TypeProperty(parameter);
                        if (hprop_ct.isKindOf(ctprop, parameterType))
                        {
                            pretenders.addElement((i + 1) + "");
                        }
                    }
                    // If no position fits, the edge gets a placeholder label that will not parse
                    // as a number.
                    if (pretenders.size() == 0)
                    {
                        // FIXME must be done some thing better
                        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "num order ?", "displayed text"));
                        cnx.addProperty(new StringProperty("NUMORDER", "num order ?", "num order"));
                        Vector to_refresh = new Vector();
                        to_refresh.add(cnx);
                        graph.refresh(to_refresh);
                        return false;
                    }
                    else if (pretenders.size() == 1 || (pretenders.size() > 1 && numorder < 1))
                    {
                        cnx.addProperty(new StringProperty("DISPLAY_TEXT", pretenders.elementAt(0) + "", "displayed text"));
                        cnx.addProperty(new StringProperty("NUMORDER", pretenders.elementAt(0) + "", "num order"));
                        Vector to_refresh = new Vector();
                        to_refresh.add(cnx);
                        graph.refresh(to_refresh);
                        return false;
                    }

                    /*
                     * there are more than 1 pretenders and the current position of the 
                     * arc is occupied
                     */
                    String new_num_order = "";
                    // Otherwise the first candidate greater than the current number is chosen. For
                    // example, with candidates 1 and 3, current 1 becomes 3.
                    for (int j = 0; j < pretenders.size(); j++)
                    {

                        int num_pretender = -1;
                        try
                        {
                            num_pretender = Integer.parseInt((String) pretenders.elementAt(j));
                        }
                        catch (Exception ne)
                        {
                        }
                        if (num_pretender > numorder)
                        {
                            new_num_order = num_pretender + "";
                            break;
                        }
                    }
                    // If no candidate is greater, the choice wraps to the first one. For example,
                    // with candidates 1 and 3, current 3 becomes 1.
                    if (new_num_order.length() == 0) {
                        // all that I could do... 
                        // this code may be evolved into a button in the
                        // future in the order-editor dialog

                        new_num_order = (String) pretenders.elementAt(0);
                    }
                    cnx.addProperty(new StringProperty("DISPLAY_TEXT", new_num_order, "displayed text"));
                    cnx.addProperty(new StringProperty("NUMORDER", new_num_order, "num order"));
                    Vector to_refresh = new Vector();
                    to_refresh.add(cnx);
                    graph.refresh(to_refresh);
                }
            }

        }
        // Find Port under mouse and repaint connectino figure
        port = getSourcePortAt(e.getPoint());
        if (port != null && graph.isPortsVisible())
        {
            return true;
        }
        return super.isForceMarqueeEvent(e);
    }

    /**
     * Event entry point from the graph. Determines if the splitbar is being dragged.
     */
    public void mousePressed(MouseEvent event)
    {
        // If Port Preview (Highlighted Port) Valid
        if (port != null && graph.isPortsVisible())
        {
            // Remember Start Location
            start = graph.toScreen(port.getLocation(null));
            firstPort = port;
        }
        else if (graph.splitOn() && mouseInSplitBar(event))
        {
            // click is in the splitbar
            start = graph.snap(event.getPoint());
            current = graph.snap(graph.fromScreen(event.getPoint()));
            // barDragged routes the following drag and release events to split-bar handling.
            barDragged = true;
            // change cursor to a drag cursor and start dragging the bar.
            previousCursor = graph.getCursor();
            previousOrient = graph.getSplitOrientation();
            graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
        }
        else
        {
            super.mousePressed(event);
        }
    }

    /**
     * Event entry point from the graph. Implements the react by painting
     * a rubberband.
     */
    public void mouseDragged(MouseEvent e)
    {
        // If remembered Start Point is Valid
        if (start != null)
        {
            // Fetch Graphics from Graph
            Graphics g = graph.getGraphics();
            if (barDragged)
            {
                // split bar is being dragged - paint a new bar.
                if (current != null)
                {
                    // The old line is painted with the colours swapped relative to line 312, at
                    // the old orientation and coordinate. It therefore runs before current and
                    // previousOrient change.
                    graph.paintSplitLine(graph.getBackground(),
                            graph.getForeground(), g, previousOrient,
                            previousOrient == 0 ? (int) current.getY() : (int) current.getX(), 2);
                }
                current = graph.fromScreen(e.getPoint());
                int orient = proposeOrientation(e);
                if (orient != previousOrient)
                {
                    previousOrient = orient;
                    // On a change of orientation, start moves to this point. proposeOrientation
                    // then measures its 20-pixel threshold from here, so the bar does not flip
                    // straight back.
                    start = graph.snap(e.getPoint());
                }
                graph.paintSplitLine(graph.getForeground(),
                        graph.getBackground(), g, orient,
                        orient == 0 ? (int) current.getY() : (int) current.getX(), 2);
            }
            else
            {
                // Check for a Port (Preview Mode)
                PortView newPort = getTargetPortAt(e.getPoint());
                // do not allow node-to-node connect
                if (newPort != null && newPort != firstPort && !graph.acceptsConnection(firstPort, newPort)) {
                    newPort = null;
                }
                // if the port we are over has not changed, then no need to erase/redraw the port
                if (newPort == null || newPort != port)
                {
                    // Erase Old Port Preview
                    paintConnector(Color.black, graph.getBackground(), g);
                    // Check if over Vertex
                    port = newPort;
                    // If Port Valid
                    if (port != null)
                    {
                        // Snap to Port Location
                        current = graph.toScreen(port.getLocation(null));
                    }
                    else
                    {
                        // Snap Current to Grid
                        current = graph.snap(e.getPoint());
                    }
                    // Paint New Port Preview
                    paintConnector(graph.getBackground(), Color.black, g);
                }
            }
            g.dispose();
        }
        // The base handler sees every drag, whichever branch ran.
        super.mouseDragged(e);
    }

    /**
     * Return the port for the given start point.
     */
    public PortView getSourcePortAt(Point2D point)
    {
        // Disable jump-to-default-port
        graph.setJumpToDefaultPort(false);
        PortView result = null;
        try
        {
            // Find a Port View in Model Coordinates and Remember
            result = graph.getPortViewAt(point.getX(), point.getY());
        }
        finally
        {
            graph.setJumpToDefaultPort(true);
        }
        return result;
    }

    /**
     * Return the port for the given start point.
     */
    protected PortView getTargetPortAt(Point2D point)
    {
        // Find a Port View in Model Coordinates and Remember
        PortView portView = graph.getPortViewAt(point.getX(), point.getY());
        // if there is no portView, then look for a port (with no view)
        // this is necessary to support connections over edges (i.e. when
        // no port view has been created because the mouse is over an edge)
        if (portView == null) {
            portView = (PortView)graph.getPortForLocation(point.getX(), point.getY());
        }
        return portView;
    }

    /**
     * Determine which split orientation is most probable from a mouse event
     */
    protected int proposeOrientation(MouseEvent e)
    {
        // Orientation flips only away from the current one, and only once the dominant distance
        // from start exceeds 20. For example, start (100,100) and mouse (125,110) give dx 25 and
        // dy 10, which turns 0 into 1.
        int orient = previousOrient;
        int deltaX = Math.abs(e.getX() - (int) start.getX());
        int deltaY = Math.abs(e.getY() - (int) start.getY());
        if (deltaX > deltaY && orient == 0
                // avoid flipping in the beginning
                && deltaX > 20)
        {
            return 1;
        }
        else if (deltaY > deltaX && orient == 1
                // avoid flipping in the beginning
                && deltaY > 20)
        {
            return 0;
        }
        else
        {
            return orient;
        }

    }

    /**
     * Event entry point from the graph. Implements the final react once
     * the rubberband event has been concluded.
     */
    public void mouseReleased(MouseEvent e)
    {
        if (graph.splitOn() && barDragged)
        {
            // mouse moved the split bar: calculate new position of bar.
            // Fetch Current Orientation
            int orientation = previousOrient;
            // The bar coordinate is snapped in model coordinates. Orientation 0 stores y and
            // orientation 1 stores x.
            Point2D p = graph.snap(graph.fromScreen(e.getPoint()));
            // Snap Current Event to Same Orientation as Start Point
            int coord;
            if (orientation == 0) {
                coord = (int) p.getY();
            } else {
                coord = (int) p.getX();
            }
            graph.setSplitCoord(coord);
            graph.setSplitOrientation(orientation);
            graph.updateSplitVertices();
        }

        // create the edge
        if (e != null
                && port != null
                && firstPort != null
                && firstPort != port)
        {
            TallatecEdgeGraphCell edge = graph.connect((Port) firstPort.getCell(), (Port) port.getCell());
            // here propose the ordinal scheme edition
            if (edge != null && edge.getCGObject().getNature() == 12)
            {
                // proposeNumOrder returns -1 when no free position fits. The edge is then left
                // without a number.
                int numorder = proposeNumOrder(edge,
                        firstPort.getParentView().getCell(),
                        port.getParentView().getCell());
                if (numorder > 0)
                {
                    edge.getCGObject().addProperty(new StringProperty("DISPLAY_TEXT", numorder + "", "displayed text"));
                    edge.getCGObject().addProperty(new StringProperty("NUMORDER", numorder + "", "num order"));
                    Vector to_refresh = new Vector();
                    to_refresh.add(edge.getCGObject());
                    graph.refresh(to_refresh);
                }
            }

        }
        else
        {
            // A release away from any port, after a press on a port, creates a new neighbour
            // vertex.
            if (e != null
                    && port == null
                    && firstPort != null)
            {
                // create a new neighbor
                TallatecGraphCell cell1 = (TallatecGraphCell) graph.getModel().getParent((Port) firstPort.getCell());
                CGObjectFactory factory = graph.tallatec_editor.acceptInsertWith(cell1.getCGObject());
                if (factory != null)
                {
                    boolean canBeInserted = true;
                    // The point is offset by 10 screen pixels, converted to model units and
                    // clamped at 0. For example, at scale 2 a mouse at (30,50) gives (10,20).
                    double x = (e.getX() - 10) / graph.getScale();
                    double y = (e.getY() - 10) / graph.getScale();
                    if (x < 0) {
                        x = 0;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    if (graph.splitOn())
                    {
                        Rectangle2D rect = (Rectangle2D) cell1.getAttributes().get("bounds");
                        // With the split on, insertion is refused when cell1's top-left corner and
                        // the new point lie on different sides of the split coordinate.
                        boolean isCell1Top = (graph.getSplitOrientation() == 0
                                && rect.getY() < graph.getSplitCoord())
                                || (graph.getSplitOrientation() == 1
                                && rect.getX() < graph.getSplitCoord());
                        boolean isCell2Top = (graph.getSplitOrientation() == 0 && y < graph.getSplitCoord())
                                || (graph.getSplitOrientation() == 1 && x < graph.getSplitCoord());
                        if (isCell1Top != isCell2Top) {
                            canBeInserted = false;
                        }
                    }
                    if (canBeInserted)
                    {
                        CGObject newVertex = factory.createCGObject();
                        insertNeighbor(x, y, cell1, newVertex);
                    }
                }
            }
            // This branch also runs for plain clicks and finished bar drags.
            graph.updateSplitVertices();
            graph.repaint();
        }

        // Reset Global Vars
        port = null;
        firstPort = null;
        current = null;
        start = null;
        barDragged = false;
        super.mouseReleased(e);

        if (SwingUtilities.isRightMouseButton(e)
                || e.isPopupTrigger())
        {
            // search for the graphCell at this position.
            // use last* methods to get the item on top of the display.
            Object cell = graph.getLastCellForLocation(e.getX(), e.getY());
            Object ngcell = graph.getLastNestedGraphCellForLocation(e.getX(), e.getY());
            Object edgecell = graph.getLastEdgeForLocation(e.getX(), e.getY());
            graph.getUI().setInsertionLocation(new Point(e.getPoint()));

            graph.snap(graph.fromScreen(e.getPoint()));

            JPopupMenu menu = null;

            menu = graph.createPopupMenu(e.getPoint(),
                    edgecell, ngcell, cell);
            if (menu != null)
            {
                menu.show(graph, e.getX(), e.getY());
            }
        }
    }

    /**
     * @param  e the MouseEvent
     * @return true if mouse position <code>e</code> is over splitbar
     */
    protected boolean mouseInSplitBar(MouseEvent e)
    {
        Point2D p = graph.fromScreen(e.getPoint());
        // check in same orientation
        if ((graph.getSplitOrientation() == 0
                && Math.abs(p.getY() - graph.getSplitCoord()) <= 2)
                || (graph.getSplitOrientation() == 1
                && Math.abs(p.getX() - graph.getSplitCoord()) <= 2))
        {
            return true;
        }
        return false;
    }

    public void mouseMoved(MouseEvent e)
    {
        try
        {
            // Check Valid
            if (e != null
                    && getSourcePortAt(e.getPoint()) != null
                    && graph.isPortsVisible())
            {
                // Consuming the event and returning skips super.mouseMoved while the cursor is
                // over a port or the bar.
                graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
                e.consume();
                return;
            }
            // Check mouse in splitpane
            if (e != null
                    && graph.splitOn()
                    && mouseInSplitBar(e))
            {
                graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                e.consume();
                return;
            }
        }
        catch (Throwable t)
        {
            // errors while changing the cursor are ignored
        }
        super.mouseMoved(e);
    }

    /**
     * Paints the bound region using the foreground color of the
     * graph and the mode XOR in the graphics object.
     *
     * @param g   Graphics context to paint on.
     */
    protected void paintConnector(Color fg, Color bg, Graphics g)
    {
        // Sets the Color
        g.setColor(fg);
        // Sets the Mode
        g.setXORMode(bg);
        // Paints the Marque
        Graphics pg = graph.getGraphics();
        paintPort(pg);
        pg.dispose();
        if (
                firstPort != null
                && start != null
                && current != null)
        {
            // The rubber-band line is drawn only during a drag that started on a port.
            g.drawLine((int) start.getX(), (int) start.getY(),
                    (int) current.getX(), (int) current.getY());
        }
    }

    /**
     * Paints the given port using the foreground color of the graph
     * and the mode XOR in the graphics object.
     *
     * @param g   Graphics context to paint on.
     */
    protected void paintPort(Graphics g)
    {
        if (port != null)
        {
            boolean o = (GraphConstants.getOffset(port.getAttributes()) != null);
            // A port with an offset uses its own bounds. Otherwise the parent vertex bounds are
            // used.
            Rectangle2D r = (o) ? port.getBounds() : port.getParentView().getBounds();
            // The bounds are cloned so that converting them to screen coordinates leaves the
            // view's bounds unchanged.
            r = graph.toScreen((Rectangle2D) r.clone());
            // The highlight is grown by 3 pixels on each side. For example, a 10x10 box at (5,5)
            // becomes 16x16 at (2,2).
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
            graph.getUI().paintCell(g, port, r, true);
        }
    }

    /**
     * For a nature 3 cell, the new vertex takes the type and number of the first signature
     * position that no edge's NUMORDER occupies. For nature 1 the number is 1. If every position
     * is taken, no type and no number are added. firstPort must still be set when this is called.
     */
    protected void insertNeighbor(double x, double y, TallatecGraphCell cell, CGObject newVertex)
    {
        // we assume that an ordered relation has at least one argument
        // when an agent is connected with a relation, the newly
        // created concept is by default the first argument of the
        // relation ONLY if it has not been connected yet
        int numorder = -1;
        if (cell.getCGObject().getNature() == 3)
        {
            // Positions are compared as strings "1", "2" and so on, so a non-numeric label
            // occupies no position.
            Hashtable numorders = new Hashtable();
            Iterator edgeIt = graph.getModel().edges(graph.getPortForCell(
                    cell));
            while (edgeIt.hasNext())
            {
                CGObjectConnection cnx =
                        (CGObjectConnection) ((TallatecEdgeGraphCell) edgeIt.next()).getCGObject();
                if (cnx.getNature() == 12)
                {
                    numorders.put(
                            cnx.getPropertyValue("NUMORDER"),
                            "");
                }
            }
            TypeProperty rtprop = (TypeProperty) cell.getCGObject().getProperty("type");
            // FIXME for the moment we assume that it is a mono type relation
            CGObject rt = pEnv.getRelationTypeHierarchy().searchById(rtprop.getTypes().get(0).getId());
            if (rt != null)
            {
                SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");
                Vector signature = (Vector) sprop.getValue();
                for (int i = 0; i < signature.size(); i++)
                {
                    CGObject parameter = (CGObject) signature.elementAt(i);
                    TypeProperty parameterType = new TypeProperty(parameter);
                    if (numorders.get((i + 1) + "") == null)
                    {
                        // first place that is empty
                        newVertex.addProperty(parameterType);
                        numorder = i + 1;
                        newVertex.addProperty(new StringProperty(
                                "DISPLAY_TEXT",
                                parameterType.getTypes().get(0) + ": *", "displayed text"));

                        break;
                    }
                }
            }
        }
        else if (cell.getCGObject().getNature() == 1)
        {
            numorder = 1;
        }
        TallatecGraphCell cell2 = graph.insert(x, y, newVertex, null);
        TallatecEdgeGraphCell edge = graph.connect((Port) firstPort.getCell(), graph.getPortForCell(cell2));
        Vector to_refresh = new Vector();
        to_refresh.add(newVertex);
        if (numorder > 0)
        {
            CGObject cnx = edge.getCGObject();
            cnx.addProperty(new StringProperty("DISPLAY_TEXT", numorder + "", "displayed text"));
            cnx.addProperty(new StringProperty("NUMORDER", numorder + "", "num order"));
            to_refresh.add(cnx);
        }

        // the following call is the trick for immediate action of the layout //
        graph.tallatec_editor.refresh(to_refresh);
        // yes with this line we have an active layout.    		
    }

    /**
     * Returns the first free 1-based signature position whose parameter the concept type is a kind
     * of. Returns -1 when none fits or when the cells or the edge do not qualify.
     */
    protected int proposeNumOrder(TallatecEdgeGraphCell edge,
            Object cell1, Object cell2)
    {
        if (cell1 instanceof TallatecGraphCell
                && cell2 instanceof TallatecGraphCell)
        {
            if (edge.getCGObject().getNature() == 12)
            {
                TallatecGraphCell relCell = null;
                TallatecGraphCell conCell = null;
                // cell1 of nature 3 is taken as the relation. Otherwise cell2 is, without checking
                // its nature.
                if (((TallatecGraphCell) cell1).getCGObject().getNature() == 3)
                {
                    relCell = (TallatecGraphCell) cell1;
                    conCell = (TallatecGraphCell) cell2;
                }
                else
                {
                    relCell = (TallatecGraphCell) cell2;
                    conCell = (TallatecGraphCell) cell1;
                }
                Hashtable numorders = new Hashtable();
                Iterator edgeIt = graph.getModel().edges(graph.getPortForCell(
                        relCell));
                while (edgeIt.hasNext())
                {
                    CGObjectConnection cnx =
                            (CGObjectConnection) ((TallatecEdgeGraphCell) edgeIt.next()).getCGObject();
                    if (cnx.getNature() == 12)
                    {
                        numorders.put(
                                cnx.getPropertyValue("NUMORDER"),
                                "");
                    }
                }
                TypeProperty rtprop = (TypeProperty) relCell.getCGObject().getProperty("type");
                // FIXME for the moment we assume that it is a mono type relation
                CGObject rt = pEnv.getRelationTypeHierarchy().searchById(rtprop.getTypes().get(0).getId());
                if (rt != null)
                {
                    SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");
                    Vector signature = (Vector) sprop.getValue();
                    for (int i = 0; i < signature.size(); i++)
                    {
                        CGObject parameter = (CGObject) signature.elementAt(i);
                        TypeProperty parameterType = new TypeProperty(parameter);
                        if (numorders.get((i + 1) + "") == null)
                        {
                            TypeProperty conceptTypeProp = (TypeProperty) conCell.getCGObject().getProperty("type");
                            if (pEnv.getConceptTypeHierarchy().isKindOf(conceptTypeProp, parameterType))
                            {
                                return i + 1;
                            }
                        }
                    }
                    return -1;
                }
                else
                {
                    return -1;
                }
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return -1;
        }

    }
}
