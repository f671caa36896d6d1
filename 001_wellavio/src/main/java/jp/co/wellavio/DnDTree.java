/*
 * Makes a Swing tree accept drops of tab-separated text rows. While the pointer moves it checks
 * each row, and on drop it asks the user, then copies the named files on a background thread from
 * the folder given by WebApplication.getTreePath() into the folder under the pointer. dragOver
 * parses the transfer text, refuses folders, the root and the selected path, and records the
 * hovered node in the static dropTargetNode. drop repeats the parsing, runs a same-name check
 * through copyFileCheck with retries, then calls WebApplication.localfilecopy for each file while
 * a progress dialog is shown. Cancel state lives in WebApplication flags, which the copy threads
 * reset when they end.
 */
package jp.co.wellavio;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Listens to its own drop events and mouse motion; both static fields are shared by every
 * instance, so two trees would see each other's drop target and rollover row.
 */
class DnDTree extends JTree implements DropTargetListener, MouseMotionListener {
	private static final long serialVersionUID = -8633934136886586051L;

	// ドロップ先のフォルダを一時保持する変数
	static TreeNode dropTargetNode = null;

	/**
	 * Row under the mouse pointer as reported by getRowForLocation, -1 when the pointer is over no
	 * row; mouseMoved keeps it current.
	 */
	static int rollOverRowIndex = -1;

	public DnDTree(DefaultTreeModel model) {

		// A fresh default renderer supplies the closed-folder icon, which is also set as the leaf
		// icon so childless nodes look like folders; that renderer is then wrapped in
		// DnDTreeCellRenderer.
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		Icon icon = renderer.getDefaultClosedIcon();
		renderer.setLeafIcon(icon);

		this.setCellRenderer(new DnDTreeCellRenderer(renderer));
		this.setModel(model);

		// ドロップの許可
		new DropTarget(this, this);

		// Registers mouseMoved below for rollover tracking.
		this.addMouseMotionListener(this);

		// Empty key sets for both directions mean Tab and Shift+Tab no longer move focus out of
		// the tree and reach it as ordinary key events.
		Set<AWTKeyStroke> s = Collections.emptySet();
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s);
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

		// Text is the only accepted kind; anything else is refused before the transfer data is
		// read.
		if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			rejectDrag(dtde);
			return;
		}

		Transferable trans = dtde.getTransferable();
		DataFlavor[] flavors = trans.getTransferDataFlavors();
		try {
			// The fourth offered flavor is read as a String; each line is one dragged row with
			// tab-separated columns: icon name, lock state, then file name. A row with fewer than
			// three columns, or data that is not a String, throws and is refused in the last
			// catch.
			Object object = trans.getTransferData(flavors[3]);
			String str = (String) object;
			String[] strArray = str.split("\n");
			String[] fileNames = new String[strArray.length];
			// アイコンの種類を格納
			String[] filetype = new String[strArray.length];
			// ロック
			String[] lock = new String[strArray.length];

			for (int i = 0; i < strArray.length; i++) {
				String[] fileArray = strArray[i].split("\t");
				// 対象ファイル名
				fileNames[i] = fileArray[2];
				// 種類
				filetype[i] = fileArray[0];
				// ロック
				lock[i] = fileArray[1];
			}

			String dirIconName = "folda_i.gif";
			int len = strArray.length;
			for (int i = 0; i < len; i++) {
				// One row whose icon name ends with the folder icon name refuses the whole drag,
				// so folders can never be dropped.
				if (filetype[i].endsWith(dirIconName)) {
					rejectDrag(dtde);
					return;
				}
			}

		} catch (UnsupportedFlavorException e) {
			// Flavor and I/O failures are only printed; the drag then continues to the location
			// checks below.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException | ClassCastException e) {//一覧の行ではないテキスト
			rejectDrag(dtde);
			return;
		}

		Point pt = dtde.getLocation();
		// Null when the pointer is over no row, for example below the last node.
		TreePath path = getPathForLocation(pt.x, pt.y);

		if (path == null) {
			rejectDrag(dtde);
			return;
		}

		DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) targetNode
				.getParent();

		// ルートフォルダには移動させない
		if (targetNode.isRoot()) {
			rejectDrag(dtde);
			return;
		}

		// ここで選択されているのかどうかをチェックする
		TreePath tpath = WebApplication.jTree.getSelectionPath();
		// Dropping onto the path selected in WebApplication.jTree is refused.
		if (path.equals(tpath)) {
			rejectDrag(dtde);
			return;
		}

		for (TreeNode node = parentNode; node != null; node = node.getParent())
			;

		// Set only after every check passes, and rejectDrag clears it, so it is non-null only
		// while an accepted target is hovered.
		dropTargetNode = targetNode;

		dtde.acceptDrag(dtde.getDropAction());

		this.repaint();
	}

	/**
	 * Each refusal goes through here so the stored target is cleared and the tree repainted along
	 * with the rejection.
	 */
	private void rejectDrag(DropTargetDragEvent dtde) {
		dtde.rejectDrag();
		dropTargetNode = null;
		this.repaint();
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {

		// Java バージョンとOSのバージョンを取得
		String strJavaVer = System.getProperty("java.version");
		// "_"の無いJava 9以降のバージョン（"17.0.15"など）は1.8.0_60以降として扱う
		if (strJavaVer != null && strJavaVer.indexOf("_") == -1) strJavaVer = "1.8.0_60";
		String strOsVer = System.getProperty("os.name");
		// A missing version or OS name ends the drop without calling dropComplete.
		if (strJavaVer == null || strOsVer == null) {
			return;
		}

		// Java バージョンから上位のバージョンと下位のバージョンを取得
		int nLastDotIndex = strJavaVer.lastIndexOf(".");
		int nUnderIndex = strJavaVer.indexOf("_");
		// Both the last '.' and the '_' must sit past index 0 and leave at least one character
		// after them, otherwise the version cannot be split and the drop is ignored.
		if (!(nLastDotIndex > 0) || !(nUnderIndex > 0)) {
			return;
		}

		if (!(nLastDotIndex < strJavaVer.length() - 1)
				|| !(nUnderIndex < strJavaVer.length() - 1)) {
			return;
		}
		String strMajorVer = strJavaVer.substring(0, nLastDotIndex);
		String strUpdateVer = strJavaVer.substring(nUnderIndex + 1);
		if (strMajorVer == null || strUpdateVer == null) {
			return;
		}
		// int型へ変換
		int nMajorVer = 0;
		int nUpdateVer = 0;
		try {
			// "1.8.0_60" gives major "1.8", which becomes 180 after scaling by 100, and update 60.
			// A version with no trailing digits after '_' returns earlier without handling the
			// drop.
			nMajorVer = (int) (Double.valueOf(strMajorVer) * 100);
			nUpdateVer = Integer.parseInt(strUpdateVer);
		} catch (NumberFormatException e) {
			return;
		}

		// Java 1.8.0_60 以降の Mac ではドロップを処理しない
		if (!(nMajorVer > 180 || (nMajorVer == 180 && nUpdateVer >= 60))
				|| (strOsVer.indexOf("Mac") == -1)) {

		} else {
			// Java 1.8.0_60 or later on an OS whose name contains "Mac" returns here without
			// touching the drop; since versions without '_' were rewritten to 1.8.0_60, those are
			// always ignored on Mac. Example: "1.7.0_80" gives 170, below 180, so it proceeds even
			// on Mac.
			return;
		}

		if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dtde.dropComplete(false);
			return;
		}

		DataFlavor[] f = dtde.getCurrentDataFlavors();
		// The drop must offer exactly eight flavors with text/html first; only that shape is
		// handled, and flavor index 3 is read from it below.
		if (f.length != 8) {
			dtde.dropComplete(false);
			return;
		}

		Transferable trans = dtde.getTransferable();
		DataFlavor[] flavors = trans.getTransferDataFlavors();

		// ドロップデータの形式を確認
		if (!f[0].getHumanPresentableName().equals("text/html")) {
			dtde.dropComplete(false);
			return;
		}

		try {
			// Here each row is split into icon name (first column) and file name (second column);
			// a row with fewer than two columns throws, and the outer catch fails the drop.
			Object object = trans.getTransferData(flavors[3]);
			String str = (String) object;
			String[] strArray = str.split("\n");
			String[] fileNames = new String[strArray.length];
			// アイコンの種類を格納
			String[] filetype = new String[strArray.length];

			// タブ区切りで種類とファイル名を取り出す
			for (int i = 0; i < strArray.length; i++) {
				String[] fileArray = strArray[i].split("\t");
				// 対象ファイル名
				fileNames[i] = fileArray[1];
				// 種類
				filetype[i] = fileArray[0];
			}
			final String dirIconName = "folda_i.gif";
			// ドロップ対象ファイルの数
			if (strArray.length == 1) {
				WebApplication.flg_cp_can = false;
				if (filetype[0].endsWith(dirIconName)) {
					JOptionPane.showMessageDialog(WebApplication.jContentPane,
							"フォルダのコピーは出来ません", "インフォメーション",
							JOptionPane.INFORMATION_MESSAGE);
					dtde.dropComplete(false);
					return;
				}
				String fileName = fileNames[0];

				// コピー元ファイルのパス
				String NasPath = "";
				// Source folder: each component of WebApplication.getPath(getTreePath()) after the
				// first, each followed by '/'; components root, a, b give "a/b/", and the file
				// name is appended.
				for (int i = 1; i < WebApplication.getPath(
						WebApplication.getTreePath()).length; i++) {
					NasPath = NasPath
							.concat(WebApplication.getPath(WebApplication
									.getTreePath())[i]);
					NasPath = NasPath.concat("/");
				}
				final String srcPath = NasPath.concat(fileName);

				Point pt = dtde.getLocation();
				TreePath tpath = getPathForLocation(pt.x, pt.y);
				if (tpath == null) {
					dtde.dropComplete(false);
					return;
				}
				String tmppath = "";
				StringBuffer sb = new StringBuffer(tmppath);
				if (tpath != null) {
					int count = tpath.getPathCount();
					Object data[] = tpath.getPath();
					// Destination folder built the same way from the dropped-on node's path,
					// skipping the root component, so it ends with '/'.
					for (int i = 1; i < count; i++) {
						sb.append(data[i] + "/");
					}
				}
				// コピー先のパス
				final String dstpath = sb.toString().concat(fileName);
				// The encoded destination folder is what copyFileCheck lists to look for name
				// clashes.
				final String copypath = WebApplication.getURLEnc(sb.toString());

				// コピーするパス確認画面
				int ans = JOptionPane.showConfirmDialog(null, fileName + " を"
						+ sb.toString() + " にコピーしますか？", "サーバ内コピー",
						JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (ans == JOptionPane.YES_OPTION) {
					// OKボタンが押された場合

					// 進捗ダイアログを生成
					final SIGCopyDialog sed = new SIGCopyDialog(
							WebApplication.application, fileName,
							sb.toString());
					WebApplication.dtc.setCancelFlag(false);

					// Resets the shared retry counter used by the loop in the thread below.
					count = 0;
					final String[] fileNamesclone = fileNames;

					// コピー先に同名ファイルがないかを確認してからコピーする
					Thread thread = new Thread() {
						// The thread is started once the progress dialog shows. Every exit path
						// of the thread hides that dialog and clears the cancel flags.
						public void run() {
							int tmp = -1;
							WebApplication.checkFile_flg = true;
							// checkFile_flg stays true only while the same-name check runs.
							int x = copyFileCheck(copypath, fileNamesclone);
							if (x != 0) {
								// 通信例外が発生している場合は再試行する
								if (x == -3) {
									// Retries a communication failure (-3) every 300 ms: the
									// counter runs from 0 through 30, so up to 31 more checks,
									// each also sleeping 300 ms inside copyFileCheck, before -3 is
									// reported.
									for (;;) {
										if (count > 30) {
											x = -3;
											break;
										}
										int z = copyFileCheck(copypath,
												fileNamesclone);
										if (z != -3) {
											x = z;
											break;
										}
										count++;
										try {
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

								}
								// 同名ファイルありまたはエラーの場合
								sed.setVisible(false);
								// Any non-zero result, including 1 for a clash and 2 for a cancel,
								// ends the thread here without copying.
								showErrMess(x);
								WebApplication.dtc.setCancelFlag(false);
								WebApplication.flg_cp_can = false;
								WebApplication.checkFile_flg = false;
								return;
							}
							WebApplication.checkFile_flg = false;
							try {
								// A result other than 0 is shown by
								// SIGTreeMouseListener.showErrMess after the dialog closes.
								tmp = WebApplication.localfilecopy(srcPath, dstpath);
							} catch (IOException ex) {
								// キャンセルによる例外の場合はメッセージを出さずに終了する
								if (WebApplication.flg_cp_can) {
									sed.setVisible(false);
									WebApplication.dtc.setCancelFlag(false);
									WebApplication.flg_cp_can = false;
									return;
								} else {
									// After this warning the thread goes on with tmp still -1, so
									// that code is also passed to SIGTreeMouseListener.showErrMess
									// below.
									WebApplication.showWarningDialog("NASとの通信中にエラーが発生しました。\r\n"
											+ "ローカルコピーに失敗しました。\r\n"
											+ "いったんログアウトし、再度ログインしてから操作を行ってください。");
								}

							} catch (Exception ex) {
								ex.printStackTrace();
								WebApplication.showWarningDialog("NASとの通信中にエラーが発生しました。\r\n"
										+ "ローカルコピーに失敗しました。\r\n"
										+ "いったんログアウトし、再度ログインしてから操作を行ってください。");
								sed.setVisible(false);
								WebApplication.dtc.setCancelFlag(false);
								WebApplication.flg_cp_can = false;
								return;
							}
							// 進捗ダイアログを閉じる
							sed.setVisible(false);
							WebApplication.dtc.setCancelFlag(false);
							WebApplication.flg_cp_can = false;
							if (tmp != 0) {
								SIGTreeMouseListener.showErrMess(tmp);
							}
						}
					};

					SwingUtilities.invokeLater(new Runnable(){public void run(){thread.start();}});//進捗ダイアログが表示されてから開始する

					sed.setVisible(true);
				} else {
					// NOボタンが押された場合
					WebApplication.openCancelDialog();
				}
			} else if (strArray.length > 1) {
				final String dIconName = "folda_i.gif";
				final int len = strArray.length;
				WebApplication.flg_cp_can = false;
				// 複数ドロップの場合
				for (int i = 0; i < len; i++) {
					if (filetype[i].endsWith(dIconName)) {
						JOptionPane.showMessageDialog(
								WebApplication.jContentPane,
								"フォルダのコピーは出来ません\r\n選択しなおしてください。", "注意",
								JOptionPane.WARNING_MESSAGE);
						dtde.dropComplete(false);
						return;
					}
				}

				Point pt = dtde.getLocation();
				TreePath tpath = getPathForLocation(pt.x, pt.y);

				if (tpath == null) {
					dtde.dropComplete(false);
					return;
				}
				String tmppath = "";
				StringBuffer sb = new StringBuffer(tmppath);
				if (tpath != null) {
					int count = tpath.getPathCount();
					Object data[] = tpath.getPath();
					for (int i = 1; i < count; i++) {
						sb.append(data[i] + "/");
					}
				}

				// コピーするパス確認画面
				int ans = JOptionPane.showConfirmDialog(null, len
						+ " 個のファイルを" + sb.toString() + " にコピーしますか？",
						"サーバ内複数コピー", JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
				if (ans == JOptionPane.YES_OPTION) {
					// OKボタンが押された場合
					final SIGCopySDialog sed = new SIGCopySDialog(
							WebApplication.application, "", sb.toString());
					final String[] fileNamesclone = fileNames;
					Thread thread = new Thread() {
						public void run() {
							int tmp = -1;
							String NasPath = "";
							// The source folder is computed inside the thread, at copy time, from
							// WebApplication.getTreePath().
							for (int i = 1; i < WebApplication.getPath(
									WebApplication.getTreePath()).length; i++) {
								NasPath = NasPath
										.concat(WebApplication
												.getPath(WebApplication
														.getTreePath())[i]);
								NasPath = NasPath.concat("/");
							}
							// ステータスの文言：同名ファイルのチェック中
							SIGCopySDialog.lbl01.setText("同名ファイルのチェック中");
							String copypath = WebApplication.getURLEnc(sb.toString());
							count = 0;
							// Same check-and-retry sequence as the single-file copy; a clash on
							// any one name stops the whole batch before anything is copied.
							int y = copyFileCheck(copypath, fileNamesclone);
							if (y != 0) {
								// 通信例外が発生している場合は再試行する
								if (y == -3) {
									for (;;) {
										if (count > 30) {
											y = -3;
											break;
										}
										int z = copyFileCheck(copypath,
												fileNamesclone);
										if (z != -3) {
											y = z;
											break;
										}
										count++;
										try {
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

								}

								// 同名ファイルありまたはエラーの場合
								sed.setVisible(false);
								WebApplication.dtc.setCancelFlag(false);
								WebApplication.flg_cp_can = false;
								showErrMess(y);
								return;
							}
							// コピー処理
							try {
								Thread.sleep(300);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (WebApplication.SSLsocket != null) {
								WebApplication.socketCancel();
							}
							for (int i = 0; i < len; i++) {
								String fileName = fileNamesclone[i];
								// ステータスの文言：ファイル名 + をコピー中
								SIGCopySDialog.lbl01.setText(fileName + "をコピー中");

								// 全体のうち何件目か
								SIGCopySDialog.lbl03.setText("全体( " + (i + 1)
										+ " / " + len + " )ファイル");
								// Progress is the share of files started, truncated: with 3 files
								// the bar shows 33, 66, then 100.
								double ps = (double) (i + 1) / len * 100;
								// 小数点以下を切り捨て
								int x = (int) ps;
								// 進捗バーの値をセット
								SIGCopySDialog.progress01.setValue(x);
								// コピー元ファイルのパス
								final String srcPath = NasPath.concat(fileName);

								// コピー先のパスとファイル名とを連結
								final String dstpath = sb.toString().concat(
										fileName);
								// The first failure or cancel breaks out of the loop and leaves
								// later files uncopied; a cancel seen after a successful copy also
								// stops before the next file.
								try {
									tmp = WebApplication.localfilecopy(srcPath,
											dstpath);
								} catch (IOException ex) {
									if (!WebApplication.flg_cp_can) {
										WebApplication
												.showWarningDialog("NASとの通信中にエラーが発生しました。\r\n"
														+ "ローカルコピーに失敗しました。\r\n"
														+ "いったんログアウトし、再度ログインしてから操作を行ってください。");
										break;
									} else {
										// キャンセルボタンが押された場合
										WebApplication.openCancelDialog();
										break;
									}
								} catch (NullPointerException ex) {
									if (!WebApplication.flg_cp_can) {
										WebApplication
												.showWarningDialog("NASとの通信中にエラーが発生しました。\r\n"
														+ "ローカルコピーに失敗しました。\r\n"
														+ "いったんログアウトし、再度ログインしてから操作を行ってください。");
										break;
									} else {
										// キャンセルボタンが押された場合
										WebApplication.openCancelDialog();
										break;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									WebApplication
											.showWarningDialog("NASとの通信中にエラーが発生しました。\r\n"
													+ "ローカルコピーに失敗しました。\r\n"
													+ "いったんログアウトし、再度ログインしてから操作を行ってください。");
									break;
								}

								if (tmp != 0) {
									SIGTreeMouseListener.showErrMess(tmp);
									break;
								} else {
									if (WebApplication.flg_cp_can) {
										WebApplication.flg_cp_can = false;
										break;
									}
								}
							}
							// Every way out of the loop ends here, closing the dialog and clearing
							// both cancel flags.
							sed.setVisible(false);
							WebApplication.dtc.setCancelFlag(false);
							WebApplication.flg_cp_can = false;
						}
					};

					// スレッドスタート
					SwingUtilities.invokeLater(new Runnable(){public void run(){thread.start();}});//進捗ダイアログが表示されてから開始する
					sed.setVisible(true);
				} else {
					// NOボタンが押された場合
					WebApplication.openCancelDialog();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			dtde.dropComplete(false);
			return;
		}
		// ドロップ処理完了
		dtde.dropComplete(true);
		// Reached after both the Yes and No answers without waiting for the copy thread; the early
		// failure returns above leave the stored target as it was.
		dropTargetNode = null;
		this.repaint();
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Repaints only when the pointer enters a different row or leaves all rows (-1), not on
		// every movement.
		int row = getRowForLocation(e.getX(), e.getY());
		if (row != rollOverRowIndex) {
			rollOverRowIndex = row;
			repaint();
		}
	}

	/**
	 * Shared retry counter: the drop threads count failed checks with it, and copyFileCheck sets
	 * it back to 0 once it gets past the fetch.
	 */
	static int count = 0;

	// copyFileCheckメソッド
	// 0・・・成功
	// 1・・・同名ファイルあり
	// 2・・・キャンセル
	// 負の値・・・通信エラー
	static int copyFileCheck(String copypath, String[] fileName) {
		// Fetches the listing of copypath through WebApplication and returns 1 when any given name
		// matches, ignoring case, the second column of a listed row; cancellation is checked both
		// before and after parsing.
		Document doc = null;
		try {
			BufferedInputStream bis = WebApplication.getXmlDocument(copypath);
			if (WebApplication.dtc.getCancelFlag()) {
				WebApplication.dtc.setCancelFlag(false);
				return 2;
			}
			// An empty first response is retried up to 40 times, 500 ms apart, checking flg_cp_can
			// before each try; a null stream then gives -2 and a still-empty one -1.
			if (bis.available() == 0) {
				for (int i = 0; i < 40; i++) {
					if (WebApplication.flg_cp_can) {
						WebApplication.dtc.setCancelFlag(false);
						return 2;
					}
					bis = WebApplication.getXmlDocument(copypath);
					if (bis != null && bis.available() != 0) {
						break;
					}
					Thread.sleep(500);
				}

				if (bis == null) {
					// 通信エラーが発生しました。(エラー001)
					return -2;
				} else if (bis.available() == 0) {
					// 通信エラー
					return -1;
				}
			}

			doc = WebApplication.parseXmlDocument(bis);

		} catch (SocketException e) {
			// 通信エラー
			if (WebApplication.flg_cp_can) {
				WebApplication.dtc.setCancelFlag(false);
				return 2;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return -3;
		} catch (ParserConfigurationException e) {
			// 通信エラー
			e.printStackTrace();
			return -4;
		} catch (IOException e) {
			// 通信エラー
			e.printStackTrace();
			return -5;
		} catch (SAXException e) {
			// 通信エラー
			e.printStackTrace();
			return -6;
		} catch (InterruptedException e) {
			// 通信エラー
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		count = 0;
		Object tmpData[][] = WebApplication.getObjectList(doc);
		if (WebApplication.flg_cp_can) {
			WebApplication.dtc.setCancelFlag(false);
			return 2;
		}
		for (int j = 0; j < fileName.length; j++) {
			for (int i = 0; i < tmpData.length; i++) {
				// Stops at the first clash; with no names or no listed rows the result is 0.
				if (fileName[j].equalsIgnoreCase(tmpData[i][1].toString())) {
					return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * Turns copyFileCheck codes into warnings: negative codes are communication errors, 1 is a
	 * name clash, 2 only clears flg_cp_can, and 0 or any other value shows nothing.
	 */
	static void showErrMess(int x) {
		switch (x) {
		case -6:
			// 通信エラー
			WebApplication
					.showWarningDialog("通信エラーが発生しました。(エラー003)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
			break;
		case -5:
			// 通信エラー
			WebApplication
					.showWarningDialog("通信エラーが発生しました。(エラー004)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
			break;
		case -4:
			// 通信エラー
			WebApplication
					.showWarningDialog("通信エラーが発生しました。(エラー003)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
			break;
		case -3:
			// 通信エラー
			WebApplication
					.showWarningDialog("通信エラーが発生しました。(エラー002)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
			break;
		case -2:
			// 通信エラー
			WebApplication
					.showWarningDialog("通信エラーが発生しました。(エラー001)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
			break;
		case -1:
			// 通信エラー
			WebApplication
					.showWarningDialog("通信エラーが発生しました。(エラー000)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
			break;

		case 1:
			// 同名ファイルあり
			WebApplication.showWarningDialog("コピー先に同名のファイルがあるためコピーを中止しました。");
			break;
		case 2:
			// キャンセル
			WebApplication.flg_cp_can = false;
			break;
		default:
		}
	}
}
