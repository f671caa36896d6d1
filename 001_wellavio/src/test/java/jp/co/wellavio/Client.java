package jp.co.wellavio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import stubs.AddressLookupStub;
import stubs.NasStub;

/**
 * Test helper: starts the two stand-ins on free ports and the client through its own main, and
 * answers the client's dialogs. Message dialogs are closed and kept in {@link #messages}; a
 * confirm, input or file dialog takes the next of {@link #answers}: "yes", "no", the text to
 * type, or the file to choose.
 */
final class Client {

	static final String HOST = "testnas";
	static File nasRoot;
	static File work;
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	static final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	/** Dialog titles whose 取消し button is pressed as soon as such a dialog opens. */
	static final List<String> cancelTitles = Collections.synchronizedList(new ArrayList<String>());

	private Client() {
	}

	/** Starts the stand-ins and the client: the NAS serves share1 (a.txt, big.bin, docs/) and share2. */
	static void start() throws Exception {
		work = Files.createTempDirectory("wellavio").toFile();
		System.setProperty("java.io.tmpdir", work.getPath());
		nasRoot = new File(work, "nas");
		new File(nasRoot, "share1/docs").mkdirs();
		new File(nasRoot, "share2").mkdirs();
		write(new File(nasRoot, "share1/a.txt"), 5);
		write(new File(nasRoot, "share1/big.bin"), 3000);
		NasStub nas = new NasStub(nasRoot, "demo", "secret", HOST, 0);
		AddressLookupStub lookup = new AddressLookupStub(0, Collections.singletonMap(HOST, "127.0.0.1:" + nas.getPort()));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(lookup.getPort()));
		System.setProperty("javax.net.ssl.trustStore", NasStub.KEY_STORE.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(40);
					SwingUtilities.invokeAndWait(Client::answerDialogs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "dialog-watcher");
		watcher.setDaemon(true);
		watcher.start();
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
				JDialog dialog = (JDialog) event.getSource();
				for (JButton button : find(dialog, JButton.class)) {
					if ("取消し".equals(button.getText()) && cancelTitles.remove(dialog.getTitle())) {
						SwingUtilities.invokeLater(button::doClick);
					}
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		WebApplication.main(new String[0]);
		// main hands the start to the event thread: the window exists once a later task has run there
		waitFor(() -> {
			try {
				return onEdt(() -> WebApplication.application.getJFrame().isShowing());
			} catch (Exception e) {
				return false;
			}
		});
	}

	static void write(File file, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + file.getName().length());
		}
		Files.write(file.toPath(), data);
	}

	/** Types into the login screen and presses the login button. */
	static void typeLogin(String user, String host, String password) throws Exception {
		Container login = onEdt(() -> (Container) WebApplication.jContentPane_base.getComponent(0));
		waitFor(() -> find(login, JButton.class).get(0).isEnabled());
		onEdt(() -> {
			List<JTextField> fields = find(login, JTextField.class);
			fields.get(0).setText(user);
			fields.get(1).setText(host);
			find(login, JPasswordField.class).get(0).setText(password);
			for (JButton button : find(login, JButton.class)) {
				button.doClick();
			}
			return null;
		});
	}

	/** Logs in as the stand-in's user and waits for the shares in the list. */
	static void login() throws Exception {
		typeLogin("demo", HOST, "secret");
		waitFor(() -> WebApplication.sessionid != null && WebApplication.jTree != null && WebApplication.jTree.isShowing()
				&& rows().contains("share1"));
	}

	/** Starts the stand-ins and the client, and logs in. */
	static void startLoggedIn() throws Exception {
		start();
		login();
	}

	/** Forgets the messages seen so far and opens the folder at these names. */
	static void clearAndOpen(String... names) throws Exception {
		messages.clear();
		open(names);
	}

	/** Clicks the tree node at the given names below the root, as the mouse does, and waits for its listing. */
	static void open(String... names) throws Exception {
		Point point = nodePoint(names);
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
			SwingUtilities.invokeLater(() -> WebApplication.jTree.dispatchEvent(new MouseEvent(WebApplication.jTree, id,
					System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
					point.x, point.y, 1, false, MouseEvent.BUTTON1)));
		}
		waitOpened(names);
	}

	/** Waits until the tree's selection is the folder at these names and the list shows it. */
	private static void waitOpened(String... names) throws Exception {
		String folder = names.length == 0 ? "" : String.join("/", names) + "/";
		waitFor(() -> WebApplication.getFilePath().equals(folder));
		waitListed();
	}

	/** The tree node at the given names below the root. */
	static DefaultMutableTreeNode node(String... names) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) WebApplication.jTree.getModel().getRoot();
		next: for (String name : names) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject().equals(name)) {
					node = (DefaultMutableTreeNode) node.getChildAt(i);
					continue next;
				}
			}
			throw new AssertionError(name + " is not below " + node);
		}
		return node;
	}

	/** A point on the tree node at these names, which is made visible first. */
	static Point nodePoint(String... names) throws Exception {
		Rectangle bounds = onEdt(() -> {
			TreePath path = new TreePath(node(names).getPath());
			WebApplication.jTree.makeVisible(path);
			return WebApplication.jTree.getPathBounds(path);
		});
		return new Point(bounds.x + 2, bounds.y + 2);
	}

	/** A point on the list's row with this name. */
	static Point rowPoint(String name) throws Exception {
		int row = rows().indexOf(name);
		Rectangle cell = onEdt(() -> WebApplication.jTable.getCellRect(row, 1, true));
		return new Point(cell.x + 2, cell.y + 2);
	}

	/** Waits until the list shows the folder selected in the tree, as the NAS has it now. */
	static void waitListed() throws Exception {
		waitFor(() -> {
			File dir = new File(nasRoot, WebApplication.getFilePath());
			List<String> want = new ArrayList<String>();
			for (String name : dir.list()) {
				want.add(name);
			}
			List<String> have = rows();
			Collections.sort(want);
			Collections.sort(have);
			return want.equals(have) && !WebApplication.progress.isIndeterminate();
		});
	}

	/** The names in the list, in the order shown. */
	static List<String> rows() {
		try {
			return onEdt(() -> {
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < WebApplication.jTable.getRowCount(); i++) {
					names.add(String.valueOf(WebApplication.jTable.getValueAt(i, 1)));
				}
				return names;
			});
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/** Selects the rows with these names in the list. */
	static void selectRows(String... names) throws Exception {
		onEdt(() -> {
			WebApplication.jTable.clearSelection();
			for (String name : names) {
				int row = rows().indexOf(name);
				assertTrue(row >= 0, name);
				WebApplication.jTable.addRowSelectionInterval(row, row);
			}
			return null;
		});
	}

	/** Presses a key on a component, as the keyboard does, without waiting for what it starts. */
	static void press(Component target, int keyCode) {
		SwingUtilities.invokeLater(() -> target.dispatchEvent(
				new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Clicks a component at a point: button 1 or 3, once or twice, without waiting for what it starts. */
	static void click(Component target, Point point, int button, int count) {
		SwingUtilities.invokeLater(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), button == 3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK,
				point.x, point.y, count, false, button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	/** Right-clicks the row with this name in the list and chooses the menu item. */
	static void listMenu(String name, String item) throws Exception {
		click(WebApplication.jTable, rowPoint(name), 3, 1);
		chooseMenu(item);
	}

	/** Right-clicks the tree node at these names and chooses the menu item. */
	static void treeMenu(String item, String... names) throws Exception {
		click(WebApplication.jTree, nodePoint(names), 3, 1);
		// the right click selects the node, which lists it: a user chooses the item after that
		waitOpened(names);
		chooseMenu(item);
	}

	/** Chooses an item of the popup menu that shows now. */
	static void chooseMenu(String item) throws Exception {
		waitFor(() -> menuItem(item) != null);
		JMenuItem menuItem = menuItem(item);
		SwingUtilities.invokeLater(() -> {
			menuItem.getParent().setVisible(false);
			menuItem.doClick();
		});
	}

	private static JMenuItem menuItem(String item) {
		try {
			return onEdt(() -> {
				for (Window w : Window.getWindows()) {
					for (JPopupMenu popup : find(w, JPopupMenu.class)) {
						for (JMenuItem menuItem : find(popup, JMenuItem.class)) {
							if (popup.isShowing() && menuItem.getText().equals(item)) {
								return menuItem;
							}
						}
					}
				}
				return null;
			});
		} catch (Exception e) {
			return null;
		}
	}

	/** Clicks a toolbar button without waiting for what it starts. */
	static void toolbar(JButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Drops the transferable on a component at a point, through its drop listener as a real drop does. */
	static void drop(Component target, Point point, Transferable transferable) {
		SwingUtilities.invokeLater(() -> {
			DropTarget dropTarget = target.getDropTarget();
			((DropTargetListener) target).drop(new DropTargetDropEvent(dropTarget.getDropTargetContext(), point,
					DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				private static final long serialVersionUID = 1L;

				@Override
				public DataFlavor[] getCurrentDataFlavors() {
					return transferable.getTransferDataFlavors();
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return transferable.isDataFlavorSupported(flavor);
				}

				@Override
				public Transferable getTransferable() {
					return transferable;
				}
			});
		});
	}

	/** Waits for a message that contains the text, and forgets the messages seen until then. */
	static void waitMessage(String text) throws Exception {
		waitFor(() -> {
			synchronized (messages) {
				for (String message : messages) {
					if (message.contains(text)) {
						messages.clear();
						return true;
					}
				}
				return false;
			}
		});
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					System.err.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()).replace(", ", "\n  "));
				}
				throw new AssertionError("timed out; messages: " + messages + ", answers left: " + answers + ", session: "
						+ WebApplication.sessionid + ", tree shown: " + (WebApplication.jTree != null && WebApplication.jTree.isShowing())
						+ ", folder: " + (WebApplication.jTree == null ? null : WebApplication.getFilePath()) + ", rows: " + rows());
			}
			Thread.sleep(50);
		}
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		final List<T> result = new ArrayList<T>();
		final List<Exception> error = new ArrayList<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				error.add(e);
			}
		});
		if (!error.isEmpty()) {
			throw error.get(0);
		}
		return result.get(0);
	}

	static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				found.addAll(find(c, type));
			}
		}
		return found;
	}

	private static void answerDialogs() {
		for (Window window : Window.getWindows()) {
			if (!(window instanceof JDialog) || !window.isShowing()) {
				continue;
			}
			JDialog dialog = (JDialog) window;
			List<JOptionPane> panes = find(dialog, JOptionPane.class);
			List<JFileChooser> choosers = find(dialog, JFileChooser.class);
			if (!panes.isEmpty()) {
				JOptionPane pane = panes.get(0);
				if (pane.getOptionType() == JOptionPane.DEFAULT_OPTION) {
					messages.add(String.valueOf(pane.getMessage()));
					pane.setValue(JOptionPane.OK_OPTION);
					continue;
				}
				String answer = answers.poll();
				if (answer == null) {
					continue;
				}
				messages.add(String.valueOf(pane.getMessage()));
				if (pane.getWantsInput()) {
					pane.setInputValue(answer);
					pane.setValue(JOptionPane.OK_OPTION);
				} else {
					pane.setValue(answer.equals("yes") ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION);
				}
			} else if (!choosers.isEmpty()) {
				String answer = answers.poll();
				if (answer == null) {
					continue;
				}
				choosers.get(0).setSelectedFile(new File(answer));
				choosers.get(0).approveSelection();
			}
		}
	}
}
