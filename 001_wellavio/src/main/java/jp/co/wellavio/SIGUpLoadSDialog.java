/*
 * Shows a modal upload dialog with two progress bars and an extra status label, all held in static
 * fields. Unlike SIGUpLoadDialog it starts no polling thread, so nothing in this class updates the
 * bars. Cancelling by button or by window close builds a key from path, fname and the current text
 * of lbl01. That key is added to WebApplication.can_up_list before the dialog is hidden.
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

public class SIGUpLoadSDialog extends JDialog{

	private static final long serialVersionUID = 4352637324206617466L;
	private Container contentPane;
	static JProgressBar progress01;
	static JProgressBar progress02;
	final long size;
	final String path;
	final String fname;
	final boolean can_flg =false;
	static JLabel lbl01;
	static JLabel lbl03;

	@SuppressWarnings("serial")
	public SIGUpLoadSDialog(WebApplication parent, String fname, String path, long size) {

		super(parent, "アップロード",true);

		this.size = size;
		this.path = path;
		this.fname = fname;

		setLocationRelativeTo(null);

		contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.setBackground(new Color(246,246,246));

		// ラベル作成
		lbl01 = new JLabel(fname + "　をアップロード中");
		lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		JTextArea lbl02 = new JTextArea("アップロード先:" + path);
		lbl02.setLineWrap(true);
		lbl02.setEditable(false);
		lbl02.setOpaque(false);
		// Unlike SIGUpLoadDialog, this key is not URL-encoded and keeps its last character.
		final String dl_path = path + fname;
		lbl03 = new JLabel("");
		lbl03.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		// プログレスバーを表示
		progress01 = new JProgressBar(0,100);
		progress01.setStringPainted(true);
		progress02 = new JProgressBar(0,100);
		progress02.setStringPainted(true);

		// 取消しボタンをコントロールパネルに追加
		JButton btn = new JButton("取消し");
		btn.setAlignmentX(JButton.CENTER_ALIGNMENT);
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {

			    // フレームからファイル名を取得
			    String str = lbl01.getText();
			    String delStart = "を" + "アップロード中";

			    // 余分な文を削除
			    int indexStart = str.indexOf(delStart);
			    // If the label no longer contains the marker, indexOf gives -1 and
			    // StringBuffer.delete throws StringIndexOutOfBoundsException, so no key is added
			    // and the dialog stays visible.
			    int indexEnd   = str.indexOf(delStart) + delStart.length();
			    StringBuffer sb = new StringBuffer(str);
			    sb.delete(indexStart, indexEnd);
			    String Filename = sb.toString();

				// キャンセルリストに現在アップロードしているファイルを追加
				WebApplication.can_up_list.add(dl_path + Filename);
				setVisible(false);
			}
		});

		// ダイアログをセット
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

		// ダイアログのサイズ変更
		setSize(400,300);

		// ダイアログの表示位置変更
		Toolkit tk = Toolkit.getDefaultToolkit(); // ツールキット = JAVAのベース部分
		Dimension DispSize = tk.getScreenSize(); // 画面（ディスプレイ）の大きさを取得
		int MainFrame_Left = (DispSize.width - getSize().width) / 2;
		int MainFrame_Top = (DispSize.height - getSize().height) / 2;
		setLocation(MainFrame_Left, MainFrame_Top);
	}

	@Override
	protected void processWindowEvent(WindowEvent e){
		super.processWindowEvent(e);
		if(e.getID() == WindowEvent.WINDOW_CLOSING){
		    // フレームからファイル名を取得
		    String str = lbl01.getText();
		    String delStart = "を" + "アップロード中";

		    // 余分な文を削除
		    int indexStart = str.indexOf(delStart);
		    int indexEnd   = str.indexOf(delStart) + delStart.length();
		    StringBuffer sb = new StringBuffer(str);
		    sb.delete(indexStart, indexEnd);
		    String Filename = sb.toString();

			// Rebuilds the same path + fname prefix from the fields, since the constructor's local
			// dl_path is not reachable here.
			String dl_path = path + fname;
			// キャンセルリストに現在アップロードしているファイルを追加
			WebApplication.can_up_list.add(dl_path + Filename);
			setVisible(false);
		}
	}
}
