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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start: main goes through AppStarter, which takes the lock and shows the login screen. */
class StartTest {

	@BeforeAll
	static void started() throws Exception {
		Client.start();
	}

	@Test
	void firstStartShowsLoginAndSecondFindsTheLock() throws Exception {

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

	/** What the Mac check runs: the setting tool that the client carries, copied to the temporary folder. */
	@Test
	void carriedSettingToolIsCopiedOutAndRuns() throws Exception {
		Method copy = SIGEncodingChecker.class.getDeclaredMethod("copy");
		copy.setAccessible(true);
		assertTrue((Boolean) copy.invoke(new SIGEncodingChecker(null, null)));
		File jar = new File(Client.work, "WebAppSetEncoding.jar");
		File home = new File(Client.work, "home");
		home.mkdir();
		Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dos.version=10.7",
				"-Duser.home=" + home, "-jar", jar.getPath()).inheritIO().start();
		assertEquals(0, tool.waitFor());
		assertTrue(new File(home, ".MacOSX/environment.plist").isFile());
	}
}
