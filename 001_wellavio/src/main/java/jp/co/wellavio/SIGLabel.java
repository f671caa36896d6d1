/*
 * Each setter stores its flag and rebuilds the border at once, so the two flags can be set in
 * either order and the border always reflects both.
 */
package jp.co.wellavio;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * フォーカス行のセルを線で囲むJLabel
 * 各セルの上下に線を引き、行末のセルは右端も閉じる。フォーカスがない時は見えない枠にする。
 */
public class SIGLabel extends JLabel {

	private static final long serialVersionUID = -6185925095587815375L;
	private static final Color FOCUS_COLOR = new Color(100, 140, 200);
	private boolean focusedBorder = false;
	private boolean endCellIndex = false;

	void setFocusedBorder(boolean focusedBorder) {
		this.focusedBorder = focusedBorder;
		updateBorder();
	}

	void setEndCellIndex(boolean endCellIndex) {
		this.endCellIndex = endCellIndex;
		updateBorder();
	}

	private void updateBorder() {
		// Only the row's last cell gets a right edge, which closes the outline on the right.
		int right = endCellIndex ? 1 : 0;
		if (focusedBorder) {
			setBorder(BorderFactory.createMatteBorder(1, 0, 1, right, FOCUS_COLOR));
		} else {
			// The empty border has the same insets as the focus border, so text does not shift
			// when focus moves onto or off the row.
			setBorder(BorderFactory.createEmptyBorder(1, 0, 1, right));
		}
	}
}
