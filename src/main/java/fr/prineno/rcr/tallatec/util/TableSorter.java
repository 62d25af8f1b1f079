package fr.prineno.rcr.tallatec.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table model showing the rows of another model in a sorted order. Clicking a column header sorts
 * on that column, ascending first, then descending, then back to the model order. View rows are
 * turned into rows of the wrapped model with modelIndex().
 * 
 * The wrapped model is the one to notify of changes; the order is then computed again.
 */
@SuppressWarnings("serial")
public class TableSorter extends AbstractTableModel {

	private static final int DESCENDING = -1;

	private static final int NOT_SORTED = 0;

	private static final int ASCENDING = 1;

	protected AbstractTableModel tableModel;

	private JTableHeader tableHeader;

	private int sortingColumn = -1;

	private int sortingStatus = NOT_SORTED;

	/** view row -> model row; null when it must be computed again */
	private Integer[] viewToModel = null;

	public TableSorter(AbstractTableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				viewToModel = null;
				if (sortingStatus == NOT_SORTED) {
					// Same row order: the event is passed on as it is.
					fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(),
							e.getColumn(), e.getType()));
				} else {
					fireTableDataChanged();
				}
			}
		});
	}

	/**
	 * @return the wrapped model
	 */
	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * Makes a click on a column of this header sort the rows on that column.
	 */
	public void setTableHeader(final JTableHeader tableHeader) {
		this.tableHeader = tableHeader;
		tableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int viewColumn = tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn < 0) {
					return;
				}
				int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
				if (column != sortingColumn) {
					setSortingStatus(column, ASCENDING);
				} else if (sortingStatus == ASCENDING) {
					setSortingStatus(column, DESCENDING);
				} else if (sortingStatus == DESCENDING) {
					setSortingStatus(-1, NOT_SORTED);
				} else {
					setSortingStatus(column, ASCENDING);
				}
			}
		});
		final TableCellRenderer headerRenderer = tableHeader.getDefaultRenderer();
		// The sorted column shows the table's sort arrow.
		tableHeader.setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
						row, column);
				if (c instanceof JLabel) {
					JLabel label = (JLabel) c;
					label.setHorizontalTextPosition(JLabel.LEFT);
					int modelColumn = table.convertColumnIndexToModel(column);
					if (modelColumn == sortingColumn && sortingStatus == ASCENDING) {
						label.setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
					} else if (modelColumn == sortingColumn && sortingStatus == DESCENDING) {
						label.setIcon(UIManager.getIcon("Table.descendingSortIcon"));
					} else {
						label.setIcon(null);
					}
				}
				return c;
			}
		});
	}

	private void setSortingStatus(int column, int status) {
		sortingColumn = column;
		sortingStatus = status;
		viewToModel = null;
		fireTableDataChanged();
		if (tableHeader != null) {
			tableHeader.repaint();
		}
	}

	/**
	 * @param viewIndex a row as shown
	 * @return the row of the wrapped model shown there
	 */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex].intValue();
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			int n = tableModel.getRowCount();
			Integer[] rows = new Integer[n];
			for (int i = 0; i < n; i++) {
				rows[i] = Integer.valueOf(i);
			}
			if (sortingStatus != NOT_SORTED) {
				// A stable sort: equal values keep the model order.
				Arrays.sort(rows, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						return sortingStatus
								* compareValues(tableModel.getValueAt(r1.intValue(), sortingColumn),
										tableModel.getValueAt(r2.intValue(), sortingColumn));
					}
				});
			}
			viewToModel = rows;
		}
		return viewToModel;
	}

	/**
	 * Null comes first; values of the same Comparable class are compared directly, others by
	 * their text.
	 */
	@SuppressWarnings("unchecked")
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		}
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable<Object>) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		tableModel.setValueAt(aValue, modelIndex(row), column);
	}
}
