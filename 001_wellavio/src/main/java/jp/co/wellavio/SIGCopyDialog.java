/*
 * Modal dialog shown while a copy inside the NAS runs, with the file name, the destination, an
 * indeterminate bar and a cancel button. The button and the window's close action do the same
 * three things. They set WebApplication.flg_cp_can, record path plus fname in cancelDeleteFile
 * unless checkFile_flg is true, and call WebApplication.socketCancel(). Neither handler disposes
 * the dialog.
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

/**
 * copy時のダイアログを出すクラス
 */
class SIGCopyDialog extends JDialog {
	
	private static final long serialVersionUID = -3428512412319544753L;
	private Container  contentPane;
     private JProgressBar progress;
     private String fname;
     private String path;

     /**
      * fname and path are kept in fields for processWindowEvent, while the button listener
      * captures the constructor parameters.
      */
     public SIGCopyDialog(final WebApplication parent, final String fname, final String path) {
         super(parent, "NAS内コピー", true);  	 
         this.fname = fname ;
         this.path = path ;
    	 // This runs before any size is set. The explicit setLocation at the end recomputes the
    	 // centre from the final 400x200 size.
    	 setLocationRelativeTo(null);  
    	 contentPane = getContentPane();
         contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
     	 contentPane.setBackground(new Color(246, 246, 246));      	 
         final JLabel lbl01 = new JLabel( fname + "　をコピー中です。" );
         lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);
         // A wrapping read-only text area is used so a long destination path breaks onto new lines
         // instead of being cut off as a JLabel would.
         final JTextArea lbl02 = new JTextArea( "コピー先:" + path  );
     	 lbl02.setLineWrap(true);
         lbl02.setEditable(false);
         lbl02.setOpaque(false);         
         
         progress = new JProgressBar(0,100);
         progress.setIndeterminate(true);
         
         final JButton btn = new JButton("取消し");
         btn.setAlignmentX(JButton.CENTER_ALIGNMENT);
         btn.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
             WebApplication.flg_cp_can = true;
             // path and fname are joined with nothing between them, so "dir/" and "a.txt" give
             // "dir/a.txt".
             if(WebApplication.checkFile_flg == false){
               WebApplication.cancelDeleteFile = path + fname ;
             }
             WebApplication.socketCancel();
       }});

         contentPane.add(lbl01);
         contentPane.add(new JLabel(" "));
     	 contentPane.add(lbl02);
     	 contentPane.add(progress);
     	 contentPane.add(new JLabel(" "));
     	 contentPane.add(btn);         
         
         setSize(400, 200);

     	 final Toolkit tk = Toolkit.getDefaultToolkit() ;
     	 final Dimension DispSize = tk.getScreenSize() ;
     	 // Centres the dialog. For example, a screen 1920 wide gives (1920-400)/2 = 760 for the
     	 // left edge.
     	 final int MainFrame_Left = (DispSize.width-this.getSize().width)/2;
	     final int MainFrame_Top = (DispSize.height-this.getSize().height)/2;  	
    	 this.setLocation(MainFrame_Left,MainFrame_Top);  
         }
         
         @Override
         protected void processWindowEvent(final WindowEvent e) {
           // super.processWindowEvent is not called. As a result no WindowListener receives window
           // events and the default close operation never runs, so the close button leaves the
           // window open.
           if(e.getID() == WindowEvent.WINDOW_CLOSING) {
             WebApplication.flg_cp_can = true;
             if(WebApplication.checkFile_flg == false){
               WebApplication.cancelDeleteFile = path + fname ;
             }
             WebApplication.socketCancel();
             
           }
         }
}
