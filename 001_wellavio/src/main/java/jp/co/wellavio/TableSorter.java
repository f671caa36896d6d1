/*
 * Table model that sits between a JTable and another model and shows the wrapped rows through an
 * index array. sort() rebuilds that array whenever the wrapped model changes and on each header
 * click. Values are read by mapping a view row to its model row, while column count, names and
 * classes pass straight through. setTableHeader must be called for clicks to sort; until a column
 * is chosen, rows keep model order.
 */
package jp.co.wellavio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * JTableをソートするクラス
 * 包んだテーブルモデルの行を、ヘッダをクリックした列の順に並べて見せる（同じ列の再クリックで逆順）。
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 2431871533207651190L;
	//包んでいるテーブルモデル
	private final TableModel tableModel;
	//表示行→モデル行の対応
	private Integer[] viewToModel = new Integer[0];
	//ソート中の列（-1はソートなし）
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		// The sorter listens to the wrapped model, so inserts or deletes there rebuild the mapping
		// before the view asks for rows.
		tableModel.addTableModelListener(this);
		sort();
	}

	//ヘッダのクリックでソートする
	public void setTableHeader(final JTableHeader tableHeader) {
		tableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int viewColumn = tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn != -1) {
					// The click gives a view column, which is turned into the model index because
					// columns may have been dragged into another order.
					sortByColumn(tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex());
				}
			}
		});
	}

	//列でソートする（同じ列なら逆順）
	private void sortByColumn(int column) {
		// Example: clicking column 1 sorts ascending, clicking it again sorts descending, and then
		// clicking column 3 starts ascending again.
		ascending = (column == sortColumn) ? !ascending : true;
		sortColumn = column;
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		// The array is rebuilt as identity order each time, so a changed row count never leaves
		// stale indexes.
		viewToModel = new Integer[tableModel.getRowCount()];
		for (int i = 0; i < viewToModel.length; i++) {
			viewToModel[i] = i;
		}
		if (sortColumn == -1) {
			return;
		}
		Arrays.sort(viewToModel, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				Object objA = tableModel.getValueAt(a, sortColumn);
				Object objB = tableModel.getValueAt(b, sortColumn);
				int result;
				// Column 2 is compared as long values, so 900 sorts before 3000 instead of after
				// it as text would; its values must be decimal integer strings.
				if (sortColumn == 2) {//サイズは数値で比べる（フォルダは0）
					result = Long.compare(Long.parseLong(String.valueOf(objA)), Long.parseLong(String.valueOf(objB)));
				} else {
					result = String.valueOf(objA).compareToIgnoreCase(String.valueOf(objB));
				}
				// Negating the result reverses the order without a second comparator.
				return ascending ? result : -result;
			}
		});
	}

	public void tableChanged(TableModelEvent e) {
		sort();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return viewToModel.length;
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

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(viewToModel[row], column);
	}
}
