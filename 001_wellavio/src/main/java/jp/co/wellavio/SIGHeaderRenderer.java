/*
 * Header renderer that passes every call, with all its arguments unchanged, to the renderer given
 * at construction. Headers therefore look exactly as that wrapped renderer draws them.
 */
package jp.co.wellavio;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * テーブルヘッダのレンダラー（元のヘッダレンダラーで描画する）
 */
public class SIGHeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer renderer;

	SIGHeaderRenderer(TableCellRenderer renderer) {
		this.renderer = renderer;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
