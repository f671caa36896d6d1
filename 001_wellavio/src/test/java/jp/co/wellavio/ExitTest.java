/*
 * Exit tests that install a security manager which records each System.exit status and throws
 * instead. The JVM therefore survives, and the test can check the status. The client is started
 * but not logged in, so the login screen is available for the failed attempts.
 */
package jp.co.wellavio;

import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What ends the program: closing the window, and the fifth failed login in a row. */
class ExitTest {

	static final List<Integer> exits = Collections.synchronizedList(new ArrayList<Integer>());

	@BeforeAll
	@SuppressWarnings("removal")
	static void started() throws Exception {
		start();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// Throwing is what stops the exit; the status is recorded first so the test can
				// read it.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterAll
	@SuppressWarnings("removal")
	static void allowExit() {
		// Removing the manager lets the JVM exit normally when the tests end.
		System.setSecurityManager(null);
	}

	@Test
	void closingTheWindowAsksFirst() throws Exception {
		JFrame frame = WebApplication.application.getJFrame();
		// The "no" answer keeps the window open, and no exit is recorded.
		answers.add("no");
		close(frame);
		waitMessage("終了しますか？");
		assertTrue(frame.isShowing());
		assertTrue(exits.isEmpty());

		answers.add("yes");
		close(frame);
		waitFor(() -> !exits.isEmpty());
		// Clearing exits leaves the list empty for the other test, which asserts on it.
		exits.clear();
	}

	@Test
	void fifthFailedLoginInARowEndsTheProgram() throws Exception {
		// Each of the first four failures shows the error message and leaves the program running.
		// The fifth shows the five-failures message and exits with status 0.
		for (int i = 1; i <= 4; i++) {
			typeLogin("demo", HOST, "wrong");
			waitMessage("ログインできませんでした。");
		}
		assertTrue(exits.isEmpty());
		typeLogin("demo", HOST, "wrong");
		waitMessage("５回のログインに失敗しました。");
		waitFor(() -> !exits.isEmpty());
		assertEquals(0, (int) exits.get(0));
		exits.clear();
	}

	private static void close(JFrame frame) {
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}
}
