package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;

public class TallatecEdgeGraphCell extends DefaultEdge {
  protected CGObjectConnection cnx;

  public TallatecEdgeGraphCell(CGObjectConnection cnx) {
    // The label is the connection's toString() at construction.
    super(cnx.toString());
    this.cnx = cnx;
  }

  public CGObject getCGObject() {
    return cnx;
  }

  public void synchronizeCnx() {
    // Does nothing until both ends are set. If a port's parent is not a TallatecGraphCell, the remap
    // is skipped and "can't remap" is printed.
    if ((source != null) && (target != null)) {
      try {
        TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort) source).getParent();
        TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort) target).getParent();
        cnx.remap(sourceCell.cgo, targetCell.cgo);
      } catch (Exception e) {
        System.out.println("can't remap");
      }
    }
  }
}
