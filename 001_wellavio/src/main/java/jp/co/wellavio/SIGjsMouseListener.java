/*
 * Reacts to mouse clicks on the folder tree. Every click clears the table selection and sets the
 * rename, upload, delete and download buttons from the selected node, and a right-click also
 * builds a popup menu whose actions call into WebApplication and SIGTreeMouseListener. All shared
 * state is in static WebApplication fields.
 */
package jp.co.wellavio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * ツリーのマウス操作とポップアップメニュー制御
 * 
 *
 */

class SIGjsMouseListener extends MouseAdapter {
	/* マウスのクリックで動作するメソッド。 */
	@Override
	public void mouseClicked(MouseEvent e) {

		WebApplication.jTable.clearSelection();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) WebApplication.jTree.getLastSelectedPathComponent();
		// Nothing selected, such as a click on empty space, leaves the buttons unchanged and shows
		// no popup.
		if (node == null) return;

		/* ルートフォルダの場合 */
		if (node.isRoot()) {
			WebApplication.rename.setEnabled(false);
			WebApplication.upload.setEnabled(false);
			WebApplication.delete.setEnabled(false);
			WebApplication.download.setEnabled(false);
		}else {
			WebApplication.rename.setEnabled(true);
			WebApplication.upload.setEnabled(true);
			WebApplication.delete.setEnabled(true);
			// Download stays disabled for every tree node; only rename, upload and delete follow
			// the root check.
			WebApplication.download.setEnabled(false);
		}

		if (SwingUtilities.isRightMouseButton(e)) { //右クリックの場合への動作設定
			JPopupMenu popup = new JPopupMenu();
			//メニューの表示
			SIGMenuPackage.addPopupMenuItem(popup, "最新の情報に更新", new ActionListener() {
				public void actionPerformed(final ActionEvent ae) {
					// Reloading on a separate thread keeps the event dispatch thread free while
					// the table refreshes.
					Thread thread = new Thread() {    							
						@Override
						public void run() {
							WebApplication.tableReload();
						}
					};
					thread.start();
				}       
			});

			//ルートであるか次第で表示の動作設定
			if (!node.isRoot()) { 
				SIGMenuPackage.addPopupMenuItem(popup, "フォルダを作成", new ActionListener() {
					public void actionPerformed(ActionEvent ae) {

						String ans = WebApplication.openNewDirPanel();

						// A dismissed dialog (null) or an empty name opens the cancel dialog and
						// creates nothing.
						if (ans == null || ans.equals("")) {
							WebApplication.openCancelDialog();

						}else {
							// A true result from either check ends creation; the name is trimmed
							// only after both pass.
							if (WebApplication.spaceCheck(ans)) return;

							if (WebApplication.stringCheck(ans)) return;

							ans = ans.trim();
							
							// The node captured here is the one selected at click time, not at
							// menu-selection time.
							SIGTreeMouseListener.execMakeDir(ans, node);
						}
					}       
				});
				SIGMenuPackage.addPopupMenuItem(popup, "このフォルダへのアップロード", new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						WebApplication.runUpload();
					}       
				});
			} 
			popup.addSeparator(); //セパレータ追加

			//共通のものを表示
			SIGMenuPackage.addPopupMenuItem(popup, "ログアウト", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					WebApplication.execLogoff();   
				}       
			});

			// Coordinates are relative to the clicked component, so the popup opens at the
			// pointer.
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
