/*
 * Drives folder creation, renaming and deletion in share1 through the tree menu, the list menu,
 * the toolbar and the Delete key. Each result is checked on disk under nasRoot, not in the UI
 * alone. The class setup logs in once and writes a file into share1/docs, and each test starts
 * with clearAndOpen("share1"). Each job's reply is put in answers before the action that asks for
 * it. The checks then wait for the folder to appear or vanish and for the list to settle.
 */
package jp.co.wellavio;

import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Create, rename and delete folders from the toolbar, the tree's and the list's menus and the keys. */
class FolderJobsTest {

	@BeforeAll
	static void loggedIn() throws Exception {
		startLoggedIn();
		// The file inside docs is what makes docs a non-empty folder for
		// aFolderWithFilesIsNotDeleted, which expects its delete to be refused.
		write(new File(nasRoot, "share1/docs/inner.txt"), 10);
	}

	@BeforeEach
	void inShare1() throws Exception {
		clearAndOpen("share1");
	}

	@Test
	void createByTreeMenu() throws Exception {
		answers.add("made1");
		treeMenu("フォルダを作成", "share1");
		waitFor(() -> isDir("share1/made1"));
		waitListed();
	}

	@Test
	void createByListMenu() throws Exception {
		answers.add("made2");
		// The menu is opened from the list's scroll pane with no row picked, so the new folder is
		// expected in share1 itself.
		click(WebApplication.jScrollPane1, new java.awt.Point(300, 300), 3, 1);
		chooseMenu("フォルダを作成");
		waitFor(() -> isDir("share1/made2"));
		waitListed();
	}

	@Test
	void renameByToolbarInTheTree() throws Exception {
		mkdir("share1/old1");
		// With old1 open in the tree, the toolbar rename acts on the tree's folder; once renamed,
		// the path shown must fall back to the parent, share1/.
		open("share1", "old1");
		answers.add("new1");
		toolbar(WebApplication.rename);
		waitFor(() -> isDir("share1/new1") && !isDir("share1/old1"));
		waitFor(() -> WebApplication.getFilePath().equals("share1/"));
	}

	@Test
	void renameByToolbarInTheList() throws Exception {
		mkdir("share1/old2");
		// Picking the row instead makes the same toolbar button act on the list's selection, so
		// the view stays in share1.
		selectRows("old2");
		answers.add("new2");
		toolbar(WebApplication.rename);
		waitFor(() -> isDir("share1/new2") && !isDir("share1/old2"));
		waitListed();
	}

	@Test
	void renameByTreeMenu() throws Exception {
		mkdir("share1/old3");
		answers.add("new3");
		treeMenu("フォルダの名前を変更", "share1", "old3");
		waitFor(() -> isDir("share1/new3") && !isDir("share1/old3"));
	}

	@Test
	void renameByListMenu() throws Exception {
		mkdir("share1/old4");
		answers.add("new4");
		listMenu("old4", "フォルダの名前を変更");
		waitFor(() -> isDir("share1/new4") && !isDir("share1/old4"));
		waitListed();
	}

	@Test
	void deleteByToolbarInTheTreeAndInTheList() throws Exception {
		mkdir("share1/gone1");
		mkdir("share1/gone2");
		open("share1", "gone1");
		answers.add("yes");
		toolbar(WebApplication.delete);
		// The tree delete returns the view to share1/, so the second half can pick gone2 as a row
		// without reopening share1.
		waitFor(() -> !isDir("share1/gone1") && WebApplication.getFilePath().equals("share1/"));
		waitListed();

		selectRows("gone2");
		answers.add("yes");
		toolbar(WebApplication.delete);
		waitFor(() -> !isDir("share1/gone2"));
		waitListed();
	}

	@Test
	void deleteByTreeMenuAndListMenu() throws Exception {
		mkdir("share1/gone3");
		mkdir("share1/gone4");
		answers.add("yes");
		treeMenu("フォルダを削除", "share1", "gone3");
		waitFor(() -> !isDir("share1/gone3"));
		// The tree-menu delete leaves the view elsewhere; reopening share1 puts gone4 back in the
		// list for the list-menu delete.
		open("share1");

		answers.add("yes");
		listMenu("gone4", "フォルダを削除");
		waitFor(() -> !isDir("share1/gone4"));
		waitListed();
	}

	@Test
	void deleteByDeleteKeyInTheListAndInTheTree() throws Exception {
		mkdir("share1/gone5");
		mkdir("share1/gone6");
		selectRows("gone5");
		answers.add("yes");
		press(WebApplication.jTable, KeyEvent.VK_DELETE);
		waitFor(() -> !isDir("share1/gone5"));
		waitListed();

		open("share1", "gone6");
		answers.add("yes");
		press(WebApplication.jTree, KeyEvent.VK_DELETE);
		waitFor(() -> !isDir("share1/gone6"));
	}

	@Test
	void aFolderWithFilesIsNotDeleted() throws Exception {
		selectRows("docs");
		answers.add("yes");
		press(WebApplication.jTable, KeyEvent.VK_DELETE);
		// The delete is refused although "yes" was given: the expected message appears and docs is
		// still a folder on disk.
		waitMessage("削除対象フォルダが空でないか");
		assertTrue(isDir("share1/docs"));
	}

	private static boolean isDir(String path) {
		return new File(nasRoot, path).isDirectory();
	}

	/** Makes a folder on the NAS and reloads the list, which also gives the tree the new folder. */
	private static void mkdir(String path) throws Exception {
		// The mkdir result is not checked; the wait for the tree node below is what shows the
		// folder reached the client.
		new File(nasRoot, path).mkdir();
		// onEdt takes a callable, hence the null return for a call that has no result.
		onEdt(() -> {
			WebApplication.repaintScreen();
			return null;
		});
		// node throws AssertionError while the folder is not yet under share1 in the tree, so the
		// wait keeps trying until it is.
		waitFor(() -> {
			try {
				// Only the last segment is looked up, e.g. "share1/old1" gives "old1".
				node("share1", new File(path).getName());
				return true;
			} catch (AssertionError e) {
				return false;
			}
		});
		waitListed();
	}
}
