/*
 * Graph vertex cell carrying a CGObject, with the object's string form as the cell's user object.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import fr.prineno.rcr.tallatec.model.CGObject;

import org.jgraph.graph.DefaultGraphCell;

public class TallatecGraphCell extends DefaultGraphCell {
  protected CGObject cgo;

  public TallatecGraphCell(CGObject cgo) {
    super(cgo.toString());
    this.cgo = cgo;
  }

  public CGObject getCGObject() {
    return cgo;
  }
}
