/*
 * Handles mouse clicks on the file table. A right click builds a context menu whose entries depend
 * on two things: whether one or several rows are selected, and whether the clicked row shows the
 * folder icon. A left click sets which of the shared rename, upload, delete and download controls
 * are enabled, and a double click either selects the matching child in the tree or starts a
 * download. All state lives in static members of WebApplication (table, tree, menu items, last
 * download directory), which these handlers read and write. Batch operations and downloads run on
 * new threads, while single renames and deletes run inline and then reload the table through
 * repaintScreen.
 */
package jp.co.wellavio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * テーブル上のマウスイベントを処理する
 *
 */
public class SIGTableMouseListener extends MouseAdapter{

    /**
     * Holds the most recent reload thread started by repaintScreen, so a later refresh can
     * interrupt it before starting another; it is null until the first refresh.
     */
    Thread	thread;
    
    /**
     * メニュー生成
     */
    public void execOpenPopupmenu(MouseEvent e){

    	// マウス位置からの行選択のための情報を取得
		int rowIndex = WebApplication.jTable.rowAtPoint( e.getPoint() );
		//テーブルからiconが乗ったcellを選択
		Icon d_icon = (Icon)WebApplication.jTable.getValueAt(rowIndex, 0);
		//フォルダのアイコン取得
		ClassLoader cl = WebApplication.object.getClass().getClassLoader();
		// Loading through the class loader of WebApplication.object resolves the path from the
		// classpath root, which is why it has no leading slash.
		Icon f_icon = new ImageIcon( cl.getResource("jp/co/wellavio/folda_i.gif") );
		//選択されたアイコンとフォルダアイコンを文字化
		String d_iconpath = d_icon.toString();
		// A folder is detected by comparing string forms rather than Icon objects, because a
		// freshly built ImageIcon never equals the table's icon by reference (ImageIcon keeps
		// Object.equals).
		String dirpath = f_icon.toString();
		//容量を取得
		Object size = WebApplication.jTable.getValueAt(rowIndex, 2);
		// 選択されている行を取得
		int srow[] = WebApplication.jTable.getSelectedRows();
		
		// 何も選択されていなければ通常の選択
	    if ( srow.length == 0 ) {            
	    	// マウス位置の行を選択状態に    	
	    	WebApplication.jTable.setRowSelectionInterval( rowIndex , rowIndex );
	    }
		// 選択されている項目が一つのみの場合
	    else if ( srow.length == 1 ){
            // 選択されているが、マウス位置の行が選択されていない場合
	    	// マウス位置の項目のみ選択されている状態にする
	    	if (srow[0] != rowIndex ){
	    		// srow was read before this change, so its length still describes the old
	    		// selection. With exactly one other row selected, the selection moves to the
	    		// clicked row. With several rows selected, the selection is kept, so the menu acts
	    		// on the whole group wherever the click lands.
	    		WebApplication.jTable.setRowSelectionInterval( rowIndex , rowIndex );
	    	}
	    }
        
		// 選択されたテーブルのファイル名を取得
		String name = (String)WebApplication.jTable.getValueAt(rowIndex, 1);

		// ポップアップメニューを生成
	    JPopupMenu popup = new JPopupMenu();
	    
		//選択された項目が複数の場合
    	if ( srow.length > 1 ){
			
	    	// 各種処理の活性を制御
			WebApplication.rename.setEnabled(false);
			// A multi-selection first disables all four controls. Download and delete are enabled
			// again below only when no folder is among the selected rows.
			WebApplication.upload.setEnabled(false);
			WebApplication.delete.setEnabled(false);
			WebApplication.download.setEnabled(false);
			
			// 選択されている項目にディレクトリが含まれるかをチェックして、ギミックを表示アイテムを決定する
			boolean dc_flg = false;
			boolean dc_flg2 = false;
			// Checks every selected row's icon against the folder icon. dc_flg only ever goes from
			// false to true, so continuing after a match does not change the result.
			for(int i = 0; i < srow.length; i ++){
    	               			
				//選択されたテーブルセルを取得
				Icon dc_icon = (Icon)WebApplication.jTable.getValueAt(srow[i], 0);
				//選択されたアイコンの確認
				String dc_iconpath = dc_icon.toString();
	
				//選択された中にディレクトリが入っているかを確認
				if ( dc_iconpath.equals(dirpath) ) {
					//フォルダが入っている
					dc_flg = true;
				}
			}

			// 選択された項目にディレクトリが含まれている場合は、一括ダウンロードは行わない
			if (dc_flg){
				// This entry gets no listener and only shows a message when folders are mixed into
				// the selection.
				SIGMenuPackage.addPopupMenuItem( popup, "操作する項目がありません", null );
			}
			else {
				// The listener captures srow as read when the menu opened, so the batch download
				// acts on those rows even if the table selection changes before the item is
				// clicked.
				SIGMenuPackage.addPopupMenuItem( popup, "一括ダウンロード", new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
			            
						// 一括ダウンロードの確認パネルを表示
						int ans = WebApplication.openDLSPanel();
            
		    			// Any answer other than Yes ends in a cancel notice.
		    			if ( ans == JOptionPane.YES_OPTION ){
							// OSの種類を取得
							String os = System.getProperty("os.name");
						//ダウンロード先のフォルダ選択
		    			JFileChooser tmpfc;
		    			// The chooser opens in the remembered download directory if there is one.
		    			// On Mac OS X it accepts files and directories and pre-fills a name, and
		    			// the chosen entry's parent later becomes the target. Elsewhere only
		    			// directories can be chosen, and the chosen directory itself is the
		    			// target.
		    			if( WebApplication.downCurrentDirectory == null ){
		    				tmpfc = new JFileChooser();
		    				// MAC OS X の場合は特別な設定
		    				if ( os.equals("Mac OS X") ) {
			                	tmpfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			                	tmpfc.setMultiSelectionEnabled( false );
			                	tmpfc.setSelectedFile(new File("downloadFiles"));
		    				}
		    				// WindowsOSの場合の設定
		    				else {
		    					tmpfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);                				
		    				}
		    			}
		    			else {
		    	            if ( os.equals("Mac OS X") ) {
			                	tmpfc = new JFileChooser( WebApplication.downCurrentDirectory );
			                	tmpfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			                	tmpfc.setMultiSelectionEnabled( false );
			    				tmpfc.setSelectedFile(new File("downloadFiles"));
		                	}
		                	else {
		                		tmpfc = new JFileChooser(WebApplication.downCurrentDirectory);
		                		tmpfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		                		tmpfc.setMultiSelectionEnabled( false );
		                	}
		    			}
		    	        JFileChooser fc = tmpfc;
		    			int result = fc.showSaveDialog(null);

		    			if ( result == JFileChooser.APPROVE_OPTION ){   	        	      	        	

		    				// This dc_flg shadows the outer one inside the listener and records
		    				// whether any selected name already exists in the target directory.
		    				boolean dc_flg = false;
	    	            	
	    	            	File file = fc.getSelectedFile();

	    	            	String dirname = "";
	    	            	
	    	            	// MAC OS X の場合は特別な設定
		    				if ( os.equals("Mac OS X") ) {
		    					// On Mac OS X the last path segment is dropped. For example,
		    					// /Users/a/downloadFiles splits into "", Users, a, downloadFiles,
		    					// and the loop rebuilds /Users/a/ from all parts but the last.
		    					String str = file.getPath();
		    					String [] strs = str.split("/");
		    					StringBuilder sb = new StringBuilder();
		    					for(int i = 0; i < strs.length - 1; i ++){
		    						sb.append(strs[i]);
		    						sb.append("/");
		    					}
		    					String plus = new String(sb);

		    					dirname = plus;
		    					file = new File(plus);
		    				}
		    				else {
		    					// On other systems the chosen directory path is used as is.
		    					dirname = file.getPath();
		    				}

		    	            // ダウンロード先のフォルダが存在するかを確認
	    	            	if ( !file.exists()){
								// ダウンロード先のフォルダが存在しないことをを通知
								WebApplication.showWarningDialog("ダウンロード先のフォルダが存在しません。\r\nダウンロード先の指定を確認してください。");
								
		    					// 処理を抜ける
								return;
	    	            	}
	    	            	else {
		    	            	
			    	            // 同じファイル名を所有するかをチェック
		    	            	dirname = file.getPath();
				    			// Stops at the first selected name found as dirname/name. The
				    			// whole batch is then refused rather than partly written.
				    			for(int i = 0; i < srow.length; i ++){
				    				//選択された項目の取得
				    				String fname = (String)WebApplication.jTable.getValueAt(srow[i], 1);
									// ディレクトリ名とマージ
				    				File df = new File( dirname + "/" + fname );
				        			// 同一ファイルが存在するかを確認する
									if ( df.exists() ){
				        				dc_flg = true;
							   			break;
									}
				    			}
	
			    	            // ファイルが存在する場合は、その旨を通知
				    			if ( dc_flg ){
									WebApplication.showWarningDialog("同名ファイルが存在します。\r\nファイル名を変更してください。");
									
									// フォーカスを指定
									WebApplication.moveFocus();
								
			    				// Returns without remembering the directory, so the next chooser
			    				// still opens at the previous location.
			    				return;
				    			}
				    			
				    			File dir = new File(dirname);
				    			// The target is remembered only after the existence and duplicate
				    			// checks pass, and every later download chooser opens there.
				    			WebApplication.downCurrentDirectory = dir;
				    			final File dir2 = dir;
				    			
				    			// This local thread shadows the field, so repaintScreen neither
				    			// tracks nor interrupts it. An IOException is only printed, and an
				    			// interrupt restores the thread's interrupt flag.
				    			Thread thread = new Thread() {
									public void run() {
										try {
											WebApplication.execDownloadS(srow ,dir2);
										} catch (IOException e) {
											e.printStackTrace();
										} catch (InterruptedException e) {
											Thread.currentThread().interrupt();
										}
									}
			    				};
			    				thread.start();
								return;
	    	            	}
			        	}
	    			 			
				    } else {
						// キャンセルを通知
						WebApplication.openCancelDialog();
					}
				}
				} );
				// 選択された項目にディレクトリが含まれていない場合のみ、ダウンロードメニューを活性
				WebApplication.download.setEnabled(true);
			}

			// 選択された項目にディレクトリが含まれていなければ、一括削除モードに
			// ディレクトリが含まれている場合は、一括削除表示じたい行わない
			if ( !dc_flg && !dc_flg2 ){
				// Added only when no folder is selected. The listener uses the srow captured when
				// the menu opened.
				SIGMenuPackage.addPopupMenuItem( popup, "一括削除", new ActionListener() {
				    public void actionPerformed(ActionEvent ae){
				    	
				    	// 選択中の項目数を記憶
				    	int len = srow.length;
						
				    	// 複数ファイルが選択されて削除が実行さる場合は、削除確認ダイアログを表示(true)
					    int ans = WebApplication.openDeleteSPanel( len );
							
					    // 削除が確認されたらスレッド生成
						if ( ans == JOptionPane.YES_OPTION ){
					    	// execDeleteS runs on its own thread. The focus move and control
					    	// changes below happen at once on the event thread, without waiting
					    	// for the deletion to finish.
					    	Thread thread = new Thread(){
					    		public void run(){
					    			WebApplication.execDeleteS(srow);
								}
					    	};
					    	thread.start();
					    	
					    	// フォーカスを指定
					    	WebApplication.moveFocus();
					    	
					    	// 名前変更、削除を可能とする
						    WebApplication.rename.setEnabled(true);
						    WebApplication.delete.setEnabled(true);
						    
						    // ダウンロードは、この時点で不許可
						    WebApplication.download.setEnabled(false);
						    WebApplication.upload.setEnabled(true);
						}
						else {
							// 処理をキャンセルしたためダイアログに表示
							WebApplication.openCancelDialog();
						}			
				     }});
				// メニューを活性化
				WebApplication.delete.setEnabled(true);
			}
	    }
	    // 選択された項目がフォルダの場合
		else if ( d_iconpath.equals(dirpath) ){
		    
		    // 選択されたtreeノード取得
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode)WebApplication.jTree.getLastSelectedPathComponent();
		    
		    // ルートノードの場合は、名前変更、削除処理を無効とする
	    	if ( !node.isRoot() ){
	    	    // Rename and delete are offered only when the tree selection is not the root,
	    	    // while the upload entry below is added for every folder row.
	    	    SIGMenuPackage.addPopupMenuItem( popup, "フォルダの名前を変更", new ActionListener() {
					// The answer is handled in this order. Null or empty reports a cancel, and an
					// unchanged name does nothing. A name that differs beyond letter case and for
					// which runNameChecker returns true is dropped. Anything else, including a
					// case-only change, is trimmed and renamed. The comparisons use the untrimmed
					// text.
					public void actionPerformed(ActionEvent ae) {
				//フォルダ名の変更
						String ans = WebApplication.openRenamePanel(name);
				            	    		
				    //ディレクトリ名の入力チェック
					    	if ( ans == null || ans.equals("") ){
					    		
								WebApplication.openCancelDialog();
					    	}
					    	else if ( ans.equals(name) ){

					    	}
					    	else if ( !ans.equalsIgnoreCase(name) && WebApplication.runNameChecker(ans) ){
					    		
					    	}
					    	else {
								// 余計なスペースを削除
								ans = ans.trim();

								// NAS上のパスを生成
								String NasPath = "";
								// The remote folder path joins the elements from
								// WebApplication.getPath after index 0, each followed by "/". For
								// [root, docs, img] this gives docs/img/, and the old and new
								// names are appended to it.
								int tmp = -1;
								for (int i = 1; i < WebApplication.getPath(WebApplication.getTreePath()).length; i++) {
									NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
									NasPath = NasPath.concat("/");
								}
								// tmp stays -1 if renameDir throws, so an exception is reported
								// through showErrMess like any other nonzero result.
								try {
									// フォルダ名の変更を実行
									tmp = WebApplication.renameDir(NasPath + name, NasPath + ans);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// 返り値を判定、名前変更に失敗した場合は、その旨を通知
								if (tmp != 0) {
									// On failure the handler returns without reloading the table.
									SIGTreeMouseListener.showErrMess(tmp);
								    return;
								}
								
						    	//ディレクトリ達を更新
						    	repaintScreen();
					    	}
					    }
					});
	    	    
	    	    // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so a Yes from
	    	    // openDeletePanel also passes the check below.
	    	    SIGMenuPackage.addPopupMenuItem( popup, "フォルダを削除", new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// 削除確認パネルを表示
						int ans = WebApplication.openDeletePanel(name);

						// キャンセルを選択しない場合は、処理続行
						if ( ans == JOptionPane.OK_OPTION ){

							// 削除対象のパスを生成
							String NasPath = "";
							// Builds the path the same way as the rename, then appends the folder
							// name. tmp stays -1 if delDir throws.
							int tmp = -1;
							for (int i = 1; i< WebApplication.getPath(WebApplication.getTreePath()).length; i++){
								NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
								NasPath = NasPath.concat("/");
							}
							String DirPath = NasPath + name;
							try{
								tmp = WebApplication.delDir(DirPath);
							} catch ( Exception e ) {
								e.printStackTrace();
							}

							// 返り値を判定、削除に失敗した場合は、その旨を通知
							if ( tmp != 0 ){
								// Result 1 gets its own warning, naming a non-empty folder or a
								// timeout as likely causes. Other nonzero codes go to the shared
								// showErrMess.
								if (tmp == 1) {
									String str = "通信エラーが発生しました。"
											+ "\r\n" + "削除対象フォルダが空でないか、通信タイムアウトが発生しています。"
											+ "\r\n" + "　フォルダ内にファイルがないか確認してください。"
											+ "\r\n" + "または、いったんログアウトし、再度ログインしてから操作を行ってください。";
									JOptionPane.showMessageDialog( WebApplication.jContentPane, str, "警告", JOptionPane.WARNING_MESSAGE );
									return;
								}
								SIGTreeMouseListener.showErrMess(tmp);
							    return;
							}

							//ディレクトリ達を更新
							repaintScreen();
						}
						else {
							// キャンセルを通知
							WebApplication.openCancelDialog();
							
						}
					}
		    		});
			}
			
		    //フォルダの場合
			SIGMenuPackage.addPopupMenuItem( popup, "このフォルダへのアップロード", new ActionListener() {
				// Upload is left to runUpload, with no path built here.
				public void actionPerformed(ActionEvent ae) {
					
					// アップロード関連のメソッドを実行
					WebApplication.runUpload();
				}
			} );
		}
	    // 選択項目がファイルの場合	
	    else {
			// NASからダウンロードするメニュー
			SIGMenuPackage.addPopupMenuItem( popup, "ダウンロード", new ActionListener() {
			    // Single-file download. The chooser is pre-filled with the row's name and opens in
			    // the remembered directory if one exists.
			    public void actionPerformed(ActionEvent ae) {
	    		//上書きパネルを表示
	    		int ans = WebApplication.openDLPanel(name);
	    		
	    	    //キャンセル選択で無い場合
	    		if ( ans == JOptionPane.YES_OPTION ){
	            	
			        //保存先の選択ダイアログを表示
			    	JFileChooser tmpfc;
					if( WebApplication.downCurrentDirectory == null ){
						tmpfc = new JFileChooser();
					}
					else{
						tmpfc = new JFileChooser(WebApplication.downCurrentDirectory);
					}
			    	final JFileChooser fc = tmpfc;
			    	fc.setSelectedFile(new File(name));
			    	int result = fc.showSaveDialog(null);
				
			    	// どれかを選択した場合
					if( result == JFileChooser.APPROVE_OPTION ){
		            	
						//選択されたファイルを取得
						File file = fc.getSelectedFile();
		            	
						// ダウンロード先のフォルダが存在するかを確認
		            	if ( !WebApplication.dirCheck(file) ){
							// ダウンロード先のフォルダが存在しないことをを通知
							WebApplication.showWarningDialog("ダウンロード先のフォルダが存在しません。\r\nダウンロード先の指定を確認してください。");
							
	    					// 処理を抜ける
	    					return;
		            	}

	    				//同名ファイルが存在する場合は上書きを確認
						if (file.exists()){
							// An existing file is overwritten only after a second Yes. Any other
							// answer ends the handler without downloading or remembering the
							// directory.
							int ans2 = JOptionPane.showConfirmDialog(null,name+" を上書きしますか？","上書き確認",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE );
							if ( ans2 != JOptionPane.YES_OPTION ){
								// ダウンロードは行わない
								return;
							}
						}

						// ファイル保存先のフォルダを取得
						String path = fc.getSelectedFile().getPath();
						// The save directory is found by cutting the file name out at its last
						// occurrence. For C:\dl\report.txt, lastIndexOf gives 6 and deleting 6..16
						// leaves C:\dl\, which is remembered for the next chooser.
						String fname = fc.getSelectedFile().getName();
						int startIndex = path.lastIndexOf(fname);
						int endIndex = startIndex + fname.length();
						StringBuffer sb = new StringBuffer(path);
						sb.delete(startIndex, endIndex);
						String dirPath = sb.toString();
						File dir = new File(dirPath);
						WebApplication.downCurrentDirectory = dir;
	
	                	// execDownload receives the chooser itself, not just the file, plus the
	                	// column 2 size read when the menu opened. An interrupt restores the
	                	// thread's interrupt flag.
	                	Thread thread = new Thread()   {
	    	    	        public void run()   {
	    	    	            try {
	    	    	            	WebApplication.execDownload(name,fc,size);
	    						} catch (IOException e) {
	    							e.printStackTrace();
	    						} catch (InterruptedException e) {
	    							Thread.currentThread().interrupt();
	    						}
	    	    	        }
	    	    	    };
	    	        	
			        	//スレッド許可
			        	thread.start();
					}
				}
				}
			});
			
			//ファイルの名前変更
			SIGMenuPackage.addPopupMenuItem( popup, "名前の変更", new ActionListener() {
				// Uses the same answer rules and path building as the folder rename, but calls
				// renameFile.
				public void actionPerformed(ActionEvent ae) {
		    		String ans = WebApplication.openRenamePanel(name);
			    //ファイル名の入力チェック
				    	if ( ans == null || ans.equals("") ){
							WebApplication.openCancelDialog();
				    	}
				    	else if ( ans.equals(name) ){

				    	}
				    	else if ( !ans.equalsIgnoreCase(name) && WebApplication.runNameChecker(ans) ){
				    		
				    	}
				    	else {
							// 余計なスペースを削除
							ans = ans.trim();

							// NAS上のパスを生成
							String NasPath = "";
							// tmp stays -1 if renameFile throws, so an exception is reported as a
							// failure.
							int tmp = -1;
							for (int i = 1; i < WebApplication.getPath(WebApplication.getTreePath()).length; i++) {
								NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
								NasPath = NasPath.concat("/");
							}
							
							// ファイル名を変更するメソッドを実行
							try {
								tmp = WebApplication.renameFile(NasPath + name, NasPath + ans);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 返り値を判定、名前変更に失敗した場合は、その旨を通知
							if (tmp != 0) {
								SIGTreeMouseListener.showErrMess(tmp);
							    return;
							}
							
							// 画面を更新
							repaintScreen();
				    	}
				    }
				});
			
			// ファイルの削除
			SIGMenuPackage.addPopupMenuItem( popup, "削除", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// 削除確認パネルを表示
					int ans = WebApplication.openDeletePanel(name);

					// キャンセルを選択しない場合は、処理続行
					if ( ans == JOptionPane.OK_OPTION ){
						// ファイルの削除返り値
						int tmp = -1;
						// Unlike the other remote operations, this path comes from getFilePath
						// plus the name, not from the tree path loop.
						String nasPath = WebApplication.getFilePath() + name;
						
						// 削除を実行
						try {
							tmp = WebApplication.delFile(nasPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// 返り値を判定、削除に失敗した場合は、その旨を通知
						if (tmp != 0) {
							// On failure the controls are left as they were. Only a zero result
							// reloads the table and resets the controls.
							SIGTreeMouseListener.showErrMess(tmp);
						} else {							   	
							// 画面を描画しなおす
							repaintScreen();
							
							// フォーカスを指定
							WebApplication.moveFocus();
				    	 	
							// 名前変更、削除、アップロードを可能とし、ダウンロードは不許可とする
						   	WebApplication.rename.setEnabled(true);
						   	WebApplication.delete.setEnabled(true);
						    WebApplication.download.setEnabled(false);
						    WebApplication.upload.setEnabled(true);
						}
			         }
				}
			});
	    }

		// テーブル表をポップアップ表示
		popup.show( e.getComponent(),e.getX(),e.getY() );
    }
    /**
     * マウスのクリックを処理
     */
	public void mouseClicked(MouseEvent e) { 

		// マウス位置からの行選択のための情報を取得
		int rowIndex = WebApplication.jTable.rowAtPoint( e.getPoint() );
		// 選択している行を
		int serow = WebApplication.jTable.getSelectedRow();
		//選択されたtreeノードを取得
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)WebApplication.jTree.getLastSelectedPathComponent();
		
		// 右クリックの場合、ポップアップメニューを表示
	    if ( SwingUtilities.isRightMouseButton(e) ) {
	    	// Right clicks reach the menu before the selection check below, so the menu opens even
	    	// when no row is selected.
	    	execOpenPopupmenu(e);
	    	return;
	    }
	    // 項目がの選択されていない場合のクリック処理を中止
		else if ( serow == -1 ){
			// Other clicks with nothing selected end here, leaving the controls and selectedItem
			// untouched.
			return;
		}
		
		//選択されたテーブルセルの名前を取得
		String cname = (String)WebApplication.jTable.getValueAt(serow, 1);
		
		//現在のパスをラベルに表示
		WebApplication.jLabel.setText(WebApplication.getTreePath());
		
		//テーブルから選択されたcellを取得
		Icon d_icon = (Icon)WebApplication.jTable.getValueAt(rowIndex, 0);
		//フォルダのアイコン取得
		ClassLoader cl = WebApplication.object.getClass().getClassLoader();
		// The folder test uses the clicked row's icon, while the name and size come from the first
		// selected row. After a plain click these are the same row.
		Icon f_icon = new ImageIcon( cl.getResource("jp/co/wellavio/folda_i.gif") );
		//選択されたアイコンとフォルダアイコンを文字化
		String d_iconpath = d_icon.toString();
		String dirpath = f_icon.toString();
		//容量を取得
		Object size = WebApplication.jTable.getValueAt(serow, 2);
		
		// ルートノードのから項目が選択された場合は、名前変更、削除処理を無効とする
		// ※ルートノードから、「アップロード」可能
		if(node.isRoot()){
			// For rows under the root tree node only upload is allowed. Otherwise folders allow
			// rename, upload and delete, and files also allow download.
			WebApplication.rename.setEnabled(false);
			WebApplication.upload.setEnabled(true);
			WebApplication.delete.setEnabled(false);
			// 再選択で、活性解除
			WebApplication.download.setEnabled(false);
		}
		// ディレクトリが選択項目の場合、メニューを切り替える
		else if ( d_iconpath.equals(dirpath) ){
			//フォルダのみ選択された場合
			WebApplication.rename.setEnabled(true);
			WebApplication.upload.setEnabled(true);
			WebApplication.delete.setEnabled(true);
			// 再選択で、活性解除
			WebApplication.download.setEnabled(false);
		}
		else {
			// ファイルの場合
			WebApplication.rename.setEnabled(true);
			WebApplication.upload.setEnabled(true);
			WebApplication.delete.setEnabled(true);
			WebApplication.download.setEnabled(true);
		}
		
		//マウスの２クリックを判定
		if ( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 ) {
			
			//選択されたテーブルセルを取得
			int selectedrow = WebApplication.jTable.getSelectedRow();
			//選択されたテーブルセルの名前を取得
			String name = (String)WebApplication.jTable.getValueAt(selectedrow, 1);
			//フォルダの場合はツリー上の対応する子ノードを選択
			if ( d_iconpath.equals(dirpath) ){
				// Looks for the tree child whose user object equals the double-clicked name.
				// Selecting its path moves the tree into that folder.
				DefaultMutableTreeNode child = null;
				for(int i = 0; i < node.getChildCount(); i ++)     {
					child = (DefaultMutableTreeNode)node.getChildAt(i);
					String childdata = (String)child.getUserObject();
					if ( childdata.equals(cname) ){
						break;
					}
				}
				TreePath tp = new TreePath(child.getPath());
				WebApplication.jTree.setSelectionPath(tp);
			}
    		else {

        		//上書きパネルを表示
        		int ans = WebApplication.openDLPanel(name);
        		
        	    //キャンセル選択で無い場合
	    		if ( ans == JOptionPane.YES_OPTION ){
	            	
			        //保存先の選択ダイアログを表示
			    	JFileChooser tmpfc;
					// The double-click download follows the menu download's chooser setup and
					// overwrite confirmation.
					if( WebApplication.downCurrentDirectory == null ){
						tmpfc = new JFileChooser();
					}
					else{
						tmpfc = new JFileChooser(WebApplication.downCurrentDirectory);
					}
			    	final JFileChooser fc = tmpfc;
			    	fc.setSelectedFile(new File(name));
			    	int result = fc.showSaveDialog(null);
			    	if( result == JFileChooser.APPROVE_OPTION ){

        	            //選択されたファイルを取得
    					File file = fc.getSelectedFile();
    					
    		    		if (file.exists()){
    	        			int ans2 = JOptionPane.showConfirmDialog(null,name+" を上書きしますか？","上書き確認",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE );
    	        			if ( ans2 != JOptionPane.YES_OPTION ){
    							return;
    	        			}
    					}

    		    	    // Cuts the file name out of the chosen path to get the directory to
    		    	    // remember, as in the menu download.
    		    	    String path = fc.getSelectedFile().getPath();
    				    String fname = fc.getSelectedFile().getName();
    					int startIndex = path.lastIndexOf(fname);
    					int endIndex = startIndex + fname.length();
    					StringBuffer sb = new StringBuffer(path);
    					sb.delete(startIndex, endIndex);
    					String dirPath = sb.toString();
    					File dir = new File(dirPath);
    					WebApplication.downCurrentDirectory = dir;

                    	// Downloads under cname, the first selected row's name. Both exceptions
                    	// are only printed here.
                    	Thread thread = new Thread()   {
					        public void run()   {
					            try {
					            	WebApplication.execDownload(cname,fc,size);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
					        }
					    };
		            	
			        	//スレッド許可
			        	thread.start();
	            	}
	    		}
			}
		}
		// 選択された項目を取得
		WebApplication.selectedItem = WebApplication.jTable.getSelectedRows();
	}
	
    /**
	 * テーブル内のオブジェクトの再描画
	 */
	private void repaintScreen(){
		// 選択中のツリーノードを取得
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) WebApplication.jTree.getLastSelectedPathComponent();
		// With no tree selection there is nothing to reload, so no thread is started.
		if ( node == null ) return;

		//テーブルの項目更新を開始
		if ( thread != null && thread.isAlive() ){
			// Any older reload still running is interrupted before the field is replaced, so only
			// the newest reload is tracked.
			thread.interrupt();
		}
		// The reload runs on a new thread built from WebApplication.dtc, kept in thread.
		thread = new Thread(WebApplication.dtc);
		thread.start();
	}
}
