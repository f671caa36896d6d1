/*
 * Creates popup menu items wired to a listener, and picks a file-type icon from the extension of a
 * file name. getTypeIcon loads four GIF icons through the class loader of WebApplication.object
 * and starts from the etc icon as the default. It then tests the last dot-separated piece of the
 * name against the image, video and music extension lists in turn.
 */
package jp.co.wellavio;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SIGMenuPackage {
	
	//ポップアップメニュー部品組み込みを簡素化
	//ポップアップメニューに引数の二番目で受けたメニュー名のメニューを、引数3番目のアクションリスナーつきで追加
	//追加したJMenuItemを返り値で返す
	static JMenuItem addPopupMenuItem(JPopupMenu popup, String name,
			ActionListener listener) {
		// The caller gets the item back, so it can still enable, disable or relabel the entry
		// after it has been added to the popup.
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(listener);
		popup.add(item);
		return item;
	}

	//名前を与えることでアイコンを返す
	static Icon getTypeIcon(Object applet, String name) {
		//リソース取得（アイコン生成）のためのクラスローダーの取得
		ClassLoader classLoader = WebApplication.object.getClass().getClassLoader();
	
		//アイコンイメージの生成
		Icon e_icon = new ImageIcon(classLoader
				.getResource("jp/co/wellavio/etc_i.gif"));
		Icon v_icon = new ImageIcon(classLoader
				.getResource("jp/co/wellavio/video_i.gif"));
		Icon m_icon = new ImageIcon(classLoader
				.getResource("jp/co/wellavio/music_i.gif"));
		Icon p_icon = new ImageIcon(classLoader
				.getResource("jp/co/wellavio/image_i.gif"));
	
		//ファイル拡張子を判定し、種類を判定する
		//アイコンの変数に代入
		Icon tmp = e_icon;
		// Only the last piece counts: "clip.final.MP4" splits into three pieces and gives "MP4",
		// which matches "mp4" without regard to case and yields the video icon. A name with no dot
		// stays whole and falls back to the etc icon.
		String strAry[] = name.split("\\.");
		//ファイル拡張子による種類判定 戻り値はboolean
		if (examImage(strAry[strAry.length - 1]))
			tmp = p_icon;// 画像
		// These are separate ifs, so a later match would win. The three lists share no extension,
		// so at most one of them matches.
		if (examVideo(strAry[strAry.length - 1]))
			tmp = v_icon;// 動画
		if (examMusic(strAry[strAry.length - 1]))
			tmp = m_icon;// 音楽
	
		return tmp;
	}

	//ファイル拡張子の検証メソッド
	private static boolean examImage(String extension) {
		boolean tmp = false;
		// Each extension must match in full, so "jpgx" is not an image. Once tmp is true, no later
		// check sets it back to false.
		if (extension.equalsIgnoreCase("gif"))
			tmp = true;
		if (extension.equalsIgnoreCase("jpg"))
			tmp = true;
		if (extension.equalsIgnoreCase("jpeg"))
			tmp = true;
		if (extension.equalsIgnoreCase("png"))
			tmp = true;
		if (extension.equalsIgnoreCase("bmp"))
			tmp = true;
		if (extension.equalsIgnoreCase("tiff"))
			tmp = true;
		if (extension.equalsIgnoreCase("tif"))
			tmp = true;
		return tmp;
	}

	//ファイル拡張子の検証メソッド
	private static boolean examVideo(String extension) {
		boolean tmp = false;
		if (extension.equalsIgnoreCase("asf"))
			tmp = true;
		if (extension.equalsIgnoreCase("avi"))
			tmp = true;
		if (extension.equalsIgnoreCase("div"))
			tmp = true;
		if (extension.equalsIgnoreCase("mpa"))
			tmp = true;
		if (extension.equalsIgnoreCase("mpg"))
			tmp = true;
		if (extension.equalsIgnoreCase("mpeg"))
			tmp = true;
		if (extension.equalsIgnoreCase("mpeg2"))
			tmp = true;
		if (extension.equalsIgnoreCase("mp4"))
			tmp = true;
		if (extension.equalsIgnoreCase("mov"))
			tmp = true;
		if (extension.equalsIgnoreCase("vob"))
			tmp = true;
		if (extension.equalsIgnoreCase("wmv"))
			tmp = true;
		return tmp;
	}

	//ファイル拡張子の検証メソッド
	private static boolean examMusic(String extension) {
		boolean tmp = false;
		if (extension.equalsIgnoreCase("mp3"))
			tmp = true;
		if (extension.equalsIgnoreCase("wma"))
			tmp = true;
		if (extension.equalsIgnoreCase("wav"))
			tmp = true;
		if (extension.equalsIgnoreCase("pcm"))
			tmp = true;
		if (extension.equalsIgnoreCase("lpcm"))
			tmp = true;
		return tmp;
	}
	
}
