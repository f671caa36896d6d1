/*
 * Handles keys typed in the right-hand file table: Delete, Backspace, F5, Enter and Tab, and it
 * swallows Left, Right and F8. Delete removes one of three things: the tree-selected folder when
 * no row is selected, a single folder or file row, or several file rows at once through
 * execDeleteS on a background thread. A multi-row selection that includes a folder is refused. A
 * row is treated as a folder when its icon's toString equals that of folda_i.gif loaded from the
 * class loader. Enter on a folder row selects the matching child in jTree; on a file row it asks
 * for confirmation, opens a save chooser and downloads on a new thread. F5 reloads the table on a
 * thread, and Backspace moves up one level.
 */
package jp.co.wellavio;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

// 画面右のフォルダで行われたキーイベント
	class TableKeyListener extends java.awt.event.KeyAdapter {

	    public void keyPressed(java.awt.event.KeyEvent ev) {
	    	// Read once on entry and used only for the Enter branch's icon; the other branches
	    	// read the selection again.
	    	int rowIndex = WebApplication.jTable.getSelectedRow();
	         int keyCode = ev.getKeyCode();
	     // キーボードの削除キーが押された場合
	      if (keyCode == java.awt.event.KeyEvent.VK_DELETE) {

	    	  // クラスローダからアイコンを取得
	    	  ClassLoader cl = this.getClass().getClassLoader();
	    	  // 選択行番号取得
	    	  int selectedrow = 0;
	    	  selectedrow = WebApplication.jTable.getSelectedRow();
	    	  // 複数選択行番号取得
	    	  int[] srow = WebApplication.jTable.getSelectedRows();
	    	  // ツリーで選択されたノードの取得
	    	  DefaultMutableTreeNode node = (DefaultMutableTreeNode) WebApplication.jTree.getLastSelectedPathComponent();
	    	  // ノードの値を取得
	    	  Object obj = node.getUserObject();
	    	  // ツリーで選択されたノードの階層を取得
	    	  TreeNode[] tn = node.getPath();

	    	  // A path of length 1 is the tree root, which is never deleted.
	    	  if(tn.length == 1){
	    		  WebApplication.showWarningDialog("この階層のフォルダは削除できません。");
	    		  return;
	    	  }

	    	  // 何も選択されていない → ツリーで選択されているフォルダを削除
	    	  if(selectedrow == -1){
	    		  // 処理続行確認ウィンドウを開く
	    		  int ans = WebApplication.openDeletePanel((String) obj);
	    		  // OK → フォルダ削除を行う
	    			  if(ans == JOptionPane.OK_OPTION){
	    				  SIGTreeMouseListener.execDelDir(node);
	    			  }
	    		  // NO(Cancel) → 処理を動かさない
	    			  else{
	    				  WebApplication.openCancelDialog();
	    			  }
	    	  }

	    	  // 選択されている時 →選択されたフォルダ・ファイルを削除
	    	  else{
	    		String name = (String)WebApplication.jTable.getValueAt(selectedrow, 1);
	   			int ans = -1;

	    		// 選択数を取得
	    		int len = srow.length;
	    		// アイコンデータを取得
		   		 Icon d_icon = (Icon) WebApplication.jTable.getValueAt(selectedrow, 0);
		   		 // ImageIcon built from a URL uses that URL as its description and returns it from
		   		 // toString, so folder rows match only when their icon came from this same
		   		 // resource.
		   		 Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
		   		 String d_iconpath = d_icon.toString();
		   	     String dirpath = f_icon.toString();

	    	    	  // 選択されているデータが一つの場合
	    	    	    if(len == 1){

	    	    	    	// 処理続行確認ウィンドウを開く
	    	    	    	 ans = WebApplication.openDeletePanel(name);
	    	    	    	 // フォルダ・ファイル判定
	    	    			 if(d_iconpath.equals(dirpath)){
	    	    				 // フォルダ削除を行う
	    	    						 if(ans == JOptionPane.OK_OPTION){
				    	    				 // 返答用変数の初期化(-1=不正な場合)
				    	 					 int tmp = -1;
			    	    					 String NasPath = "";
			    	    					 // ディレクトリパス取得
			    	    					 for(int n = 1;n <WebApplication.getPath(WebApplication.getTreePath()).length;n++){
			    	    						 NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[n]);
			    	    						 NasPath = NasPath.concat("/");
			    	    					 }

			    	    					 String DirPath = NasPath.concat(name);
			    	     					 try {
												tmp = WebApplication.delDir(DirPath);
			    	     					 } catch (Exception ex) {
												ex.printStackTrace();
			    	     					 }
			    	     					// 戻り値が「0」の場合 = 正常
			 		 	    					if(tmp != 0) {
			 		 	    						// Code 1 gets its own message about a non-empty
			 		 	    						// folder or a timeout; any other nonzero code goes
			 		 	    						// to showErrMess.
			 		 	    						if(tmp == 1){
			 		 	    							String str = "通信エラーが発生しました。\r\n削除対象フォルダが空でないか、通信タイムアウトが発生しています。\r\n　フォルダ内にファイルがないか確認してください。\r\nまたは、いったんログアウトし、再度ログインしてから操作を行ってください。";
			 		 	    							JOptionPane.showMessageDialog(WebApplication.jContentPane , str, "警告", JOptionPane.WARNING_MESSAGE);
			 		 	    						}else{
			 		 	    						SIGTreeMouseListener.showErrMess(tmp);
			 		 	    						}
			 		 	    					} else {
			 		 	    						WebApplication.repaintScreen();
			 		 	    					 }

	    					  }
	    	    					     // NO(Cancel) → 処理を動かさない
	    			    			  else{
	    		    					    WebApplication.openCancelDialog();
	    			    			  }
	    			    		 // ファイル→ファイル削除を行う
	    			    			}else{
					    	    		if(ans == JOptionPane.OK_OPTION){
					    	    			// 返答用変数の初期化(-1=不正な場合)
					 	    				int tmp = -1;
					 	    				// A file's remote path is getFilePath followed
					 	    				// directly by the row name.
					 	    				String nasPath = (WebApplication.getFilePath()).concat(name);
					 	    				try {
					 	    					tmp = WebApplication.delFile(nasPath);
					 	    				} catch (Exception ex) {
					 							ex.printStackTrace();
					 	    				}
					 	    				if(tmp != 0) {
					 	    					SIGTreeMouseListener.showErrMess(tmp);
					 	    				} else {
					 	    					// After a successful delete, the list is redrawn,
					 	    					// focus moves to row 0, and Download is disabled
					 	    					// because nothing is then selected for it.
					 	    					WebApplication.repaintScreen();
					 	    					 // 一覧テーブルの0行0列を選択状態にする(初期化)
					 	    						 WebApplication.moveFocus();
					 	    						 WebApplication.rename.setEnabled(true);
					 	    						 WebApplication.delete.setEnabled(true);
					 	    						 WebApplication.download.setEnabled(false);
					 	    						 WebApplication.upload.setEnabled(true);
					 	    				}
					    	    		}else{//NOの場合
			    		    					    WebApplication.openCancelDialog();
					    	    		}
					    	    	}

			    	    	    }else{
			    	    	    	// 複数ある場合
			    	    	    	// 一括処理実行を行う
			    	    	    	boolean dr_flg = false;
			    	    	    	 boolean lk_flg = false;
			    	    	   		 // dr_flg becomes true if any selected row has the folder
			    	    	   		 // icon.
			    	    	   		 for(int m =0;m<len;m++){

			    	    	   			 Icon dr_icon = (Icon) WebApplication.jTable.getValueAt(srow[m], 0);
			    	    	   			 String dr_iconpath = dr_icon.toString();
			    	    	   			 if(dr_iconpath.equals(dirpath)){
			    	    	    	    	 dr_flg = true;
			    	    	   			 }
			    	    	   		 }
			    	    	   		if(lk_flg){
			    	    	    			JOptionPane.showMessageDialog(WebApplication.jContentPane,
			    	    	    						"書込み禁止のファイルを含んでいます。\r\n選択しなおしてください。",
			    	    	    						"注意",JOptionPane.WARNING_MESSAGE);
			    	    	    			return;
			    	    	    		}
				    	    	    	if(!dr_flg){//フォルダ含まない場合
						    	    		 ans = WebApplication.openDeleteSPanel(len);
						    	    		if(ans == JOptionPane.YES_OPTION){
						   								 // The deletes run on their own thread, and the focus
						   								 // and button reset below happen at once without
						   								 // waiting for them.
						   								 Thread thread = new Thread(){
						   									 public void run(){
						   										WebApplication.execDeleteS(srow);
						   									 }
						   								 };
						     	 						 thread.start();
						    	    					 // 一覧テーブルの0行0列を選択状態にする(初期化)
						    	    						 WebApplication.moveFocus();
						    	    						 WebApplication.rename.setEnabled(true);
						    	    						 WebApplication.delete.setEnabled(true);
						    	    						 WebApplication.download.setEnabled(false);
						    	    						 WebApplication.upload.setEnabled(true);
						    	    					   }else{
						    	    						   WebApplication.openCancelDialog();
						    	    					   }
				    	    	    	}else {
				    	    	    		// A multi-row selection that contains a folder is
				    	    	    		// rejected before any confirmation is shown.
				    	    	    		JOptionPane.showMessageDialog(WebApplication.jContentPane
				    	    	    				, "不用意なファイル消去を防ぐためフォルダを含む複数の削除は行えません。\r\n" +
				    	    	    				"フォルダ内のファイルを全て削除してからフォルダ単体で削除を行ってください。", "注意", JOptionPane.WARNING_MESSAGE);}
			    	    	    		}

	    	     }
	    	  }
		 //バックスペースキーが押された時
	      if (keyCode == KeyEvent.VK_BACK_SPACE) {
	    	  //フォルダを1階層上へ移動
	    	  WebApplication.execMoveUp();
	      }

		 //F5キーが押された時
	      if (keyCode == KeyEvent.VK_F5) {
	    	  // Download is disabled before the reload starts, and focus moves to the tree while
	    	  // tableReload runs on its own thread.
	    	  WebApplication.download.setEnabled(false);
	    	  Thread thread = new Thread(){
					public void run(){
						WebApplication.tableReload();
					}
			  };
    		  thread.start();
		      WebApplication.jTree.requestFocusInWindow();
	      }

	    // Enterキーが押された場合
	       if (keyCode == java.awt.event.KeyEvent.VK_ENTER) {

	           // クリックが入るたびにダウンロードを行わないように、一旦キーイベントを消す
	    	   int selectedrow = WebApplication.jTable.getSelectedRow();
	    	   // With no row selected, Enter returns without consuming the event.
	    	   if(selectedrow < 0) return;
	    	   String name = (String)WebApplication.jTable.getValueAt(selectedrow, 1);
	    	   // アイコンデータを取得
	    	   Icon d_icon = (Icon) WebApplication.jTable.getValueAt(rowIndex, 0);
	    	   // クラスローダからアイコンを取得
				ClassLoader cl = this.getClass().getClassLoader();
	    	   Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
	    	   String d_iconpath = d_icon.toString();
	    	   String dirpath = f_icon.toString();
	    	   // Kept final so the download thread can pass the table's size cell on to
	    	   // execDownload.
	    	   final Object size = WebApplication.jTable.getValueAt(selectedrow, 2);
				//　パスを取得し、選択されたフォルダを選択状態にする
				if(d_iconpath.equals(dirpath)){
					DefaultMutableTreeNode child = null;
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) WebApplication.jTree.getLastSelectedPathComponent();
					// Stops at the first child whose user object equals the row name; if none
					// matches, child is left at the last child examined.
					for(int k = 0 ;k < node.getChildCount();k++){
						child = (DefaultMutableTreeNode)node.getChildAt(k);
						String childdata = (String)child.getUserObject();
						String str = childdata;
						String gak = name;
						if(Objects.equals(str, gak)) break;
					}
					TreePath tp = new TreePath(child.getPath());
					WebApplication.jTree.setSelectionPath(tp);
				}else{
					//　選択されたテーブルをダウンロードさせる。
			        int ans = WebApplication.openDLPanel(name);
			    	if(ans == JOptionPane.OK_OPTION){
			    		final JFileChooser fc = new JFileChooser();
				         fc.setSelectedFile(new File(name));
				         int result = fc.showSaveDialog(null);
				         if (result == JFileChooser.APPROVE_OPTION){
				        	 Thread thread = new Thread(){
				   				public void run(){
				   					try {
										WebApplication.execDownload(name,fc, size);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
				   				}
				        	 };
				        	 thread.start();
				        }
					}
				}
	        	 // Consuming the event keeps the table's own Enter action from also running.
	        	 ev.consume();
	         }
	       //Tabキーでツリーへフォーカスを移す
	       if(keyCode ==  KeyEvent.VK_TAB){
	    	   // Tab sends focus straight to the tree instead of moving between table cells.
	    	   WebApplication.jTree.requestFocusInWindow();
	       }
	       if((keyCode ==  KeyEvent.VK_RIGHT)||keyCode ==  KeyEvent.VK_LEFT||(keyCode ==  KeyEvent.VK_F8)){
	    	   // Consuming these keys keeps the table's own bindings for Left, Right and F8 from
	    	   // running.
	    	   ev.consume();
	       }
	    }
	}
