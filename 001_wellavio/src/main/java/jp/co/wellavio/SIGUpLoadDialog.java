/*
 * Shows a modal progress dialog for one file upload. A thread started in the constructor copies
 * the shared percentage WebApplication.par into the progress bar every 10 ms. It stops when the
 * value passes 99 or when the file's key appears in WebApplication.can_up_list, and then resets
 * par to -1. The cancel button and the window close both add that key to can_up_list and hide the
 * dialog, which also ends the polling loop.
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

public class SIGUpLoadDialog extends JDialog{

	private static final long serialVersionUID = 3634341876017876754L;
	private Container contentPane;
	/**
	 * progress and lbl01 are static, so each new dialog replaces the instances reached through the
	 * class.
	 */
	static JProgressBar progress;
	final long size;
	final String path;
	final String dl_path;
	final boolean can_flg =false;
	static JLabel lbl01;

	@SuppressWarnings("serial")
	public SIGUpLoadDialog(WebApplication parent, String fname, String path, long size) {
		super(parent, "アップロード",true);

		this.size = size;
		this.path = path;

		setLocationRelativeTo(null);

		contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.setBackground(new Color(246,246,246));

		// ラベル作成
		lbl01 = new JLabel(fname + "　をアップロード中です。");
		lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		JTextArea lbl02 = new JTextArea("アップロード先:" + path);
		lbl02.setLineWrap(true);
		lbl02.setEditable(false);
		lbl02.setOpaque(false);
		String tmp = WebApplication.getURLEnc(path + fname);
		// The cancel key is the URL-encoded path plus file name with its last character dropped;
		// the polling loop and both cancel paths compare against this same string.
		tmp = tmp.substring(0,tmp.length() - 1);
		dl_path = tmp;

		// プログレスバーを表示
		progress = new JProgressBar(0,100);
		progress.setStringPainted(true);

		// 取消しボタンをコントロールパネルに追加
		JButton btn = new JButton("取消し");
		btn.setAlignmentX(JButton.CENTER_ALIGNMENT);
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// キャンセルリストに現在アップロードしているファイルを追加
				WebApplication.can_up_list.add(dl_path);
				setVisible(false);
			}
		});

		// ダイアログをセット
		contentPane.add(lbl01);
		contentPane.add(new JLabel(" "));
		contentPane.add(lbl02);
		contentPane.add(progress);
		contentPane.add(new JLabel(" "));
		contentPane.add(btn);

		// ダイアログのサイズ変更
		setSize(400,200);

		// ダイアログの表示位置変更
		Toolkit tk = Toolkit.getDefaultToolkit(); // ツールキット = JAVAのベース部分
		Dimension DispSize = tk.getScreenSize(); // 画面（ディスプレイ）の大きさを取得
		int MainFrame_Left = (DispSize.width - getSize().width) / 2;
		int MainFrame_Top = (DispSize.height - getSize().height) / 2;
		setLocation(MainFrame_Left, MainFrame_Top);

		// ファイル転送毎にプログレスバーに変更を行う
		Thread thread = new Thread(){
			@Override
			public void run(){
				int i = 0;
				// A size of 0 skips the loop entirely, so par is reset to -1 at once.
				while(size != 0){
					i = WebApplication.par;
					progress.setValue(i);

					if (i > 99 ||
							(WebApplication.can_up_list.size() != 0 && WebApplication.can_up_list.indexOf(dl_path) != -1)//キャンセルリストがあるか　キャンセル処理だった場合の処理
					)break;

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				WebApplication.par = -1;
				return;
			}
		};
		// Started here because showing a modal dialog blocks its caller until the dialog is
		// hidden.
		thread.start();
	}

	@Override
	protected void processWindowEvent(WindowEvent e){
		super.processWindowEvent(e);
		// super handles the event first; adding the key here is what lets the polling loop stop
		// after the window is closed.
		if(e.getID() == WindowEvent.WINDOW_CLOSING){
			// キャンセルリストに現在アップロードしているファイルを追加
			WebApplication.can_up_list.add(dl_path);
			setVisible(false);
		}
	}
}
