/*
 * Browse tests run against a client that logs in once for the whole class. share1 is reopened
 * before each test so every test starts from the same listing. The tests drive the tree, the list,
 * keys and the popup menu through the Client helpers, and wait on the folder path and the listed
 * names rather than on fixed delays.
 */
package jp.co.wellavio;

import static java.util.Arrays.asList;
import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Browsing the NAS: the tree, opening folders from the list, going up, reloading. */
class BrowseTest {

	@BeforeAll
	static void loggedIn() throws Exception {
		startLoggedIn();
		// docs gets one file, so opening it yields a listing with inner.txt.
		write(new File(nasRoot, "share1/docs/inner.txt"), 10);
	}

	@BeforeEach
	void inShare1() throws Exception {
		open("share1");
	}

	@Test
	void treeClickListsTheFolderAndAddsItsSubfolders() throws Exception {
		// Folders come before files: docs is listed first, although a.txt would sort before it by
		// name.
		assertEquals(asList("docs", "a.txt", "big.bin"), rows());
		assertEquals("docs", onEdt(() -> node("share1", "docs").getUserObject()));
		String[] shown = onEdt(() -> new String[] {cell(2, 2), cell(2, 3), cell(0, 2)});
		// big.bin is 3000 bytes and shows as 3 KB, while the folder in row 0 shows an empty size.
		assertEquals("3 KB", shown[0]);
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm")
				.format(new java.util.Date(new File(nasRoot, "share1/big.bin").lastModified())), shown[1]);
		assertEquals("", shown[2]);
	}

	@Test
	void doubleClickAndEnterOpenAFolderRowAndBackspaceGoesUp() throws Exception {
		selectRows("docs");
		// A double click with button 1 opens the folder row selected just before.
		click(WebApplication.jTable, rowPoint("docs"), 1, 2);
		waitFor(() -> WebApplication.getFilePath().equals("share1/docs/"));
		waitListed();

		// Backspace goes up to share1. Waiting for the listing before the next step keeps the row
		// positions current.
		press(WebApplication.jTable, KeyEvent.VK_BACK_SPACE);
		waitFor(() -> WebApplication.getFilePath().equals("share1/"));
		waitListed();

		selectRows("docs");
		press(WebApplication.jTable, KeyEvent.VK_ENTER);
		waitFor(() -> WebApplication.getFilePath().equals("share1/docs/"));
		waitListed();
	}

	@Test
	void f5AndTheMenuReload() throws Exception {
		open("share2");
		write(new File(nasRoot, "share2/new1.txt"), 1);
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitFor(() -> rows().contains("new1.txt"));

		write(new File(nasRoot, "share2/new2.txt"), 1);
		// A right click on the empty area below the rows opens the menu that holds the reload
		// item.
		click(WebApplication.jScrollPane1, new Point(300, 300), 3, 1);
		chooseMenu("最新の情報に更新");
		waitFor(() -> rows().contains("new2.txt"));
	}

	/** The text the list shows in a cell. */
	private static String cell(int row, int column) {
		// prepareRenderer runs the real renderer, so the text is what the user sees rather than
		// the raw model value.
		return ((JLabel) WebApplication.jTable.prepareRenderer(WebApplication.jTable.getCellRenderer(row, column), row, column))
				.getText();
	}
}
