package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the NAS server the client logs in to (see shared/nas-protocol.md). TLS with a
 * self-signed key made at start by the JDK's keytool into {@link #KEY_STORE}, which the client takes
 * as its trust store (password changeit), one request per connection, serving a folder:
 * its subfolders are the shares. Every method works on that folder for real. Result codes: 0 ok,
 * 1 folder not empty or write failed, 2 missing, 3 read-only folder (no owner-write bit),
 * 4 already there, 10 wrong user or password or unknown session.
 *
 * main starts this and the address-lookup stand-in:
 * {@code java -jar stubs.jar <folder> <user:password> <host names, comma separated> [nas port] [lookup port]}
 */
public class NasStub {

	/** The stand-in's key, in the temporary folder: the client's javax.net.ssl.trustStore. */
	public static final File KEY_STORE = new File(System.getProperty("java.io.tmpdir"), "nas-stub.p12");
	static final int NOT_EMPTY = 1, FAILED = 1, MISSING = 2, READ_ONLY = 3, EXISTS = 4, REFUSED = 10;

	private final File root;
	private final String user;
	private final String password;
	private final String serverName;
	private final SSLServerSocket server;
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

	public NasStub(File root, String user, String password, String serverName, int port) throws Exception {
		this.root = root.getCanonicalFile();
		this.user = user;
		this.password = password;
		this.serverName = serverName;
		server = (SSLServerSocket) selfSignedContext().getServerSocketFactory().createServerSocket(port);
		Thread thread = new Thread(this::acceptLoop, "nas");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java -jar stubs.jar <folder> <user:password> <host names, comma separated>"
					+ " [nas port, default 50000] [lookup port, default 8080]");
			System.exit(2);
		}
		String[] userPassword = args[1].split(":", 2);
		int nasPort = args.length > 3 ? Integer.parseInt(args[3]) : 50000;
		int lookupPort = args.length > 4 ? Integer.parseInt(args[4]) : 8080;
		String[] names = args[2].split(",");
		NasStub nas = new NasStub(new File(args[0]), userPassword[0], userPassword[1], names[0], nasPort);
		Map<String, String> hosts = new HashMap<String, String>();
		for (String name : names) {
			hosts.put(name, "127.0.0.1:" + nas.getPort());
		}
		AddressLookupStub lookup = new AddressLookupStub(lookupPort, hosts);
		System.out.println("NAS stand-in on TLS port " + nas.getPort() + " serving " + nas.root);
		System.out.println("address-lookup stand-in on HTTP port " + lookup.getPort() + " for " + hosts.keySet());
		System.out.println("the client trusts it with -Djavax.net.ssl.trustStore=" + KEY_STORE
				+ " -Djavax.net.ssl.trustStorePassword=changeit");
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private static SSLContext selfSignedContext() throws Exception {
		KEY_STORE.delete();
		KEY_STORE.deleteOnExit();
		char[] pass = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "nas", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-validity", "3650", "-storetype", "PKCS12", "-keystore", KEY_STORE.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			store.load(in, pass);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void acceptLoop() {
		while (true) {
			try {
				final Socket socket = server.accept();
				new Thread(() -> serve(socket), "nas-request").start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int length = 0;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				if (line.toUpperCase().startsWith("CONTENT-LENGTH:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
			byte[] body = readFully(in, length);
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
					.getDocumentElement();
			String method = request.getAttribute("method");
			if (method.equals("login")) {
				login(request, out);
			} else if (!sessions.contains(request.getAttribute("sessionid"))) {
				if (method.equals("getfile")) {
					sendFile(out, REFUSED, null);
				} else {
					status(out, REFUSED, "");
				}
			} else if (method.equals("logoff")) {
				sessions.remove(request.getAttribute("sessionid"));
				status(out, 0, "");
			} else if (method.equals("getlist")) {
				File dir = resolve(request.getAttribute("path"));
				list(out, dir != null && dir.isDirectory() ? 0 : MISSING, dir != null && dir.isDirectory() ? entries(dir) : "");
			} else if (method.equals("getfile")) {
				File file = resolve(request.getAttribute("path"));
				boolean found = file != null && file.isFile();
				sendFile(out, found ? 0 : MISSING, found ? file : null);
			} else if (method.equals("putfile")) {
				putFile(request, in, out);
			} else {
				status(out, change(method, request), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void login(Element request, OutputStream out) throws IOException {
		if (!user.equals(request.getAttribute("user")) || !password.equals(request.getAttribute("pass"))) {
			status(out, REFUSED, "");
			return;
		}
		String session = Long.toHexString(new SecureRandom().nextLong());
		sessions.add(session);
		status(out, 0, " sessionid=\"" + session + "\" server=\"" + escape(serverName) + "\" version=\"2.0\"");
	}

	/** makedir, deletedir, renamedir, deletefile, renamefile, localfilecopy. */
	private int change(String method, Element request) throws IOException {
		File path = resolve(request.getAttribute("path"));
		File src = resolve(request.getAttribute("srcpath"));
		File dst = resolve(request.getAttribute("dstpath"));
		if (method.equals("makedir")) {
			return path == null || !path.getParentFile().isDirectory() ? MISSING : readOnly(path.getParentFile()) ? READ_ONLY
					: path.exists() ? EXISTS : path.mkdir() ? 0 : FAILED;
		}
		if (method.equals("deletedir")) {
			return path == null || !path.isDirectory() || path.equals(root) ? MISSING : readOnly(path.getParentFile()) ? READ_ONLY
					: path.list().length != 0 ? NOT_EMPTY : path.delete() ? 0 : FAILED;
		}
		if (method.equals("deletefile")) {
			return path == null || !path.isFile() ? MISSING : readOnly(path.getParentFile()) ? READ_ONLY
					: path.delete() ? 0 : FAILED;
		}
		boolean dir = method.equals("renamedir");
		if (src == null || dst == null || (dir ? !src.isDirectory() || src.equals(root) : !src.isFile())
				|| !dst.getParentFile().isDirectory()) {
			return MISSING;
		}
		if (readOnly(dst.getParentFile()) || (!method.equals("localfilecopy") && readOnly(src.getParentFile()))) {
			return READ_ONLY;
		}
		boolean caseOnly = !src.equals(dst) && src.getPath().equalsIgnoreCase(dst.getPath());
		if (dst.exists() && !caseOnly) {
			return EXISTS;
		}
		if (method.equals("localfilecopy")) {
			Files.copy(src.toPath(), dst.toPath());
			return 0;
		}
		return src.renameTo(dst) ? 0 : FAILED;
	}

	private void putFile(Element request, InputStream in, OutputStream out) throws IOException {
		File file = resolve(request.getAttribute("path"));
		long size = (long) Double.parseDouble(request.getAttribute("size"));
		int result = file == null || !file.getParentFile().isDirectory() ? MISSING
				: readOnly(file.getParentFile()) ? READ_ONLY : file.exists() ? EXISTS : 0;
		if (result != 0) {
			status(out, result, "");
			return;
		}
		out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
		out.flush();
		long received = 0;
		boolean stored = true;
		try (OutputStream fileOut = new FileOutputStream(file)) {
			byte[] buf = new byte[16 * 1024];
			int read;
			// a client that cancels stops sending and closes: the partial file stays for its deletefile
			while (received < size && (read = in.read(buf, 0, (int) Math.min(buf.length, size - received))) != -1) {
				fileOut.write(buf, 0, read);
				received += read;
			}
		} catch (IOException e) {
			// the file could not be stored: the rest is read and the upload answered as failed
			stored = false;
			while (received < size && in.read() != -1) {
				received++;
			}
		}
		if (received == size) {
			answer(out, "<response result=\"" + (stored ? 0 : FAILED) + "\"/>");
		}
	}

	/** getfile answer: header, result XML and the file's bytes, the start of which in the first write. */
	private void sendFile(OutputStream out, int result, File file) throws IOException {
		byte[] head = ("<response result=\"" + result + "\"/>\r\n\r\n").getBytes("UTF-8");
		long length = head.length + (file == null ? 0 : file.length());
		head = concat(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n").getBytes("ISO-8859-1"), head);
		if (file == null) {
			out.write(head);
			out.flush();
			return;
		}
		try (InputStream fileIn = new FileInputStream(file)) {
			byte[] buf = new byte[8 * 1024];
			int read = Math.max(fileIn.read(buf), 0);
			out.write(concat(head, Arrays.copyOf(buf, read)));
			while ((read = fileIn.read(buf)) != -1) {
				out.write(buf, 0, read);
			}
		}
		out.flush();
	}

	private String entries(File dir) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		StringBuilder sb = new StringBuilder();
		for (File f : dir.listFiles()) {
			String kind = f.isDirectory() ? (dir.equals(root) ? "share" : "dir") : "file";
			if (kind.equals("file") && dir.equals(root)) {
				continue;
			}
			sb.append('<').append(kind).append(" name=\"").append(escape(f.getName()))
					.append("\" permission=\"").append(readOnly(f) ? "r" : "rw")
					.append("\" time=\"").append(format.format(new Date(f.lastModified()))).append('"');
			if (kind.equals("file")) {
				sb.append(" size=\"").append(f.length()).append('"');
			}
			sb.append("/>");
		}
		return sb.toString();
	}

	private static void list(OutputStream out, int result, String entries) throws IOException {
		answer(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response result=\"" + result + "\">" + entries + "</response>");
	}

	private static void status(OutputStream out, int result, String attributes) throws IOException {
		answer(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response result=\"" + result + "\"" + attributes + "/>");
	}

	/** The status line, one header and the XML, in one write. */
	private static void answer(OutputStream out, String xml) throws IOException {
		byte[] body = xml.getBytes("UTF-8");
		out.write(concat(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"), body));
		out.flush();
	}

	/** A client path (URL-encoded segments joined by '/') as a file under the root, or null outside it. */
	private File resolve(String path) throws IOException {
		File file = root;
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				file = new File(file, URLDecoder.decode(segment, "UTF-8"));
			}
		}
		File canonical = file.getCanonicalFile();
		return canonical.toPath().startsWith(root.toPath()) ? file.getAbsoluteFile() : null;
	}

	private static boolean readOnly(File file) {
		try {
			return !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
		} catch (IOException | UnsupportedOperationException e) {
			return !file.canWrite();
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		int off = 0;
		for (int read; off < length && (read = in.read(data, off, length - off)) != -1; off += read) {
		}
		return Arrays.copyOf(data, off);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}
}
