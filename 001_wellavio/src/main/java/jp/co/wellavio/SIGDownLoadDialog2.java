/*
 * Shows a modal download dialog whose determinate bar is driven by a background thread comparing
 * the size of the file at the target path with the expected size. The constructor parses the
 * expected size, deletes any existing file and starts the polling thread before returning, so
 * polling runs while the caller's setVisible(true) blocks. Cancelling adds the path to
 * WebApplication.can_dl_list and hides the dialog; the polling thread also watches that list and
 * stops once it finds the path.
 */
package jp.co.wellavio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/** <pre>
 * 進捗付きダウンロード中表示ダイアログ.
 * </pre>
 */
class SIGDownLoadDialog2 extends JDialog{
    private static final long serialVersionUID = -2727518808112340155L;

	private Container contentPane;

    /** ダウンロード中ファイル用のプログレスバー.
     */
    private  JProgressBar progress;

    /** ダウンロード予定ファイルのフルパス.
     */
    final String path;

    final String dl_path;

    /** 進捗の更新スレッド（ダウンロードが終わったら割り込みで止める） */
    final Thread thread;

	//	Construct the dialog
	public SIGDownLoadDialog2(WebApplication parent, String fname, String path, Object size ) {
		super(parent, "ダウンロード", true );
	    this.path = path;
	    // The size object's string form must be a decimal long: an Integer 2048 gives "2048" and
	    // 2048L, while null gives "null" and Long.parseLong throws NumberFormatException, so no
	    // dialog is built.
	    String string_value = String.valueOf(size);
	    final long f_size = Long.parseLong(string_value);

	    setLocationRelativeTo(null);
	    contentPane = getContentPane();
	    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	    contentPane.setBackground(new Color(246, 246, 246));

	    JLabel lbl01 = new JLabel(
	        fname + "　をダウンロード中です。");
	    lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);

	    JTextArea lbl02 = new JTextArea("保存先:" + path);
	    lbl02.setLineWrap(true);
	    lbl02.setEditable(false);
	    lbl02.setOpaque(false);

	    this.dl_path = path;
	    progress = new JProgressBar(  0 , 100 ) ;
	    progress.setStringPainted( true );

	    JButton btn = new JButton("取消し");
	    btn.setAlignmentX(JButton.CENTER_ALIGNMENT);
	    btn.addActionListener(new ActionListener(){
	      public void actionPerformed(ActionEvent ae)
	      {
	    	  WebApplication.can_dl_list.add(dl_path);
	    	  setVisible(false);
	      }
	    });

	    contentPane.add(lbl01);
	    contentPane.add(new JLabel(" "));
	    contentPane.add(lbl02);
	    contentPane.add( progress ) ;
	    contentPane.add(new JLabel(" "));
	    contentPane.add(btn);

	    // ダイアログの表示位置を調整
		this.setSize(400, 200);
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension DispSize = tk.getScreenSize();
	    int MainFrame_Left = (DispSize.width - this.getSize().width) / 2 ;
	    int MainFrame_Top = (DispSize.height - this.getSize().height) / 2 ;
	    this.setLocation(MainFrame_Left, MainFrame_Top);

		// After deletion file.length() returns 0 until the download creates the file, so the bar
		// starts at 0.
		final File file = new File( path );
		if ( file.exists() ) {
			file.delete();
		}



		  // プログレスバーの状態を更新
		thread = new Thread() {
			@Override
			public void run(){
				double ps = 0;
				while (true) {
					long s = file.length();
					// A zero expected size exits before dividing, leaving the bar at 0.
					if(f_size==0){
			    		break;
			    	}
			    	// E.g. 512 of 2048 bytes gives 25.0 and the bar shows 25; the int cast
			    	// truncates, so 99.9 shows 99 and polling continues until the file reaches
			    	// full size; values over 100 are clamped to the bar's maximum.
			    	ps =(((double) s / f_size) * 100);
					int i = (int) ps;
					progress.setValue(i);
			    	if( i > 99 ){
			    		break;
			    	}
			    	// Entries come from the cancel button or the window close, both of which add
			    	// dl_path.
			    	if ( WebApplication.can_dl_list.size() != 0 ) {
			        	if( WebApplication.can_dl_list.indexOf(dl_path) != -1 ) {
			        		break;
			        	}
			        }
			    	try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						 // The download has ended: polling stops.
						 break;
					}
			    }
			}
		};
		thread.start();
	}


	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if( e.getID() == WindowEvent.WINDOW_CLOSING ){
			WebApplication.can_dl_list.add(dl_path);
			setVisible(false);
		}

	}

}
