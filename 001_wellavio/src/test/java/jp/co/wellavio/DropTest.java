/*
 * Drop tests that build transferables by hand and pass them to the drop listeners of the list and
 * the tree, then check the NAS folder on disk byte for byte. Desktop files come from files(). List
 * rows come from selectedRows(), which asks the table's own transfer handler to export them, so
 * the format matches a real drag. Each drop is confirmed by a queued "yes" answer. waitSame polls
 * until the copy has the source's length and then compares the contents.
 */
package jp.co.wellavio;

import static java.util.Arrays.asList;
import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drops: files from the desktop onto the list, and rows of the list onto a folder of the list or the tree. */
class DropTest {

	@BeforeAll
	static void loggedIn() throws Exception {
		startLoggedIn();
	}

	@BeforeEach
	void inShare1() throws Exception {
		// clearAndOpen also drops earlier messages, so waitMessage only sees messages raised by
		// the current test.
		clearAndOpen("share1");
	}

	@Test
	void oneFileFromTheDesktopIsUploadedIntoTheFolderShown() throws Exception {
		File file = new File(work, "dropped.txt");
		write(file, 1234);
		// The answer is queued before the drop, so the confirm dialog the drop raises finds it
		// waiting.
		answers.add("yes");
		// The point is low in the table and away from the docs row, so the drop goes to the folder
		// shown.
		drop(WebApplication.jTable, new Point(5, 300), files(file));
		waitSame(file, "share1/dropped.txt");
		waitListed();
	}

	@Test
	void filesFromTheDesktopMayBeDraggedOverAFolderRow() throws Exception {
		boolean[] accepted = new boolean[1];
		Point docs = rowPoint("docs");
		// dragOver is called directly with an event that offers only the file-list flavor and
		// records whether the listener accepted or rejected the drag.
		onEdt(() -> {
			((DropTargetListener) WebApplication.jTable).dragOver(new DropTargetDragEvent(
					WebApplication.jTable.getDropTarget().getDropTargetContext(), docs, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return flavor.equals(DataFlavor.javaFileListFlavor);
				}

				@Override
				public void acceptDrag(int dragOperation) {
					accepted[0] = true;
				}

				@Override
				public void rejectDrag() {
					accepted[0] = false;
				}
			});
			return null;
		});
		assertTrue(accepted[0]);
	}

	@Test
	void severalFilesFromTheDesktopAreUploaded() throws Exception {
		File one = new File(work, "one.txt");
		File two = new File(work, "two.txt");
		write(one, 10);
		write(two, 20000);
		answers.add("yes");
		drop(WebApplication.jTable, new Point(5, 300), files(one, two));
		waitSame(one, "share1/one.txt");
		waitSame(two, "share1/two.txt");
		waitListed();
	}

	@Test
	void listRowsDroppedOnAFolderRowAreCopiedThere() throws Exception {
		selectRows("a.txt");
		answers.add("yes");
		drop(WebApplication.jTable, rowPoint("docs"), selectedRows());
		waitSame(new File(nasRoot, "share1/a.txt"), "share1/docs/a.txt");

		selectRows("a.txt", "big.bin");
		// The copy from the first drop is removed, so the second drop of both rows meets no
		// existing name in docs.
		new File(nasRoot, "share1/docs/a.txt").delete();
		answers.add("yes");
		drop(WebApplication.jTable, rowPoint("docs"), selectedRows());
		waitSame(new File(nasRoot, "share1/big.bin"), "share1/docs/big.bin");
		waitSame(new File(nasRoot, "share1/a.txt"), "share1/docs/a.txt");
	}

	@Test
	void listRowsDroppedOnATreeFolderAreCopiedUnlessTheNameIsThere() throws Exception {
		selectRows("big.bin");
		answers.add("yes");
		drop(WebApplication.jTree, nodePoint("share2"), selectedRows());
		waitSame(new File(nasRoot, "share1/big.bin"), "share2/big.bin");

		selectRows("big.bin", "a.txt");
		answers.add("yes");
		drop(WebApplication.jTree, nodePoint("share2"), selectedRows());
		// big.bin is already in share2 from the first drop, so the whole copy is refused and a.txt
		// is not copied either.
		waitMessage("コピー先に同名のファイルがあるためコピーを中止しました。");
		assertFalse(new File(nasRoot, "share2/a.txt").exists());

		new File(nasRoot, "share2/big.bin").delete();
		answers.add("yes");
		drop(WebApplication.jTree, nodePoint("share2"), selectedRows());
		waitSame(new File(nasRoot, "share1/big.bin"), "share2/big.bin");
		waitSame(new File(nasRoot, "share1/a.txt"), "share2/a.txt");
	}

	@Test
	void cancelCopy() throws Exception {
		for (int i = 0; i < 2000; i++) {
			write(new File(nasRoot, "share1/docs/many" + i), 1);
		}
		selectRows("a.txt");
		new File(nasRoot, "share1/docs/a.txt").delete();
		answers.add("yes");
		// The 取消し button of the NAS内コピー dialog is pressed as soon as that dialog opens, and the
		// title is removed from cancelTitles, which the wait below checks.
		cancelTitles.add("NAS内コピー");
		drop(WebApplication.jTable, rowPoint("docs"), selectedRows());
		// The wait ends once the cancel was clicked and flg_cp_can is false again.
		waitFor(() -> cancelTitles.isEmpty() && !WebApplication.flg_cp_can);
		// The extra second gives a copy that was not stopped time to finish, so a.txt appearing
		// would be caught.
		Thread.sleep(1000);
		assertFalse(new File(nasRoot, "share1/docs/a.txt").exists());
	}

	/** What the desktop hands over when files are dragged from it. */
	static Transferable files(File... files) {
		List<File> list = asList(files);
		// The list is returned for any flavor asked, since the file-list flavor is the only one
		// offered.
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.equals(DataFlavor.javaFileListFlavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return list;
			}
		};
	}

	/** What the list hands over when its selected rows are dragged. */
	static Transferable selectedRows() throws Exception {
		// A private clipboard keeps the export off the system clipboard.
		Clipboard clipboard = new Clipboard("drag");
		onEdt(() -> {
			WebApplication.jTable.getTransferHandler().exportToClipboard(WebApplication.jTable, clipboard, TransferHandler.COPY);
			return null;
		});
		return clipboard.getContents(null);
	}

	private static void waitSame(File file, String nasPath) throws Exception {
		File nasFile = new File(nasRoot, nasPath);
		// Length is polled first because the file may exist while still being written; contents
		// are compared only once the length matches.
		waitFor(() -> nasFile.exists() && nasFile.length() == file.length());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(nasFile.toPath()));
	}
}
