/*
 * Shows a modal "processing" dialog with an indeterminate progress bar and fixed wait text,
 * centred on the screen. It has no buttons. Overriding processWindowEvent without calling super
 * drops every window event, so the close control neither hides the dialog nor notifies listeners.
 * Code that shows the dialog must hide or dispose of it itself.
 */
package jp.co.wellavio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class SIGetcDialog extends JDialog{

	private static final long serialVersionUID = -493519103008696731L;
	private Container contentPane;
	/**
	 * The field is only written in the constructor, hence the suppressed unused warning.
	 */
	@SuppressWarnings("unused")
	private JProgressBar progress;
	final boolean can_flg = false;

	public SIGetcDialog(WebApplication parent) {
		super(parent, "処理中", true);

		setLocationRelativeTo(null);

		contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.setBackground(new Color(246,246,246));

		// ラベル作成
		JLabel lbl01 = new JLabel("通信処理中です。");
		lbl01.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		JTextArea lbl02 = new JTextArea("しばらくお待ちください。");
		lbl02.setLineWrap(true);
		lbl02.setEditable(false);
		lbl02.setOpaque(false);


		// プログレスバーを表示
		progress = new JProgressBar(0,100);
		progress.setIndeterminate(true);

		// ダイアログをセット
		contentPane.add(lbl01);
		contentPane.add(new JLabel(" "));
		contentPane.add(lbl02);
		contentPane.add(progress);
		contentPane.add(new JLabel(" "));

		// ダイアログのサイズ変更
		setSize(400,200);

		// ダイアログの表示位置変更
		Toolkit tk = Toolkit.getDefaultToolkit(); // ツールキット = JAVAのベース部分
		Dimension DispSize = tk.getScreenSize(); // 画面（ディスプレイ）の大きさを取得
		int MainFrame_Left = (DispSize.width - getSize().width) / 2;
		int MainFrame_Top = (DispSize.height - getSize().height) / 2;
		setLocation(MainFrame_Left, MainFrame_Top);
	}

	/**
	 * The empty body discards WINDOW_CLOSING along with every other window event.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e){
	}
}
