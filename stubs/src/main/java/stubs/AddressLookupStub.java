package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Stand-in for the address-lookup server (the outside HTTP service the client asks for its NAS's
 * address by host name). Plain HTTP; the client reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost / -Dhttp.proxyPort), so requests arrive in proxy form. A known host name is
 * answered with its address and port in the client's "label:value&lt;BR&gt;" shape; any other
 * name gets "STATUS:NG&lt;BR&gt;".
 */
public class AddressLookupStub {

	private final ServerSocket server;
	private final Map<String, String> hosts;

	/** hosts: host name to "address:port". */
	public AddressLookupStub(int port, Map<String, String> hosts) throws IOException {
		this.hosts = hosts;
		server = new ServerSocket(port);
		Thread thread = new Thread(this::acceptLoop, "address-lookup");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (true) {
			try (Socket socket = server.accept()) {
				answer(socket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String requestLine = in.readLine();
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			// headers are not needed
		}
		String name = "";
		int at = requestLine == null ? -1 : requestLine.indexOf("host=");
		if (at != -1) {
			name = URLDecoder.decode(requestLine.substring(at + 5).split("[ &]")[0], "UTF-8");
		}
		String address = hosts.get(name);
		String body;
		if (address == null) {
			body = "STATUS:NG<BR>";
		} else {
			String[] addressPort = address.split(":");
			body = "STATUS:OK<BR>IP:" + addressPort[0] + "<BR>HOST:" + name + "<BR>PORT:" + addressPort[1] + "<BR>";
		}
		byte[] bytes = body.getBytes("Shift_JIS");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=Shift_JIS\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}
}
