/*
 * Table model whose column classes follow the values in the first row.
 */
package jp.co.wellavio;

import javax.swing.table.DefaultTableModel;

//テーブルモデルのクラスを設ける
//列のクラスを先頭行の値のクラスとして返すようオーバーライド

public class SIGTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 8307216817855495766L;

	SIGTableModel(Object[] columnNames, int rowNum) {

		super(columnNames, rowNum);

	}
	
	@Override
    public Class<? extends Object> getColumnClass(int col) {
		// Needs at least one row and a non-null value in row 0 of that column.
		return getValueAt(0, col).getClass();
	}
}
