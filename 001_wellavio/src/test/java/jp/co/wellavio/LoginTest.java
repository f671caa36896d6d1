package jp.co.wellavio;

import static java.util.Arrays.asList;
import static jp.co.wellavio.Client.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.NasStub;

/** Log in, the checks before it, and log out, against the stand-ins. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {

	@BeforeAll
	static void started() throws Exception {
		start();
	}

	@Test
	@Order(1)
	void checksBeforeAndAtLogin() throws Exception {
		for (int i = 0; i < 5; i++) {
			// this check ends at once: the processing dialog must not outlive its warning
			tryLogin("demo", "", "secret", "ホスト名を入力してください。");
			assertFalse(onEdt(() -> asList(Window.getWindows()).stream().anyMatch(w -> w instanceof SIGetcDialog && w.isVisible())));
		}
		tryLogin("demo", "nowhere", "secret", "指定したホスト名は存在しません。");
		tryLogin("de&mo", HOST, "secret", "使用できない文字を使っています。");
		tryLogin("demo", HOST, "se<cret", "使用できない文字を使っています。");
		tryLogin("ｄｅｍｏ", HOST, "secret", "ユーザー名に全角文字が使用されています。");
		tryLogin("demo", HOST, "wrong", "ログインできませんでした。");
		assertEquals(1, WebApplication.logCheck);

		// a server whose certificate the trust store does not hold is refused
		System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
		try {
			tryLogin("demo", HOST, "secret", "LANDISKとの接続に失敗しました。");
		} finally {
			System.setProperty("javax.net.ssl.trustStore", NasStub.KEY_STORE.getPath());
		}

		// a first listing that cannot be read ends the login with a message, and it can be tried again
		File unreadable = new File(nasRoot, "share\u0001");
		unreadable.mkdir();
		// Enter in the password field, the fields as the try before left them (demo, the host, secret)
		press(onEdt(() -> find(loginPanel(), JPasswordField.class).get(0)), java.awt.event.KeyEvent.VK_ENTER);
		waitMessage("フォルダ一覧を取得できませんでした。");
		unreadable.delete();
		waitFor(() -> loginPanel().isShowing());
		assertFalse(onEdt(() -> asList(Window.getWindows()).stream().anyMatch(w -> w instanceof SIGetcDialog && w.isVisible())));
	}

	@Test
	@Order(2)
	void loginShowsTheServerWithItsShares() throws Exception {
		login();
		assertTrue(Security.getProperty("jdk.tls.disabledAlgorithms").contains("RC4"));

		List<String> tree = onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) WebApplication.jTree.getModel().getRoot();
			List<String> names = new ArrayList<String>();
			names.add((String) root.getUserObject());
			for (int i = 0; i < root.getChildCount(); i++) {
				names.add((String) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject());
			}
			return names;
		});
		assertEquals(asList(HOST, "share1", "share2"), tree);
		assertEquals(asList("share1", "share2"), rows());
		assertEquals(0, WebApplication.logCheck);
	}

	@Test
	@Order(3)
	void logoutByToolbarAndMenuThenLoginAgain() throws Exception {
		toolbar(WebApplication.logOut);
		waitLoginScreen();

		JPasswordField password = onEdt(() -> find(loginPanel(), JPasswordField.class).get(0));
		onEdt(() -> {
			password.setText("secret");
			return null;
		});
		press(password, java.awt.event.KeyEvent.VK_ENTER);
		waitFor(() -> WebApplication.sessionid != null && WebApplication.jTree != null && WebApplication.jTree.isShowing()
				&& rows().contains("share1"));

		click(WebApplication.jScrollPane1, new java.awt.Point(300, 300), 3, 1);
		chooseMenu("ログアウト");
		waitLoginScreen();

		login();
	}

	private static void tryLogin(String user, String host, String password, String message) throws Exception {
		typeLogin(user, host, password);
		waitMessage(message);
		waitFor(() -> loginPanel().isShowing());
		assertNull(WebApplication.sessionid);
	}

	private static void waitLoginScreen() throws Exception {
		waitFor(() -> WebApplication.sessionid == null && loginPanel().isShowing());
	}

	private static Container loginPanel() {
		return (Container) WebApplication.jContentPane_base.getComponent(0);
	}
}
