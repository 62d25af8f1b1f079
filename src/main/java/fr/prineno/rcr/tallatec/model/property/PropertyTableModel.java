/*
 * Table model with one row per property and two columns, "property" and "value"; both columns
 * return the same property object, leaving renderers and editors to choose what to show.
 */
package fr.prineno.rcr.tallatec.model.property;

import fr.prineno.rcr.tallatec.model.CGObject;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel extends AbstractTableModel {

    protected Object[] properties;

    public PropertyTableModel(final CGObject c) {
        if (c != null) {
            // Rows come from the object's cloneEditableProperties; a null object gives an empty
            // table.
            this.properties = c.cloneEditableProperties();
        }
        else {
            this.properties = new Object[0];
        }
    }

    public PropertyTableModel(final Object[] properties) {
        this.properties = properties;
    }

    public String getColumnName(final int col) {
        if (col == 0) {
            return "property";
        }
        else
        {
            return "value";
        }
    }


    public int getColumnCount() {
        return 2;
    }


    public int getRowCount() {
        return properties.length;
    }

    public Object getValueAt(final int row, final int col) {
        return properties[row];
    }

    public Object[] getProperties()
    {
        return properties;
    }

    public Class getColumnClass(final int column) {
        Class cls = getValueAt(0, column).getClass();
        if (cls == null) {
            try {
                cls = Class.forName("String");
            }
            catch (ClassNotFoundException ignored) {}
        }
        return cls;
    }

    public boolean isCellEditable(final int row, final int col) {
        // Only the value column can be edited, and only while the property itself reports
        // isEditable.
        if (col == 1 && ((CGObjectProperty)properties[row]).isEditable()) {
            return true;
        }
        return false;
    }

    public void setValueAt(final Object value, final int row, final int col) {
        // Stores nothing: the property object in the row is changed in place by its editor, so
        // only an update notice for the cell is needed.
        fireTableCellUpdated(row, col);
    }

}
