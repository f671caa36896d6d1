/*
 * Handles mouse clicks on the folder tree. Every click refreshes the path label and the toolbar
 * buttons, and a right click also selects the node under the cursor and opens a context menu. The
 * menu actions check the name typed into the input dialog and call the static execMakeDir,
 * execRenameDir or execDelDir. Those methods turn
 * WebApplication.getPath(WebApplication.getTreePath()) into a slash-joined folder path, send it to
 * the server through WebApplication and pass any nonzero result code to showErrMess. The node
 * argument serves only for a null check, the refresh thread or reselecting the parent.
 */
package jp.co.wellavio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SIGTreeMouseListener extends MouseAdapter {

	/**
	 * Holds the last refresh worker started by execMakeDir, so that a later directory creation can
	 * interrupt it if it is still running.
	 */
	static Thread thread;

	@Override
	public void mouseClicked(MouseEvent e) {

		// ラベルに現在選択したフォルダのパスを表示
		WebApplication.jLabel.setText(WebApplication.getTreePath());

		// The popup branch runs only for right clicks; left clicks go straight to the button-state
		// update below.
		if (SwingUtilities.isRightMouseButton(e)) {
			// 右クリックの位置が、ノードかどうかを判定して、ノード選択
			TreePath path = WebApplication.jTree.getPathForLocation(e.getX(), e.getY());
			// A right click outside any node returns here, so the button states below are not
			// updated either.
			if (path == null) {return;}
			// 右クリックしたノード選択
			WebApplication.jTree.setSelectionPath(path);
			// 選択したノードを取得
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// ノードを取得
			final Object obj = node.getUserObject();
			// ポップアップメニューを作成
			JPopupMenu popup = new JPopupMenu();

			// The root gets only a placeholder item; every other node can have a subfolder created
			// under it.
			if(!node.isRoot()) {
				// node.getPath() includes the root, so its length is the node's depth plus one;
				// the length check of 3 or more below limits rename and delete to nodes at least
				// two levels under the root.
				final TreeNode[] tn = node.getPath();

				// 「フォルダを作成」メニューを追加
				SIGMenuPackage.addPopupMenuItem(popup,"フォルダを作成",
						new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// 新規ディレクトリ名入力画面を表示
						String ans = WebApplication.openNewDirPanel();

						// Null comes back when the dialog is cancelled, and an empty string is
						// handled the same way with the cancel notice; spaceCheck and stringCheck
						// return true to reject the name, and the trim happens only after both
						// pass.
						if (ans != null && !ans.equals("")) {
							// スペースが含まれていないかのチェック
							if(WebApplication.spaceCheck(ans))return;
							// 禁則文字があるかないかチェック
							if(WebApplication.stringCheck(ans))return;
							// 先頭・末尾の改行および空白を除去した文字列を返す
							ans = ans.trim();

							// ディレクトリ作成処理の実行
							execMakeDir(ans, node);

						}else { // キャンセルを退避
							WebApplication.openCancelDialog();
						}
					}
				});

				// 名前を変更・削除は丸は除外
				if (tn.length >= 3) {
					// 「リネーム」メニューを追加
					SIGMenuPackage.addPopupMenuItem(popup,"フォルダの名前を変更",
							new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent ae) {

							// リネーム画面表示
							String oldName = (String) obj;
							// obj is cast to String, so tree user objects must be folder-name
							// strings; any other type throws ClassCastException here.
							String ans = WebApplication.openRenamePanel(oldName);

							if (ans != null && !ans.equals("")) {

								// 変わっていなければ何もしない
								if (ans.equals(oldName)) return;

								// 大文字小文字のみの変更はチェックせずに名前変更を実行
								if (ans.equalsIgnoreCase(oldName)) {
									// A change only in letter case, such as "Docs" to "docs", is
									// sent as is, skipping the space and forbidden-character
									// checks and the trim.
									execRenameDir(ans, node);
									return;
								}

								// スペースが含まれていないか
								if(WebApplication.spaceCheck(ans))return;
								// 禁則文字があるかないかチェック
								if(WebApplication.stringCheck(ans))return;

								// 先頭・末尾の改行および空白を除去した文字列を返す
								ans = ans.trim();

							    //名前変更処理の実行
								execRenameDir(ans, node);
							}else {
								// キャンセルを退避
								WebApplication.openCancelDialog();
							}
						}
					});

					// 「フォルダを削除」メニューを追加
					SIGMenuPackage.addPopupMenuItem(popup,"フォルダを削除",
							new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent ae) {

							// 削除ダイアログ
							int ans = WebApplication.openDeletePanel(((String) obj));

							// Only an explicit Yes deletes; any other answer shows the cancel
							// notice.
							if (ans == JOptionPane.YES_OPTION) {
								// フォルダ削除処理の実行
								execDelDir(node);
							}else {// キャンセルを退避
								WebApplication.openCancelDialog();
							}
						}
					});
				}
			}else { // ルートノードの時
				// The item has no listener, so choosing it does nothing.
				SIGMenuPackage.addPopupMenuItem(popup,"操作する項目がありません",null);
			}
			popup.show(e.getComponent(),e.getX(), e.getY()); // ポップアップメニュー表示
		}

		// After any click the toolbar follows the selected node's depth: the root disables every
		// button, level 1 allows upload only, and deeper levels allow rename, upload, delete and
		// move-up; download is disabled in all three cases.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)WebApplication.jTree.getLastSelectedPathComponent();
		if(node == null) return;
		if(node.isRoot()) {
			WebApplication.rename.setEnabled(false);
			WebApplication.upload.setEnabled(false);
			WebApplication.delete.setEnabled(false);
			WebApplication.moveUp.setEnabled(false);
			WebApplication.download.setEnabled(false);
		}else if(node.getLevel() == 1) {
			WebApplication.rename.setEnabled(false);
			WebApplication.upload.setEnabled(true);
			WebApplication.delete.setEnabled(false);
			WebApplication.moveUp.setEnabled(false);
			WebApplication.download.setEnabled(false);
		}else {
			WebApplication.rename.setEnabled(true);
			WebApplication.upload.setEnabled(true);
			WebApplication.delete.setEnabled(true);
			WebApplication.moveUp.setEnabled(true);
			WebApplication.download.setEnabled(false);
		}
	}

	/**
	 * 通信エラー語のエラーメッセージ
	 *
	 * @param tmp
	 */
	static void showErrMess(int tmp) {
		// Maps a server result code to a warning text: -2, -1 and 1 to 5 have their own messages,
		// and any other code, such as 7, falls to the default text ending in "ID=7".
		String str = "";

		switch (tmp) {
		case -2:
			str = "通信エラーが発生しました。\r\nアップロード中の通信異常です。(ID=-2)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。";
			break;
		case -1:
			str = "通信エラーが発生しました。\r\nアプリケーションの通信異常です。(ID=-1)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。";
			break;
		case 1:
			str = "通信エラーが発生しました。\r\n削除対象フォルダが空でないか、通信タイムアウトが発生しています。\r\n　フォルダ内にファイルがないか確認してください。\r\nまたは、いったんログアウトし、再度ログインしてから操作を行ってください。";
			break;
		case 2:
			str = "通信エラーが発生しました。(ID=2)\r\nファイル／フォルダが存在しません。";
			break;
		case 3:
			str = "通信エラーが発生しました。(ID=3)\r\n読み取り専用フォルダです。";
			break;
		case 4:
			str = "通信エラーが発生しました。(ID=4)\r\nファイル／フォルダが重複しています。";
			break;
		case 5:
			str = "通信エラーが発生しました。(ID=5)\r\n禁則文字が使われています。";
			break;
		default:
			str = "通信エラーが発生しました。\r\nサーバで操作が取消されました。\r\n 理由：ID=" + tmp;
			break;
		}
		JOptionPane.showMessageDialog(WebApplication.jContentPane, str, "警告",  JOptionPane.WARNING_MESSAGE);
	}


	/**
	 * ディレクトリ作成処理の実行
	 *
	 * @param ans、node
	 */
	static void execMakeDir(String ans, DefaultMutableTreeNode node) {
		// 新しく作るディレクトリパス作成
		String NasPath ="";
		// Starts at -1 so that an exception from makeDir leaves a nonzero code and shows the -1
		// message instead of passing as success.
		int tmp = -1;

		// Element 0 is skipped and each later element is followed by "/", so parts {x, "a", "b"}
		// give "a/b/"; getPath is called again in the condition and in the body on every pass.
		for (int i = 1 ; i < WebApplication.getPath(WebApplication.getTreePath()).length ; i++) { // 一番先頭に/が来ないようにする為iは1から開始
			NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
			NasPath = NasPath.concat("/");
		}

		// With the parts above and the name "new", the server receives "a/b/new".
		String DirPath = NasPath + ans;

		try {
			tmp = WebApplication.makeDir(DirPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any nonzero code stops here, so the tree is not refreshed after a failed creation.
		if(tmp != 0){
			showErrMess(tmp);
			return;
		}

		if(node == null)return;
		else {
			// Only one refresh thread is tracked; a still-running one is interrupted before a new
			// run of WebApplication.dtc starts.
			if (thread != null && thread.isAlive()) thread.interrupt();
			thread = new Thread(WebApplication.dtc);
			thread.start();
		}
	}
	/**
	 * フォルダ削除処理実行
	 *
	 * @param node
	 */
	static void execDelDir(DefaultMutableTreeNode node) {
		// 削除対象フォルダパス作成
		String NasPath ="";
		int tmp = -1;

		// Same path building as execMakeDir; the trailing "/" stays, so parts {x, "a", "b"} delete
		// "a/b/".
		for (int i = 1 ; i < WebApplication.getPath(WebApplication.getTreePath()).length ; i++) { // 一番先頭に/が来ないようにする為iは1から開始
			NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
			NasPath = NasPath.concat("/");
		}

		String DirPath = NasPath;

		try {
			tmp = WebApplication.delDir(DirPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(tmp != 0){
			// Code 1 shows the same text that showErrMess gives for it.
			if (tmp == 1) { // 空でなければエラー文をここに入れる
				String str = "通信エラーが発生しました。\r\n削除対象フォルダが空でないか、通信タイムアウトが発生しています。\r\n　フォルダ内にファイルがないか確認してください。\r\nまたは、いったんログアウトし、再度ログインしてから操作を行ってください。";
				JOptionPane.showMessageDialog(WebApplication.jContentPane, str, "警告",  JOptionPane.WARNING_MESSAGE);
				return;
			}else {
				showErrMess(tmp);
				return;
			}
		}else{
			// 親ノードを選択
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			// On success the parent becomes the selected node; a node without a parent keeps the
			// current selection.
			if(parent != null) {
				TreePath tp = new TreePath(parent.getPath());
				WebApplication.jTree.setSelectionPath(tp);
			}
		}

	}

	/**
	 * ディレクトリの名前を変更
	 *
	 * @param ans、node
	 */
	static void execRenameDir(String ans ,DefaultMutableTreeNode node) {
		// リネーム対象ディレクトリパス作成
		String NasPath ="";
		int tmp = -1;

		// The old path keeps every element after the first, for example "a/b/" for parts {x, "a",
		// "b"}.
		for (int i = 1 ; i < WebApplication.getPath(WebApplication.getTreePath()).length ; i++) { // 一番先頭に/が来ないようにする為iは1から開始
			NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
			NasPath = NasPath.concat("/");
		}

		// 新しく作るディレクトリパス作成
		String DirPath ="";

		// Stopping one element earlier leaves only the parent path "a/", so with the new name "c"
		// the server is asked to rename "a/b/" to "a/c".
		for (int i = 1 ; i < WebApplication.getPath(WebApplication.getTreePath()).length - 1 ; i++) { // 一番先頭に/が来ないようにする為iは1から開始
			DirPath = DirPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
			DirPath = DirPath.concat("/");
		}

		// As in the other methods, an exception leaves the code at -1 and shows that message.
		try {
			tmp = WebApplication.renameDir(NasPath, DirPath + ans);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(tmp != 0){
			showErrMess(tmp);
			return;
		}else{
			// On success the parent is selected, as after a delete.
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			if(parent != null) {
				TreePath tp = new TreePath(parent.getPath());
				WebApplication.jTree.setSelectionPath(tp);
			}
		}
	}
}
