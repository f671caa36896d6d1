/*
 * Checks the file list of share2 in a logged-in client: header clicks sort the rows, and the type
 * column's cell shows the row's icon with no text. The setup writes one folder and three files
 * whose names and sizes order differently, so each sort gives its own order.
 */
package jp.co.wellavio;

import static java.util.Arrays.asList;
import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The file list: sorting by a header click, and the type icons. */
class ListTest {

	@BeforeAll
	static void listed() throws Exception {
		startLoggedIn();
		File share = new File(nasRoot, "share2");
		new File(share, "Zdir").mkdir();
		// Sizes 900, 10000 and 20 order numerically as 20 < 900 < 10000, but as text "10000" <
		// "20" < "900", so the size sort shows which one is used.
		write(new File(share, "b900.txt"), 900);
		write(new File(share, "A10000.txt"), 10000);
		write(new File(share, "c20.txt"), 20);
		open("share2");
	}

	@Test
	void headerClicksSortBySizeAsNumberThenReverseAndByNameIgnoringCase() throws Exception {
		clickHeader(2);
		// The first click on the size column sorts ascending: the folder first, then 20, 900 and
		// 10000 bytes.
		waitFor(() -> rows().equals(asList("Zdir", "c20.txt", "b900.txt", "A10000.txt")));
		clickHeader(2);
		waitFor(() -> rows().equals(asList("A10000.txt", "b900.txt", "c20.txt", "Zdir")));
		// The name sort ignores case and gives A, b, c, Z; an order that kept case would put Zdir
		// second, right after A10000.txt.
		clickHeader(1);
		waitFor(() -> rows().equals(asList("A10000.txt", "b900.txt", "c20.txt", "Zdir")));
		clickHeader(1);
		waitFor(() -> rows().equals(asList("Zdir", "c20.txt", "b900.txt", "A10000.txt")));
	}

	@Test
	void typeColumnShowsTheRowsIcon() throws Exception {
		Object[] shown = onEdt(() -> {
			int row = rows().indexOf("c20.txt");
			// prepareRenderer gives the component that would paint column 0 of the row; it is read
			// as a JLabel for its icon and text.
			Component c = WebApplication.jTable.prepareRenderer(WebApplication.jTable.getCellRenderer(row, 0), row, 0);
			return new Object[] {WebApplication.jTable.getValueAt(row, 0), ((JLabel) c).getIcon(), ((JLabel) c).getText()};
		});
		// The icon shown must be the very object held in the model's cell, not an equal copy.
		assertSame(shown[0], shown[1]);
		assertEquals("", shown[2] == null ? "" : shown[2]);
	}

	private static void clickHeader(int column) throws Exception {
		JTableHeader header = WebApplication.jTable.getTableHeader();
		Rectangle rect = onEdt(() -> header.getHeaderRect(column));
		// The click lands at the middle of the column's header, 5 pixels below its top.
		click(header, new Point(rect.x + rect.width / 2, rect.y + 5), 1, 1);
	}
}
