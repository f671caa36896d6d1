/*
 * Checks the start as the shared Client.start() leaves it: the lock file in the work folder, and
 * the login panel's painted background, fields, button and labels. It also checks that a second
 * start check finds the lock. The other tests reach private methods of AppStarter and
 * SIGEncodingChecker by reflection to check the encoding setting tool. They check that the tool is
 * copied out and runs, that it is not run when it cannot be copied, and that it is offered on a
 * Mac with a one-number Java version. System properties that a test changes are set back in
 * finally, since they are JVM-wide.
 */
package jp.co.wellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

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
			// The login panel is the first child of jContentPane_base.
			Container login = (Container) WebApplication.jContentPane_base.getComponent(0);
			assertTrue(login.isShowing());
			// The panel is painted into an image, and pixel (2,2) must match the top-left pixel of
			// the background image, which shows the background is drawn.
			BufferedImage painted = new BufferedImage(login.getWidth(), login.getHeight(), BufferedImage.TYPE_INT_RGB);
			login.paint(painted.getGraphics());
			BufferedImage background = ImageIO.read(getClass().getResource("/jp/co/wellavio/ra_login.png"));
			assertEquals(background.getRGB(0, 0), painted.getRGB(2, 2));
			// find of JTextField also counts the password field, since JPasswordField extends
			// JTextField; 3 minus 1 leaves the user and host fields.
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
		// The lock already taken by start() makes doubleCheck answer false on a fresh AppStarter.
		assertFalse((Boolean) doubleCheck.invoke(new AppStarter()));
	}

	/** What the Mac check runs: the setting tool that the client carries, copied to the temporary folder. */
	@Test
	void carriedSettingToolIsCopiedOutAndRuns() throws Exception {
		Method copy = SIGEncodingChecker.class.getDeclaredMethod("copy");
		copy.setAccessible(true);
		// true means the jar was copied; it is then looked for in work, where java.io.tmpdir
		// points (see the finally in the next test).
		assertTrue((Boolean) copy.invoke(new SIGEncodingChecker(null, null)));
		File jar = new File(Client.work, "WebAppSetEncoding.jar");
		File home = new File(Client.work, "home");
		home.mkdir();
		// A separate JVM runs the jar with os.version 10.7 and user.home under work, so the plist
		// is written there and its exit code can be checked.
		Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dos.version=10.7",
				"-Duser.home=" + home, "-jar", jar.getPath()).inheritIO().start();
		assertEquals(0, tool.waitFor());
		assertTrue(new File(home, ".MacOSX/environment.plist").isFile());
	}

	/** A jar name in the temporary folder that the tool cannot be copied over is reported, and nothing runs. */
	@Test
	void settingToolThatCannotBeCopiedIsNotRun() throws Exception {
		File tmp = new File(Client.work, "other-tmp");
		// A non-empty folder at the jar's name cannot be replaced by a file, so the copy fails.
		new File(tmp, "WebAppSetEncoding.jar/inside").mkdirs();
		Method setting = SIGEncodingChecker.class.getDeclaredMethod("execEnvironmentSetting", String.class);
		setting.setAccessible(true);
		Client.messages.clear();
		System.setProperty("java.io.tmpdir", tmp.getPath());
		try {
			Thread run = new Thread(() -> {
				try {
					setting.invoke(new SIGEncodingChecker(null, null), (String) null);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			run.start();
			// Joining the thread makes the count of messages below complete.
			run.join();
		} finally {
			System.setProperty("java.io.tmpdir", Client.work.getPath());
		}
		// the copy failure's message alone: no second one from a run of what lies at that name
		assertEquals(1, Client.messages.size(), Client.messages.toString());
	}

	/** On a Mac the setting is offered from Java 1.7 on, "17" included. */
	@Test
	void macWithAJavaVersionOfOneNumberIsOfferedTheSetting() throws Exception {
		// Skipped when LANG or LC_CTYPE is already ja_JP.UTF-8.
		assumeFalse("ja_JP.UTF-8".equals(System.getenv("LANG")) || "ja_JP.UTF-8".equals(System.getenv("LC_CTYPE")));
		String os = System.getProperty("os.name");
		String java = System.getProperty("java.version");
		Client.messages.clear();
		Client.answers.add("no");
		System.setProperty("os.name", "Mac OS X");
		// "17" has no dot, unlike "1.7" or "1.8.0_45".
		System.setProperty("java.version", "17");
		try {
			Thread run = new Thread(() -> new SIGEncodingChecker(null, null).checkStart());
			run.start();
			run.join();
		} finally {
			System.setProperty("os.name", os);
			System.setProperty("java.version", java);
		}
		// the question was asked (and answered no)
		assertEquals(1, Client.messages.size(), Client.messages.toString());
		// An empty answers list shows the queued "no" was taken by the question.
		assertTrue(Client.answers.isEmpty());
	}
}
