/*
 * Uploads the single file chosen in the JFileChooser to the remote folder that matches the current
 * tree path, or to the folder row selected in the table when there is one. A worker thread calls
 * WebApplication.execUpload while this thread opens SIGUpLoadDialog; the worker hides the dialog
 * when it finishes. Result 6 makes the worker delete the uploaded remote file and show a timeout
 * warning. Other nonzero results go to showErrMess, and 0 with a non-null node starts the shared
 * DoTreeClick to refresh the tree.
 */
package jp.co.wellavio;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;

//ファイルアップロード時のスレッド処理
class FileUploadThread extends Thread {

	private final JFileChooser fileChooser;
	private final DefaultMutableTreeNode node;
	FileUploadThread(JFileChooser _chooser, DefaultMutableTreeNode _node){
		fileChooser = _chooser;
		node = _node;
	}
	public void run() {
	    final String localPath = this.fileChooser.getSelectedFile().getPath();
	    final String filename =  this.fileChooser.getSelectedFile().getName();
	    String tmp_str = "";
		// Tree path segment 0 is skipped and each later one gets a trailing slash, e.g. [root, a,
		// b] gives "a/b/".
		for(int i = 1;i < (WebApplication.getPath(WebApplication.getTreePath())).length;i++){
			tmp_str = tmp_str.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
			tmp_str = tmp_str.concat("/");
		}
		int row = WebApplication.jTable.getSelectedRow();
		if(WebApplication.jTable.getSelectedRow() != -1){
			String str = DnDTable.getDirName(row);
			// An empty name from getDirName adds nothing, so the upload goes to the tree folder
			// itself.
			if(!str.equals("")){
				tmp_str = tmp_str.concat(str).concat("/");
			}

		}
        final String NasPath = tmp_str;
        final long f_size = this.fileChooser.getSelectedFile().length();
        final SIGUpLoadDialog  sld = new SIGUpLoadDialog(WebApplication.application, filename,NasPath,f_size);
        // The worker hides the progress dialog once execUpload returns or throws; a thrown
        // exception leaves tmp at -1 and goes to showErrMess.
        Thread thread_up2 = new Thread(){
			public void run(){
				int tmp = -1;
				try {
					tmp = WebApplication.execUpload(localPath, filename, NasPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				};
				sld.setVisible(false);
				if(tmp == 6){//アップロード結果がエラーの場合は、アップロードしたファイルを削除する
					WebApplication.flg_ups = false;
					try {Thread.sleep(1600);
					} catch (InterruptedException e) {e.printStackTrace();}
					int tmp_del = -1;
					try {
						tmp_del = WebApplication.delFile(NasPath + filename);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// showErrMess gets the upload code tmp, not tmp_del, and only when the delete
					// did not return 0; the warning dialog follows in either case.
					if(tmp_del != 0){
						SIGTreeMouseListener.showErrMess(tmp);
					}
					WebApplication.upErr_flg = false;
					WebApplication.showWarningDialog("通信エラーが発生しました。\r\n"+
							"通信タイムアウトが発生しています。\r\n"+
							"暗号化アルゴリズムの初期化に失敗しました。\r\n"+
							"再度ログインし直してから、アップロードを実行してください。");
					return;
				}
				if(tmp!= 0){
					SIGTreeMouseListener.showErrMess(tmp);
				}else{
					// Without a tree node there is nothing to refresh, so a successful upload ends
					// here.
					if(node==null){
						return;
					}

					try {Thread.sleep(300);
					} catch (InterruptedException e) {e.printStackTrace();}
					// WebApplication.dtc is the single DoTreeClick created at startup, run here on
					// a fresh thread.
					Thread thread_t = new Thread(WebApplication.dtc);
					thread_t.start();
				}
			}
		};
		thread_up2.start();
		sld.setVisible(true);

	}
}
