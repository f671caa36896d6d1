/*
 * A JTable subclass that registers itself as the drop target for its own rows and highlights the
 * folder row under the pointer while something is dragged over it. There are two kinds of drag:
 * local files from the operating system, which are uploaded, and tab-separated text rows dragged
 * from the listing, which are copied on the server into a folder row. dragOver decides whether a
 * drag is accepted and keeps the shared static rollOverRowIndex and repaint_flg up to date. drop
 * then builds a remote path from the tree selection and the target row, asks for confirmation, and
 * runs the upload or copy on background threads while a progress dialog is shown. A row counts as
 * a folder or as locked when its column-0 icon has the same string form as an ImageIcon loaded
 * from the matching gif resource.
 */
package jp.co.wellavio;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Drops on this table are handled through the WebApplication statics jTable and jTree. The
 * highlight state is static, so every instance shares it.
 */
public class DnDTable extends JTable implements DropTargetListener, MouseMotionListener {
	private static final long serialVersionUID = -1987454283120863965L;
	/**
	 * The index of the highlighted folder row, or -1 for none. dragOver sets it, and rejectDrag
	 * and the end of drop reset it.
	 */
	static int rollOverRowIndex = -1;
	/**
	 * Set to true once dragOver has handled a drag. rejectDrag clears it, so only the first
	 * rejection after a highlight causes a repaint.
	 */
	static boolean repaint_flg = false;

	/**
	 * This constructor skips all of the setup below: it sets no renderers, no drop target and no
	 * focus-key changes.
	 */
	public DnDTable() {
		super();
	}

	/**
	 * The sorter is the table model. The constructor installs the renderers, the mouse listener
	 * and the drop target, and it takes the table out of Tab focus traversal.
	 */
	public DnDTable(final TableSorter sorter) {
		super(sorter);

		setOpaque(false);

		// Integer and Object columns share one renderer, so most cells are drawn by the same code.
		setDefaultRenderer(Integer.class, new SIGGenderRenderer(WebApplication.object));
		setDefaultRenderer(Object.class, new SIGGenderRenderer(WebApplication.object));

		setShowGrid(false);
		// With AUTO_RESIZE_OFF the columns keep their own widths rather than being stretched to
		// fit the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		this.addMouseListener(new SIGTableMouseListener());

		// Creating the DropTarget with this component attaches it to the table, so keeping no
		// reference to it is enough for drag events to reach the listener methods below.
		new DropTarget(this, this);
		// The mouse-motion callbacks at the end are empty, so this registration has no visible
		// effect.
		addMouseMotionListener(this);

		// 前方・後方のフォーカス移動キーを空にする
		final Set<AWTKeyStroke> s = Collections.emptySet();
		// With empty sets, Tab and Shift-Tab no longer act as focus traversal keys on this table.
		this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s);
		this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s);

		/*
		 * このコンポーネント上でのFocus移動を設定する
		 * ここで書いたオブジェクトがTabキー押下の次のフォーカスを制御するオブジェクトになる。
		 */
		this.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
			private static final long serialVersionUID = -3298628892469229775L;

			/**
			 * acceptメソッドの結果として
			 * falseを返す（ここを変更すればフォーカスを当てることも可能）
			 * */
			@Override
			public boolean accept(Component c) {
				// When every component is refused, this policy finds no component to move focus
				// to.
				return false;
			}
		});
	}

	/**
	 * Left empty because all checks are made in dragOver, which is called again and again while
	 * the pointer moves.
	 */
	public void dragEnter(final DropTargetDragEvent dtde) {
	}

	public void dragExit(final DropTargetEvent dte) {
	}

	/**
	 * Decides whether a drag is accepted at the current point. File lists may land on empty space
	 * or on an unlocked row. Listing text may land only on a folder row, and only if it contains
	 * no folder or locked entry. Any other flavor is refused.
	 */
	public void dragOver(final DropTargetDragEvent dtde) {
		final DefaultMutableTreeNode node =  (DefaultMutableTreeNode)WebApplication.jTree.getLastSelectedPathComponent();
		// While the tree's root is selected, every drag is refused.
		if(node.isRoot()) {
			rejectDrag(dtde);
			return;
		}

		if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			final Point pt = dtde.getLocation();
			// A point on the table gives its row. rowAtPoint gives -1 when the point is below the
			// last row.
			int row = WebApplication.jTable.rowAtPoint(pt);

			if (row < 0)
				row = -1;

			// The highlight moves only when the pointer enters a different row. A folder row
			// becomes the highlight. A file row or empty space clears it through rejectDrag. The
			// accept or reject decision below is made separately.
			if (row != rollOverRowIndex) {
				if(row != -1) {
					final String tmp = getDirName(row);
					if(!tmp.equals("")) {
						rollOverRowIndex = row;
						repaint();
					}
					else {
						rejectDrag(dtde);
					}
				}
				else {
					rejectDrag(dtde);
				}
			}
			// Marks that a highlight may be showing, so the next rejectDrag repaints.
			repaint_flg = true;

			// A file list dropped on empty space goes into the folder selected in the tree, so it
			// is accepted as a copy.
			if(row < 0) { // フォルダの対して無い場所にドロップした場合
		    	dtde.acceptDrag(DnDConstants.ACTION_COPY);
			}
			else {
				// On a row, only a locked row refuses the file list. Both file and folder rows are
				// accepted otherwise.
				final boolean f_lock = checkLockDir(row);
				if(f_lock) {
					rejectDrag(dtde);
				}
				else {
			    	dtde.acceptDrag(DnDConstants.ACTION_COPY);
				}
			}
			return;
		}
		// Text is expected to be rows dragged from this listing, one row per line.
		if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			final Transferable trans = dtde.getTransferable();
			DataFlavor[] flavors = trans.getTransferDataFlavors();
			try {
				// Reads the fourth flavor the transferable offers. With fewer flavors, or data
				// that is not a String, the catch below refuses the drag.
				Object object = trans.getTransferData(flavors[3]);
				final String str = (String)object;
				// Each line is split on tabs into type icon, lock icon and name. For example
				// "a.gif\tb.gif\tx.txt" gives type "a.gif", lock "b.gif" and name "x.txt". A line
				// with fewer than three fields throws, and the drag is refused.
				final String strArray[] = str.split("\n");
				final String fileNames[] = new String[strArray.length];
				final String filetype [] = new String[strArray.length];
				final String lock     [] = new String[strArray.length];
				for(int i = 0; i < strArray.length; i++) {
					final String fileArray[] = strArray[i].split("\t");
					fileNames[i] = fileArray[2];
					filetype [i] = fileArray [0];
					lock     [i] = fileArray [1];
				}

				final String dirIconName = "folda_i.gif";
				final String lockIconName = "lock_i.gif";

				// A single folder or locked entry anywhere in the selection refuses the whole
				// drag.
				for(int i = 0, len = strArray.length; i < len; i++) {
					if(filetype[i].endsWith(dirIconName)) {
						rejectDrag(dtde);
						return;
					}
					if (lock[i].endsWith(lockIconName)) {
						rejectDrag(dtde);
						return;
					}
				}
			} catch (UnsupportedFlavorException e) {
				// Flavor and I/O failures are only printed, and the code carries on to the row
				// check below.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException | ClassCastException e) {//一覧の行ではないテキスト
				rejectDrag(dtde);
				return;
			}
			final Point pt = dtde.getLocation();
			int row = WebApplication.jTable.rowAtPoint(pt);

			// Listing rows must land on an actual row. Empty space is refused.
			if(row == -1) {
				rejectDrag(dtde);
				return;
			}
			final Icon d_icon = (Icon)WebApplication.jTable.getValueAt(row, 0);
			final ClassLoader cl = WebApplication.object.getClass().getClassLoader();
			final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
			final String d_iconpath = d_icon.toString();
			final String dirpath = f_icon.toString();

			// The same icon comparison as getDirName: the hovered row must be a folder row.
			if(d_iconpath.equals(dirpath)) { // マウスがフォルダ上

				if (row < 0)
					row = -1;

				// The highlight and a repaint change only when the hovered row changes.
				if(row != rollOverRowIndex) {
					rollOverRowIndex = row;
					repaint();
				}
				repaint_flg = true;
			    dtde.acceptDrag(DnDConstants.ACTION_COPY);
			}
			else { // 上記以外の場合
				rejectDrag(dtde);
				return;
			}

			return;
		}
		// Any flavor other than a file list or a string clears the highlight without a repaint and
		// is refused.
		rollOverRowIndex = -1;
		dtde.rejectDrag();

	}

	/**
	 * Refuses the drag and clears the highlight. It repaints only when repaint_flg shows that a
	 * highlight could be on screen, which avoids a repaint on every dragOver event.
	 */
	private void rejectDrag(final DropTargetDragEvent dtde) {
		dtde.rejectDrag();
		rollOverRowIndex = -1;
		if(repaint_flg) {
			repaint_flg = false;
			repaint();
		}
	}

	/**
	 * Handles the drop. Some Java versions on Mac are excluded first. File lists are uploaded and
	 * listing rows are copied on the server. Each branch does its work on threads started after a
	 * confirmation dialog.
	 */
	public void drop(final DropTargetDropEvent dtde) {
		String strJavaVer = System.getProperty("java.version");
		// "_"の無いJava 9以降のバージョン（"17.0.15"など）は1.8.0_60以降として扱う
		if(strJavaVer != null && strJavaVer.indexOf("_") == -1) strJavaVer = "1.8.0_60";
		// Parsing depends on both properties, and the method returns at once if either is missing.
		final String strOsVer = System.getProperty("os.name");
		// JavaバージョンとOSの名前を取得

		if(strJavaVer == null || strOsVer == null)
			return;

		// Parsing expects a form like "1.8.0_60", with the last dot at index 3 and the underscore
		// at index 5. If either mark is first or last, the drop returns without being accepted or
		// rejected.
		int nLastDotIndex = strJavaVer.lastIndexOf(".");
		// strJavaVerからlastIndexの"."を見つける関数

		int nUnderIndex = strJavaVer.indexOf("_");
		// strJavaVerから"_"を見つけるかんすう

		if(nLastDotIndex <= 0 || nUnderIndex <= 0)
			return;

		if(nLastDotIndex >= strJavaVer.length()-1 || nUnderIndex >= strJavaVer.length()-1)
			return;

		// For "1.8.0_60" the last dot is at index 3 and the underscore at index 5, so the major
		// part is "1.8" and the update part is "60".
		final String strMajorVer = strJavaVer.substring(0,nLastDotIndex);
		// "1.6.0"の部分を取得

		final String strUpdateVer = strJavaVer.substring(nUnderIndex+1);
		// "_**"の部分を取得

		if(strMajorVer == null || strUpdateVer == null)
			return;

		int nMajorVer = 0;
		int nUpdateVer = 0;
		// JavaのバージョンについてDoubleとIntの形に文字列から変換

		try {
			// "1.8" times 100 gives 180, and "60" parses to 60. A part that is not numeric makes
			// the drop return silently.
			nMajorVer = (int)(Double.valueOf(strMajorVer) * 100) ;
			nUpdateVer = Integer.parseInt(strUpdateVer);
		} catch (final NumberFormatException e) {
			return ;
		}

		// On Java 1.8.0_60 or later, including any version rewritten above, the method returns on
		// Mac without accepting or rejecting the drop.
		if( nMajorVer > 180 || (nMajorVer == 180 && nUpdateVer >= 60) ) { // Java1.8_60以上
			if(strOsVer.indexOf("Mac") != -1) { // OSがMac
				return ;
			}
		}
		final Point pt = dtde.getLocation();
		// A row of -1 means empty space, and the target is then the folder selected in the tree.
		final int row = WebApplication.jTable.rowAtPoint(pt);

		try {
			if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) { //　フォルダーの階層からドロップしたファイルのアップロード

				// The drop is accepted before its data is read, as the drag-and-drop API requires.
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				final Transferable transferable = dtde.getTransferable();
                @SuppressWarnings("unchecked")
				final
				List<File> list = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
                int len = list.size();
				// Captured here because the upload threads later refresh the view only when this
				// node is non-null.
				final DefaultMutableTreeNode node =  (DefaultMutableTreeNode)WebApplication.jTree.getLastSelectedPathComponent();
				/*** １つ選択時の動作 ***/
                if(len == 1){
                			final File file = list.get(0);
                			// The last element of the tree path is the current folder. It is shown
                			// in the dialog unless a folder row replaces it.
                			final String path[] = WebApplication.getPath(WebApplication.getTreePath());
        					final int plen = path.length;
        					String n_path = path[plen -1];
        					/*** フォルダの時の処理 ***/
        					if(file.isDirectory()){
        						JOptionPane.showMessageDialog(WebApplication.jContentPane,
        								                      "不用意なファイルのアップロードを避けるためフォルダのアップロードは行いません" + "\r\n",
        													   "注意",
        													   JOptionPane.WARNING_MESSAGE);
        						rollOverRowIndex = -1;
        						repaint();
        						return;
        					}
        					// On empty space, a name already in column 1 refuses the upload. The
        					// comparison ignores case, so "A.txt" clashes with "a.txt".
        					if(row == -1 ) { // row=-1はノードへのドロップ
        						for(int i = 0,rowlen = WebApplication.jTable.getRowCount(); i < rowlen; i++) {
        							final String path_filename = (String)WebApplication.jTable.getValueAt(i, 1);
        							if(file.getName().equalsIgnoreCase(path_filename)) {
			        							JOptionPane.showMessageDialog(WebApplication.jContentPane,
			        									                              "同名ファイルまたは同名フォルダが存在します。ファイル名を変更してください",
			        									                              "注意",
			        									                              JOptionPane.WARNING_MESSAGE);
        								return;
        							}
        						}
        					}
        					else {
        						// On a file row the same name check applies. On a folder row the
        						// target becomes that folder, and no name check is made.
        						final String tmp = getDirName(row);
        						if(tmp.equals("")) { // ファイルへのドロップ
        							for(int i = 0,rowlen = WebApplication.jTable.getRowCount(); i < rowlen; i++) {
        								final String path_filename = (String)WebApplication.jTable.getValueAt(i, 1);
        								if(file.getName().equalsIgnoreCase(path_filename)) {
	    	        							JOptionPane.showMessageDialog(WebApplication.jContentPane,
	    	        									                              "同名ファイルまたは同名フォルダが存在します。ファイル名を変更してください",
	    	        									                              "注意",
	    	        									                              JOptionPane.WARNING_MESSAGE);
        									return;
        								}
    		    					}
        						}
        						else { // フォルダへのドロップ
        							n_path = tmp;
        						}
        					}
        					/*** ダイアログを開きアップロードする場合(ファイルのアップロード 1つ選択時) ***/
        					int ans = WebApplication.dropUpLoadPanel(file.getName(),n_path);
        					if(ans == JOptionPane.YES_OPTION) {
                			// This outer thread builds the remote path, starts the worker and then
                			// shows the progress dialog. The worker hides the dialog when it
                			// finishes.
                			final Thread thread_up = new Thread() {
        		    			public void run(){
        		    				// uploadファイル名取得
        		    				final String filename = file.getName();
        		    				String tmpstr = "";
        		    				// ツリーで選択しているディレクトリパスの生成
        		    				for(int i = 1; i < WebApplication.getPath(WebApplication.getTreePath()).length; i++) {
        		    					tmpstr = tmpstr.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
        		    					tmpstr = tmpstr.concat("/");
        		    				}
        		    				// テーブルで選択しているファイルのディレクトリパス
        		    				if(row != -1){
        		    					String str = getDirName(row);
            		    				if(!str.equals("")){
            		    					tmpstr = tmpstr +str+ "/";
            		    				}
        		    				}
        		    				final String NasPath = tmpstr;
        		    					long f_size = file.length();
        		    					// アップロードプログレスバー作成
        		    					final SIGUpLoadDialog sld = new SIGUpLoadDialog(WebApplication.application,filename,NasPath,f_size);
        		    					final Thread thread_up2 = new Thread() {
        		    						public void run(){
        		    							int tmp = -1;
        										try {
        											final String localPath = file.getPath();
        											// A return value of 0 means success. An exception
        											// leaves tmp at -1, so the failure still reaches
        											// showErrMess.
        											tmp = WebApplication.execUpload(localPath, filename, NasPath);
        										} catch (Exception e1) {
        											e1.printStackTrace();
        										}
        										try {
        											// Waits 500 ms after the upload before hiding the
        											// dialog.
        											Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
        			    						// 進捗ダイアログを消す
        										sld.setVisible(false) ;
        										// tmp stays -1 when execUpload throws, so the
        										// failure still reaches showErrMess.
        										if(tmp != 0) {
        											SIGTreeMouseListener.showErrMess(tmp);
        										}
        			    						else {
        			    							// On success the refresh Runnable WebApplication.dtc
        			    							// runs on a new thread, but only if a tree node was
        			    							// selected at drop time.
        			    							if(node == null){ return; }
        			    							final Thread thread_t = new Thread(WebApplication.dtc);
        			    							thread_t.start();
        			    						}
        		    						}
        		    					};
        		    					thread_up2.start();
        		    				//	進捗ダイアログを表示
        		    					sld.setVisible(true);
        		    				}
        		    			};
        					thread_up.start(); // thread_up
    		    			} // ans
                } // one file
                /*** 複数選択時の動作 ***/
				else if(len > 1) {
					// The scan stops at the first folder or the first name clash. dir_flg takes
					// priority, and file_flg is used only when the target is not a folder row.
					boolean dir_flg = false;
					boolean file_flg = false;
					for(final Object o : list) {
						if(o instanceof File) {
							final File file = (File)o;
							// フォルダが入っていないかのチェック
	        					if(file.isDirectory()){
	        						dir_flg = true;
	        						break;
	        						}
	        					else { // 同名ファイルが存在しないかのチェック
	        						for(int i = 0,rowlen = WebApplication.jTable.getRowCount(); i < rowlen; i++) {
	        							final String path_filename = (String)WebApplication.jTable.getValueAt(i, 1);
	        							if(file.getName().equalsIgnoreCase(path_filename)) {
	        								file_flg = true;
	        								break;
	        							}
	        						}
	        						if(file_flg) { break; }
	        					}
						}
					}
					if(dir_flg) {
						JOptionPane.showMessageDialog(WebApplication.jContentPane,
								"不用意なファイルのアップロードを避けるためフォルダのアップロードは行いません。\r\nファイルのみ選択しなおしてください。",
								"注意",
								JOptionPane.WARNING_MESSAGE);
						rollOverRowIndex = -1;
						repaint();
        				return;
					}
					// パスの生成
					final String path[] = WebApplication.getPath(WebApplication.getTreePath());
        			final int plen = path.length;
        			String n_path = path[plen -1];
        			// A clash matters only when the target is a file row or empty space. A drop
        			// onto a folder row ignores file_flg.
        			if (row != -1) {
        				final String tmp = getDirName(row);
        				if(!tmp.equals("")) { // フォルダへのドロップ
        					n_path = tmp;
        				}
        				else { // ファイルへのドロップ
        					// 同名ファイルが存在しているか
        					if(file_flg) {
        						JOptionPane.showMessageDialog(WebApplication.jContentPane,
	        		                              "同名ファイルまたは同名フォルダが存在します。ファイル名を変更してください",
	        		                              "注意",
	        		                              JOptionPane.WARNING_MESSAGE);
        						return;
        					}
        				}
        			}
        			else {
            			if(file_flg) {
        						JOptionPane.showMessageDialog(WebApplication.jContentPane,
	        		                              "同名ファイルまたは同名フォルダが存在します。ファイル名を変更してください",
	        		                              "注意",
	        		                              JOptionPane.WARNING_MESSAGE);
           				return;
	        		}
        			}
        			/*** ダイアログを開きアップロードする場合(複数ファイルアップロード 複数選択時) ***/
        					int ans = WebApplication.dropUpLoadSPanel(len,n_path);
        					if(ans == JOptionPane.YES_OPTION) {
        					//	フラグの設定
        						WebApplication.flg_up_can = false;
        						WebApplication.flg_ups = true;

                				String tmpstr = "";

                				// ツリーで選択しているディレクトリパスの生成
                				for(int i = 1; i < WebApplication.getPath(WebApplication.getTreePath()).length; i++) {
                					tmpstr = tmpstr.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
                					tmpstr = tmpstr.concat("/");
                				}
                				// テーブルの選択ファイルパスの生成
                				if (row != -1) {
                					final String str = getDirName(row);
                					if(!str.equals("")) {
                							tmpstr = tmpstr +str+ "/";
                						}
            				}
                				final String NasPath = tmpstr;
            					// アップロードプログレスバー作成
            					final SIGUpLoadSDialog slsd = new SIGUpLoadSDialog(WebApplication.application,"",NasPath,0L);
            					final Thread thread_ups2 = new Thread() {
            						public void run(){
            	        		    	// con is the 1-based number of the current entry. It feeds
            	        		    	// the "( con / len )" label and the percentage.
            	        		    	int con = 1;
            							int tmp = -1;
            							for(final Object o : list) {
                                			if(o instanceof File){
                                    			final File file = (File)o;
                                    			//	リストからファイルのパスを取得してアップロード
                                    			final String localPath = file.getPath();
                                    			final String filename = file.getName();
                                    			SIGUpLoadSDialog.lbl01.setText(filename + "をアップロード中");
                                    			SIGUpLoadSDialog.lbl03.setText("全体( " + con + " / " + len + " )ファイル");
                                        		try {
                                        		//	アップロード開始
                                    				tmp = WebApplication.execUpload(localPath,filename , NasPath);
                                				} catch (IndexOutOfBoundsException e1) {
                                					boolean b = true;
                                					for(int i = 0; i < 40; i++) { // 40回ループで回す
                                						b = true;
                                						tmp = -1;
                                						try {
															tmp = WebApplication.execUpload(localPath,filename , NasPath);
														} catch (IOException e) {
															e.printStackTrace();
														} catch (ParserConfigurationException e) {
															e.printStackTrace();
														} catch (SAXException e) {
															e.printStackTrace();
														}catch(final IndexOutOfBoundsException e) {
														    /*
														    * このエラーが出なければループから脱出させる
														    * 40回ループしてもこのエラーが出るとその時点でループ終了
														    */
														    b=false;
														}
                                						if(b)
                                						{
	                                						break;
                                						}
                                						try {
															Thread.sleep(100);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
                                					}
                                				} catch (final Exception e1) {
        											e1.printStackTrace();
        										}
                                        		// プログレスバーカウント
                                        		final double ps = ((double)con / len) * 100 ;
                                        		final int x = (int) ps ;
                                    			SIGUpLoadSDialog.progress01.setValue(x);
                        						// A non-zero result ends the loop, and the code is
                        						// reported after the dialog is hidden.
                        						if(tmp != 0) {
                        							break;
                        						}
                                			}

                                			try {
												// This pause and the increment of con also happen
												// for entries that are not Files.
												Thread.sleep(600);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
                                			con++;
                                			if(WebApplication.flg_up_can){
                                				break;
                                			}
            							}
            							// 進捗ダイアログを消す
            							slsd.setVisible(false) ;
            							// tmp holds the result of the last file attempted, so one
            							// error code is reported at most.
            							if(tmp != 0) {
                        					SIGTreeMouseListener.showErrMess(tmp);
                        				}
        								else {
        									if(node == null){ return; }
        									final Thread thread_t = new Thread(WebApplication.dtc);
        									thread_t.start();
        								}
            						}
            					};
            					thread_ups2.start();
            				//	進捗ダイアログを表示
            					slsd.setVisible(true);
            					// flg_ups is cleared only once setVisible(true) has returned.
            					WebApplication.flg_ups = false;

        					}
				}
        		    // Reached after a YES or NO answer in either upload branch. The highlight is
        		    // cleared and the table repaints.
        		    dtde.dropComplete(true);
        			rollOverRowIndex = -1;
        			repaint();
					return;
			}
			// Listing rows dropped here are copied on the server into the folder row under the
			// pointer.
			if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				final Transferable trans = dtde.getTransferable();
				DataFlavor[] flavors = trans.getTransferDataFlavors();

				final Icon d_icon = (Icon)WebApplication.jTable.getValueAt(row, 0);
				final ClassLoader cl = WebApplication.object.getClass().getClassLoader();
				final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
				final String d_iconpath = d_icon.toString();
				final String dirpath = f_icon.toString();

				// Anything other than a folder row returns without completing the drop.
				if(!d_iconpath.equals(dirpath)) {
					return;
				}
				Object object = trans.getTransferData(flavors[3]);

				final String str = (String)object;
				final String strArray[] = str.split("\n");
				int len = strArray.length;
				final String fileNames[] = new String[strArray.length];
				final String filetype [] = new String[strArray.length];

				for(int i = 0; i < len; i++) {
					final String fileArray[] = strArray[i].split("\t");
					// Here the name comes from field 1 of each tab-separated line, and only the
					// first two fields are read.
					fileNames[i] = fileArray[1];
					filetype [i] = fileArray [0];
				}
	        	final String name = (String)WebApplication.jTable.getValueAt(row, 1);
				String NasPath = "";
				for(int i = 1; i < WebApplication.getPath(WebApplication.getTreePath()).length; i++) {
					NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
					NasPath = NasPath.concat("/");
				}

				// With NasPath "a/b/" and target folder "c", dst is "a/b/c/" and checkdir is
				// "a/b/c".
				final String dst = NasPath + name + "/" ;
				final String checkdir = NasPath + name;

				// 単一ファイルのコピーの場合
				if(len == 1)
				{
					final String fileName = fileNames[0];
					final String srcPath = NasPath + fileName;
					// Copying the target folder into itself is refused silently.
					if (srcPath.equals(checkdir)) {
						return;
					}
					final String dstpath = dst + fileName;
					final String copypath = WebApplication.getURLEnc(dst);

					final int ans = JOptionPane.showConfirmDialog(null,  fileName + " を" + dst + " にコピーしますか？", "サーバ内コピー", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
					if(ans == JOptionPane.YES_OPTION)
					{
						final SIGCopyDialog sed = new SIGCopyDialog(WebApplication.application, fileName, dst);
						final Thread thread = new Thread() {
							public void run()
							{
								int tmp = -1;
								int x = 0;
								int z = 0;
								// checkFile_flg stays true while copyFileCheck runs and is cleared
								// on both exits.
								WebApplication.checkFile_flg = true;
								DnDTree.count = 0;
								// copyFileCheck returning 0 lets the copy proceed. A result of -3
								// is checked again every 300 ms while DnDTree.count is 30 or less,
								// which allows at most 31 rechecks. Any other non-zero result, or
								// -3 after the last recheck, is shown and ends the copy.
								x = DnDTree.copyFileCheck(copypath, fileNames);

								if(x != 0)
								{
									/*** -3 の間は 300ms おきに再チェックする ***/
									if(x == -3)
									{
										while(true)
										{
											if(DnDTree.count > 30)
											{
												x = -3;
												break;
											}
											z = DnDTree.copyFileCheck(copypath, fileNames);
											if(z != -3)
											{
												x = z;
												break;
											}
											DnDTree.count++;
											try {
												Thread.sleep(300);
											} catch (final InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
									// On a failed check the dialog is hidden and both cancel flags
									// are reset before returning.
									sed.setVisible(false);
									DnDTree.showErrMess(x);
									WebApplication.dtc.setCancelFlag(false);
									WebApplication.flg_cp_can = false;
									WebApplication.checkFile_flg = false;
									return;
								}

								WebApplication.checkFile_flg = false;

								try {
									tmp = WebApplication.localfilecopy(srcPath,dstpath);
								}
								catch (final IOException ex) {

									// An IOException while flg_cp_can is set counts as a user
									// cancel, so no warning is shown. Otherwise the warning is
									// shown and the cleanup below still runs.
									if(WebApplication.flg_cp_can) {

										sed.setVisible(false);
										WebApplication.dtc.setCancelFlag(false);
										WebApplication.flg_cp_can = false;
										return;
									}

									WebApplication.showWarningDialog("通信エラーが発生しました。\r\nローカルコピーに失敗しました。\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
								} catch (final Exception ex) {
									ex.printStackTrace();
									WebApplication.showWarningDialog("通信エラーが発生しました。\r\nローカルコピーに失敗しました。\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
									sed.setVisible(false);
									WebApplication.dtc.setCancelFlag(false);
									WebApplication.flg_cp_can = false;
									return;
								}
								sed.setVisible(false);
								WebApplication.dtc.setCancelFlag(false);
								WebApplication.flg_cp_can = false;
								if(tmp != 0) {
									SIGTreeMouseListener.showErrMess(tmp);
								}

							}
						};
						SwingUtilities.invokeLater(new Runnable(){public void run(){thread.start();}});//進捗ダイアログが表示されてから開始する
						sed.setVisible(true);
					}
					else
					{
						// A NO answer opens the cancel dialog rather than doing nothing.
						WebApplication.openCancelDialog();
					}
				}
				//	複数ファイルのコピーの場合
				else if(len > 1)
				{
					// Rebuilt with the same tree-path loop as above, so the value is the same.
					NasPath = "";
					for(int i = 1; i < WebApplication.getPath(WebApplication.getTreePath()).length; i++) {
						NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
						NasPath = NasPath.concat("/");
					}
					// コピー先フォルダ自身が含まれていないかの判定
					for(int j = 0; j < len; j++) {
						final String filename = fileNames[j];
						final String srcPath = NasPath + filename;

						if (checkdir.equals(srcPath)) {
							return;
						}
					}
					final int ans = JOptionPane.showConfirmDialog(null, len + " 個のファイルを" + dst + " にコピーしますか？", "サーバ内複数コピー", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

					if(ans == JOptionPane.YES_OPTION)
					{
						// 同名ファイルをチェック
						DnDTree.count = 0;
						// A final copy, because NasPath is reassigned and the inner class needs a
						// final variable.
						final String NasPath2 = NasPath;
						final SIGCopySDialog sed = new SIGCopySDialog(WebApplication.application, "", dst);
						final Thread thread = new Thread() {
							public void run()
							{
								int tmp = -1;
								SIGCopySDialog.lbl01.setText("同名ファイルのチェック中");
								final String copypath = WebApplication.getURLEnc(dst);
								int y = 0;
								int z = 0;
								// Same check and -3 retry as the single copy. DnDTree.count was
								// reset to 0 before this thread started.
								y = DnDTree.copyFileCheck(copypath, fileNames);
								if(y != 0)
								{
									/*** -3 の間は 300ms おきに再チェックする ***/
									if(y == -3)
									{
										while(true)
										{
											if(DnDTree.count > 30)
											{
												y = -3;
												break;
											}
											z = DnDTree.copyFileCheck(copypath, fileNames);
											if(z != -3)
											{
												y = z;
												break;
											}
											DnDTree.count++;
											try {
												Thread.sleep(300);
											} catch (final InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
									sed.setVisible(false);
									DnDTree.showErrMess(y);
									return;
								}
								// Progress is set before each copy, so the first of four files
								// already shows 1/4 = 25.
								for(int j = 0; j < len; j++) {

									final String filename = fileNames[j];
									final String srcPath = NasPath2 + filename;
									final String dstpath = dst + filename;

									SIGCopySDialog.lbl01.setText(filename + "をコピー中");
									SIGCopySDialog.lbl03.setText("全体( " + (j+1) + " / " + len + " )ファイル");
	        						final double ps = ((double)(j+1) / len) * 100 ;
	        						final int x = (int) ps ;
									SIGCopySDialog.progress01.setValue(x);

									try {
										tmp = WebApplication.localfilecopy(srcPath,dstpath);
									} catch (final IOException ex) {

										// An exception while flg_cp_can is set opens the cancel
										// dialog. Otherwise a warning is shown. Both end the loop.
										if(WebApplication.flg_cp_can) {
											WebApplication.openCancelDialog();
											break;
										}

										WebApplication.showWarningDialog("通信エラーが発生しました。\r\nローカルコピーに失敗しました。\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
										break;
									} catch (final NullPointerException ex) {

										if(WebApplication.flg_cp_can) {
											WebApplication.openCancelDialog();
											break;
										}

										WebApplication.showWarningDialog("通信エラーが発生しました。\r\nローカルコピーに失敗しました。\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
										break;
									} catch (final Exception ex) {
										ex.printStackTrace();
										WebApplication.showWarningDialog("通信エラーが発生しました。\r\nローカルコピーに失敗しました。\r\nいったんログアウトし、再度ログインしてから操作を行ってください。");
										break;
									}
									// A non-zero copy result is shown and stops the remaining
									// files.
									if(tmp != 0) {
										SIGTreeMouseListener.showErrMess(tmp);
										break;
									}
									// The cancel flag is checked after each successful copy. It is
									// cleared here and again in the cleanup.
									if(WebApplication.flg_cp_can) {
										WebApplication.flg_cp_can = false;
										break;
									}
								}
								sed.setVisible(false);
								WebApplication.dtc.setCancelFlag(false);
								WebApplication.flg_cp_can = false;
							}
						};
						SwingUtilities.invokeLater(new Runnable(){public void run(){thread.start();}});//進捗ダイアログが表示されてから開始する
						sed.setVisible(true);
					}
					else {
						WebApplication.openCancelDialog();
					}
				}
    		    // Reached after a YES or NO answer in either copy branch.
    		    dtde.dropComplete(true);
    			rollOverRowIndex = -1;
    			repaint();
    			return;
			}
        } catch(final UnsupportedFlavorException ufe) {
        	ufe.printStackTrace();
        } catch(final IOException ioe) {
        	ioe.printStackTrace();
        }
		// Reached for unsupported flavors and for caught exceptions. The highlight is cleared
		// before the drop is rejected.
		rollOverRowIndex = -1;
		repaint();
	    dtde.rejectDrop();
	}

	public void dropActionChanged(final DropTargetDragEvent dtde) {
	}

	public void mouseDragged(final MouseEvent me) {
	}

	public void mouseMoved(final MouseEvent me) {
	}

	/**
	 * Returns the name in column 1 when the row's column-0 icon matches the folder icon, and ""
	 * otherwise. Callers use "" to mean "not a folder". Each call loads the icon resource again.
	 */
	static String getDirName(final int row) {
		String tmp = "";
		final Icon d_icon = (Icon)WebApplication.jTable.getValueAt(row, 0);
		final ClassLoader cl = WebApplication.object.getClass().getClassLoader();
		final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
		final String d_iconpath = d_icon.toString();
		final String dirpath = f_icon.toString();

		if(d_iconpath.equals(dirpath)) {
			final String d_name = (String)WebApplication.jTable.getValueAt(row, 1);
			tmp = d_name;
		}
		return tmp;
	}

	/**
	 * True when the row's column-0 icon is the lock icon, by the same test as getDirName.
	 */
	static boolean checkLockDir(final int row) {
		boolean tmp = false;
		final Icon d_icon = (Icon)WebApplication.jTable.getValueAt(row, 0);
		final ClassLoader cl = WebApplication.object.getClass().getClassLoader();
		// The lock icon is loaded afresh on every call, just as getDirName loads the folder icon.
		final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/lock_i.gif"));
		final String d_iconpath = d_icon.toString();
		final String dirpath = f_icon.toString();

		if(d_iconpath.equals(dirpath)) {
			tmp = true;
		}
		return tmp;
	}
}
