/*
 * Provides a JGraph cell editor for nested graph cells. createGraphCellEditor supplies the inner
 * RealCellEditor, which returns one reused NestedGraphEditorComponent filled from the edited cell
 * and reports its stored text as the value.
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
 * an editor for a nested graph that fits TALLATEC needs.
 */
public class NestedGraphCellEditor extends DefaultGraphCellEditor  {  
	
 
	/**
	 * Static and shared by every instance, but separate from the concept editor's flag. When true,
	 * the editor takes the cell's bounds truncated to int.
	 */
	public static boolean editorInsideCell = false;	
	
	protected GraphCellEditor createGraphCellEditor() {
		return new RealCellEditor();
	}
	

	/**
	 * One NestedGraphEditorComponent is reused for every edit.
	 */
	class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

		
		NestedGraphEditorComponent editorComponent = new NestedGraphEditorComponent(this);

		public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
			if (editorInsideCell) {
				Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
				editorComponent.setPreferredSize(new Dimension((int) tmp.getWidth(), (int) tmp.getHeight()));
			}

			// Values that are not TallatecGraphCell keep the previously installed content.
			if (value instanceof TallatecGraphCell)
				editorComponent.installValue(((TallatecJGraph) graph).getProjectEnvironment(), ((TallatecGraphCell) value).getCGObject());

			Border aBorder = UIManager.getBorder("Tree.editorBorder");
			editorComponent.setBorder(aBorder);
			return editorComponent;
		}

		/**
		 * Returns the component's oldModel, which only OK replaces.
		 */
		public Object getCellEditorValue() {
			return editorComponent.getValue();
		}

	}	
}
