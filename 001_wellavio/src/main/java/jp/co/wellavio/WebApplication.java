/*
 * Swing desktop client that logs in to a NAS server, shows its folders in a tree and the selected
 * folder's contents in a table, and lets the user upload, download, rename and delete entries.
 * Each request method opens a fresh SSL socket to Ipadd:Port and sends an HTTP-style POST whose
 * body is one XML element carrying the session id. Most of them read back an XML reply whose
 * result attribute becomes an int code, with 0 meaning success. The socket, session id, widgets
 * and cancel flags are static fields shared by the UI handlers, the worker threads and the helper
 * classes. The request methods are static synchronized, so they run one at a time on the class
 * lock. A successful execLogin must come before the main panel is built, because getJTree fetches
 * the root listing while it is constructed; execLogoff and stop reset the statics so the next
 * login rebuilds everything.
 */
package jp.co.wellavio;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * getJFrame creates and caches a second JFrame that hosts the card panel. The instance also serves
 * as the tree's expansion listener, registered in getJTree.
 */
public class WebApplication extends JFrame implements TreeExpansionListener{
	
	private static final long serialVersionUID = 5657332570754690686L;
	//バージョン（ログイン後はLANDISKから取得した値）
	static String version = "Ver3.0.0";
	//メインJFrame
	private JFrame jFrame = null;
	//Main　JPanel
	static JPanel jContentPane = null;
	//プログレスバー用JPanel
	static JPanel jContentPane2 =null;
	//ベースJPanel（ログイン画面とメイン画面を切り替える）
	static JPanel jContentPane_base = null;
	//CardLayout
	static CardLayout layout;
	//ツールバー用JToolBar
	static JToolBar jToolBar = null;
	//スクロールペイン同士をわけるJSplitPane
	static JSplitPane jSplitPane = null;
	//ツリービューJScrollPane
	static JScrollPane jScrollPane = null;
	//テーブルビューJScrollPane
	static JScrollPane jScrollPane1 = null;
	//フォルダ構造表示用JTree
	static DnDTree jTree = null;
	//右側フォルダ内ファイル表示用JTable
	static JTable jTable = null;
	//パス表示用JLabel
	static JLabel jLabel = null;
	//フォルダ名の変更ボタン
	static ImageButton rename = null;
	//アップロードボタン
	static ImageButton upload = null;
	//削除ボタン
	static ImageButton delete = null;
	//ダウンロードボタン
	static ImageButton download = null;
	//ログアウトボタン
	static ImageButton logOut = null;
	//上へボタン（ツールバーには追加していない）
	static JButton moveUp = null;
	//取得したXMLのDocument
	static Document doc = null;
	//接続先アドレス
	static String Ipadd = "nas-host.example";
	//接続先ポート番号
	static int Port = 50000;
	//セッションＩＤ
	static String sessionid = null;
	//Server Name
	static String serverName = "";
	//int，ログイン失敗回数をチェック
	static int logCheck;
	//boolean，テーブルのジェネレート
	static boolean rootDataLoaded = false;
	//boolean，テーブルの列幅を初期設定済みかどうかのフラグ
	static boolean columnWidthSet = false;
	//boolean，選択中のフォルダが折りたたまれたかどうかのフラグ
	static boolean selectionCollapsed = false;
	//boolean，一時的なフラグ
	static boolean flg_th = false;
	//boolean，ダウンロード中断用フラグ
	static boolean flg_dl_can = false;
	//boolean，アップロード中断用フラグ
	static boolean flg_up_can = false;
	//boolean，アップロードスレッドの制御用フラグ
	static boolean flg_ups = false;
	//boolean，アップロードの接続エラーを制御するフラグ
	static boolean upErr_flg = true;
	//String型のArrayList，複数ダウンロード時のスレッドキャンセル判断用に使用
	static ArrayList<String> can_dl_list = new ArrayList<String>();
	//String型のArrayList，複数アップロード時のスレッドキャンセル判断用に使用
	static ArrayList<String> can_up_list = new ArrayList<String>();
	//boolean，コピーキャンセル用フラグ
	static boolean flg_cp_can = false;
	//boolean，削除キャンセル用フラグ
	static boolean flg_del_can = false;
	//int，現在のアップロード進捗（％）
	static int par = -1;
	//ログインパネル JPanel
	private SIGImagePanel jPanel_login = null;
	//ユーザ名入力　JTextField
	private JTextField jTextField_login = null;
	//アドレス入力用
	private JTextField jTextField_address = null;
	//パスワード入力　JPasswordField
	private JPasswordField jPasswordField_login = null;
	//ログイン用ボタン
	private JButton jButton_login = null;
	//ユーザ名表示用JLabel
	private JLabel jLabel_login = null;
	//パスワード表示用
	private JLabel jLabel1_login = null;
	//アドレス後ろ部分JLabel
	private JLabel jLabel2_login = null;
	//ホスト名表示用JLabel
	private JLabel jLabel3_login = null;
	//ツリーノード用
	static DefaultMutableTreeNode oldNode = null;
	//オブジェクト共通
	static Object object = null;
	//アプリケーションエントリー
	static WebApplication application = null;
	//選択アイテム
	static Object selectedItem;
	//ファイル
	static File f;
	//Progressバークラスのインスタンス格納に使用
	static JProgressBar progress;
	//ファイル読み込み用FileInputStream
	static FileInputStream fi;
	//JTree->JTableに表示データを変換するクラスのインスタンス
	static DoTreeClick dtc;
	//overwriterチェック用フラグ
	static boolean doFlg = false;
	//初回アクセス時のルートデータ格納用オブジェクト
	static Object[][] rootData = null;
	//アップロード用チューザーカレントディレクトリ
	static File upCurrentDirectory=null;
	//ダウンロード用チューザーカレントディレクトリ
	static File downCurrentDirectory=null;
	//接続通信用SSLSocket
	static SSLSocket SSLsocket=null;//通信中のソケット（通信メソッドは同時に一つだけ使う）
	//削除キャンセル用ＮＡＳ側のファイルパス
	static String cancelDeleteFile = "";
	//ファイルコピー時に使用するフラグ
	static boolean checkFile_flg = false;

    /**
     * メインフレームを作成
     * @return javax.swing.JFrame
     */
   final JFrame getJFrame() {
        // Creates the window once and caches it, so later calls return the same frame. Its content
        // is the card panel from getJContentPane_base, which at this point holds only the login
        // card.
        if (jFrame == null) {
        	//JFrameインスタンス作成
            jFrame = new JFrame();
            //サイズ設定
            jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            jFrame.setSize(new Dimension(800, 600));
            //JContent_Base（JPanel）の設定
            jFrame.setContentPane(getJContentPane_base());
            //Frame Title の設定
            jFrame.setTitle("RemoteLink");
            // Overrides the EXIT_ON_CLOSE set a few lines above. Closing the window then does
            // nothing by itself, and WindowClosing decides through its confirm dialog whether
            // System.exit runs.
            jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            jFrame.addWindowListener(new WindowClosing());
        }
        return jFrame; 
    }
    
    /**
     * メインパネルの作成（JContentPane_baseはログイン画面描画用，ログイン画面とメイン画面をスワップする）
     * @return Main ContentPane
     */
    final JPanel getJContentPane_base() {
        // Built once. The login card is added here. execLogin later adds the main panel under the
        // name "RemoteLink" and flips to it with layout.last. execLogoff returns with
        // layout.first, which always shows this login card because it was added first.
        if (jContentPane_base == null){
            jContentPane_base = new JPanel();
            //CardLayoutを設定
            layout = new CardLayout();
            jContentPane_base.setLayout(layout);
            //ログインパネルを取得
            jContentPane_base.add(login(), "ログイン");
        }
        return jContentPane_base;
    }
    
    /* 初期処理 */
    private JPanel getJContentPane() {
        // Built lazily after a successful login. Building it reaches getJSplitPane and then
        // getJTree, which downloads the root folder list, so this call can block on the network.
        // It can also throw IllegalStateException when the list cannot be fetched; execLogin
        // catches that and resets through stop.
        if (jContentPane == null){
            jContentPane = new JPanel();
            jContentPane.setName("RemoteLink");
            //パス表示用JLabel定義と設定
            jLabel = new JLabel();
            jLabel.setText("PATH : ");
            //ContentPaneにレイアウトを設定
            jContentPane.setLayout(new BorderLayout());
            //ContentPaneに設定したレイアウトにあわせて配置
            //ToolBar設定を呼び出し
            //Contentに設定したレイアウトの"North"という領域に配置
            jContentPane.add(getJJToolBarBar(), BorderLayout.NORTH);
            jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
            jContentPane.add(new JLabel(), BorderLayout.WEST);
            jContentPane.add(new JLabel(), BorderLayout.EAST);
            //プログレスバー呼び出し
            progress = new JProgressBar();
            // This local GridBagLayout shadows the static CardLayout field named layout. Inside
            // this block, layout means the bottom status row, not the login/main card switcher.
            GridBagLayout layout = new GridBagLayout();
            jContentPane2 = new JPanel();
            jContentPane2.setLayout(layout);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0f;
            gbc.anchor = GridBagConstraints.WEST;
            // The path label goes in cell 0 anchored left and the progress bar in cell 1 anchored
            // right. Both have weightx 1.0, so extra width is split between the two cells and they
            // sit at opposite ends of the status row.
            layout.setConstraints(jLabel, gbc);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weightx = 1.0f;
            gbc.anchor = GridBagConstraints.EAST;
            layout.setConstraints(progress, gbc);
            gbc.fill = GridBagConstraints.NONE;
            jContentPane2.add(jLabel);
            jContentPane2.add(progress);
            
            //Contentに設定したレイアウトの"South"という領域に配置
            jContentPane.add(jContentPane2, BorderLayout.SOUTH);
           
        }
        return jContentPane;
    }
    
    /**
     * Icon-only toolbar button with no text, margin, border or icon gap, so its size follows the
     * image. The pressed and rollover images are set by the caller after construction.
     */
    public class ImageButton extends JButton
    {
		private static final long serialVersionUID = -2091402881269578438L;

		public ImageButton(ImageIcon icon)
        {
            // Sizes the button to the image's pixel dimensions. ImageIcon loads the image before
            // its constructor returns, so the width and height are already known here.
            setSize(icon.getImage().getWidth(null), icon.getImage().getHeight(null));
            //ImageIconの設定
            setIcon(icon);
            //Buttonのマージン設定
            setMargin(new Insets(0, 0, 0, 0));
            //buttonはアイコン（イメージ）のみを持つためのテキストと
            //アイコン間のギャップ設定
            setIconTextGap(0);
            //buttonのフチ無し設定
            setBorderPainted(false);
            //ボタンのデフォルトボーダーなし
            setBorder(null);
            //ボタンの文字列はNULLに設定
            setText(null);
        }
    }

    /* ツールバー用Method 
     * ・ログアウトボタン
     * ・アップロードボタン
     * ・リネームボタン
     * ・削除ボタン
     * ・ダウンロードボタン
     */
    private JToolBar getJJToolBarBar() {
        // Built once per session; stop nulls jToolBar, so the next login creates new buttons. The
        // button fields are static because the table selection listener, the delete handler and
        // the login code enable and disable them from elsewhere.
        if (jToolBar == null) {
        	//ツールバーを作成
            jToolBar = new JToolBar("ToolBar");
            jToolBar.setFloatable(false);
            
            //ログアウトボタン，要素設定
            ClassLoader cl = getClass().getClassLoader();
            ImageIcon icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_logout.png"));
            ImageIcon p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_logout_clk.png"));
            ImageIcon r_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_logout_f.png"));           
            logOut = new ImageButton(icon);
            logOut.setPressedIcon(p_icon);
            logOut.setRolloverIcon(r_icon);
            logOut.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                	execLogoff();
                }
            });

            
            //アップロードボタン
            icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_upload.png"));
            p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_upload_clk.png"));
            r_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_upload_f.png"));  
            upload = new ImageButton(icon);
            upload.setPressedIcon(p_icon);
            upload.setRolloverIcon(r_icon);
            upload.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                	runUpload();
                }
            });
            
            //リネームボタン，設定
            //TableもしくはTreeNodeを見ています
            icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_rename.png"));
            p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_rename_clk.png"));
            r_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_rename_f.png"));  
            rename = new ImageButton(icon);
            rename.setPressedIcon(p_icon);
            rename.setRolloverIcon(r_icon);
            rename.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                	// The table selection chooses the target. Row -1 means nothing is selected in
                	// the table, so the folder selected in the tree is renamed. Otherwise the
                	// first selected table row is renamed, as a folder or as a file depending on
                	// its icon.
                	int row = jTable.getSelectedRow();
        			DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
        			if(node == null){
        				return;
        			}
        			Object obj = node.getUserObject();
        			// Tree nodes hold their names as String user objects, as created in createTree
        			// and getJTree, so this cast yields the folder's current name.
        			String oldName = (String)obj;
        			if(row == -1){//JTreeを対象にしている場合
        				String ans = openRenamePanel(oldName);
        				// showInputDialog returns null on cancel. An empty answer is treated the
        				// same way: both show the cancellation notice and hand focus back.
        				if(ans == null || ans.equals("")){
            				openCancelDialog();
            				moveFocus();
            				return;//キャンセル実行時の処理
            			}
        				// An unchanged name does nothing. A case-only change, such as Docs to
        				// docs, goes straight to execRenameDir. Any other new name must first pass
        				// stringCheck. The tree branch does not run the blank-name or duplicate
        				// checks that the table branch runs.
        				if(ans.equals(oldName)){
        					return;
        				}else if(ans.equalsIgnoreCase(oldName)){
        					SIGTreeMouseListener.execRenameDir(ans,node);
        					return;
        				}
        				if(stringCheck(ans)){
        					return;
        				}
        				SIGTreeMouseListener.execRenameDir(ans,node);
        			}else{//JTableが対象の場合
        				String name = (String)jTable.getValueAt(row, 1);
        				String ans = openRenamePanel(name);
        				
        				// Rows are told apart by their icon. An ImageIcon built from a URL uses
        				// that URL as its description, which toString returns. A row whose icon
        				// came from folda_i.gif therefore compares equal to a fresh icon from the
        				// same resource and is treated as a folder.
        				Icon d_icon = (Icon)jTable.getValueAt(row, 0);
        				Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif")); 
        				String d_iconpath = d_icon.toString();
        				String dirpath = f_icon.toString();
        				
        				if(d_iconpath.equals(dirpath)){
	            			if(ans == null || ans.equals(""))//キャンセル実行時の処理
	            			{
	            				openCancelDialog();
	            				moveFocus();
	            				return;
	            			}
		        			// A case-only change skips runNameChecker. renameCheck compares names
		        			// ignoring case, so it would reject the new name as a duplicate of the
		        			// row being renamed. Any other name must pass the blank, character and
		        			// duplicate checks.
		        			if(ans.equals(name)){
		        				return;
		        			}else if(!ans.equalsIgnoreCase(name)){
		        				boolean tmpb = runNameChecker(ans);
		        				if(tmpb){
		        					return;
		        				}
		        			}
		        			// The trimmed name is what gets sent, so trailing spaces typed by the
		        			// user are dropped. The checks above ran on the untrimmed text.
		        			ans = ans.trim();
		        			String NasPath = "";
		        			int tmp = -1;
		        			// Rebuilds the folder path from the displayed path text. getTreePath
		        			// gives, for example, "PATH : srv/share/docs/". Splitting on "/"
		        			// yields ["PATH : srv", "share", "docs"], and skipping index 0 drops
		        			// the prefix and the root name, leaving "share/docs/".
		        			for(int i=1;i<getPath(getTreePath()).length;i++){
		        				NasPath = NasPath.concat(getPath(getTreePath())[i]);
		        				NasPath = NasPath.concat("/");
		        			}
		        			try {
								// renameDir returns the server's result code, or -3 when no socket
								// could be opened. An exception leaves tmp at -1, which the check
								// below reports as an error.
								tmp = renameDir(NasPath+name,NasPath+ans);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
		        			if(tmp != 0){
		        				SIGTreeMouseListener.showErrMess(tmp);
		        				moveFocus();
		        				return;
		        			}
		        			// repaintScreen reloads the listing on a background thread, so the
		        			// renamed entry appears after this handler has returned.
		        			repaintScreen();
		        			moveFocus();
        				}else{
        					if(ans == null || ans.equals(""))//キャンセル実行時の処理
        					{
        						openCancelDialog();
        						moveFocus();
        						return;
        					}
	            			if(ans.equals(name)){
	            				return;
	            			}else if(!ans.equalsIgnoreCase(name)){
	            				boolean tmpb = runNameChecker(ans);
	            				if(tmpb){
	            					return;
	            				}
							}
	            			String NasPath = "";
		        			int tmp = -1;
		        			for(int i=1;i<getPath(getTreePath()).length;i++){
		        				NasPath = NasPath.concat(getPath(getTreePath())[i]);
		        				NasPath = NasPath.concat("/");
		        			}
		        			try {
								// The file branch trims the name only inside this call. If the
								// request throws, a warning is shown and tmp stays -1, so
								// showErrMess also runs for the same failure.
								tmp = renameFile(NasPath+name,NasPath+ans.trim());
							} catch (Exception e1) {
								e1.printStackTrace();
								showWarningDialog("通信エラーが発生しました。\r\n"+
												  "名前の変更に失敗しました。\r\n"+
												  "いったんログアウトし、再度ログインしてから操作を行ってください。");
							}
							if(tmp != 0){
								SIGTreeMouseListener.showErrMess(tmp);
								moveFocus();
								return;
							}
							repaintScreen();
							moveFocus();
        				}
        			}
                }
            });
            
            //削除ボタン，設定
            icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_delete.png"));
            p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_delete_clk.png"));
            r_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_delete_f.png"));
            delete = new ImageButton(icon);
            delete.setPressedIcon(p_icon);
            delete.setRolloverIcon(r_icon);
            delete.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                	// row is the lead selection used for the name and type. srow holds every
                	// selected row and decides between the single and the bulk confirmation. With
                	// no table row selected, the tree's selected folder is deleted through
                	// execDelDir instead.
                	int row = jTable.getSelectedRow();
                	int[] srow = jTable.getSelectedRows();//行を指数化し格納
        			DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
        			Object obj = node.getUserObject();
        			if(row == -1){
        				int ans = openDeletePanel((String)obj);
        				if(ans == JOptionPane.YES_OPTION){
        					SIGTreeMouseListener.execDelDir(node);
        				}else{
        					openCancelDialog();
        					moveFocus();
        				}
        			}else{
        				String name = (String)jTable.getValueAt(row, 1);
        				
        				int ans = -1;
        				int len = srow.length;
        				if(len == 1){
        					ans = openDeletePanel(name);
        				}else{
        					ans = openDeleteSPanel(len);
        				}
        				
        				// Only the first selected row's icon picks the folder path or the file
        				// path. The confirmation was already asked above, for either type.
        				Icon d_icon = (Icon)jTable.getValueAt(row, 0);
        				Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif")); 
        				String d_iconpath = d_icon.toString();
        				String dirpath = f_icon.toString();
        				
        				if(d_iconpath.equals(dirpath)){
	        				if(ans == JOptionPane.YES_OPTION)
	        				{
	        					String NasPath = "";
	        					int tmp =-1;
	        					for(int i=1;i<getPath(getTreePath()).length;i++){
	        						NasPath = NasPath.concat(getPath(getTreePath())[i]);
	        						NasPath = NasPath.concat("/");
	        					}
	        					String DirPath = NasPath+name;
	        					try {//tmp=1ならフォルダが空でないかタイムアウト
									tmp = delDir(DirPath);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
	        					// Code 1 gets its own message, and other non-zero codes go to
	        					// showErrMess. Neither failure path reloads the listing.
	        					if(tmp != 0){
	        						if(tmp == 1){
	        							String str = "通信エラーが発生しました。\r\n" +
	  	      					 			"削除対象フォルダが空でないか、通信タイムアウトが発生しています。\r\n" +
	  	      					 			"フォルダ内にファイルがないか確認してください。\r\n" +
	  	      					 			"または、いったんログアウトし、再度ログインしてから操作を行ってください。";
	        							JOptionPane.showMessageDialog(jContentPane, str,
	        									 		"警告",JOptionPane.WARNING_MESSAGE);
	        							return;
	        						}
	        						SIGTreeMouseListener.showErrMess(tmp);
	        						return;
	        					}
	        					repaintScreen();
	        				}else{
	        					openCancelDialog();
	        					moveFocus();
	        				}
        				}else{
        					if(ans == JOptionPane.YES_OPTION)
	        				{
	        					// A single file is deleted on the event thread, and the listing
	        					// reloads on success. The button states set afterwards allow
	        					// everything but download until the next selection event
	        					// recomputes them.
	        					if(len == 1){
	        						int tmp = -1;
	        						String nasPath = getFilePath()+name;
	        						try {
										tmp = delFile(nasPath);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
	        						if(tmp != 0){
	        							SIGTreeMouseListener.showErrMess(tmp);
	        						}else{
	        							repaintScreen();
	    	        					moveFocus();
	    	        					rename.setEnabled(true);
	    	        		    		delete.setEnabled(true);
	    	        		    		download.setEnabled(false);
	    	        		    		upload.setEnabled(true);
	        						}
	        					}else{
	        						// More than one file is deleted by execDeleteS on its own
	        						// thread, which opens a progress dialog. srow is captured
	        						// here, and execDeleteS reads each row's name from jTable as
	        						// it deletes.
	        						Thread thread = new Thread(){
	    	        					public void run(){
	    	        						execDeleteS(srow);
	    	        					}
	    	        				};
	    	        				thread.start();
	    	        				moveFocus();
	    	        				rename.setEnabled(true);
	        		        		delete.setEnabled(true);
	        		        		download.setEnabled(false);
	        		        		upload.setEnabled(true);
	        					}
	        				}else{
	        					openCancelDialog();
	        					moveFocus();
	        					return;
	        				}
        				}
        			}
                }
            });
            
            //ダウンロードボタン
            //TableもしくはTreeNodeを見ています
            icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_dwnload.png"));
            p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_dwnload_clk.png"));
            r_icon = new ImageIcon(cl.getResource("jp/co/wellavio/button_dwnload_f.png"));
            download = new ImageButton(icon);
            download.setPressedIcon(p_icon);
            download.setRolloverIcon(r_icon);
            download.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                	// Downloads work only from table rows. Nothing happens with no tree node, no
                	// table row, or a folder row. len picks either the single-file path, with a
                	// save dialog for one file, or the bulk path, which asks for a target folder.
                	int row = jTable.getSelectedRow();
                	int[] srow = jTable.getSelectedRows();//行を指数化し格納
                	int len = srow.length;
                	
        			DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
        			if(node == null){
        				return;
        			}
        			
        			if(row == -1){
        				return;
        			}
    				String name = (String)jTable.getValueAt(row, 1);
    				
    				Icon d_icon = (Icon)jTable.getValueAt(row, 0);
    				Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif")); 
    				String d_iconpath = d_icon.toString();
    				String dirpath = f_icon.toString();
    				// The size column is carried to execDownload. It compares the downloaded
    				// file's length against this value and deletes the file on a mismatch.
    				Object size = jTable.getValueAt(row, 2);
    				
    				if(d_iconpath.equals(dirpath)){
    					return;
    				}else{
    					if(len == 1){
		    				int ans = openDLPanel(name);
		    				if(ans == JOptionPane.YES_OPTION){
		    					JFileChooser tmpfc;
		    					// Starts the chooser in the folder used by the last download, kept
		    					// in downCurrentDirectory for the session.
		    					if(downCurrentDirectory == null){
		    						tmpfc = new JFileChooser();
		    					}else{
		    						tmpfc = new JFileChooser(downCurrentDirectory);
		    					}
		    					final JFileChooser fc = tmpfc;
		    					//デフォルトのファイル名を設定
								fc.setSelectedFile(new File(name));
								//セーブ用ファイル設定画面を開く
								int result = fc.showSaveDialog(null);
								if(result == JFileChooser.APPROVE_OPTION){
									File file = fc.getSelectedFile();
									// dirCheck tests the parent folder of the chosen path, so a
									// path typed into a missing folder is rejected before anything
									// is sent.
									boolean dc_tmp = dirCheck(file);
									if(!dc_tmp){
										showWarningDialog("ダウンロード先のフォルダが存在しません。\r\n"+
															"ダウンロード先の指定を確認してください。");
										return;
									}
									if(file.exists()){
		        						int ans2 = JOptionPane.showConfirmDialog(null,
					        							 name+" を上書きしますか？", 
					        							 "上書き確認",
					        						   	 JOptionPane.YES_NO_OPTION,
					        						   	 JOptionPane.INFORMATION_MESSAGE);
		        						if(ans2 != JOptionPane.YES_OPTION){
		        							return;
		        						}
		        					}
									//保存先フォルダを次回のカレントディレクトリとして保持
									String path = fc.getSelectedFile().getPath();
									String fname = fc.getSelectedFile().getName();
									int startIndex = path.lastIndexOf(fname);
						            int endIndex = startIndex + fname.length();
									StringBuffer sb = new StringBuffer(path);
									sb.delete(startIndex, endIndex);
									String dirPath = sb.toString();
									File dir = new File(dirPath);
									downCurrentDirectory = dir;
									// The transfer runs on a new thread because execDownload ends
									// by showing the progress dialog. The handler itself returns
									// right after start.
									Thread thread = new Thread(){
				        				public void run(){
				        					try {
												execDownload(name,fc,size);
											} catch (IOException e) {
												e.printStackTrace();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
				        				}
				        			};
				        			thread.start();
		                        }else{
		                        	openCancelDialog();
		                        	moveFocus();
		                        }
		    				}else{
		    					openCancelDialog();
		    					moveFocus();
		    				}
    					}else if(len > 1){
    						int ans = openDLSPanel();
    						//OSを取得
    						String os = System.getProperty("os.name");
    						if(ans == JOptionPane.YES_OPTION){
    							JFileChooser tmpfc;
    							if(downCurrentDirectory == null){
    								tmpfc = new JFileChooser();
    								if(os.equals("Mac OS X")){
    									tmpfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    									tmpfc.setMultiSelectionEnabled(false);
    									tmpfc.setSelectedFile(new File("downloadFiles"));
    								}else{
    									tmpfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    								}
    		    				}else{
    		    					if(os.equals("Mac OS X")){
    		    						tmpfc = new JFileChooser(downCurrentDirectory);
    		    						tmpfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    		    						tmpfc.setMultiSelectionEnabled(false);
    		    						tmpfc.setSelectedFile(new File("downloadFiles"));
    		    					}else{
    		    						tmpfc = new JFileChooser(downCurrentDirectory);
    		    						tmpfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		    						tmpfc.setMultiSelectionEnabled(false);
    		    					}
    		    				}
    	    					final JFileChooser fc = tmpfc;
    	    					int result = fc.showSaveDialog(null);
    	    					if(result == JFileChooser.APPROVE_OPTION){
    	    						boolean dc_flg = false;
    	    						File file = fc.getSelectedFile();
    	    						String dirname = "";
    	    						if(os.equals("Mac OS X")){
    	    							//選択されたパスの親フォルダを保存先にする
    	    							String str = file.getPath();
    	    							String[] strs = str.split("/");
    	    							StringBuilder sb = new StringBuilder();
    	    							for(int i=0;i<strs.length-1;i++){
    	    								sb.append(strs[i]);
    	    								sb.append("/");
    	    							}
    	    							dirname = new String(sb);
    	    							file = new File(dirname);
    	    						}else{
    	    							dirname = file.getPath();
    	    						}
    	    						if(!file.exists()){
										showWarningDialog("ダウンロード先のフォルダが存在しません。\r\n"+
															"ダウンロード先の指定を確認してください。");
										return;
									}
    	    						// Stops the whole batch if any selected name already exists in
    	    						// the target folder. The check runs before any file is
    	    						// fetched, so the bulk path never overwrites a local file.
    	    						for(int i=0;i<len;i++){
                            			String fname = (String)jTable.getValueAt(srow[i], 1);
                            			File df = new File(dirname+"/"+fname);
										if(df.exists()){
											dc_flg = true;
											break;
										}
                            		}
	        						if(dc_flg){
	        							showWarningDialog("同名ファイルが指定フォルダに存在します。\r\n"+
	  											"ファイル名を変更してください。");
	        							moveFocus();
	        							return;
	        						}
	        						File dir = new File(dirname);
									downCurrentDirectory = dir;
	        						Thread thread = new Thread(){
	    	        					public void run(){
	    	        						try {
												execDownloadS(srow,dir);
											} catch (IOException e) {
												e.printStackTrace();
											} catch (InterruptedException e) {
												// Sets the interrupt flag again so the thread's
												// interrupted state stays visible after the catch.
												Thread.currentThread().interrupt();
											}
	    	        					}
	    	        				};
	    	        				thread.start();
	    	        				return;
	        					}
	    	        			// Reached when the folder chooser is closed without approval.
	    	        			openCancelDialog();
	    	        			moveFocus();
    						}else{
    							openCancelDialog();
    							moveFocus();
    						}
    					}
    				}
                }
            });
            
            //上へ
            moveUp = new JButton("上へ");
            moveUp.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent event){
            		execMoveUp();
            	}
            });
            
            //停止ボタン
            JButton stop = new JButton("停止");
            stop.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent event){
            		socketCancel();
            	}
            });
            
            //作成したアイコンをツールバーに追加
            jToolBar.add(rename);
            jToolBar.add(delete);
            jToolBar.add(download);
            jToolBar.add(upload);
            jToolBar.add(Box.createGlue());
            jToolBar.add(logOut);
            
            // Empty sets remove Tab and Shift+Tab as focus-traversal keys for the toolbar, so
            // those keys no longer move focus out of it.
            Set<AWTKeyStroke> s = Collections.emptySet();
            jToolBar.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s);
            jToolBar.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s);
            
        }

        return jToolBar;
    }
    
    /* スクロールペイン同士をわける用JSplitPane
     */
    private JSplitPane getJSplitPane() {
        if (jSplitPane == null){
            // Places the tree on the left and the listing on the right. The divider starts 200
            // pixels from the left with a 3-pixel handle.
            jSplitPane = new JSplitPane();
            /* getScrollPane()呼び出し設定 */
            jSplitPane.setLeftComponent(getJScrollPane());
            /* getScrollPane1()呼び出し設定 */
            jSplitPane.setRightComponent(getJScrollPane1());
            /*セパレーターの初期位置設定*/
            jSplitPane.setDividerLocation(200);
            /*セパレーター幅指定*/
            jSplitPane.setDividerSize(3);
        }
        return jSplitPane;
    }

    /* ツリービューJScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null){
            jScrollPane = new JScrollPane();
            // The second setViewportView call replaces the layered pane at once, so the tree is
            // the view that remains.
            JLayeredPane lp = new JLayeredPane();
            jScrollPane.setViewportView(lp);
            jScrollPane.setViewportView(getJTree());
        }
        return jScrollPane;
    }

    /**
     * Returns a 1x1 image when the file cannot be read. The border below then always has something
     * to draw and never receives a null image.
     */
    private BufferedImage getFilteredImage(final URL url) {
        try {
            return ImageIO.read(url);
        }
        catch (final IOException ioe) {
            ioe.printStackTrace();
        }

        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Paints the viewport background. It fills the whole area white, then draws the image with its
     * bottom-right corner at the bottom-right of the area. For a 600x400 area and a 200x100 image,
     * the image is drawn at offset (400, 300).
     */
    class CentredBackgroundBorder implements Border {
        
        private final BufferedImage image;

        public CentredBackgroundBorder(final BufferedImage image) {
            this.image = image;
        }

        @Override
        public void paintBorder(final Component c, final Graphics g, int x, int y, final int width, final int height) {
            x += width  - image.getWidth();
            y += height - image.getHeight();
            ((Graphics2D)g).setPaint(Color.WHITE);
            ((Graphics2D)g).fill(new Rectangle2D.Double(0, 0, width, height + 20));
            ((Graphics2D)g).drawRenderedImage(image, AffineTransform.getTranslateInstance(x, y));
        }

        @Override
        public Insets getBorderInsets(final Component c) {
            // Zero insets mean the border takes no space. The table view covers it, and the image
            // shows only where the view is transparent or absent.
            return new Insets(0, 0, 0, 0);
        }

        @Override
        public boolean isBorderOpaque() {
            return true;
        }
    }

    /* テーブルビューJScrollPane
     * 背景画像を設定し、テーブルを表示する
     */
    private JScrollPane getJScrollPane1() {
        // The viewport is made non-opaque so the border's background image shows around and below
        // the table rows.
        if (jScrollPane1 == null){
            final ClassLoader cl = getClass().getClassLoader();
            final URL url = cl.getResource("jp/co/wellavio/right.png");
            final BufferedImage bi = getFilteredImage(url);
            jScrollPane1 = new JScrollPane();
            jScrollPane1.setViewportBorder(new CentredBackgroundBorder(bi));
            jScrollPane1.getViewport().setOpaque(false);
            jScrollPane1.setViewportView(getJTable());
            // The mouse listener sits on the scroll pane, so clicks in the area outside the table
            // rows are handled too.
            jScrollPane1.addMouseListener(new SIGjsMouseListener());
            
        }
        return jScrollPane1;
        
        
    }
    
    /*
     * @param path 
     * @return split String[]
     */
    public static String[] getPath(String path){
    	//スラッシュごとに区切る
    	return path.split("/");
    }
    
    
    /*
     * ユーザーが入力した文字列のチェック
     * @param ans
     */
    public static boolean runNameChecker(String ans){
    	// Runs the blank, forbidden-character and duplicate checks in that order and stops at the
    	// first failure. Each check shows its own warning, so true means the name was rejected and
    	// the user has already been told why.
    	boolean tmp = spaceCheck(ans);//半角スペースチェック
		if(!tmp){//使用不可文字列チェック
			tmp = stringCheck(ans);
		}
		if(!tmp){//同名チェック
			tmp = renameCheck(ans);
		}
		return tmp;
    }
    
    /*
     * 半角スペースのみの名前のチェック
     * @param ans
     * @return
     */
    public static boolean spaceCheck(String ans){
    	// Only half-width spaces are removed. A name made only of such spaces is rejected, while a
    	// name of full-width spaces passes this check.
    	final String strtrim = ans.replaceAll(" ","");
		final int len = strtrim.length();
		if(len == 0){
			showWarningDialog("半角スペースのみの名前には変更できません。");
			return true;
		}
		return false;
    }
    
    /*
     * 指定ファイルの親フォルダの存在を確認する
     */
    public static boolean dirCheck(File file){
    	// Cuts the last occurrence of the file name out of the path and checks that what remains
    	// exists. For /tmp/a.txt the test runs on /tmp/. A path whose parent folder is missing
    	// returns false.
    	String path = file.getPath();
        String fname = file.getName();
        int startIndex = path.lastIndexOf(fname);
        int endIndex = startIndex + fname.length();
        StringBuffer sb = new StringBuffer(path);
        sb.delete(startIndex, endIndex);
        String dirPath = sb.toString();
        File dir = new File(dirPath);
        return dir.exists();
    }
    
    /*
     * 既にフォルダまたはファイルが存在しているかのチェック
     * @param ans
     * @return
     */
    public static boolean renameCheck(String ans){
    	// Compares against the Name column of the current listing, ignoring case. Files and
    	// folders count alike, so Report.txt clashes with report.txt.
    	final int rowlen = jTable.getRowCount();
		for(int i=0;i<rowlen;i++){
			if(ans.equalsIgnoreCase((String)jTable.getValueAt(i, 1))){
				showWarningDialog("同名のファイルまたはフォルダが存在します。");
				return true;
			}
		}
		return false;
    }
    
    /*
     * 使用不可文字列チェック
     * @param ans
     * @return
     */
    public static boolean stringCheck(String ans){
    	// Matches any name containing at least one listed character: backslash, colon, angle
    	// brackets, asterisk, question mark, bar, ampersand, hash, slash, double or single quote,
    	// or backquote. Quotes, angle brackets and the ampersand would also break the XML
    	// attributes that the request methods build by plain concatenation.
    	final Pattern pattern = Pattern.compile(".*[\\\\:<>*?|&#/\"'`].*");
    	final Matcher matcher = pattern.matcher(ans);
    	boolean matched = matcher.matches();
		if(matched){
			showWarningDialog("使用できない文字を使っています。\r\n"+
					  "「\" \\ / : < > * ? | & ＃ ' `」は使用できません。");
			return true;
		}
		return false;
    }
    
    /* 上へ・・・TreeNodeクラスで提供されているgetParentでツリーを上へ移動
     */
    static void execMoveUp(){
    	//フォーカスをTreeへ
    	jTree.requestFocus();
		// Moves the tree selection to the parent of the selected node. At the root the parent is
		// null and nothing changes.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
		final DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		if(parent != null){
			final TreePath tp = new TreePath(parent.getPath());
			jTree.setSelectionPath(tp);
		}
    }
    
    /*　ファイルのダウンロード実行確認パネル 
     * @param fname
     * @return
     */
    static int openDLPanel(String fname){
    	// Returns JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION. Callers treat anything but
    	// YES as a cancel.
    	return JOptionPane.showConfirmDialog(null,
										 fname+" をダウンロードしますか？", 
										 "ダウンロード",
										 JOptionPane.YES_NO_OPTION,
										 JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　複数ファイルのダウンロード実行確認パネル
     * @return
     */
    static int openDLSPanel(){
    	return JOptionPane.showConfirmDialog(null,
										 "一括ダウンロードを実行しますか？", 
										 "一括ダウンロード",
										 JOptionPane.YES_NO_OPTION,
										 JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　ファイルの削除実行確認パネル 
     * @param fname
     * @return
     */
    static int openDeletePanel(String fname){
    	return JOptionPane.showConfirmDialog(null,
										 fname+" を削除しますか？", 
										 "削除",
										 JOptionPane.YES_NO_OPTION,
										 JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　複数ファイルの削除実行確認パネル
     * @param len
     * @return
     */
    static int openDeleteSPanel(int len){ 
    	return JOptionPane.showConfirmDialog(null,
    								     len+"個のファイルを削除しますか？", 
										 "一括削除",
										 JOptionPane.YES_NO_OPTION,
										 JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　リネーム実行用パネル 
     * @param fname
     * @return
     */
    static String openRenamePanel(String fname){
    	// Pre-fills the current name and returns the typed text, or null when the dialog is
    	// cancelled.
    	return JOptionPane.showInputDialog(null,
    			"名前を変更してください",fname);
    }
    
    /*　新規フォルダ作成実行用パネル 
     * @return
     */
    static String openNewDirPanel(){
    	return JOptionPane.showInputDialog(null,"フォルダを作成します",
    			"フォルダ作成",JOptionPane.INFORMATION_MESSAGE);
    }
    
    /* アップロードするファイル選択パネル 
     * @return
     */
    static int upLoadPanel(){
    	// Only the dialog's return code is passed back; the chosen file is not kept.
    	final JFileChooser fc = new JFileChooser();
    	return fc.showOpenDialog(null);
    }
    
    /*　ドラッグアンドドロップによるアップロード実行確認パネル 
     * @param fname
     * @param path
     * @return
     */
    static int dropUpLoadPanel(String fname,String path){
    	return JOptionPane.showConfirmDialog(null,
										 fname+" を"+path+" にアップロードしますか？", 
										 "アップロード",
										 JOptionPane.YES_NO_OPTION,
										 JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　ドラッグアンドドロップによる複数ファイルアップロード実行確認パネル
     * @param len
     * @param path
     * @return
     */
    static int dropUpLoadSPanel(int len,String path){
    	return JOptionPane.showConfirmDialog(null,
    			path+" に "+len+" 個のファイルをアップロードしますか？", 
								 "アップロード",
								 JOptionPane.YES_NO_OPTION,
								 JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　処理中断用パネル 
     */
    static void openCancelDialog(){
    	JOptionPane.showMessageDialog(null,"取消されました。","取消し",JOptionPane.INFORMATION_MESSAGE);
    }
    
    /*　SSLソケット作成メソッド（Javaが有効にしている暗号スイートで接続する）
     * @param host
     * @param port
     * @return
     */
	static int createSSLSocket(InetAddress host, int port) throws IOException{	
		// Stores the new socket in the shared static SSLsocket, which the request method then
		// writes to and reads from. -1 means no socket factory was obtained. Callers treat any
		// non-zero value as a failed connection.
		SSLsocket = null;
		SSLSocketFactory fct = getSSLSocketFactory();
		if(fct == null){
			return -1;
		}
		SSLsocket = (SSLSocket)fct.createSocket(host, port);
		// The explicit handshake makes certificate or protocol failures surface here as an
		// IOException, before any request bytes are written.
		SSLsocket.startHandshake();
		return 0;
	}       
	
	/**
	 * Static synchronized, like every request method, so downloads, listings and other requests
	 * run one at a time on the class lock. socketCancel is not synchronized, so it can close the
	 * socket while this method is reading.
	 */
	static synchronized void downloadCore(String cname,String filename) throws IOException,SIGException,SocketException{
		boolean can_flg = false;
        final Thread th = Thread.currentThread();
		//一時的なNasPath作成
		String nasPath = getURLEnc(getFilePath()+cname);
		// getURLEnc ends every segment with a slash, so the last character is dropped. "share/a
		// b.txt" becomes "share/a+b.txt/" and then "share/a+b.txt", because URLEncoder turns a
		// space into a plus sign.
		nasPath = nasPath.substring(0, nasPath.length()-1);
		
		final File file = new File(filename);
		SSLsocket = null;
		OutputStream os = null;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		// On a connect failure this returns before the local file is created. execDownload's size
		// check then compares the listed size with a length of 0.
		if(createSSLSocket(adr, Port) != 0){
			return;
		}
		//ファイルデータの取得結果をローカルに書き出す準備
		os = new FileOutputStream(file);
		BufferedOutputStream bout = new BufferedOutputStream(os);
		SSLsocket.setKeepAlive(true);
		// The request body is one XML element naming the method, session id and encoded path.
		// Encoding to UTF-8 and decoding again gives back the same text, and CONTENT-LENGTH is its
		// UTF-8 byte count.
		String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
		   			  "<request method=\"getfile\" sessionid=\""+sessionid+"\" "+
		   			  "path=\""+nasPath+"\" />\n\r";
		final String codingString = new String(aryStr.getBytes("UTF-8"),"UTF-8");
		final byte[] bytes = codingString.getBytes("UTF-8");
		final int len = bytes.length;
		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
		out.print("POST / HTTP/1.1\r\n");
		out.print("REQUEST: getfile\r\n");
		out.print("CONTENT-LENGTH: "+len+"\r\n");
		out.print("\r\n");
		out.print(codingString);
		out.flush();
		final BufferedInputStream bin = new BufferedInputStream(SSLsocket.getInputStream());
		final byte[] buf = new byte[10*1024];
		int bytesRead;
		boolean time_flg = false;
		// The first chunk carries the reply header and an XML status block before the file bytes.
		// getDownloadHeader returns those two parts with their blank-line separators, and their
		// length is the offset where file data starts. This relies on both parts fitting in the
		// first 10 KB read.
		while((bytesRead = bin.read(buf, 0, buf.length)) != -1){
			if(!time_flg){
				//最初の受信データからヘッダ部分を除いて書き込む
				final String text = new String(buf, "UTF-8");
				final String header = getDownloadHeader(text);
				final int headerSize = header.length();
				bout.write(buf,headerSize,bytesRead-headerSize);
				time_flg = true;
			}else{
				bout.write(buf,0,bytesRead);
			}
			// Any entry in can_dl_list means a cancel was requested. The thread interrupts itself
			// and the check below breaks out, so at most the current chunk is written after the
			// request.
			if(can_dl_list.size()!=0){//キャンセル要求チェック
				th.interrupt();
        	}
			if(Thread.interrupted()){
				can_flg = true;
				break;
			}
		}
		// After a cancel, the partial file is deleted, the cancel list is emptied and flg_dl_can
		// is set. execDownload reads that flag to skip its size check.
		bout.close();
		bout = null;
		if(SSLsocket != null){
			SSLsocket.close();
			SSLsocket = null;
		}
		if(can_flg){
			file.delete();
			can_dl_list.remove(filename);
			can_dl_list.clear();
			can_flg = false;
			flg_dl_can = true;
		}
	}
	
	/*　ファイルダウンロード実行用メソッド
	 * @param cname
	 * @param fc
	 * @param size
	 * @throws IOException
	 * @throws InterruptedException
	 */
	static void execDownload(final String cname,final JFileChooser fc,Object size) throws IOException,InterruptedException{
		// Clears the cancel flag, starts the worker, and shows the progress dialog last. The
		// worker hides the dialog and interrupts its updater thread once downloadCore returns,
		// whether it succeeded, failed or was cancelled.
		flg_dl_can = false;
		//ダウンロード先のファイル選択エリアからファイル原本を取得
		final File file = fc.getSelectedFile();
		//ダウンロードファイルのパスを取得
		final String filename = file.getPath();
		//ダウンロードダイアログ呼び出し
		final SIGDownLoadDialog2 md = new SIGDownLoadDialog2(application,cname,filename,size);
		//ダウンロードコアスレッド
		final Thread thread = new Thread(){
			public void run(){
				try {
					downloadCore(cname,filename);
				} catch (SIGException e) {
					e.printStackTrace();
				} catch (IOException e) {
					showWarningDialog("通信エラーが発生しました。\r\n"+
  	      					 "ダウンロードに失敗しました。\r\n"+
  	      					 "いったんログアウトし、再度ログインしてから操作を行ってください。");
			    	File dl = new File(filename);
        			dl.delete();
				}
				md.setVisible(false);
				md.thread.interrupt();//進捗の更新を止める
				// Completeness is checked by length only. The size column's text is parsed as a
				// long and compared with the local file's length. For a listed size of 1024 and a
				// local length of 1000, the warning is shown and the file is deleted.
				if(!flg_dl_can){
					final File dl = new File(filename);
					long f_size = dl.length();
					if(f_size != Long.valueOf(size.toString())){
						showWarningDialog("通信エラーが発生しました。\r\n"+
				  	      					  "通信タイムアウトが発生しています。\r\n"+
				  	      					  "　フォルダ内にファイルがないか確認してください。\r\n"+
				  	      					  "または、いったんログアウトし、再度ログインしてから操作を行ってください。");
						dl.delete();
					}
				}
			}
		};
		thread.start();
		md.setVisible(true);
	}
	
	/*　複数ファイルダウンロード実行用メソッド
	 * @param srow
	 * @param file
	 * @throws IOException
	 * @throws InterruptedException
	 */
	static void execDownloadS(int[] srow,File file) throws IOException,InterruptedException{
		// The dialog starts with an empty name and size 0. FileDownloadThread does the work and is
		// started before the dialog is shown.
		flg_dl_can = false;	
		String dirname = file.getPath();
		final int len = srow.length;
		
		long size = 0;
		final SIGDownLoadSDialog mds = new SIGDownLoadSDialog(application,"",dirname,size);
		//ダウンロードスレッド（進捗表示、失敗ファイルの一覧、サイズ確認）
		new FileDownloadThread(len, srow, dirname, mds).start();
		mds.setVisible(true);
	}
	
	/*　ファイルダウンロードのデータ解析
	 * @param response
	 * @return 正常パースオブジェクト
	 * @throws SIGException
	 */
	private static String getDownloadHeader(String response) throws SIGException {
		// Splits the reply on blank lines into HTTP header, XML status and file data. Fewer than
		// three parts returns "", so the caller strips nothing. A result other than "0" throws
		// SIGException, including an unparseable status that leaves result_f as "". The returned
		// text is header plus status, each followed by its separator.
		final String[] strArray = response.split("\r\n\r\n");
		if (strArray.length < 3) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		sb.append(strArray[0]);
		sb.append("\r\n\r\n");
		String result_f = "";
		try {
			final InputStream isr = new ByteArrayInputStream(strArray[1].getBytes("UTF-8"));
			final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder builder = dbfactory.newDocumentBuilder();
			final Document doc = builder.parse(isr);
			final Element root = doc.getDocumentElement();
			result_f = root.getAttribute("result");
			isr.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(!result_f.equals("0")){
			errExc();
		}
		sb.append(strArray[1]);
		sb.append("\r\n\r\n");
		return sb.toString();
	}
	
	/*　一覧取得データのヘッダ解析
	 * @param response
	 * @return 正常パースオブジェクト
	 * @throws SIGException
	 */
	private static String getListHeader(String response) throws SIGException {
		// For listings, only the HTTP header part is stripped, and everything after the first
		// blank line is kept as XML. A reply without a blank line returns "", and the whole chunk
		// is kept.
		final String[] strArray = response.split("\r\n\r\n");
		if (strArray.length < 2) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		sb.append(strArray[0]);
		sb.append("\r\n\r\n");
		return sb.toString();
	}
	
	/**
	 * Used by getDownloadHeader to stop a download when the server's status block carries a
	 * non-zero result.
	 */
	private static void errExc() throws SIGException{
		throw new SIGException("NASでエラーが発生しました。");
	}
	
	/*　ファイルアップロード
     */
	static void runUpload(){
		// The chooser starts in the folder of the last upload. The tree node is read after the
		// dialog closes and becomes the upload target passed to FileUploadThread.
		JFileChooser tmpfc;
		if(upCurrentDirectory == null){
			tmpfc = new JFileChooser();
		}else{
			tmpfc = new JFileChooser(upCurrentDirectory);
		}
        final JFileChooser fc = tmpfc;
        int result = fc.showOpenDialog(null);
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
        if(result == JFileChooser.APPROVE_OPTION){
        	int row = jTable.getSelectedRow();
        	int rowlen = jTable.getRowCount();
        	// With no table row selected, the chosen file name is compared case-sensitively with
        	// every listed name, and a match stops the upload. With a row selected, the same check
        	// runs only when DnDTable.getDirName returns an empty string for that row.
        	if(row<0){//行選択有無の確認
        		for(int i=0;i<rowlen;i++){
        			//選択されたファイル名と既存のファイル名を比べ重複しているかを確認
        			if(fc.getSelectedFile().getName().equals(jTable.getValueAt(i, 1))){
        				JOptionPane.showMessageDialog(jContentPane,"同名ファイルが存在します。ファイル名を変更してください。\r\n", 
        						"注意",JOptionPane.WARNING_MESSAGE
        						);
        				return;
        			}
        		}
        	}else{
        		String str = DnDTable.getDirName(row);
        		if(str.equals("")){
        			for(int i=0;i<rowlen;i++){
            			if(fc.getSelectedFile().getName().equals(jTable.getValueAt(i, 1))){
            				JOptionPane.showMessageDialog(jContentPane,"同名ファイルが存在します。ファイル名を変更してください。", 
            						"注意",JOptionPane.WARNING_MESSAGE
            						);
            				return;
            			}
            		}
        		}
        	}
        	// dirCheck and exists guard against a path typed into the chooser that does not point
        	// to a real local file.
        	boolean dc_tmp = dirCheck(fc.getSelectedFile());//フォルダの存在チェック
        	if(!dc_tmp){
				showWarningDialog("アップロード先のフォルダが存在しません。\r\n"+
					  "アップロード先の指定を確認してください。");
				return;
			}
			boolean exChk = fc.getSelectedFile().exists();
			if(!exChk){
				showWarningDialog("指定のファイルが存在しません。\r\n"+
		  	      				  "アップロードするファイルの指定を確認してください。");
				return;
			}
			// The local name becomes the remote name, so it must pass the same character rules as
			// a rename.
			boolean tmpb = stringCheck(fc.getSelectedFile().getName());//使用不可文字列チェック
			if(tmpb){
				return;
			}
			// Keeps the chosen file's folder for the next chooser, cut out of the path the same
			// way dirCheck does it.
			String path = fc.getSelectedFile().getPath();
            String fname = fc.getSelectedFile().getName();
            int startIndex = path.lastIndexOf(fname);
            int endIndex = startIndex + fname.length();
            StringBuffer sb = new StringBuffer(path);
            sb.delete(startIndex, endIndex);
            String dirPath = sb.toString();
            File dir = new File(dirPath);
            upCurrentDirectory = dir;
            //アップロードスレッド（進捗表示、一覧で選択したフォルダへのアップロード）
            new FileUploadThread(fc, node).start();
        }else{
        	moveFocus();
        }
	}
	
	public static void moveFocus(){
		// Focus goes to the table when it has a selected row and to the tree otherwise, so the
		// keyboard stays on the pane the user was working in.
		final int row = jTable.getSelectedRow();
		if(row < 0){
			jTree.requestFocusInWindow();
		}else{
			jTable.requestFocusInWindow();
		}
	}
	
	static synchronized int execUpload(String localPath,String filename,String NasPath) 
									throws IOException,ParserConfigurationException,
										   SAXException,NoRouteToHostException, SocketException{
		// Returns 0 after a full upload and -3 when no socket could be opened. It returns -2 for
		// an unexpected reply, a write error or exhausted retries, and 6 when the final result is
		// 1. When the server answers 200 OK instead of Continue, its result code is returned. The
		// shared flg_up_can and par are reset first so values from an earlier upload do not carry
		// over.
		flg_up_can = false;
		int tmp = 0;
		par = -1;
		SSLsocket = null;
		String dirPath = "";
		String result_f = "";
		
  		final Thread th = Thread.currentThread();
  		boolean can_flg = false;
  		
  		dirPath = getURLEnc(NasPath+filename);
  		dirPath = dirPath.substring(0,dirPath.length()-1);
  		
		final File file = new File(localPath);
		// The size is a double, so a 1024-byte file is written into the XML as size="1024.0".
		final double size = file.length();
		
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) != 0){
			return -3;
		}
		
		String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
  	   			  	  "<request method=\"putfile\" sessionid=\""+sessionid+"\" "+
  	   			  	  "path=\""+dirPath+"\" size=\""+size+"\" />\r\n";
		final String codingString = new String(aryStr.getBytes(),"UTF-8");
		final byte[] bytes = codingString.getBytes("UTF-8");
		final int len = bytes.length;
		
		PrintStream sockOutStream = new PrintStream(SSLsocket.getOutputStream());
		BufferedReader br = new BufferedReader(new InputStreamReader(SSLsocket.getInputStream()));
		
		String req = "POST / HTTP/1.1\r\n";
		req += "REQUEST: putfile\r\n";
		req += "CONTENT-LENGTH: "+len+"\r\n";
		req += "\r\n";
		req += codingString;
		final byte[] b = req.getBytes();
		sockOutStream.write(b,0,b.length);
		sockOutStream.flush();
  		
  		
  		StringBuffer sb1 = new StringBuffer();
        // Reads until the reader has nothing buffered. This collects whatever the server sent
        // first without waiting for the connection to close.
        do{
        	final char[] buff = new char[10000];
        	final int rsize = br.read(buff, 0, buff.length);
        	sb1.append(buff, 0, rsize);
        }while(br.ready());
        String head = sb1.toString();
        String res = "Continue";
        String usRes = "0";
        // A reply containing Continue lets the file be streamed. 403 Forbidden triggers reconnect
        // attempts. 200 OK carries a final result without taking any data. Any other reply returns
        // -2.
        if(head.indexOf(res) == -1){
        	if(head.indexOf("403 Forbidden") != -1){
        		//403の場合は最大10回再接続を試行する
        		int rcount = 0;
        		// Each attempt closes the socket, opens a new one, resends the same request bytes
        		// and reads the reply again, waiting one second after each miss. After ten misses,
        		// about ten seconds, the warning is shown and -2 is returned.
        		do{
        			if(SSLsocket != null){
        				SSLsocket.close();
        				SSLsocket = null;
        			}
        			if(createSSLSocket(adr, Port) == 0){
        				sockOutStream = new PrintStream(SSLsocket.getOutputStream());
						sockOutStream.write(b,0,b.length);
						sockOutStream.flush();
        			}else{
        				return -3;
        			}
        			br = new BufferedReader(new InputStreamReader(SSLsocket.getInputStream()));
        			sb1 = new StringBuffer();
        			do{
            	        final char[] buff = new char[10000];
            	        final int rsize = br.read(buff, 0, buff.length);
            	        sb1.append(buff, 0, rsize);
            	    }while(br.ready());
        			head = sb1.toString();
        			res = "Continue";
        			if(head.indexOf(res) != -1){
        				usRes = "0";
        				break;
        			}
        			rcount++;
        			try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}while(!(rcount == 10));
        		if(rcount == 10){
        			showWarningDialog("通信エラーが発生しました。\r\n"+
					                  "アップロード中の通信リトライ数が超過しました。\r\n"+
					                  "いったんログアウトし、再度ログインしてから操作を行ってください。");
        			return -2;
        		}
        	}else if(head.indexOf("200 OK") != -1){
        		// The 200 OK reply must be exactly header plus XML body, and its result attribute
        		// becomes the method's return value.
        		final String[] strArray = head.split("\r\n\r\n");
    			if(strArray.length == 2){
    				final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
    				final DocumentBuilder builder = dbfactory.newDocumentBuilder();
    				final Document doc = builder.parse(new InputSource(new StringReader(strArray[1])));
    				final Element root = doc.getDocumentElement();
    				result_f = root.getAttribute("result");
    				return Integer.valueOf(result_f);
    			}else{
    				return -2;
    			}
        	}else{
        		return -2;
        	}
        }else{
        	usRes = "0";
        }

		if(usRes.equals("0")){
			double usize = 0;
			final InputStream fileInStream = new FileInputStream(file);
			final byte[] buf = new byte[10*1024];//アップロードのバッファーサイズを指定
			
			br = new BufferedReader(new InputStreamReader(SSLsocket.getInputStream()));
			while(true){
				final int ret = fileInStream.read(buf);
				double ps = 0;
				if(ret < 0){
        			break;
        		}
				sockOutStream.write(buf,0,ret);
				// checkError flushes and reports whether any write failed. PrintStream never
				// throws on write, so this is how a broken connection is noticed while sending.
				if(sockOutStream.checkError()){
					fileInStream.close();
					return -2;
				}
				
				if(can_up_list.size()!=0){//キャンセル要求チェック
					th.interrupt();
	        	}
				usize = usize + ret;
				// Progress is the truncated percentage sent: 5 MiB of 20 MiB gives 0.25, times
				// 100, so 25. An empty file never enters this step because the first read returns
				// -1, so there is no division by a zero size.
				ps = usize / size;
				ps = ps * 100;
				final int i = (int)ps;
				par = i;
				// flg_ups marks the bulk-upload case, where the percentage also drives the
				// per-file bar of SIGUpLoadSDialog.
				if(flg_ups){
					SIGUpLoadSDialog.progress02.setValue(i);
				}
				if(Thread.interrupted()){
					can_flg = true;
					break;
				}
			}
			sockOutStream.flush();
			if(!can_flg){//通信のキャンセルを行わなかった場合
				// version comes from the login reply and must parse as a number here. Above 1.0, a
				// final reply is read after the data. Its first line is consumed by readLine and
				// only printed, and the rest is parsed for the result attribute.
				if(!version.equals("")){//バージョンが1.0より新しい場合は結果を確認する
					double chkver = Double.valueOf(version);
					if(chkver > 1.0){
						sb1 = new StringBuffer();
						System.out.println(br.readLine());
				        do{
				        	final char[] buff = new char[10000];
				        	final int rsize = br.read(buff, 0, buff.length);
				        	sb1.append(buff, 0, rsize);
				        }while(br.ready());
				        String head2 = sb1.toString();
				        int chk_result = 0;
				        final String[] strArray = head2.split("\r\n\r\n");
				        if(strArray.length == 2){
							final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
							final DocumentBuilder builder = dbfactory.newDocumentBuilder();
							final Document doc = builder.parse(new InputSource(new StringReader(strArray[1])));
							final Element root = doc.getDocumentElement();
							chk_result = Integer.valueOf(root.getAttribute("result"));
							// A final result of 1 is reported to the caller as 6.
							if(chk_result == 1){
								fileInStream.close();
								return 6;//1はエラーがあった場合
							}
				        }else{
				        	fileInStream.close();
				        	return -2;
			        	}
					}
				}
			}
			
			
			fileInStream.close();
			if(SSLsocket != null){
				SSLsocket.close();
				SSLsocket = null;
			}
			// After a cancel, the partly uploaded remote file is deleted after a 1.2 second pause.
			// flg_up_can is then set so the caller can tell the upload was cancelled.
			if(can_flg){
				can_up_list.remove(dirPath);
				can_up_list.clear();
				can_flg = false;
				int tmp_del = -1;
				
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					//ファイルを削除
					tmp_del = delFile(NasPath+filename);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(tmp_del != 0){
					SIGTreeMouseListener.showErrMess(tmp_del);
				}
				flg_up_can = true;
			}
		}
		return tmp;
	}
	
	/**
	 * Builds the display path "PATH : root/child/.../" from the tree selection, with a slash after
	 * every node; with no selection it is just "PATH : ". Several handlers split this text on
	 * slashes to rebuild the remote path, so the prefix and the root always form the first
	 * segment.
	 */
	static String getTreePath(){
		final TreePath tpath = jTree.getSelectionPath();
		StringBuffer sb = new StringBuffer();
		sb.append("PATH : ");
		if(tpath != null){
			int count = tpath.getPathCount();
			Object[] data = tpath.getPath();
			for(int i=0;i<count;i++){
				sb.append(data[i]+"/");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same walk as getTreePath but starting at index 1, so the root name is left out. Root, share,
	 * docs gives "share/docs/", and the root itself or no selection gives "".
	 */
	static String getFilePath(){
		final TreePath tpath = jTree.getSelectionPath();
		final StringBuffer sb = new StringBuffer();
		if(tpath != null){
			int count = tpath.getPathCount();
			Object[] data = tpath.getPath();
			for(int i=1;i<count;i++){
				sb.append(data[i]+"/");
			}
		}
		return sb.toString();
	}
	
	/**
	 * URL-encodes each slash-separated segment and ends each with a slash, so "share/a b/" gives
	 * "share/a+b/". An empty input splits into one empty segment and yields "/", which is turned
	 * back into "" so the root list request sends an empty path.
	 */
	static String getURLEnc(String str){
		String tmpPath = "";
		String[] tmp = getPath(str);
		for(int i=0;i<tmp.length;i++){
			try {
				tmp[i] = URLEncoder.encode(tmp[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tmpPath = tmpPath.concat(tmp[i]+"/");
		}
		if(tmpPath.equals("/")){
			tmpPath = "";
		}
		return tmpPath;
	}
	
	/**
	 * True when the platform-default encoding needs more bytes than there are characters, that is,
	 * when some character is not single-byte. "user" gives 4 characters and 4 bytes, so false.
	 */
	private static boolean hasTwoByteCharacter(String str){
	    if(str.length() == str.getBytes().length)return false;
	    return true;
	}
	
	/**
	 * Holds the last buffered listing produced by getXmlDocument.
	 */
	static BufferedInputStream bis = null;
	
	/*
	 * dirPath = フォルダパス
	 */
	static synchronized int makeDir(String dirPath) throws IOException,ParserConfigurationException,SAXException{
		// Pattern shared by the simple request methods. Each clears SSLsocket, opens a new one,
		// sends the XML request and lets processStream drop the reply's first three lines. It then
		// parses the rest and returns its result attribute as an int, or -3 when no socket could
		// be opened. Unlike delFile, this path keeps getURLEnc's trailing slash.
		SSLsocket = null;
		String result = "";
		int tmp = -1;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
    	   		   			  "<request method=\"makedir\" sessionid=\""+sessionid+"\" "+
    	   		   			  "path=\""+getURLEnc(dirPath)+"\" />\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
	    		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: makedir\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream is = processStream(SSLsocket.getInputStream());
	            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	    		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
	    		final Document doc = builder.parse(is);
	    		final Element root = doc.getDocumentElement();
	    		result = root.getAttribute("result");
	    		tmp = Integer.parseInt(result);
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
		}else{
			tmp = -3;
		}
		return tmp;
	}
	
	/*
	 * dirPath = フォルダパス
	 */
	static synchronized int delDir(String dirPath) throws IOException,ParserConfigurationException,SAXException{
		// Same request pattern as makeDir with method deletedir. The delete handler's message
		// treats result 1 as a folder that is not empty or a timeout.
		SSLsocket = null;
		String result = "";
		int tmp = -1;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
    	   		   			  "<request method=\"deletedir\" sessionid=\""+sessionid+"\" "+
    	   		   			  "path=\""+getURLEnc(dirPath)+"\" />\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
	    		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: deletedir\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream is = processStream(SSLsocket.getInputStream());
	            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	    		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
	    		final Document doc = builder.parse(is);
	    		final Element root = doc.getDocumentElement();
	    		result = root.getAttribute("result");
	    		tmp = Integer.parseInt(result);
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
		}else{
			tmp = -3;
		}
		return tmp;
	}
	
	/*
	 * dirPath = フォルダパス,rename=リネームパス
	 */
	static synchronized int renameDir(String dirPath,String rename) throws IOException,ParserConfigurationException,SAXException{
		// Both the source and the destination are encoded with getURLEnc and keep its trailing
		// slash.
		SSLsocket = null;
		String result = "";
		int tmp = -1;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
     	   			  		  "<request method=\"renamedir\" sessionid=\""+sessionid+"\" "+
     	   			  		  "srcpath=\""+getURLEnc(dirPath)+"\" dstpath=\""+getURLEnc(rename)+"\"/>\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
	    		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: renamedir\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream is = processStream(SSLsocket.getInputStream());
	            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	    		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
	    		final Document doc = builder.parse(is);
	    		final Element root = doc.getDocumentElement();
	    		result = root.getAttribute("result");
	    		tmp = Integer.parseInt(result);
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
		}else{
			tmp = -3;
		}
		return tmp;
	}

	/**
	 * Null key and trust managers make init fall back to the installed defaults, and a fresh
	 * SecureRandom seeds the context.
	 */
	static SSLSocketFactory getSSLSocketFactory() {
		SSLContext ctx = null;
		try {
			//サーバ証明書はJavaの信頼ストア（javax.net.ssl.trustStore）で検証する
			ctx = SSLContext.getInstance("SSL");
			ctx.init(null, null, new SecureRandom());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ctx.getSocketFactory();
	}
	
	/**
	 * On result 0, the session id, server name and version are taken from the reply. sessionid
	 * goes into every later request, and serverName becomes the tree root's label. The user name
	 * and password go into XML attributes as typed, which is why execLogin runs stringCheck on
	 * them first.
	 */
	static synchronized int goLogin(String username,String password) throws IOException,ParserConfigurationException,SAXException{
		SSLsocket = null;
		String result = "";
		int tmp = -1;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
   		   			  		  "<request method=\"login\" user=\""+username+"\" pass=\""+password+"\"/>\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
	    		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: login\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream is = processStream(SSLsocket.getInputStream());
	            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	    		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
	    		final Document doc = builder.parse(is);
	    		final Element root = doc.getDocumentElement();
	    		result = root.getAttribute("result");
	    		tmp = Integer.parseInt(result);
	    		if(tmp == 0){
	    			sessionid = root.getAttribute("sessionid");
	    			serverName = root.getAttribute("server");
	    			version = root.getAttribute("version");
	    		}
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
		}else{
			tmp = -3;
		}
		return tmp;
	}
	
	/**
	 * The reply is read to the end but not parsed. execLogoff ignores any exception from this
	 * call, so the local logout never depends on the server.
	 */
	static synchronized void goLogoff() throws IOException,ParserConfigurationException,SAXException{
		SSLsocket = null;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
  		   			  		  "<request method=\"logoff\" sessionid=\""+sessionid+"\"/>\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
	    		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: logoff\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream is = processStream(SSLsocket.getInputStream());
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
		}
	}
	
	/*
	 * dirPath = フォルダパス
	 */
	static synchronized int delFile(String dirPath) throws IOException,ParserConfigurationException,SAXException{
		// Repeats the whole request, with a new socket each time, until the reply has at least
		// three lines, sleeping 500 ms between attempts. There is no attempt limit. A failed
		// connect ends it with -3.
		SSLsocket = null;
		String result = "";
		int tmp = -1;
		final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
  		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
		
  		/*
  		 * 応答が得られるまで繰り返す
  		 */
  		while(true){
  			final InetAddress adr = InetAddress.getByName(Ipadd);
  			if(createSSLSocket(adr, Port) == 0){
					String tmpPath = getURLEnc(dirPath);
					// Removes getURLEnc's trailing slash so the path names the file itself.
					tmpPath = tmpPath.substring(0, tmpPath.length()-1);
					String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
							      "<request method=\"deletefile\" sessionid=\""+sessionid+"\" "+
	    		   			  	  "path=\""+tmpPath+"\" />\r\n";
					final String codingString = new String(aryStr.getBytes(),"UTF-8");
					final byte[] bytes = codingString.getBytes("UTF-8");
					final int len = bytes.length;
					final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
					out.print("POST / HTTP/1.1\r\n");
					out.print("REQUEST: deletefile\r\n");
					out.print("CONTENT-LENGTH: "+len+"\r\n");
					out.print("\r\n");
					out.print(codingString);
					out.flush();
					final InputStream is = processStream(SSLsocket.getInputStream());
					if(is != null){
						final Document doc = builder.parse(is);
						final Element root = doc.getDocumentElement();
						result = root.getAttribute("result");
						tmp = Integer.parseInt(result);
						is.close();
						out.close();
						if(SSLsocket != null){
							SSLsocket.close();
							SSLsocket = null;
						}
						return tmp;
					}
			}else{
				return -3;
			}
  			try {
  				Thread.sleep(500);
  			} catch (InterruptedException e) {
  				e.printStackTrace();
  			}
  		}
	}
	
	/*
	 * dirPath = フォルダパス,rename=リネームパス
	 */
	static synchronized int renameFile(String dirPath,String rename) throws IOException,ParserConfigurationException,SAXException{
		// Same request pattern as renameDir with method renamefile. Both paths keep getURLEnc's
		// trailing slash.
		SSLsocket = null;
		String result = "";
		int tmp = -1;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
   			  		   		  "<request method=\"renamefile\" sessionid=\""+sessionid+"\" "+
   			  		   		  "srcpath=\""+getURLEnc(dirPath)+"\" dstpath=\""+getURLEnc(rename)+"\"/>\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
	    		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: renamefile\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream is = processStream(SSLsocket.getInputStream());
	            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	    		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
	    		final Document doc = builder.parse(is);
	    		final Element root = doc.getDocumentElement();
	    		result = root.getAttribute("result");
	    		tmp = Integer.parseInt(result);
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
		}else{
			tmp = -3;
		}
		return tmp;
	}
	
	/*
	 * dirPath = フォルダパス
	 */
	static synchronized int localfilecopy(String dirPath,String dstpath) throws IOException,ParserConfigurationException,SAXException, SocketException{
		// Both paths lose getURLEnc's trailing slash. checkError is tested before the first write,
		// so a stream already in error returns -2 without sending the copy request.
		String result = "";
		int tmp = -1;
		SSLsocket = null;
		final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
				String spath = getURLEnc(dirPath);
				spath = spath.substring(0,spath.length()-1);
				
				String dpath = getURLEnc(dstpath);
				dpath = dpath.substring(0,dpath.length()-1);
				
				String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
						  	  "<request method=\"localfilecopy\" sessionid=\""+sessionid+"\" "+
						  	  "srcpath=\""+spath+"\" dstpath=\""+dpath+"\"/>\r\n";
				final String codingString = new String(aryStr.getBytes(),"UTF-8");
				final byte[] bytes = codingString.getBytes("UTF-8");
				final int len = bytes.length;
				final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
				/*
				 * 出力ストリームに障害がある場合はコピーを行わない
				 */
				if(out.checkError()){
					return -2;
				}
	      		out.print("POST / HTTP/1.1\r\n");
	      		out.print("REQUEST: localfilecopy\r\n");
	      		out.print("CONTENT-LENGTH: "+len+"\r\n");
	      		out.print("\r\n");
	      		out.print(codingString);
	      		out.flush();
	      		final InputStream in = SSLsocket.getInputStream();
	      		final InputStream is = processStream(in);
		        final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	    		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
	    		final Document doc = builder.parse(is);
	    		final Element root = doc.getDocumentElement();
	    		result = root.getAttribute("result");
	    		tmp = Integer.parseInt(result);
	    	    is.close();
				out.close();
				if(SSLsocket != null){
					SSLsocket.close();
					SSLsocket = null;
				}
				return tmp;
		}else{
			tmp = -3;
		}
		return tmp;
	}
	
	///*　ログアウト時に初期化する変数群
    // */
	static void execLogoff(){
		// Any error while telling the server is swallowed, so the client always returns to the
		// login card and clears its state. layout.first shows the login card, stop drops the
		// main-screen widgets, and sessionid is cleared last.
		try {
			goLogoff();
		} catch (Exception e) {

		}
   	 	try {
			layout.first(WebApplication.jContentPane_base);
			stop();
		} catch (Exception ex){
			ex.printStackTrace();
		}
   	 	sessionid = null;
	}
	
	static void execDeleteS(int[] srow){
		final int len = srow.length;
		
		// The dialog is created first and shown after the worker starts. The worker hides it when
		// its loop ends.
		final SIGDeleteSDialog sed = new SIGDeleteSDialog(application);
		
		final Thread thread = new Thread(){
			public void run(){
				int tmp = -1;
				for(int j=0;j<len;j++){
	  				String name = (String)jTable.getValueAt(srow[j], 1);
	  				String nasPath =getFilePath()+name;
	  				SIGDeleteSDialog.lbl01.setText(name+"を削除中");
	  				SIGDeleteSDialog.lbl03.setText("全体( "+(j+1)+" / "+len+" )ファイル");
	  				// The bar shows the share of files started, not finished. With 3 files it
	  				// reads 33, 66 and 100 as files 1 to 3 begin.
	  				double ps = j+1;
	  				ps = ps / len;
	  				ps = ps * 100;
	  				int x = (int)ps;
	  				SIGDeleteSDialog.progress01.setValue(x);
	  				try {
	  					tmp = delFile(nasPath);
	  				} catch (Exception e) {
	  					e.printStackTrace();
	  					showWarningDialog("通信エラーが発生しました。\r\n"+
	  								      "削除処理が失敗しました。\r\n"+
	  								      "いったんログアウトし、再度ログインしてから操作を行ってください。");
	  					break;
					}
	  				// The loop stops at the first exception, the first non-zero result, or a set
	  				// flg_del_can. Files already deleted stay deleted.
	  				if(tmp != 0){
	  					SIGTreeMouseListener.showErrMess(tmp);
	  					break;
	  				}
	  				if(flg_del_can){
	  					flg_del_can = false;
	  					break;
	  				}
	  			}
				sed.setVisible(false);
			}
		};
		thread.start();
		sed.setVisible(true);
		// The listing is reloaded once setVisible returns.
		repaintScreen();
	}
	
	//応答の先頭3行を読み飛ばし、残りをXMLとして返す（3行未満ならnull）
	private static InputStream processStream(InputStream inputStream) throws IOException{
		// The reply is read until the server closes the stream, so this call blocks until then.
		// The remaining lines are joined without line breaks before parsing.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        InputStream in = null;
        String line = "";
        String tmp = "";
        int i = 0;
        while((line = br.readLine()) != null){
        	if(i>=3){
        		tmp = tmp.concat(line);
            }
            i++;
        }
        br.close();
        if(i>=3){
        	in = new ByteArrayInputStream(tmp.getBytes("UTF-8"));
        }
        return in;
	}
	
	/**
	 * Writes "cancel" on the shared socket and closes it, which makes a transfer using that socket
	 * in another thread fail with an IOException. If flg_cp_can is set, the file named by
	 * cancelDeleteFile is deleted with delFile, which waits for the class lock like every request
	 * method.
	 */
	static void socketCancel(){
		try{
  			if(SSLsocket != null){
  				if(!SSLsocket.isClosed()){
  					PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
  	      			out.print("cancel");
  	      			out.flush();
  	      			SSLsocket.close();
  				}
  				SSLsocket = null;
  				if(flg_cp_can){
  					Thread thread = new Thread(){
	  					public void run(){
	  						
	  					}
  					};
					thread.start();
					delFile(cancelDeleteFile);
					cancelDeleteFile = "";
					flg_cp_can = false;
  				}
  	      	}
  		}catch (Exception ex){
  			ex.printStackTrace();
  		}
	}
	
	///*　HTTP通信での一覧データ取得エリア
    // */
    static synchronized BufferedInputStream getXmlDocument(String nasPath) throws ParserConfigurationException, IOException, SAXException, InterruptedException, SocketException{
   	 	// Sends a getlist request for nasPath and buffers the whole reply in memory, minus the
   	 	// HTTP header, returning it as a stream. Returns null when no socket could be opened or
   	 	// when dtc reports a cancel. The cancel check runs before reading, after each chunk and at
   	 	// the end.
   	 	SSLsocket = null;
   	 	BufferedInputStream tmpBis = null;
   	 	final InetAddress adr = InetAddress.getByName(Ipadd);
		if(createSSLSocket(adr, Port) == 0){
   	 		SSLsocket.setKeepAlive(true);
			final String aryStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
	   			  				"<request method=\"getlist\" sessionid=\""+sessionid+"\" "+
	   			  				"path=\""+nasPath+"\" compression=\"false\" tree=\"false\" />\r\n";
    		final String codingString = new String(aryStr.getBytes(),"UTF-8");
    		final byte[] bytes = codingString.getBytes("UTF-8");
       		final int len = bytes.length;
       		final PrintWriter out = new PrintWriter(SSLsocket.getOutputStream());
       		out.print("POST / HTTP/1.1\r\n");
       		out.print("REQUEST: getlist\r\n");
       		out.print("CONTENT-LENGTH: "+len+"\r\n");
       		out.print("\r\n");
       		out.print(codingString);
       		out.flush();
       		//スレッドキャンセルチェック
       		if(dtc.getCancelFlag()){
       			return tmpBis;
       		}
       		BufferedInputStream bin = new BufferedInputStream(SSLsocket.getInputStream());
       		// Starts with a capacity of 10,000,000 bytes; the buffer still grows past that for a
       		// larger listing.
       		ByteArrayOutputStream bout = new ByteArrayOutputStream(10000000);
       		final byte[] buf = new byte[10*1024];
       		int bytesRead;
       		boolean time_flg = false;
       		if(dtc.getCancelFlag()){
       			return tmpBis;
       		}
       		while((bytesRead = bin.read(buf, 0, buf.length)) != -1){
       			if(dtc.getCancelFlag()){
           			return tmpBis;
           		}
       			if(!time_flg){
       				//最初の受信データからヘッダ部分を除いて書き込む
       				final String text = new String(buf, "UTF-8");
       				String header = "";
       				try {
						header = getListHeader(text);
					} catch (SIGException e) {
						e.printStackTrace();
					}
       				final int headerSize = header.length();
       				bout.write(buf,headerSize,bytesRead-headerSize);
       				bout.flush();
       				time_flg = true;
       			}else{
       				bout.write(buf,0,bytesRead);
       				bout.flush();
       			}
       		}
       		if(dtc.getCancelFlag()){
       			return tmpBis;
       		}
       		InputStream in = new ByteArrayInputStream(bout.toByteArray());
       		// The stream is also kept in the static bis field.
       		bis = new BufferedInputStream(in);
       		if(SSLsocket != null){
				SSLsocket.close();
				SSLsocket = null;
			}
			tmpBis = bis;
		}
   		return tmpBis;
    }
    
    static Document parseXmlDocument(BufferedInputStream bis) throws ParserConfigurationException, SAXException, IOException{
    	final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        final DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(bis);
    }
    
    ///*　ツリー生成
    // */
    private DefaultMutableTreeNode createTree(DefaultMutableTreeNode treeNode,final Node obj,final int level){
   	 	// Walks the sibling chain starting at obj and recurses into children before collecting.
   	 	// Every dir or share element with a non-empty permission, at any depth, is therefore added
   	 	// directly under treeNode. Each sibling group is sorted on its own, ignoring case, and
   	 	// deeper groups are added before the group that contains them.
   	 	DefaultMutableTreeNode tmp = treeNode;
   	 	Node node = obj;
   	 	ArrayList<String> list = new ArrayList<String>();
   	 	do{
   	 		if("dir".equals(node.getNodeName()) || "share".equals(node.getNodeName())){
               	final Element element = (Element)node;
               	final String name = element.getAttribute("name");
               	String permission = element.getAttribute("permission");
               	if(!permission.equals("")){
               		list.add(name);
               	}
            }
    		if ( node.hasChildNodes() ){
                createTree(tmp, node.getFirstChild(), level+1);
   	 		}
    		node = node.getNextSibling();
    	}while(node != null);
   
   	 	Object oa[] = list.toArray();
   	 	Arrays.sort(oa,new Comparator<Object>(){

   	 		public int compare(Object o1, Object o2) {
   	 			String strA = (String)o1;
   	 			String strB = (String)o2;
   	 			return strA.compareToIgnoreCase(strB);
   	 		}
   	 	});
   	 	
   	 	// Returns the last node added, or treeNode when this level found no names. getJTree's
   	 	// top-level call passes the document node, which is never dir or share, so it gets the
   	 	// root back.
   	 	for(int i=0;i<oa.length;i++){
   	 		String str = (String)oa[i];
   	 		tmp = new DefaultMutableTreeNode(str);
   	 		treeNode.add(tmp);
   	 	}
   	 	return tmp;
    }

    ///*　JTreeデータ表示
    // */
	private JTree getJTree(){
		// Built once per session. It fetches the root listing with an empty path, builds the
		// folder nodes under a root labelled with serverName, and wires the listeners. Checked
		// exceptions are only printed and leave jTree null, and then IllegalStateException is
		// thrown so execLogin can abort the login.
		if (jTree == null){
			try{
				final BufferedInputStream bis = getXmlDocument("");
				doc = parseXmlDocument(bis);
				
				final DefaultMutableTreeNode root = new DefaultMutableTreeNode(serverName);
				DefaultMutableTreeNode tmpTreeNode = createTree(root, doc, 0);
				final DefaultTreeModel model = new DefaultTreeModel(tmpTreeNode);
				jTree = new DnDTree(model);
				oldNode=tmpTreeNode;
				jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				jTree.addMouseListener(new SIGTreeMouseListener());
				jTree.addTreeExpansionListener(this);
				jTree.addTreeSelectionListener(new SIGJTreeListener(jTree));
				DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
				final ClassLoader cl = getClass().getClassLoader();
	            final Icon icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
				renderer.setLeafIcon(icon);
				renderer.setClosedIcon(icon);
				renderer.setOpenIcon(icon);
				renderer.setOpaque(false);
				jTree.setCellRenderer(renderer);
				jTree.setOpaque(true);
				
				//矢印キー以外のキー割り当てを親InputMapから消去する
				InputMap m = jTree.getInputMap(JComponent.WHEN_FOCUSED);
				final KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
				final KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
				final KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
				final KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);	
				
				Object up_action = m.get(up);
		    	Object down_action = m.get(down);
		    	Object right_action = m.get(right);
		    	Object left_action = m.get(left);
		    	
		    	while(m.getParent() != null){
		    		m = m.getParent();
		    		m.clear();
		    	}
		    	
		    	//登録
		    	m.put(up, up_action);
		    	m.put(down, down_action);
		    	m.put(right, right_action);
		    	m.put(left, left_action);
		    	
			}catch (ParserConfigurationException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(jTree == null){//一覧が取得できなかった場合はログインを中止する
				throw new IllegalStateException("フォルダ一覧を取得できませんでした。");
			}
		}
		// Keys handled on the tree: Ctrl is consumed, F5 reloads the listing on a background
		// thread, Delete removes the folder after confirmation, Backspace moves up, and Tab moves
		// focus to the table.
		jTree.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ev){
				int i = ev.getKeyCode();
				/* Ctrlキー封鎖 */
				if(i==KeyEvent.VK_CONTROL){
					ev.consume();
				}
				/* JTreeリフレッシュ */
				if(i==KeyEvent.VK_F5){
					download.setEnabled(false);
					Thread thread = new Thread(){
						public void run(){
							tableReload();
						}
					};
					thread.start();
					jTree.requestFocusInWindow();
				}
				/* フォルダ削除 */
				if(i==KeyEvent.VK_DELETE){
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
					Object obj = node.getUserObject();
					
					/* ルートノードの削除封鎖 */
					if(node.isRoot()){
						showWarningDialog("ルートは削除できません。");
						return;
					}
					
					/* 共有フォルダ階層の削除封鎖 */
					TreeNode[] tn = node.getPath();
					// A path of two nodes is a direct child of the root, the share level, and
					// deletion is refused there.
					if(tn.length == 2){
						showWarningDialog("この階層のフォルダは削除できません。");
						return;
					}
					
					/* 削除実行 */
					int ans = openDeletePanel((String)obj);
					if(ans == JOptionPane.YES_OPTION){
						SIGTreeMouseListener.execDelDir(node);
						DnDTree.dropTargetNode = null;
						WebApplication.this.repaint();
					}else{
						openCancelDialog();
					}
				}
				
				/* 一つ上のフォルダに戻る */
				if(i==KeyEvent.VK_BACK_SPACE){
					execMoveUp();
				}
				
				/* tabキーでフォーカス移動 */
				if(i==KeyEvent.VK_TAB){
					// With at most one row selected, row 0 is selected when none was. Column 2 is
					// selected in both cases before focus moves to the table.
					int con = jTable.getRowCount();
					if(con>0){
						int selectedrow = jTable.getSelectedRow();
						int[] row = jTable.getSelectedRows();
						if(row.length<=1){
							if(selectedrow<0){
								selectedrow = 0;
							}
    						jTable.clearSelection();
    						jTable.setRowSelectionInterval(selectedrow,selectedrow);
    						jTable.setColumnSelectionInterval(2,2);
						}else{
							jTable.setColumnSelectionInterval(2,2);
						}
					}
					jTable.requestFocusInWindow();
				}
			}
		});
		jTree.setRowHeight(20);//JTreeのアイコンの高さを設定
		return jTree;
	}
	
	///*　JTableデータ表示
    // *
    // */
    private JTable getJTable() {
        if (jTable == null){
            // Starts with an empty table. Rows arrive later through tableReload, which replaces
            // jTable.
            final Object[][] rowData = new Object[0][];
            jTable = tableWrite(rowData);
            jTable.setOpaque(true);
        }
        return jTable;
    }
    
    /**
     * Builds a new read-only, sortable table for rowData on every call, and tableReload then swaps
     * it into the scroll pane and jTable. Column widths are 55, 310, 110 and 110 the first time
     * after login, and are copied from the current jTable afterwards, so jTable must still hold
     * the previous table when this runs.
     */
    static JTable tableWrite(final Object[][] rowData){
		//列見出し用配列
		Object colNames[] = { "種類", "名前", "サイズ","更新日時"};
		
		//ModelクラスはJTableよりカラム→列、レコード→行のビュー設定ができる。
		final DefaultTableModel tableModel = new SIGTableModel(colNames,0){
			private static final long serialVersionUID = -5100956784164344894L;

			public boolean isCellEditable(int row, int column){
				return false;
			}
		}; 
		
		//TableSorterはJTableをソートするクラス
		final TableSorter sorter = new TableSorter(tableModel);
		
		//JTable呼び出し，引数はViewモデル
		DnDTable tmpTable = new DnDTable(sorter);
		
		//フォーカス移動キーを無効化
		final Set<AWTKeyStroke> s = Collections.emptySet();
		// Empty traversal sets stop Tab from moving focus out of the table, so Tab reaches the
		// table's key listener instead.
		tmpTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,s);
		tmpTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,s);
		
		for ( int i=0; i<rowData.length; i++ ){
			tableModel.addRow( rowData[i] );
		}
		
		if(!columnWidthSet){
			//カラム(項目)の表示幅設定 
			TableColumn Tcol = tmpTable.getColumnModel().getColumn(0);
			Tcol.setPreferredWidth(55);
				 
			Tcol = tmpTable.getColumnModel().getColumn(1);
			Tcol.setPreferredWidth(310);
				 
			Tcol = tmpTable.getColumnModel().getColumn(2);
			Tcol.setPreferredWidth(110);
				 
			Tcol = tmpTable.getColumnModel().getColumn(3);
			Tcol.setPreferredWidth(110);
			
			columnWidthSet = true;
		}else{
			//現在のテーブルの列幅を引き継ぐ
			TableColumn Tcol = tmpTable.getColumnModel().getColumn(0);
			TableColumn TTcol = jTable.getColumnModel().getColumn(0);
			Tcol.setPreferredWidth(TTcol.getPreferredWidth());
				 
			Tcol = tmpTable.getColumnModel().getColumn(1);
			TTcol = jTable.getColumnModel().getColumn(1);
			Tcol.setPreferredWidth(TTcol.getPreferredWidth());
				 
			Tcol = tmpTable.getColumnModel().getColumn(2);
			TTcol = jTable.getColumnModel().getColumn(2);
			Tcol.setPreferredWidth(TTcol.getPreferredWidth());
				 
			Tcol = tmpTable.getColumnModel().getColumn(3);
			TTcol = jTable.getColumnModel().getColumn(3);
			Tcol.setPreferredWidth(TTcol.getPreferredWidth());
		}
		
		tmpTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// The listener reads the static jTable, not tmpTable. This works because
					// callers assign the new table to jTable before the user can select anything
					// in it.
					int selectedrow = jTable.getSelectedRow();//idx
					final int[] srow = jTable.getSelectedRows();//複数
					final DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
					// With no row or several rows selected, every button is disabled first.
					// Download and delete come back only when no selected row is a folder. With no
					// row selected the loop finds no folder, so both are enabled.
					if(srow.length != 1){
						rename.setEnabled(false);
						upload.setEnabled(false);
						delete.setEnabled(false);
						download.setEnabled(false);
						boolean dir_flg = false;
						boolean lock_flg = false;
						int i = 0;
						for(;i<srow.length;i++){
							Icon dc_icon = (Icon)jTable.getValueAt(srow[i], 0);
							String dc_iconpath = dc_icon.toString();
							final ClassLoader cl = getClass().getClassLoader();
							final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
							String d_iconpath = f_icon.toString();
							if(dc_iconpath.equals(d_iconpath)){
								dir_flg = true;
							}
						}
						if(!dir_flg){
							download.setEnabled(true);
							if(!lock_flg){
								delete.setEnabled(true);
							}
						}
					}else{
						// One row refreshes the path label. A folder row in the root listing can
						// only be uploaded into. Any other folder can be renamed, deleted and
						// uploaded into. A file row enables all four buttons.
						jLabel.setText(getTreePath());
						Icon d_icon = (Icon)jTable.getValueAt(selectedrow, 0);
						final ClassLoader cl = getClass().getClassLoader();
						final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif")); 
	    				String d_iconpath = d_icon.toString();
	    				String dirpath = f_icon.toString();
	    				if(d_iconpath.equals(dirpath)){
	    					if(node.isRoot()){
	    						rename.setEnabled(false);
	    						upload.setEnabled(true);
	    						delete.setEnabled(false);
	    						download.setEnabled(false);
	    					}else{
	    						rename.setEnabled(true);
	    		    			upload.setEnabled(true);
	    						delete.setEnabled(true);
	    						download.setEnabled(false);
	    					}
	    				}else{
	    					rename.setEnabled(true);
			    			upload.setEnabled(true);
	    					delete.setEnabled(true);
	    					download.setEnabled(true);
	    				}
					}
				}
			}
		 );
		 
		sorter.setTableHeader(tmpTable.getTableHeader());  
		//一覧のキー操作（Delete, BackSpace, F5, Enter, Tab）
		tmpTable.addKeyListener(new TableKeyListener());
		
		// A second DropTarget on the viewport reuses the table's listener, so files dropped on the
		// empty area below the rows are handled like drops on the table. jScrollPane1 must exist
		// first; getJScrollPane1 assigns it before calling getJTable.
		DropTargetListener dtl = tmpTable.getDropTarget();
		new DropTarget(jScrollPane1.getViewport(),DnDConstants.ACTION_COPY,dtl,true);
		
		final JTableHeader tabHead = tmpTable.getTableHeader();
		Dimension dim = tabHead.getPreferredSize();
		// Column reordering is off because the handlers read cells by fixed view column index: 0
		// for the icon, 1 for the name, 2 for the size. A moved column would change what those
		// indexes return.
		dim.height = 20;
		tabHead.setPreferredSize(dim);
		tabHead.setReorderingAllowed(false);//列移動設定
		tabHead.setDefaultRenderer(new SIGHeaderRenderer(tabHead.getDefaultRenderer()));

		tmpTable.setDragEnabled(true);
		
		return tmpTable;
    }
    
    static void tableReload(){
		// Rebuilds the listing for the selected tree node. The remote path is derived from
		// getTreePath and a getlist request is sent. On result 0, the rows become shares when the
		// root is selected, or folders followed by files below it. The progress bar stays
		// indeterminate meanwhile.
		progress.setIndeterminate(true);//プログレスバー状態調整用
		String NasPath = "";
		Object[][] rowData = null;
		for(int j=1;j<getPath(getTreePath()).length;j++){
			NasPath = NasPath.concat(getPath(getTreePath())[j]);
			NasPath = NasPath.concat("/");
		}
		BufferedInputStream bis = null;
	 	try {
			bis = getXmlDocument(getURLEnc(NasPath));
			Document tdoc = parseXmlDocument(bis);
			Element root = tdoc.getDocumentElement();
			String result = root.getAttribute("result");
			int tmp = Integer.parseInt(result);
			// A non-zero result leaves the old table in place.
			if(tmp != 0){
				progress.setIndeterminate(false);
				SIGTreeMouseListener.showErrMess(tmp);
				return;
			}
			if(NasPath.equals("")){
	   			rowData = getDirList(tdoc,"share");
	   		}else{
	   			rowData = getObjectList(tdoc);
	   		}
		 	jTable = tableWrite(rowData);
			jScrollPane1.setViewportView(jTable);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	 	progress.setIndeterminate(false);//プログレスバー状態調整用
	 	
    }
    
    /**
     * Concatenates the sorted folder rows and the sorted file rows, so folders always come first.
     * For example, 2 folders and 3 files give 5 rows, with the folders at 0 and 1.
     */
    static Object[][] getObjectList(Document doc){
    	Object[][] dir_obj = getDirList(doc,"dir");
   		Object[][] file_obj = getFileList(doc);
   		int L = dir_obj.length + file_obj.length;
   		int M = 0;
   		Object aryStr3[][] = new Object[L][4];
   		for(int i=0;i<dir_obj.length;i++){
   			for(int j=0;j<dir_obj[i].length;j++){
   				aryStr3[M][j] = dir_obj[i][j];
   			}
   			M++;
   		}
   		for(int i=0;i<file_obj.length;i++){
   			for(int j=0;j<file_obj[i].length;j++){
   				aryStr3[M][j] = file_obj[i][j];
   			}
   			M++;
   		}
		return aryStr3;
    }
    
    static Object[][] getDirList(Document doc,String str){
    	// The class loader comes from the static object field, which must be set before any
    	// listing is built.
    	final ClassLoader cl = object.getClass().getClassLoader();
        final Icon f_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif")); 
    	final Element root = doc.getDocumentElement();
    	// getElementsByTagName matches at any depth below the root, not only direct children.
    	final NodeList list_dir = root.getElementsByTagName(str);
   		String name,permission,time;
   		Object[][] aryStr = new Object[list_dir.getLength()][4];
   		int count = 0;
   		for(int i=0;i<list_dir.getLength();i++){//スキャンしたノード分ループ
   			final Element element = (Element) list_dir.item(i);
   			name = element.getAttribute("name");
        	permission = element.getAttribute("permission");
        	time = element.getAttribute("time");
        	// First pass: elements with a non-empty permission become rows with the folder icon
        	// and size 0, and the rest get a blank row whose first cell is an empty string. The
        	// second pass copies only rows whose first cell is not that empty string, leaving
        	// count rows, and then sorts them by name.
        	if(!permission.equals("")){
        		aryStr[i][0] = f_icon;
	   			aryStr[i][1] = name;
	   			aryStr[i][2] = 0;
	   			aryStr[i][3] = time;
	   			count++;
        	}else{
        		aryStr[i][0] = "";
	   			aryStr[i][1] = "";
	   			aryStr[i][2] = 0;
	   			aryStr[i][3] = "";
        	}
   		}
   		Object  aryStr2[][] = new Object[count][4];
   		int j = 0;
   		for(int i=0;i<list_dir.getLength();i++){
   			if(!aryStr[i][0].equals("")){
           		aryStr2[j] = aryStr[i];
           		j++;
			}
        }
   		SIGComparator comparator = new SIGComparator();
   		comparator.setIndex(1);//ソートのカラム指定
   		Arrays.sort(aryStr2,comparator);
		return aryStr2;
    }
    
    static Object[][] getFileList(Document doc){
    	final Element root = doc.getDocumentElement();
    	// Every file element becomes a row holding a type icon chosen from the name, the size
    	// attribute kept as text, and the time. The rows are then sorted by name.
    	final NodeList list_dir = root.getElementsByTagName("file");
   		String name,permission,time,size;
   		Object[][] aryStr = new Object[list_dir.getLength()][4];
   		int z = 0;
   		for(int i=0;i<list_dir.getLength();i++){//スキャンしたノード分ループ
   			final Element element = (Element) list_dir.item(i);
   			name = element.getAttribute("name");
        	permission = element.getAttribute("permission");
        	time = element.getAttribute("time");
        	size = element.getAttribute("size");
        	if(!permission.endsWith("")){
        		z++;
        	}
        	aryStr[i][0] = SIGMenuPackage.getTypeIcon(object, name);
   			aryStr[i][1] = name;
   			aryStr[i][2] = size;
   			aryStr[i][3] = time;
           
   		}
   		SIGComparator comparator = new SIGComparator();
   		comparator.setIndex(1);//ソートのカラム指定
   		Arrays.sort(aryStr,comparator);
		return aryStr;
    }
    
    static Icon getPIcon(String str){
    	final ClassLoader cl = object.getClass().getClassLoader();
        final Icon p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/lock_i.gif"));
        final Icon n_icon = new ImageIcon(cl.getResource("jp/co/wellavio/image_n.gif"));
    	Icon tmp = null;
    	// A permission string containing w gets image_n.gif; anything else gets lock_i.gif.
    	if(str.indexOf("w")!=-1){
               tmp = n_icon;
        }else{
        	tmp = p_icon;
        }
    	return tmp;
    }
		
    
    ///*　codeBaseとファイル名からURLを返す。
    // * @param codeBase
    // * @param filename
    // * @return java.net.URL（不正な場合はnull）
    // */
    public static URL getURL(final URL codeBase, final String filename){
    	try{
    		// Returns null instead of throwing when the URL cannot be formed.
    		return new URL(codeBase,filename);
    	}catch(MalformedURLException e){
    		return null;
    	}
    }
    
    ///*　Javaアプリケーションのエントリー
    // * @param args
    // */
    public static void main(final String[] args) {
    	
    	//AppStarter（２重起動防止）経由で起動する
    	SwingUtilities.invokeLater(new AppStarter());
    }
       
    /*　ログアウト時の後処理
     * 使用した領域を解放する
     */
	public static void stop(){
		// Nulls the main-screen widgets so every lazy getter builds fresh ones at the next login.
		// columnWidthSet is reset so the default widths apply again.
		jContentPane = null;
		jToolBar = null;
		jSplitPane = null;
		jScrollPane = null;
		jScrollPane1 = null;
		jTree = null;
		jTable = null;
		jLabel = null;
		rename = null;
		upload = null;
		delete = null;
		download = null;
		doc = null;
		logOut = null;
		selectedItem = null;
		rootDataLoaded = false;
		columnWidthSet = false;
		selectionCollapsed = false;
		System.gc();
	}
	
	///*　選択ノードがコラップス（ツリー表示されている場合に折りたたむ）際に処理
	 /* 選択中のフォルダが折りたたんだフォルダの配下にある場合selectionCollapsedをtrueにする
	 */
    @Override
	public void treeCollapsed(final TreeExpansionEvent e) {
    	// Sets the flag when the selected node lies strictly below the collapsed node. Collapsing
    	// the selected node itself, or collapsing with no selection, leaves the flag unchanged,
    	// since isNodeDescendant returns false for null.
    	final DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
		final TreePath path = e.getPath();
		final DefaultMutableTreeNode tn2 = (DefaultMutableTreeNode)path.getLastPathComponent();
		if(tn2.isNodeDescendant(node)){
			if(!node.equals(tn2)){
				selectionCollapsed = true;
			}	
		}
	}

	/**
	 * Nothing happens on expansion; the method exists because TreeExpansionListener requires it.
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent arg0) {
		
	}
	
	static void repaintScreen(){
		// Runs the shared dtc instance on a new thread to reload the listing. With no tree
		// selection, nothing happens.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
		if(node == null){
			return;
		}
		Thread thread_t = new Thread(dtc);
		thread_t.start();
	}
	
	///*　ログイン画面の表示用
	 /* 
	*/
	private JPanel login(){
		
		if(jPanel_login == null){
			//描画用クラスをインスタンス化
			final GridBagConstraints gridBagConstraints00 = new GridBagConstraints();
			// Layout of the login grid. A padded blank cell at (0,0) pushes the form down and
			// right. Row 0 holds the user and host labels, and row 1 the user field, host field
			// and suffix label. Rows 3 and 4 hold the password label and field, row 6 the button,
			// and the version label sits at (4,7).
			gridBagConstraints00.gridx = 0;
			gridBagConstraints00.gridy = 0;
			gridBagConstraints00.ipadx = 200;
			gridBagConstraints00.ipady = 160;
			final GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.anchor = GridBagConstraints.SOUTHWEST;
			final GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 2;
			gridBagConstraints20.gridy = 0;
			gridBagConstraints20.anchor = GridBagConstraints.SOUTHWEST;
			final GridBagConstraints gridBagConstraints01 = new GridBagConstraints();
			gridBagConstraints01.gridx = 0;
			gridBagConstraints01.gridy = 1;
			final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.ipadx = 120;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			final GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 2;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.ipadx = 10;
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			final GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 3;
			gridBagConstraints31.gridy = 1;
			gridBagConstraints31.anchor = GridBagConstraints.WEST;
			final GridBagConstraints gridBagConstraints02 = new GridBagConstraints();
			gridBagConstraints02.gridx = 0;
			gridBagConstraints02.gridy = 2;
			gridBagConstraints02.ipadx = 10;
			final GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.gridy = 2;
			final GridBagConstraints gridBagConstraints03 = new GridBagConstraints();
			gridBagConstraints03.gridx = 0;
			gridBagConstraints03.gridy = 3;
			final GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.gridy = 3;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			final GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 1;
			gridBagConstraints14.gridy = 4;
			gridBagConstraints14.ipadx = 120;
			gridBagConstraints14.fill = GridBagConstraints.BOTH;
			final GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.gridx = 2;
			gridBagConstraints26.gridy = 6;
			gridBagConstraints26.anchor = GridBagConstraints.CENTER;
			final GridBagConstraints gridBagConstraints05 = new GridBagConstraints();
			gridBagConstraints05.gridx = 0;
			gridBagConstraints05.gridy = 5;
			gridBagConstraints05.ipadx = 10;
			final GridBagConstraints gridBagConstraints07 = new GridBagConstraints();
			gridBagConstraints07.gridx = 0;
			gridBagConstraints07.gridy = 7;
			gridBagConstraints07.ipady = 240;
			final GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
			gridBagConstraints47.gridx = 4;
			gridBagConstraints47.gridy = 7;
			gridBagConstraints47.ipadx = 0;
			gridBagConstraints47.anchor = GridBagConstraints.SOUTH;
			
			jLabel_login = new JLabel();
			jLabel_login.setText("ユーザ名　");
			jLabel_login.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			jLabel_login.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel1_login = new JLabel();
			jLabel1_login.setText("パスワード");
			jLabel1_login.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			jLabel1_login.setHorizontalAlignment(SwingConstants.RIGHT);
			
			jLabel2_login = new JLabel();
			jLabel2_login.setText(".iobb.net");
			jLabel2_login.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			jLabel2_login.setHorizontalAlignment(SwingConstants.CENTER);
			
			jLabel3_login = new JLabel();
			jLabel3_login.setText("ホスト名");
			jLabel3_login.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			jLabel3_login.setHorizontalAlignment(SwingConstants.CENTER);
			
			JLabel jLabel_blank00 = new JLabel();
			jLabel_blank00.setText("　");
			JLabel jLabel_blank01 = new JLabel();
			jLabel_blank01.setText("　");
			JLabel jLabel_blank02 = new JLabel();
			jLabel_blank02.setText("　");
			JLabel jLabel_blank03 = new JLabel();
			jLabel_blank03.setText("　");
			JLabel jLabel_blank04 = new JLabel();
			// The version label is filled once when the panel is built, so it keeps the initial
			// text rather than a version received at login.
			jLabel_blank04.setText(version);
			jLabel_blank04.setForeground(new Color(220,220,240));
			
			jPanel_login = new SIGImagePanel("/jp/co/wellavio/ra_login.png");
			jPanel_login.setLayout(new GridBagLayout());
			jPanel_login.add(jLabel_blank00,gridBagConstraints00);
			jPanel_login.add(jLabel_login,gridBagConstraints10);
			jPanel_login.add(jLabel3_login,gridBagConstraints20);
			jPanel_login.add(getJTextField_login(),gridBagConstraints11);
			jPanel_login.add(getJTextField_address(),gridBagConstraints21);
			jPanel_login.add(jLabel2_login,gridBagConstraints31);
			jPanel_login.add(jLabel_blank01,gridBagConstraints02);
			jPanel_login.add(jLabel1_login,gridBagConstraints13);
			jPanel_login.add(getJPasswordField_login(),gridBagConstraints14);
			jPanel_login.add(jLabel_blank02,gridBagConstraints05);
			jPanel_login.add(getJButton_login(),gridBagConstraints26);
			jPanel_login.add(jLabel_blank03,gridBagConstraints07);
			jPanel_login.add(jLabel_blank04,gridBagConstraints47);
			
		}
		
		return jPanel_login;
	}
	
	///*　ユーザ名入力Component
    // *　
    // */
	private JTextField getJTextField_login() {
		if (jTextField_login == null){
			jTextField_login = new JTextField();
			jTextField_login.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			// Only two columns wide; the ipadx of 120 and the fill in the grid constraints set its
			// displayed width.
			jTextField_login.setColumns(2);
			
			jTextField_login.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent ev){
					int i = ev.getKeyCode();
					// Enter in any login field or on the button starts execLogin, the same as
					// clicking the button.
					if(i==KeyEvent.VK_ENTER){
						execLogin();
					}
				}
			});
		}
		return jTextField_login;
	}
	
	///*　アドレス入力Component
	 /* @return 
	 */
	private JTextField getJTextField_address() {
		if (jTextField_address == null){
			jTextField_address = new JTextField();
			jTextField_address.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			jTextField_address.setColumns(13);
			
			jTextField_address.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent ev){
					int i = ev.getKeyCode();
					if(i==KeyEvent.VK_ENTER){
						execLogin();
					}
				}
			});
		}
		return jTextField_address;
	}
	
	///*　パスワード入力Component
	 /* @return 
	 */
	private JPasswordField getJPasswordField_login() {
		if (jPasswordField_login == null){
			jPasswordField_login = new JPasswordField();
			jPasswordField_login.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
			jPasswordField_login.setColumns(2);
			
			jPasswordField_login.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent ev){
					int i = ev.getKeyCode();
					if(i==KeyEvent.VK_ENTER){
						execLogin();
					}
				}
			});
		}
		return jPasswordField_login;
	}
	
	///*　ログイン用ボタン
	 /*　@return
	 */
	private JButton getJButton_login(){
		if (jButton_login == null){
			jButton_login = new JButton();
			jButton_login.setText("ログイン");
			
			jButton_login.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					execLogin();
				}
			});
			jButton_login.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent ev){
					int i = ev.getKeyCode();
					if(i==KeyEvent.VK_ENTER){
						execLogin();
					}
				}
			});
		}
		return jButton_login;
	}
	
	///*　ログイン処理
	 /*　入力されたユーザ名、パスワードがLANDISKに適合している場合メイン画面に遷移
	*/
	private void execLogin(){
		// Runs the login on a worker thread, started through invokeLater so the busy dialog is
		// requested first. The worker checks and resolves the host through AddressAdministration
		// into host and port, then checks the user name and password and calls goLogin. On success
		// it builds the main panel and switches to it.
		final SIGetcDialog sed = new SIGetcDialog(application);
		
		final Thread thread = new Thread(){
			public void run(){
				jButton_login.setEnabled(false);
				final String username = jTextField_login.getText();
				final String password = new String(jPasswordField_login.getPassword());
				final String iobb = jTextField_address.getText();
				if(iobb.length() < 1){//アドレスが入力されているか
					sed.setVisible(false);
					showWarningDialog("ホスト名を入力してください。");
					jButton_login.setEnabled(true);
					return;
				}else{
					// An empty result means the name could not be resolved. Otherwise the text
					// must be exactly a host and a port separated by one colon, so "a:b:c" is
					// rejected.
					String tmpstr = AddressAdministration.getIobbAddress(iobb);
					if(tmpstr.equals("")){
						sed.setVisible(false);
						showWarningDialog("指定したホスト名は存在しません。\r\n"+
										  "ホスト名を確認して再入力してください。");
						jButton_login.setEnabled(true);
						return;
					}
					final String[] strArray = tmpstr.split(":");
					if(strArray.length != 2){//「アドレス:ポート番号」の形式か
						sed.setVisible(false);
						showWarningDialog("アドレスとポート番号を正しく入力してください。形式は「アドレス:ポート番号」です。\r\n"+
										  "例．nas-host.example:50000");
						jButton_login.setEnabled(true);
						return;
					}
					// Ipadd and Port are static, so every later request goes to this host until
					// the next login changes them.
					Ipadd = strArray[0];
					Port = Integer.parseInt(strArray[1]);
				}
				int tmp = -1;
				
				
				//全角文字チェック
				if(hasTwoByteCharacter(username)){
					sed.setVisible(false);
					showWarningDialog("ユーザー名に全角文字が使用されています。\r\n"+
					  	  			  "正しいユーザー名を入力してください。");
					return;
				}
				if(stringCheck(username)){
					sed.setVisible(false);
					jButton_login.setEnabled(true);
					return;
				}
				// The user name and password go into XML attributes unescaped, so the forbidden
				// characters, including quotes and the ampersand, are refused here.
				if(stringCheck(password)){
					sed.setVisible(false);
					jButton_login.setEnabled(true);
					return;//使用不可文字列チェック
				}
				try {
					tmp = goLogin(username,password);
				} catch (Exception e1) {
					sed.setVisible(false);
					e1.printStackTrace();
					showWarningDialog("LANDISKとの接続に失敗しました。しばらく待って再度ログインを行ってください。\r\n"+
									  "エラーメッセージ："+"\r\n"+e1.getMessage());
					jButton_login.setEnabled(true);
					return;
				}
				// Failures are counted across attempts in the static logCheck. The first four show
				// a warning. The fifth makes logCheck 5, fails the < 5 test and exits. A success
				// resets the count to 0.
				if(tmp != 0){
					logCheck++;
					if(logCheck < 5){//ログイン失敗回数が4以下の場合
						sed.setVisible(false);
						showWarningDialog("ログインできませんでした。\r\n"+
										  "ユーザー名、パスワードを確認してください。");
						jButton_login.setEnabled(true);
						return;
					}
					sed.setVisible(false);
					showWarningDialog("５回のログインに失敗しました。\r\n"+
									  "終了します。");
					System.exit(0);//五回ログインに失敗した場合　アプリケーションの終了
				}
				final String uname = username;//ログインユーザ名を保持
				try {
					// getJContentPane is evaluated twice here but builds the panel only on the
					// first call, and the network fetch for the folder list happens inside it.
					jContentPane_base.add(getJContentPane(), getJContentPane().getName());
				} catch (RuntimeException e1) {//一覧が取得できなかった場合はログイン画面に戻る
					e1.printStackTrace();
					WebApplication.stop();//ログアウト時と同じ後処理（このスレッドのstopではない）
					sed.setVisible(false);
					showWarningDialog("LANDISKとの接続に失敗しました。しばらく待って再度ログインを行ってください。\r\n"+
									  "エラーメッセージ："+"\r\n"+e1.getMessage());
					jButton_login.setEnabled(true);
					return;
				}
				// Selects the root and disables all four buttons until a table row is selected.
				jTree.setSelectionRow(0);//ルートを選択状態にする
				jLabel.setText(getTreePath());//選択中のパスを表示
				rename.setEnabled(false);
	    		upload.setEnabled(false);
	    		delete.setEnabled(false);
	    		download.setEnabled(false);
				jTree.requestFocusInWindow();
				logCheck = 0;
	            try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// layout.last shows the most recently added card, which is the main panel just
				// added.
				layout.last(jContentPane_base);//メイン画面に切り替える
				jTextField_login.setText(uname);//保持していたユーザ名を再格納
				// The user name is kept for the next login; the password field is cleared.
				jPasswordField_login.setText("");//パスワードの初期化
				sed.setVisible(false);
			}
		};
		SwingUtilities.invokeLater(new Runnable(){//処理中ダイアログが表示されてから開始する
			public void run(){
				thread.start();
			}
		});
		// This runs on the event thread, and the button is re-enabled once setVisible returns.
		sed.setVisible(true);
		jButton_login.setEnabled(true);
		jContentPane_base.repaint();
	}
    
    /**
     * jContentPane is null before the first login, so login warnings are shown without a parent
     * component rather than over the main panel.
     */
    static void showWarningDialog(String mess){
		JOptionPane.showMessageDialog(jContentPane, mess,
        		 		"注意",JOptionPane.WARNING_MESSAGE);
    }
	
    //コンポーネントとその子すべての有効・無効を設定する
    public static void setEnabled(Component c, boolean b){
		// Recursively enables or disables c and every component nested inside it.
		c.setEnabled(b);
		if ( c instanceof Container ) {
			Component[] components = ((Container)c).getComponents();
			for(int i=0;i < components.length;i++){
				setEnabled(components[i],b);
			}
		}
	}
	
   /*
    * 終了メッセージ
    */
    class WindowClosing extends WindowAdapter{
    	/**
    	 * Any answer but Yes leaves the window open, because the frame's close operation does
    	 * nothing on its own.
    	 */
    	public void windowClosing(WindowEvent e) {
    		final int nReturn = JOptionPane.showConfirmDialog(null,
    	                "終了しますか？","終了確認",JOptionPane.YES_NO_OPTION);
    		if(nReturn == JOptionPane.YES_OPTION){
    			System.exit(0);
    		}
    		
    	}
    }
}
