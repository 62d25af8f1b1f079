/*
 * Graph cell editor for relation cells. Its inner editor owns one RelationEditorComponent and
 * fills it from the edited cell's object and the graph's project environment. It reports that
 * component's value as the edited value.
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
 * Cell editor for relation cells, editing the relation type.
 */
public class RelationCellEditor extends DefaultGraphCellEditor
{
	/**
	 * Static switch shared by all instances. When true, the editor takes the size of the cell's
	 * current view bounds, truncated to whole pixels.
	 */
	public static boolean editorInsideCell = false;

	@Override
	protected GraphCellEditor createGraphCellEditor()
	{
		return new RealCellEditor();
	}

	class RealCellEditor extends AbstractCellEditor implements GraphCellEditor
	{

		RelationEditorComponent editorComponent = new RelationEditorComponent(this);

		public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected)
		{
			if (editorInsideCell) {
				Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
				editorComponent.setPreferredSize(new Dimension((int) tmp.getWidth(), (int) tmp.getHeight()));
			}
			// Values that are not TallatecGraphCell are not installed, so the component keeps
			// whatever it last showed.
			if (value instanceof TallatecGraphCell)
				editorComponent.installValue(((TallatecJGraph) graph).getProjectEnvironment(),
						((TallatecGraphCell) value).getCGObject());

			Border aBorder = UIManager.getBorder("Tree.editorBorder");
			editorComponent.setBorder(aBorder);
			return editorComponent;
		}

		public Object getCellEditorValue()
		{
			return editorComponent.getValue();
		}
	}
}
