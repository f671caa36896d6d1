/*
 * Shows a modal dialog for a multi-file download with two percentage bars, a file label and a
 * spare status label, all static and so shared by every instance and reachable through the class.
 * Cancelling, by button or window close, works out the current file name from the text lbl01 holds
 * at that moment, queues prefix, backslash and that name in WebApplication.can_dl_list, and hides
 * the dialog. Since the name is read from the label, a label text set after construction decides
 * which entry is queued.
 */
package jp.co.wellavio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/** <pre>
 * 複数ファイルのダウンロード中表示ダイアログ.
 * </pre>
 */
public class SIGDownLoadSDialog extends JDialog{
	private static final long serialVersionUID = -4643470457407554153L;

	private Container contentPane;

    final long size;
    /**
     * path and fname are kept so processWindowEvent can rebuild the same prefix the button
     * listener captures.
     */
    final String path;
    final String fname;
    static JProgressBar progress01;
    static JProgressBar progress02;
    final boolean can_flg = false;
    static JLabel lbl01;
    static JLabel lbl03;
	//	Construct the dialog
	public SIGDownLoadSDialog(WebApplication parent, String fname, String path, long size) {
		super(parent, "ダウンロード", true);
		this.size = size;
		this.path = path;
		this.fname = fname;
		setLocationRelativeTo(null);
		contentPane = getContentPane();
	    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	    contentPane.setBackground(new Color(246, 246, 246));

	    lbl01 = new JLabel(
	    		fname + "　をダウンロード中です。");
	    lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);

	    JTextArea lbl02 = new JTextArea("保存先:" + path);
	    lbl02.setLineWrap(true);
	    lbl02.setEditable(false);
	    lbl02.setOpaque(false);

	    // Joins path and fname with no separator, so any separator between them must already end
	    // path; e.g. "D:\dl\" and "set1" give "D:\dl\set1".
	    final String dl_path = path + fname;

	    lbl03 = new JLabel("");
	    lbl03.setAlignmentX(JLabel.CENTER_ALIGNMENT);

	    progress01 = new JProgressBar(  0 , 100 ) ;
	    progress01.setStringPainted( true );

	    progress02 = new JProgressBar(  0 , 100 ) ;
	    progress02.setStringPainted( true );

	    JButton btn = new JButton("取消し");
	    btn.setAlignmentX(JButton.CENTER_ALIGNMENT);

	    btn.addActionListener(new ActionListener(){
	      public void actionPerformed(ActionEvent ae)
	      {
	    	  // Removes the first occurrence of the marker and keeps everything else in the label
	    	  // as the name; if the marker is absent, indexOf gives -1 and delete throws
	    	  // StringIndexOutOfBoundsException, so the label text must keep the marker.
	    	  String str = lbl01.getText();
	    	  String delStart = "をダウンロード中";
	    	  int indexStart = str.indexOf(delStart);
	    	  int indexEnd = str.indexOf(delStart) + delStart.length();

	    	  StringBuffer sb = new StringBuffer(str);
	    	  sb.delete(indexStart, indexEnd);
	    	  String Filename = sb.toString();
	    	  // The queued entry is the prefix, a backslash, then the remaining label text; with
	    	  // prefix "D:\dl\set1" and remainder R it is "D:\dl\set1\" followed by R.
	    	  WebApplication.can_dl_list.add(new StringBuilder(String.valueOf(dl_path)).append("\\").append(Filename).toString());
	    	  setVisible(false);
	      }
	    });

	    contentPane.add(lbl01);
	    contentPane.add(new JLabel(" "));
	    contentPane.add(lbl02);
	    contentPane.add(new JLabel(" "));
	    contentPane.add( progress01 ) ;
	    contentPane.add(lbl03);
	    contentPane.add(new JLabel(" "));
	    contentPane.add( progress02 ) ;
	    contentPane.add(new JLabel(" "));
	    contentPane.add(btn);

		// ダイアログの表示位置を調整
		this.setSize(400, 300);
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension DispSize = tk.getScreenSize();
	    int MainFrame_Left = (DispSize.width - this.getSize().width) / 2 ;
	    int MainFrame_Top = (DispSize.height - this.getSize().height) / 2 ;
	    this.setLocation(MainFrame_Left, MainFrame_Top);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Runs default close handling first, then repeats the button's name derivation; the prefix
		// is rebuilt from the fields because the constructor's local is out of scope here.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {

			String str = lbl01.getText();
			String delStart = "をダウンロード中";
			 int indexStart = str.indexOf(delStart);
			 int indexEnd = str.indexOf(delStart) + delStart.length();

			 StringBuffer sb = new StringBuffer(str);
			 sb.delete(indexStart, indexEnd);

			 String Filename = sb.toString();

			final String dl_path = path + fname;
    	  	WebApplication.can_dl_list.
    	  		add(new StringBuilder(String.valueOf(dl_path)).append("\\").append(Filename).toString());
  	        setVisible(false);
		}
	}
}
