/*
 * Builds the JGraph views for this editor. Vertex views for TallatecGraphCells are chosen from the
 * CGObject's nature and its "vertex_shape" property. Ports draw as small XOR squares. Edge views
 * share one renderer that turns failures in label and shape computation into a log line and a null
 * result. Edge points fall back to a fixed point when computation fails, and edge handles add a
 * TallatecJGraph.acceptsConnection check before a dragged end snaps to a port.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jgraph.JGraph;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class TallatecCellViewFactory extends DefaultCellViewFactory {

  /**
   * One static renderer shared by every edge view this class creates.
   */
  private static final MyEdgeRenderer myrenderer = new MyEdgeRenderer();

  @Override
  protected PortView createPortView(Object v) {
    return new MyPortView(v);
  }

  @Override
  protected VertexView createVertexView(Object cell) {
    // Order: nature 19 gives BanView and nature 5 NestedGraphView. Otherwise "oval" or "ellipse"
    // (any case) gives OvalView, and any other, missing or unknown shape gives RectangleView.
    // Cells of other types get the default view.
    if (cell instanceof TallatecGraphCell) {
      CGObject cog = ((TallatecGraphCell) cell).getCGObject();
      if (cog.getNature() == 19) return new BanView((TallatecGraphCell) cell);
      else if (cog.getNature() == 5) return new NestedGraphView((TallatecGraphCell) cell);
      else {
        String vertex_shape = (String) cog.getPropertyValue("vertex_shape");
        if (vertex_shape != null) {
          if (vertex_shape.equalsIgnoreCase("oval") || vertex_shape.equalsIgnoreCase("ellipse"))
            return new OvalView((TallatecGraphCell) cell);
          else if (vertex_shape.equalsIgnoreCase("rectangle"))
            return new RectangleView((TallatecGraphCell) cell);
        }
      }
      return new RectangleView((TallatecGraphCell) cell);
    }
    return super.createVertexView(cell);
  }

  private static class MyPortRenderer extends PortRenderer implements CellViewRenderer, Serializable {

    public MyPortRenderer() {
      super();
    }

    @Override
    public void paint(Graphics g) {
      // Drawing in XOR mode against the background makes the 10 by 10 square visible, and drawing
      // it again at the same spot restores the background.
      g.setColor(graphBackground.darker());
      g.setXORMode(graphBackground);
      g.fillRect(0, 0, 10, 10);
    }

  }

  class MyPortView extends PortView {

    public MyPortView(Object cell) {
      super(cell);
      // Each port view gets its own renderer instance, unlike the shared edge renderer.
      renderer = new MyPortRenderer();
    }
  }

  private static class MyEdgeRenderer extends EdgeRenderer {

    @Override
    protected Point2D getLabelPosition(Point2D pos) {
      try {
        return super.getLabelPosition(pos);
      } catch (Throwable t) {
        // The failure is logged with its stack trace and null is returned instead of the exception
        // reaching the painting code.
        System.out.println(
            "Exception occurs in EdgeRenderer.getLabelPosition: " + t);
        t.printStackTrace();
        return null;
      }
    }

    @Override
    public Rectangle2D getLabelBounds(JGraph paintingContext, EdgeView view) {
      try {
        return super.getLabelBounds(paintingContext, view);
      } catch (Throwable t) {
        System.out.println(
            "Exception occurs in EdgeRenderer.getLabelBounds: " + t);
        t.printStackTrace();
        return null;
      }
    }

    @Override
    protected Shape createShape() {
      try {
        return super.createShape();
      } catch (Throwable t) {
        // Unlike the two overrides above, no stack trace is printed here.
        System.out.println("Exception occurs in EdgeRenderer.createShape: " + t);
        return null;
      }
    }
  }

  @Override
  protected EdgeView createEdgeView(Object cell) {
    return new EdgeView(cell) {
      @Override
      public CellViewRenderer getRenderer() {
        return myrenderer;
      }

      @Override
      public Point2D getPoint(int index) {
        // The result is never null: a null from myGetPoint or any Throwable yields the point (10,
        // 10).
        try { // wrapping the computation and catching everything limits the number of problems
          Point2D p2d = myGetPoint(index);
          if (p2d != null) return p2d;
        } catch (Throwable e) {}
        return new Point2D.Double(10, 10);
      }

      private Point2D myGetPoint(int index) {
        // The first point lies on the source parent's perimeter and the last on the target
        // parent's. Other points come from the points list: a PortView gives its location, a
        // CellView the top-left corner of its bounds, and a Point2D itself.
        if (index == 0 && sourceParentView != null)
          return sourceParentView.getPerimeterPoint(
              this, getCenterPoint(sourceParentView), getNearestPoint(index == 0));
        else if (index == getPointCount() - 1 && targetParentView != null)
          return targetParentView.getPerimeterPoint(
              this, getCenterPoint(targetParentView), getNearestPoint(index == 0));
        // With no points list and no matching parent view, null goes back to getPoint, which
        // substitutes the fallback.
        if (points == null) return null;
        Object obj = points.get(index);
        if (obj instanceof PortView)
          return ((PortView) obj).getLocation(this, getNearestPoint(index == 0));
        else if (obj instanceof CellView) {
          Rectangle2D r = ((CellView) obj).getBounds();
          return new Point2D.Double(r.getX(), r.getY());
        }
        else if (obj instanceof Point2D) return (Point2D) obj;
        return null;
      }

      @Override
      public CellHandle getHandle(GraphContext context) {
        return new EdgeHandle(this, context) {
          @Override
          protected boolean snap(boolean source, Point2D point) {
            // The dragged end snaps only if the graph and edge are connectable, the port has a
            // view, the TallatecJGraph accepts it against the opposite end, the parent view is
            // connectable, and the model accepts it.
            boolean connect = this.graph.isConnectable() && isEdgeConnectable;
            Object port = this.graph.getPortForLocation(point.getX(), point.getY());
            if (port != null && connect) {
              CellView portView =
                  this.graph.getGraphLayoutCache().getMapping(((PortView) port).getCell(), false);
              // A port with no view in the layout cache cannot be snapped to.
              if (portView == null) return false;
              else if (!((TallatecJGraph) this.graph).acceptsConnection(
                  source ? this.edge.getTarget() : this.edge.getSource(), portView)) return false;
              else if (GraphConstants.isConnectable(portView.getParentView().getAllAttributes())) {
                Object cell = this.edge.getCell();
                if (source && this.graph.getModel().acceptsSource(cell, port)) {
                  if (this.edge.getSource() != portView) {
                    // The first overlay erases the XOR preview at the old end and the second draws
                    // it at the new end; the Graphics from getGraphics is disposed afterwards.
                    Graphics g = this.graph.getGraphics();
                    this.overlay(g);
                    this.edge.setSource(portView);
                    this.edge.update(this.graph.getGraphLayoutCache());
                    this.overlay(g);
                    g.dispose();
                  }
                  // True is also returned when the end already sits on this port, with nothing
                  // redrawn.
                  return true;
                } else if (!source && this.graph.getModel().acceptsTarget(cell, port)) {
                  if (this.edge.getTarget() != portView) {
                    Graphics g = this.graph.getGraphics();
                    this.overlay(g);
                    this.edge.setTarget(portView);
                    this.edge.update(this.graph.getGraphLayoutCache());
                    this.overlay(g);
                    g.dispose();
                  }
                  return true;
                }
              }
            }
            return false;
          }
        };
      }
    };
  }
}
