/*
 * Builds the modal progress dialog for a bulk delete and turns a cancel click or a window close
 * into a request by setting WebApplication.flg_del_can. The labels and progress bars are static,
 * so every instance shares them, and the most recently constructed dialog's components are the
 * ones reached through the class. The dialog itself only raises the flag and shows a waiting
 * message; the request takes effect only where other code reads the flag.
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
 * 一括削除の進捗表示ダイアログ.
 * </pre>
 */
public class SIGDeleteSDialog extends JDialog{

	private static final long serialVersionUID = 8675885714614085413L;
	private Container contentPane;

    /**
     * progress01 shows a painted percentage string, while progress02 is made indeterminate below
     * and only animates.
     */
    static JProgressBar progress01;
    static JProgressBar progress02;
    final boolean can_flg = false;
    static JLabel lbl01;
    static JLabel lbl03;
	//	Construct the dialog
	public SIGDeleteSDialog(WebApplication parent) {
		// Modal, so setVisible(true) blocks the calling thread until the dialog is hidden.
		super(parent, "一括削除", true);

		setLocationRelativeTo(null);
		contentPane = getContentPane();
	    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	    contentPane.setBackground(new Color(246, 246, 246));

		 lbl01 = new JLabel("");
		    lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		    JTextArea lbl02 = new JTextArea("");
		    lbl02.setLineWrap(true);
		    lbl02.setEditable(false);
		    lbl02.setOpaque(false);

		    lbl03 = new JLabel("");
		    lbl03.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		    progress01 = new JProgressBar(  0 , 100 ) ;
		    progress01.setStringPainted( true );

		    progress02 = new JProgressBar(  0 , 100 ) ;
		    progress02.setIndeterminate( true );

		    JButton btn = new JButton("取消し");
		    btn.setAlignmentX(JButton.CENTER_ALIGNMENT);

		    // Sets the shared flag and swaps both label texts; the button stays enabled, so later
		    // clicks set the same values again.
		    btn.addActionListener(new ActionListener(){
		      public void actionPerformed(ActionEvent ae)
		      {
		    	  WebApplication.flg_del_can = true;
		    	  lbl01.setText("一括削除処理を取り消し中…。");
		    	  lbl03.setText("しばらくお待ちください。");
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
	    // Centers on the screen and overrides the earlier setLocationRelativeTo(null), which ran
	    // before the size was set; e.g. a 1920x1080 screen gives left (1920-400)/2 = 760 and top
	    // (1080-300)/2 = 390.
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension DispSize = tk.getScreenSize();
	    int MainFrame_Left = (DispSize.width - this.getSize().width) / 2 ;
	    int MainFrame_Top = (DispSize.height - this.getSize().height) / 2 ;
	    this.setLocation(MainFrame_Left, MainFrame_Top);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
	  // super.processWindowEvent is not called, so a close neither hides nor disposes the dialog;
	  // it only records the cancel and shows the same waiting text as the button.
	  if (e.getID() == WindowEvent.WINDOW_CLOSING) {
		  WebApplication.flg_del_can = true;
    	  lbl01.setText("一括削除処理を取り消し中…。");
    	  lbl03.setText("しばらくお待ちください。");
	  }
	}
}
