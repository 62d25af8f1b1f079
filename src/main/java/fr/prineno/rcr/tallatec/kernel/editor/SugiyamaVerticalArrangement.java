/*
 * Lays out a JGraph's cells top to bottom with SugiyamaLayoutAlgorithm, setting layer spacing from
 * the largest cell bounds. One pass over every cell finds the largest height and width and
 * collects movable cells. Nature-19 cells and fixed TallatecGraphCells are left out. The spacing
 * is set, the layout applied, and the view factory reset.
 */
package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecCellViewFactory;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

public class SugiyamaVerticalArrangement extends GraphArrangement {

  public SugiyamaVerticalArrangement() {
    super("sugiyama_vertical");
  }

  @Override
  public void arrange(Component c) {
    if (!(c instanceof JGraph)) return;

    SugiyamaLayoutAlgorithm algo = new SugiyamaLayoutAlgorithm();
    algo.setVertical(true);

    Object[] cells = DefaultGraphModel.getAll(((TallatecJGraph) c).getModel());
    // An empty model returns before any algorithm work.
    if (cells.length == 0) return;

    // Minimums: spacing starts from 20 by 40, so it is never below 40 by 50 after scaling.
    double maxHeight = 20;
    double maxWidth = 40;
    Rectangle2D rect;

    Vector<DefaultGraphCell> vcells = new Vector<DefaultGraphCell>();
    Vector<CGObject> ban_vertices = new Vector<CGObject>();

    // Détermine la plus grande hauteur et largeur de noeud

    for (int i = 0; i < cells.length; i++) {
      DefaultGraphCell cell = (DefaultGraphCell) cells[i];

      rect = GraphConstants.getBounds(cell.getAttributes());
      if (rect != null) {
        if (rect.getHeight() > maxHeight) maxHeight = rect.getHeight();
        if (rect.getWidth() > maxWidth) maxWidth = rect.getWidth();
      }

      CGObject vertex;
      // Nature-19 cells go to their own list and are not laid out.
      if (cell instanceof TallatecGraphCell
          && ((vertex = ((TallatecGraphCell) cell).getCGObject()) != null)
          && (vertex.getNature() == 19)) {
        ban_vertices.addElement(vertex);
      } else {
        if (cell instanceof TallatecGraphCell && isFixed((TallatecGraphCell) cell)) {
          // fixed cells are left where they are
        } else vcells.addElement(cell);
      }
    }

    // On rajoute un peu d'espacement
    maxHeight *= 2.0;
    // Unlike the horizontal version there is no +10 padding. Example: tallest 30 and widest 80
    // give spacing 100 by 60.
    maxWidth *= 1.25; //  25% supplémentaires

    // Modifie l'espacement entre les noeuds
    Point spacing = new Point((int) maxWidth, (int) maxHeight);

    algo.setSpacing(spacing);

    // Only the collected cells move; fixed and nature-19 cells keep their positions.
    JGraphLayoutAlgorithm.applyLayout((JGraph) c, algo, vcells.toArray(), null);

    ((JGraph) c).getGraphLayoutCache().setFactory(new TallatecCellViewFactory());
  }
}
