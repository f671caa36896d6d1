package jp.co.wellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The start: main goes through AppStarter, which takes the lock and shows the login screen. */
class StartTest {

	@Test
	void firstStartShowsLoginAndSecondFindsTheLock() throws Exception {
		Client.start();

		assertTrue(new File(Client.work, "TMPWebAccessLock000").exists());
		List<String> labels = Client.onEdt(() -> {
			Container login = (Container) WebApplication.jContentPane_base.getComponent(0);
			assertTrue(login.isShowing());
			BufferedImage painted = new BufferedImage(login.getWidth(), login.getHeight(), BufferedImage.TYPE_INT_RGB);
			login.paint(painted.getGraphics());
			BufferedImage background = ImageIO.read(getClass().getResource("/jp/co/wellavio/ra_login.png"));
			assertEquals(background.getRGB(0, 0), painted.getRGB(2, 2));
			assertEquals(2, Client.find(login, JTextField.class).size() - Client.find(login, JPasswordField.class).size());
			assertEquals(1, Client.find(login, JPasswordField.class).size());
			assertEquals("ログイン", Client.find(login, JButton.class).get(0).getText());
			List<String> texts = new ArrayList<String>();
			for (JLabel label : Client.find(login, JLabel.class)) {
				texts.add(label.getText());
			}
			return texts;
		});
		assertTrue(labels.contains("ユーザ名　"));
		assertTrue(labels.contains("ホスト名"));
		assertTrue(labels.contains("パスワード"));
		assertTrue(labels.contains("Ver3.0.0"));

		Method doubleCheck = AppStarter.class.getDeclaredMethod("doubleCheck");
		doubleCheck.setAccessible(true);
		assertFalse((Boolean) doubleCheck.invoke(new AppStarter()));
	}
}
