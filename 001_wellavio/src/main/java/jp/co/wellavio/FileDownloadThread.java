/*
 * Downloads the table rows the user selected into a local directory, one after another, and drives
 * the static labels and bars of SIGDownLoadSDialog. Names (column 1) and expected sizes (column 2)
 * are read from WebApplication.jTable before any transfer starts. For each file, a helper thread
 * polls the growing local file for the per-file bar while WebApplication.downloadCore does the
 * transfer. Names whose path leaves the target directory, and files that fail with SIGException,
 * are reported together at the end. A socket or other I/O error stops the whole run, hides the
 * dialog and calls socketCancel. When no cancel was flagged, each local size is compared with the
 * table size and files that differ are deleted.
 */
package jp.co.wellavio;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

//ファイルダウンロード処理のスレッド
class FileDownloadThread extends Thread {

	/**
	 * Number of leading entries of selectedRows to process; it must not exceed the array length.
	 */
	private final int len;
	private final int[] selectedRows;
	private final String dirName;
	private final SIGDownLoadSDialog progressDialog;

	FileDownloadThread(int len, int[] _selectedRows, String _dirName, SIGDownLoadSDialog dialog){
		this.len = len;
		selectedRows = _selectedRows;
		dirName = _dirName;
		progressDialog = dialog;

	}

	public void run() {
		// 1-based number of the current file, used for the "con / len" label and the overall
		// percent.
		int con = 1;
		ArrayList <String> missList = new ArrayList<String>();//ダウンロード失敗時のリスト
		ArrayList <String> missPath = new ArrayList<String>();//ダウンロード失敗時のパスリスト
		ArrayList <String> list = new ArrayList<String>();//テーブル選択された行の名前を保存
		for(int j = 0;j < len;j++){
			list.add(   (String) WebApplication.jTable.getValueAt(selectedRows[j], 1));
		}
		ArrayList <Long> sizeList = new ArrayList<Long>();//ファイルサイズ保存用のリスト
		for(int j = 0;j <  len;j++){
			// The size cell is parsed through toString, so a non-numeric value throws
			// NumberFormatException and ends the thread before any download starts.
			sizeList.add( Long.valueOf(WebApplication.jTable.getValueAt(selectedRows[j], 2).toString()) );
		}
			for(int i = 0 ;i < len;i++){
			final String cname = list.get(i);//ダウンロードするファイル名を設定
			final String  filename = dirName + "/" + cname;
			final long f_size = sizeList.get(i);//ファイルサイズ取得
			SIGDownLoadSDialog.lbl01.setText(cname + "をダウンロード中");
			SIGDownLoadSDialog.lbl03.setText("全体( "+con+" / "+len+" )ファイル");
			// The overall percent counts the current file as done, e.g. con 2 of len 4 gives 50;
			// it is shown only once the file finishes or is skipped.
			double ps = ((double)con / len) * 100;int x = (int) ps;
			// A name such as "../x", whose canonical path is not under dirName, is not downloaded;
			// missPath gets null so the report loop has no file to delete.
			if(!isInDir(dirName, filename)){
				missList.add(cname);missPath.add(null);
				SIGDownLoadSDialog.progress01.setValue(x);
				++con;
				continue;
			}
			// Polls the local file every 10 ms for the per-file bar, e.g. 512 of 2048 bytes shows
			// 25; it stops at 100%, on size 0, once can_dl_list is non-empty, or when the download
			// of the file has ended.
			Thread thread = new Thread(){
					public void run(){

						double pss = 0;
						while (true){
							 File file = new File(filename);
							 long s = file.length();
							 if(f_size == 0)break;
							 pss = ((double)s / f_size) * 100;
							int k = (int) pss;
							SIGDownLoadSDialog.progress02.setValue(k);
							if (k > 99 || WebApplication.can_dl_list.size() != 0)break;
							 try {Thread.sleep(10);
							} catch (InterruptedException e) {break;}
						}
					}
			};
			// The poller starts before downloadCore so the per-file bar moves during the transfer.
			thread.start();
			try {
				WebApplication.downloadCore(cname,filename);//ダウンロード処理へ
			}
			//複数ダウンロード時にエラーコードが引っかかった場合→リストに追加
			catch (SIGException e) {
				// The path is kept so the partial file is deleted when the failure list is
				// reported.
				missList.add(cname);missPath.add(filename);
			}
			//処理中にソケット障害した場合
			catch (SocketException  e1) {e1.printStackTrace();
			WebApplication.showWarningDialog(
					"通信エラーが発生しました。(エラー006)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
	         progressDialog.setVisible(false);
	          File delfile = new File(filename);
	          delfile.delete();
	          // Returning here skips clearing can_dl_list, the failure report and the size check.
	          WebApplication.socketCancel();return;
			}catch (IOException e1) {
				e1.printStackTrace();
				WebApplication.showWarningDialog("通信エラーが発生しました。(エラー005)\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
		         progressDialog.setVisible(false);
		         File delfile =  new File(filename);
			       delfile.delete();
			       WebApplication.socketCancel();
			       return;
			}finally{thread.interrupt();}//ダウンロードが終わったら進捗の更新を止める
			SIGDownLoadSDialog.progress01.setValue(x);
			++con;
			try {Thread.sleep(600);
			} catch (InterruptedException e) {e.printStackTrace();}
			// flg_dl_can is read only after a file completes, so a cancel takes effect between
			// files, never in the middle of one.
			if(WebApplication.flg_dl_can){//キャンセルが呼ばれたらループを抜ける。
				break;
			}
		 }
			progressDialog.setVisible(false);
			WebApplication.can_dl_list.clear();//処理が終わったらキャンセルリストを初期化。
			// Each missed name goes on its own indented line, and only entries that have a path
			// get their local file deleted.
			if(missList.size() != 0){
				String mes = "ダウンロードに失敗したファイルがあります。\r\n";
				for (int k = 0;k < missList.size();k++){//ダウンロードに失敗したファイル名をリストに追加→表示
						mes = mes.concat("   " + missList.get(k) + "\r\n");
						if(missPath.get(k) != null){
							File delfile = new File(missPath.get(k));
							delfile.delete();
						}
				}
				mes = mes.concat("いったんログアウトし、再度ログインしてから操作を行ってください。");
				WebApplication.showWarningDialog(mes);
			}
			 //ダウンロードしたファイルの容量を確認する
	  		 //容量が異なった場合、エラーダイアログ表示し、そのファイルを削除します。
			 if(!WebApplication.flg_dl_can){
			 // A file that was never written has length 0, so it counts as a mismatch unless its
			 // expected size is also 0.
			 boolean ch_flg = false;
			 for(int i = 0;i < len;i++){
	     		 File dl = new File(dirName + "/" + list.get(i));
	     		 if(!isInDir(dirName, dl.getPath()))continue;
		    	  long f_size = dl.length();
					if(f_size != sizeList.get(i)){
						  ch_flg = true;
						  dl.delete();
					}
			 }
			if(ch_flg){
				WebApplication.showWarningDialog(
						"通信エラーが発生しました。\r\n通信タイムアウトが発生しています。\r\n"
						+"　フォルダ内にファイルがないか確認してください。\r\n"
						+"または、いったんログアウトし、再度ログインしてから操作を行ってください。");
			}
		 }
	}

	/**
	 * True only when some ancestor of the canonical path equals the canonical dir, e.g. "d/a"
	 * under "d" is accepted and "d/../e/a" is not; an IOException gives false.
	 */
	private static boolean isInDir(String dir, String path){
		try {
			File base = new File(dir).getCanonicalFile();
			for(File p = new File(path).getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()){
				if(p.equals(base)) return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
