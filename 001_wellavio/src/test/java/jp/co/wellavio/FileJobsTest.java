/*
 * Rename and delete tests in share2. Each test makes its own files through file(), which writes
 * them to the NAS folder and presses F5 until the list shows them. Every job is confirmed or named
 * by an answer queued before the action. The test then polls the disk and waits until the list
 * matches the folder again.
 */
package jp.co.wellavio;

import static jp.co.wellavio.Client.*;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rename and delete files, one and several, from the toolbar, the list's menu and the Delete key. */
class FileJobsTest {

	@BeforeAll
	static void loggedIn() throws Exception {
		startLoggedIn();
	}

	@BeforeEach
	void inShare2() throws Exception {
		// share2 is opened fresh before each test, so the selection and listing start from a known
		// state.
		clearAndOpen("share2");
	}

	@Test
	void renameByToolbar() throws Exception {
		file("r1.txt");
		selectRows("r1.txt");
		// The queued name is what gets typed into the input dialog that the rename opens.
		answers.add("r1-new.txt");
		toolbar(WebApplication.rename);
		waitFor(() -> exists("r1-new.txt") && !exists("r1.txt"));
		waitListed();
	}

	@Test
	void renameByMenu() throws Exception {
		file("r2.txt");
		answers.add("r2-new.txt");
		// No selectRows is needed here: the right click on r2.txt is enough for the menu to act on
		// that row.
		listMenu("r2.txt", "名前の変更");
		waitFor(() -> exists("r2-new.txt") && !exists("r2.txt"));
		waitListed();
	}

	@Test
	void deleteOneByToolbarMenuAndKey() throws Exception {
		file("d1.txt");
		file("d2.txt");
		file("d3.txt");
		selectRows("d1.txt");
		answers.add("yes");
		toolbar(WebApplication.delete);
		waitFor(() -> !exists("d1.txt"));
		waitListed();

		answers.add("yes");
		listMenu("d2.txt", "削除");
		waitFor(() -> !exists("d2.txt"));
		waitListed();

		selectRows("d3.txt");
		answers.add("yes");
		press(WebApplication.jTable, KeyEvent.VK_DELETE);
		waitFor(() -> !exists("d3.txt"));
		waitListed();
	}

	@Test
	void deleteSeveralByToolbarMenuAndKey() throws Exception {
		for (String name : new String[] {"s1", "s2", "s3", "s4", "s5", "s6"}) {
			file(name);
		}
		selectRows("s1", "s2");
		answers.add("yes");
		toolbar(WebApplication.delete);
		waitFor(() -> !exists("s1") && !exists("s2"));
		waitListed();

		selectRows("s3", "s4");
		answers.add("yes");
		// With two rows selected, the menu item used is 一括削除, while a single row uses 削除.
		listMenu("s3", "一括削除");
		waitFor(() -> !exists("s3") && !exists("s4"));
		waitListed();

		selectRows("s5", "s6");
		answers.add("yes");
		press(WebApplication.jTable, KeyEvent.VK_DELETE);
		waitFor(() -> !exists("s5") && !exists("s6"));
		waitListed();
	}

	private static boolean exists(String name) {
		return new File(nasRoot, "share2/" + name).exists();
	}

	/** Makes a file on the NAS and reloads the list with F5. */
	private static void file(String name) throws Exception {
		write(new File(nasRoot, "share2/" + name), 100);
		press(WebApplication.jTable, KeyEvent.VK_F5);
		// F5 makes the client relist the folder. waitListed then confirms that the whole list
		// matches the disk, not just the new name.
		waitFor(() -> rows().contains(name));
		waitListed();
	}
}
