/*
 * Provides a JGraph cell editor for concept cells. DefaultGraphCellEditor delegates to the inner
 * RealCellEditor produced by createGraphCellEditor. That inner editor hands back one reused
 * ConceptEditorComponent, filled from the edited cell, and reports that component's stored text as
 * the edited value.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;

/**
 * an editor for Concept that fits TALLATEC needs.
 */
public class ConceptCellEditor extends DefaultGraphCellEditor  {  
	
 
	/**
	 * Static, so it is shared by every instance. When true, each edit resizes the editor to the
	 * cell's current bounds. When false, the component keeps its own preferred size.
	 */
	public static boolean editorInsideCell = false;	
	
	protected GraphCellEditor createGraphCellEditor() {
		return new RealCellEditor();
	}
	

	/**
	 * One ConceptEditorComponent is built per RealCellEditor and reused for every edit. That
	 * component's OK and Cancel buttons call stopCellEditing on this editor.
	 */
	class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

		
		ConceptEditorComponent editorComponent = new ConceptEditorComponent(this);

		public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
			if (editorInsideCell) {
				// Bounds are cast to int, so a cell of 80.6 by 30.9 gives an editor of 80 by 30.
				Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
				editorComponent.setPreferredSize(new Dimension((int) tmp.getWidth(), (int) tmp.getHeight()));
			}

			// Values that are not TallatecGraphCell keep whatever content was installed before.
			if (value instanceof TallatecGraphCell)
				editorComponent.installValue(((TallatecJGraph) graph).getProjectEnvironment(), ((TallatecGraphCell) value).getCGObject());

			Border aBorder = UIManager.getBorder("Tree.editorBorder");
			editorComponent.setBorder(aBorder);
			return editorComponent;
		}

		/**
		 * This is the component's oldModel. It changes only when OK is pressed, so after Cancel it
		 * is still the text installed for the cell.
		 */
		public Object getCellEditorValue() {
			return editorComponent.getValue();
		}

	}	
}
