/*
 * Checks that clicks on a JTable header over a TableSorter cycle column 1 through ascending,
 * descending and then model order, and that modelIndex maps view rows back to the model. The model
 * shows each row's model index in column 0 and its string in column 1. The helper shown joins
 * column 1 in view order, so each order compares as one string.
 */
package fr.prineno.rcr.tallatec.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * Sorting a message-like table by clicks on its header.
 */
public class TableSorterTest {

	private final List<String> rows = new ArrayList<String>(Arrays.asList("b", "c", "a"));

	private final AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			return column == 0 ? (Object) row : rows.get(row);
		}
	};

	private static void click(JTableHeader header, int column) {
		// Two pixels past the left edge of the column's header rectangle, so the click lands
		// inside that column.
		int x = header.getHeaderRect(column).x + 2;
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 2, 1, false,
				MouseEvent.BUTTON1));
	}

	private static String shown(JTable table) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < table.getRowCount(); i++) {
			s.append(table.getValueAt(i, 1));
		}
		return s.toString();
	}

	@Test
	public void headerClicksSortAscendingDescendingThenNotAndRowsMapBackToTheModel() {
		TableSorter sorter = new TableSorter(model);
		JTable table = new JTable(sorter);
		sorter.setTableHeader(table.getTableHeader());
		table.getTableHeader().setSize(200, 20);
		table.getColumnModel().getColumn(0).setWidth(100);
		table.getColumnModel().getColumn(1).setWidth(100);

		click(table.getTableHeader(), 1);
		assertEquals("abc", shown(table));
		// In b, c, a the string "a" is model row 2, so ascending view row 0 maps to 2.
		assertEquals(2, sorter.modelIndex(0));

		// a row added to the wrapped model takes its sorted place
		rows.add("aa");
		sorter.getTableModel().fireTableRowsInserted(3, 3);
		assertEquals("aaabc", shown(table));
		// "aa" is model row 3 and sorts between "a" and "b", so it becomes view row 1.
		assertEquals(3, sorter.modelIndex(1));

		click(table.getTableHeader(), 1);
		assertEquals("cbaaa", shown(table));
		click(table.getTableHeader(), 1);
		// The third click restores model order b, c, a, aa, where view row 1 is model row 1.
		assertEquals("bcaaa", shown(table));
		assertEquals(1, sorter.modelIndex(1));
	}
}
