/*
 * Runs downloads and uploads between the NAS shares and local folders under work, by toolbar,
 * double click, Enter and list menu, for one file and for several. Each transfer is checked by
 * comparing the bytes on both sides. Each test gets its own local folder named from the static
 * counter and starts with share1 opened. c.txt is written once for the class. The failure tests
 * delete a NAS file after it is listed and check the message. One test runs listings and direct
 * downloads on two threads at once. The cancel tests put a dialog title in cancelTitles and then
 * check the cancel flag and that no file is left.
 */
package jp.co.wellavio;

import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Downloads and uploads, one file and several, from each start, and cancelling them. */
class TransferTest {

	/**
	 * Static, since JUnit makes a new instance for each test; the folders are named local0, local1
	 * and so on.
	 */
	static int tests;
	/** A local folder of this test's own: a batch job of an earlier test may still check its files. */
	File local;

	@BeforeAll
	static void loggedIn() throws Exception {
		startLoggedIn();
		write(new File(nasRoot, "share1/c.txt"), 700);
	}

	@BeforeEach
	void inShare1() throws Exception {
		local = new File(work, "local" + tests++);
		local.mkdir();
		clearAndOpen("share1");
	}

	@Test
	void downloadOneFileByToolbar() throws Exception {
		selectRows("big.bin");
		// One file takes the confirmation and then a full save path.
		answers.add("yes");
		answers.add(new File(local, "big.bin").getPath());
		toolbar(WebApplication.download);
		waitSame("share1/big.bin", new File(local, "big.bin"));
	}

	@Test
	void downloadOneFileByDoubleClick() throws Exception {
		selectRows("a.txt");
		answers.add("yes");
		answers.add(new File(local, "a.txt").getPath());
		click(WebApplication.jTable, rowPoint("a.txt"), 1, 2);
		waitSame("share1/a.txt", new File(local, "a.txt"));
	}

	@Test
	void downloadOneFileByEnter() throws Exception {
		selectRows("c.txt");
		answers.add("yes");
		answers.add(new File(local, "c.txt").getPath());
		press(WebApplication.jTable, KeyEvent.VK_ENTER);
		waitSame("share1/c.txt", new File(local, "c.txt"));
	}

	@Test
	void downloadOneFileByMenu() throws Exception {
		answers.add("yes");
		answers.add(new File(local, "a.txt").getPath());
		listMenu("a.txt", "ダウンロード");
		waitSame("share1/a.txt", new File(local, "a.txt"));
	}

	@Test
	void downloadSeveralFilesByToolbar() throws Exception {
		selectRows("a.txt", "big.bin");
		answers.add("yes");
		// Several files take a folder as their target instead of a file path.
		answers.add(local.getPath());
		toolbar(WebApplication.download);
		waitSame("share1/a.txt", new File(local, "a.txt"));
		waitSame("share1/big.bin", new File(local, "big.bin"));
	}

	@Test
	void downloadSeveralFilesByMenu() throws Exception {
		selectRows("a.txt", "c.txt");
		answers.add("yes");
		answers.add(local.getPath());
		listMenu("c.txt", "一括ダウンロード");
		waitSame("share1/a.txt", new File(local, "a.txt"));
		waitSame("share1/c.txt", new File(local, "c.txt"));
	}

	@Test
	void severalFilesReportTheOnesThatFailed() throws Exception {
		write(new File(nasRoot, "share1/gone.txt"), 50);
		// F5 reloads the list so gone.txt can be selected; it is then deleted on disk, so its
		// download fails while a.txt still arrives.
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitFor(() -> rows().contains("gone.txt"));
		selectRows("a.txt", "gone.txt");
		new File(nasRoot, "share1/gone.txt").delete();
		answers.add("yes");
		answers.add(local.getPath());
		toolbar(WebApplication.download);
		// The failed names follow the heading, each on its own line with \r\n line ends.
		waitMessage("ダウンロードに失敗したファイルがあります。\r\n   gone.txt\r\n");
		assertArrayEquals(Files.readAllBytes(new File(nasRoot, "share1/a.txt").toPath()),
				Files.readAllBytes(new File(local, "a.txt").toPath()));
		assertFalse(new File(local, "gone.txt").exists());
		// Reloading again drops gone.txt from the list before the next test.
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitListed();
	}

	@Test
	void oneFileGoneFromTheNasIsReportedAndItsProgressStops() throws Exception {
		write(new File(nasRoot, "share1/gone1.txt"), 50);
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitFor(() -> rows().contains("gone1.txt"));
		selectRows("gone1.txt");
		new File(nasRoot, "share1/gone1.txt").delete();
		answers.add("yes");
		answers.add(new File(local, "gone1.txt").getPath());
		toolbar(WebApplication.download);
		// A single missing file gives the timeout message instead of the list of failed files, and
		// no local file is made.
		waitMessage("通信タイムアウトが発生しています。");
		assertFalse(new File(local, "gone1.txt").exists());
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitListed();
		// The "$" limits the match to nested classes of SIGDownLoadDialog2, so the wait ends once
		// no such thread is running.
		waitFor(() -> !running("SIGDownLoadDialog2$"));
	}

	/** Requests from two threads at once, as a listing while a transfer ends: each keeps its own connection. */
	@Test
	void listingsWhileDownloadsRunStayWhole() throws Exception {
		// 2,000,000 bytes lets each download last long enough to overlap the listings.
		write(new File(nasRoot, "share2/mid.bin"), 2_000_000);
		open("share2");
		File target = new File(local, "mid.bin");
		List<Exception> failed = new CopyOnWriteArrayList<Exception>();
		Thread downloads = new Thread(() -> {
			for (int i = 0; i < 5; i++) {
				try {
					WebApplication.downloadCore("mid.bin", target.getPath());
				} catch (Exception e) {
					failed.add(e);
				}
			}
		});
		downloads.start();
		// The test thread keeps listing share1 while the downloads run; each answer must parse
		// with result "0" and still list files.
		while (downloads.isAlive()) {
			Document doc = WebApplication.parseXmlDocument(WebApplication.getXmlDocument("share1/"));
			assertEquals("0", doc.getDocumentElement().getAttribute("result"));
			assertTrue(doc.getDocumentElement().getElementsByTagName("file").getLength() > 0);
		}
		assertTrue(failed.isEmpty(), failed.toString());
		// The last of the five downloads must equal the NAS file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(nasRoot, "share2/mid.bin").toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	void uploadOneFileByToolbarIntoTheFolderShown() throws Exception {
		File file = new File(local, "up1.txt");
		write(file, 4000);
		answers.add(file.getPath());
		toolbar(WebApplication.upload);
		waitSame("share1/up1.txt", file);
		waitFor(() -> rows().contains("up1.txt"));
	}

	@Test
	void uploadOneFileByMenuIntoTheFolderRow() throws Exception {
		File file = new File(local, "up2.txt");
		write(file, 10);
		answers.add(file.getPath());
		// The menu of the docs row uploads into docs, not into the folder shown.
		listMenu("docs", "このフォルダへのアップロード");
		waitSame("share1/docs/up2.txt", file);
	}

	@Test
	void cancelDownload() throws Exception {
		// 60,000,000 bytes keeps the transfer running when the cancel comes.
		write(new File(nasRoot, "share2/huge.bin"), 60_000_000);
		open("share2");
		selectRows("huge.bin");
		answers.add("yes");
		answers.add(new File(local, "huge.bin").getPath());
		cancelTitles.add("ダウンロード");
		toolbar(WebApplication.download);
		waitFor(() -> cancelTitles.isEmpty());
		// The cancel sets flg_dl_can and leaves no partial file in the local folder.
		waitFor(() -> WebApplication.flg_dl_can && !new File(local, "huge.bin").exists());
		assertTrue(messages.stream().noneMatch(m -> m.contains("エラー")), messages.toString());
	}

	@Test
	void cancelUpload() throws Exception {
		File file = new File(local, "huge-up.bin");
		write(file, 60_000_000);
		answers.add(file.getPath());
		cancelTitles.add("アップロード");
		toolbar(WebApplication.upload);
		waitFor(() -> cancelTitles.isEmpty());
		// The upload's cancel sets flg_up_can and leaves no file on the NAS.
		waitFor(() -> WebApplication.flg_up_can && !new File(nasRoot, "share1/huge-up.bin").exists());
		waitListed();
	}

	/** Whether a thread runs code of this class of the client, e.g. a progress poller. */
	private static boolean running(String className) {
		// Each frame of a snapshot of all live threads is checked against the class name as a
		// prefix.
		return Thread.getAllStackTraces().values().stream().anyMatch(
				stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("jp.co.wellavio." + className)));
	}

	private static void waitSame(String nasPath, File file) throws Exception {
		File nasFile = new File(nasRoot, nasPath);
		// Equal lengths end the wait; after a short pause the bytes are compared, and any message
		// with the error word fails the test.
		waitFor(() -> nasFile.exists() && file.exists() && nasFile.length() == file.length());
		Thread.sleep(300);
		assertArrayEquals(Files.readAllBytes(nasFile.toPath()), Files.readAllBytes(file.toPath()));
		assertFalse(messages.toString().contains("エラー"), messages.toString());
	}
}
