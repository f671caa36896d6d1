/*
 * Modal progress dialog for a copy inside the NAS. lbl01 reads "<name>をコピー中", progress01 shows a
 * value from 0 to 100 with its text painted, lbl03 carries extra status and progress02 runs
 * indeterminate. Cancelling by the button or by closing the window sets WebApplication.flg_cp_can
 * and recovers the current file name from lbl01's text into cancelDeleteFile. It then swaps both
 * labels to a cancelling message and calls WebApplication.socketCancel(). Neither handler disposes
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
 * コピーの進捗ダイアログを出すクラス
 */
public class SIGCopySDialog extends JDialog {
	
	private static final long serialVersionUID = -7940246044223765918L;
	private Container  contentPane;
     /**
      * These are static, so they refer to the widgets of the most recently constructed dialog.
      * Building another dialog reassigns all four.
      */
     static JProgressBar progress01;
     static JProgressBar progress02;
     final String path;
     final String fname;
     final boolean can_flg = false ;
     static JLabel lbl01;
     static JLabel lbl03 ;

     public SIGCopySDialog(final WebApplication parent, final String fname, final String path) {
         super(parent, "NAS内コピー", true);  
         this.path = path;  
         this.fname   = fname ;
         setLocationRelativeTo(null);  
         contentPane = getContentPane();
         contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
         contentPane.setBackground(new Color(246, 246, 246));      	
         // The format matters: "を" + "コピー中" forms the marker "をコピー中", and both cancel handlers
         // strip that marker from the label's current text to find the file name.
         lbl01  = new JLabel( fname + "を" + "コピー中" );
         lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);
         final JTextArea lbl02 = new JTextArea( "コピー先:" + path  );
     	 lbl02.setLineWrap(true);
         lbl02.setEditable(false);
         lbl02.setOpaque(false);
         lbl03 = new JLabel( "" );
         lbl03.setAlignmentX(JLabel.CENTER_ALIGNMENT);
         
         // With string painting on, the bar shows its value as a percentage of the 0 to 100 range.
         progress01 = new JProgressBar(0,100);
         progress01.setStringPainted(true);
         
         progress02 = new JProgressBar(0,100);
         progress02.setIndeterminate(true);
                  
         final JButton btn = new JButton("取消し");
         btn.setAlignmentX(JButton.CENTER_ALIGNMENT);
         btn.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
             WebApplication.flg_cp_can = true;
             // Reads the label at the moment of cancel, not the fname passed to the constructor,
             // so the name reflects whatever text was last set on lbl01.
             final String str = lbl01.getText();
             // Only a label with "をコピー中" holds a name: the check message and the cancelling text
             // (after an earlier cancel) leave cancelDeleteFile as it is.
             if (!(str.equals("同名ファイルのチェック中"))==true && str.indexOf("をコピー中") != -1){
               final String delStart = "をコピー中";
               final int indexStart = str.indexOf(delStart);
               final int indexEnd = str.indexOf(delStart) + delStart.length();
               final StringBuffer sb = new StringBuffer(str);
               // Example: "a.txtをコピー中" loses the marker between indexStart and indexEnd and
               // becomes "a.txt", so with path "dir/" cancelDeleteFile is "dir/a.txt". Only the
               // first marker is removed, and any text after it stays in the name.
               final String Filename = sb.delete(indexStart, indexEnd).toString();
               WebApplication.cancelDeleteFile = path + Filename ;
             }
             // lbl01 and lbl03 are changed on the clicking thread before socketCancel is called.
             lbl01.setText("コピー処理を取り消し中…。");
             lbl03.setText("しばらくお待ちください。");
             WebApplication.socketCancel();
         }});
            
         contentPane.add(lbl01);
         contentPane.add(new JLabel(" "));
     	 contentPane.add(lbl02);
     	 contentPane.add(new JLabel(" "));     
     	 contentPane.add(progress01);
     	 contentPane.add(lbl03);
     	 contentPane.add(new JLabel(" "));     	 
     	 contentPane.add(progress02);
     	 contentPane.add(new JLabel(" ")); 
     	 contentPane.add(btn);         

         // Taller than the single-bar copy dialog to fit two bars and the extra status line.
         setSize(400, 300);

     	 final Toolkit tk = Toolkit.getDefaultToolkit() ;
     	 final Dimension DispSize = tk.getScreenSize() ;
     	 // Centres the dialog on the screen using the final 400x300 size.
     	 final int MainFrame_Left = (DispSize.width-this.getSize().width)/2;
	     final int MainFrame_Top = (DispSize.height-this.getSize().height)/2;  	
    	 this.setLocation(MainFrame_Left,MainFrame_Top);  

         }
         
         @Override
         protected void processWindowEvent(final WindowEvent e) {
           // Repeats the button handler. super.processWindowEvent is not called, so closing does
           // not hide the window and no WindowListener sees the event.
           if(e.getID() == WindowEvent.WINDOW_CLOSING) {
             WebApplication.flg_cp_can = true;
             final String str = lbl01.getText();
             // The same test as the button's, written without the extra comparison with true.
             if (!str.equals("同名ファイルのチェック中") && str.indexOf("をコピー中") != -1) {
               final String delStart = "をコピー中";
               final int indexStart = str.indexOf(delStart);
               final int indexEnd = str.indexOf(delStart) + delStart.length();
               final StringBuffer sb = new StringBuffer(str);
               final String Filename = sb.delete(indexStart, indexEnd).toString();
               WebApplication.cancelDeleteFile = path + Filename ;
             }
             lbl01.setText("コピー処理を取り消し中…。");
             lbl03.setText("しばらくお待ちください。");
             WebApplication.socketCancel();
           }
        }
}
