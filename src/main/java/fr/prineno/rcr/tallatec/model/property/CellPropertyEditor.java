/*
 * Table cell editor for CGObjectProperty cells: each edit gets a fresh component from the
 * property, and stopping the edit writes that component back into the property.
 */
package fr.prineno.rcr.tallatec.model.property;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

public class CellPropertyEditor extends DefaultCellEditor  {
	Object currentValue = null;

	public CellPropertyEditor() {
		super(new JCheckBox());
		super.editorComponent = null;
		this.setClickCountToStart(1);
	}

	protected void fireEditingStopped() {
		CGObjectProperty p = (CGObjectProperty)currentValue;
		// The value is copied out of the component and the property marked DIRTY before listeners
		// hear that editing stopped, so they see the updated property.
		p.validComponent(editorComponent);
		p.dirty();
		super.fireEditingStopped();
	}

	public Object getCellEditorValue() {
		return currentValue;
	}

	public JComponent getEditorComponent() {
		return editorComponent;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
												 boolean isSelected,
												 int row, int column) {
		currentValue = value;
		CGObjectProperty p = (CGObjectProperty)value;

		editorComponent = p.createEditorComponent();
		return editorComponent;
	}
}
