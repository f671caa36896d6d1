/*
 * Checks the rules the client's jobs rest on, mostly by calling WebApplication's static helpers
 * directly. These cover name checks, URL encoding and paths, list rows built from a listing's XML,
 * the copy's name clash check, and whether a drop is looked at. A few tests go through the UI to
 * see a job refused or left unchanged. Each test starts with clearAndOpen("share1"), whose rows
 * the assertions expect to be docs, a.txt and big.bin.
 */
package jp.co.wellavio;

import static java.util.Arrays.asList;
import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The rules the jobs rest on: name checks, paths, listings, the copy's name check, the drop version check. */
class RulesTest {

	@BeforeAll
	static void loggedIn() throws Exception {
		startLoggedIn();
	}

	@BeforeEach
	void inShare1() throws Exception {
		clearAndOpen("share1");
	}

	@Test
	void runNameCheckerRefusesSpacesForbiddenCharactersAndNamesInTheList() throws Exception {
		// true means the name was refused, and each refusal comes with its own message. "A.TXT" is
		// refused against a.txt in the list, so that check ignores case.
		assertTrue(onEdtLater(() -> WebApplication.runNameChecker("   ")));
		waitMessage("半角スペースのみの名前には変更できません。");
		assertTrue(onEdtLater(() -> WebApplication.runNameChecker("a:b")));
		waitMessage("使用できない文字を使っています。");
		assertTrue(onEdtLater(() -> WebApplication.runNameChecker("A.TXT")));
		waitMessage("同名のファイルまたはフォルダが存在します。");
		// An accepted name answers false and shows no message at all.
		assertFalse(onEdtLater(() -> WebApplication.runNameChecker("fresh.txt")));
		assertTrue(messages.isEmpty());
	}

	@Test
	void renameOfAnEmptyOrUnchangedNameAsksNothing() throws Exception {
		selectRows("a.txt");
		// An empty name cancels the rename with a message; giving back the same name only asks for
		// a change, and the rows stay as they were.
		answers.add("");
		toolbar(WebApplication.rename);
		waitMessage("取消されました。");
		selectRows("a.txt");
		answers.add("a.txt");
		toolbar(WebApplication.rename);
		// answers being empty shows the prompt took the name; the pause gives any later message
		// time to appear before the list of messages is compared whole.
		waitFor(() -> answers.isEmpty());
		Thread.sleep(500);
		assertEquals(asList("名前を変更してください"), messages);
		assertEquals(asList("docs", "a.txt", "big.bin"), rows());
	}

	@Test
	void aFolderStopsSeveralDeleteAndDownload() throws Exception {
		// A folder picked together with a file stops a Delete, and the folder stays on disk.
		selectRows("docs", "a.txt");
		press(WebApplication.jTable, java.awt.event.KeyEvent.VK_DELETE);
		waitMessage("フォルダを含む複数の削除は行えません。");
		assertTrue(new File(nasRoot, "share1/docs").isDirectory());

		assertFalse(WebApplication.download.isEnabled());
		// With the same selection the download button is off, and the list menu offers only the
		// entry saying there is nothing to act on.
		listMenu("a.txt", "操作する項目がありません");
	}

	@Test
	void downloadIntoAMissingLocalFolderIsRefused() throws Exception {
		selectRows("a.txt");
		answers.add("yes");
		// The two answers are the confirmation and a save path inside a local folder that does not
		// exist; the download is refused and the folder is not made.
		answers.add(new File(work, "missing/a.txt").getPath());
		toolbar(WebApplication.download);
		waitMessage("ダウンロード先のフォルダが存在しません。");
		assertFalse(new File(work, "missing").exists());
	}

	@Test
	void urlEncodingAndPathsOfTheSelection() throws Exception {
		// Spaces become '+', "&" becomes %26, non-ASCII text becomes its UTF-8 bytes (日 gives
		// %E6%97%A5), and slashes are kept.
		assertEquals("share+1/%E6%97%A5%E6%9C%AC/a%26b/", WebApplication.getURLEnc("share 1/日本/a&b/"));
		assertEquals("", WebApplication.getURLEnc(""));
		open("share1", "docs");
		assertEquals("share1/docs/", WebApplication.getFilePath());
		// getTreePath puts "PATH : " and the host in front of the same folder path.
		assertEquals("PATH : " + HOST + "/share1/docs/", WebApplication.getTreePath());
	}

	@Test
	void listingsShowFoldersFirstAndHideThoseWithoutPermission() throws Exception {
		// Two folders can be read, one has an empty permission, and two files are listed with
		// their sizes.
		String xml = "<response result=\"0\"><dir name=\"b\" permission=\"rw\" time=\"t1\"/>"
				+ "<dir name=\"hidden\" permission=\"\" time=\"t2\"/><dir name=\"A\" permission=\"r\" time=\"t3\"/>"
				+ "<file name=\"z.mp3\" permission=\"rw\" time=\"t4\" size=\"5\"/>"
				+ "<file name=\"B.jpg\" permission=\"rw\" time=\"t5\" size=\"7\"/></response>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		// Each row holds the icon, name, size and time. Folders come first with size 0, and each
		// group is sorted ignoring case (A, b, then B.jpg, z.mp3). The folder with no permission
		// is left out.
		Object[][] rows = WebApplication.getObjectList(doc);

		List<String> names = new ArrayList<String>();
		for (Object[] row : rows) {
			// Only the text after the last slash of the icon's string is kept, which names its
			// image file.
			names.add(row[1] + " " + row[2] + " " + row[3] + " " + ((Icon) row[0]).toString().replaceAll(".*/", ""));
		}
		assertEquals(asList("A 0 t3 folda_i.gif", "b 0 t1 folda_i.gif", "B.jpg 7 t5 image_i.gif", "z.mp3 5 t4 music_i.gif"), names);
		assertEquals(0, WebApplication.getDirList(doc, "share").length);
	}

	@Test
	void copyFileCheckFindsANameInTheTargetIgnoringCase() throws Exception {
		// copyFileCheck counts names already in the target ignoring case: "A.TXT" matches a.txt in
		// share1, and a.txt is not in share1/docs.
		assertEquals(1, DnDTree.copyFileCheck("share1/", new String[] {"new.txt", "A.TXT"}));
		assertEquals(0, DnDTree.copyFileCheck("share1/docs/", new String[] {"a.txt"}));
	}

	@Test
	void dropsAreHandledOnThisJavaButNotOnAMac() throws Exception {
		// os.name and java.version are JVM-wide, so they are saved here and set back in finally.
		String os = System.getProperty("os.name");
		String java = System.getProperty("java.version");
		try {
			assertTrue(handlesDrop(WebApplication.jTable));
			assertTrue(handlesDrop(WebApplication.jTree));
			// On a Mac with this Java neither component looks at the drop; with java.version
			// 1.8.0_45 the tree does again.
			System.setProperty("os.name", "Mac OS X");
			assertFalse(handlesDrop(WebApplication.jTable));
			assertFalse(handlesDrop(WebApplication.jTree));
			System.setProperty("java.version", "1.8.0_45");
			assertTrue(handlesDrop(WebApplication.jTree));
		} finally {
			System.setProperty("os.name", os);
			System.setProperty("java.version", java);
		}
	}

	/** Whether drop() goes on to look at what was dropped. */
	private static boolean handlesDrop(Component target) throws Exception {
		// The one-element array lets the anonymous Transferable record that it was asked.
		boolean[] asked = new boolean[1];
		drop(target, new Point(1, 1), new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				// No flavor is offered and each one is refused, so the drop can only show whether
				// isDataFlavorSupported was reached.
				return new DataFlavor[0];
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				asked[0] = true;
				return false;
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				throw new UnsupportedFlavorException(flavor);
			}
		});
		// An empty task on the event thread lets work the drop queued there run before asked is
		// read.
		onEdt(() -> null);
		return asked[0];
	}

	/** Runs a check on the event thread without waiting there, so the watcher can close its dialog. */
	private static boolean onEdtLater(java.util.concurrent.Callable<Boolean> check) throws Exception {
		// get() blocks the test thread until the check has run on the event thread, and rethrows
		// its failure wrapped in an ExecutionException.
		java.util.concurrent.FutureTask<Boolean> task = new java.util.concurrent.FutureTask<Boolean>(check);
		javax.swing.SwingUtilities.invokeLater(task);
		return task.get();
	}
}
