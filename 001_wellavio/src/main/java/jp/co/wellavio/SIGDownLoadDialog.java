/*
 * Shows a non-modal dialog naming the file being downloaded and its save path, with an
 * indeterminate bar because no progress is measured. Before returning, the constructor deletes any
 * file already at the target path. Cancelling with the button or by closing the window appends the
 * path to the shared WebApplication.can_dl_list and hides the dialog; stopping the download is
 * left to code that reads that list.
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
 * ダウンロード中表示ダイアログ.
 * </pre>
 */
class SIGDownLoadDialog extends JDialog{
    private static final long serialVersionUID = 7310641667960499635L;

	private Container contentPane;

    /** ダウンロード中ファイル用のプログレスバー.
     */
    private  JProgressBar progress;

    /** ダウンロード予定ファイルのフルパス.
     */
    final String path;

    /**
     * Holds the same value as path; the anonymous listener and processWindowEvent both read this
     * one final field.
     */
    final String dl_path;

	//	Construct the dialog
	public SIGDownLoadDialog(WebApplication parent, String fname, String path, Object size ) {
		// Non-modal, so setVisible does not block the caller.
		super(parent, "ダウンロード", false );
	    this.path = path;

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
	    progress.setIndeterminate( true );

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

		// Clears a leftover file before the download writes to the path; the boolean from delete
		// is not checked, so a failed delete leaves the old file in place.
		File file = new File( path );
		if ( file.exists() ) {
			file.delete();
		}
	}


	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Default close handling runs first, then the path is queued as cancelled and the dialog
		// hidden, matching the button.
		super.processWindowEvent(e);
		if( e.getID() == WindowEvent.WINDOW_CLOSING ){
			WebApplication.can_dl_list.add(dl_path);
			setVisible(false);
		}

	}

}
