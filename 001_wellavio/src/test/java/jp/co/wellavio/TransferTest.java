package jp.co.wellavio;

import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Downloads and uploads, one file and several, from each start, and cancelling them. */
class TransferTest {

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
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitFor(() -> rows().contains("gone.txt"));
		selectRows("a.txt", "gone.txt");
		new File(nasRoot, "share1/gone.txt").delete();
		answers.add("yes");
		answers.add(local.getPath());
		toolbar(WebApplication.download);
		waitMessage("ダウンロードに失敗したファイルがあります。\r\n   gone.txt\r\n");
		assertArrayEquals(Files.readAllBytes(new File(nasRoot, "share1/a.txt").toPath()),
				Files.readAllBytes(new File(local, "a.txt").toPath()));
		assertFalse(new File(local, "gone.txt").exists());
		press(WebApplication.jTable, KeyEvent.VK_F5);
		waitListed();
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
		listMenu("docs", "このフォルダへのアップロード");
		waitSame("share1/docs/up2.txt", file);
	}

	@Test
	void cancelDownload() throws Exception {
		write(new File(nasRoot, "share2/huge.bin"), 60_000_000);
		open("share2");
		selectRows("huge.bin");
		answers.add("yes");
		answers.add(new File(local, "huge.bin").getPath());
		cancelTitles.add("ダウンロード");
		toolbar(WebApplication.download);
		waitFor(() -> cancelTitles.isEmpty());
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
		waitFor(() -> WebApplication.flg_up_can && !new File(nasRoot, "share1/huge-up.bin").exists());
		waitListed();
	}

	private static void waitSame(String nasPath, File file) throws Exception {
		File nasFile = new File(nasRoot, nasPath);
		waitFor(() -> nasFile.exists() && file.exists() && nasFile.length() == file.length());
		Thread.sleep(300);
		assertArrayEquals(Files.readAllBytes(nasFile.toPath()), Files.readAllBytes(file.toPath()));
		assertFalse(messages.toString().contains("エラー"), messages.toString());
	}
}
