/*
 * Panel that paints an image loaded from the classpath as its background, stretched to the panel's
 * current width and height on every repaint.
 */
package jp.co.wellavio;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * クラスパス上の画像を背景に描くJPanel（子コンポーネントはその上に描かれる）
 */
public class SIGImagePanel extends JPanel {

	private static final long serialVersionUID = 4409846112786270125L;
	private final Image image;

	SIGImagePanel(String path) {
		image = new ImageIcon(getClass().getResource(path)).getImage();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The superclass paint runs first, so the image is drawn over the background fill rather
		// than under it.
		super.paintComponent(g);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
