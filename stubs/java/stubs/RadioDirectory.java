/*
 * Stand-in for the internet-radio station directory that iradio/StationList reaches at the host
 * names in its BASE_URL constants (token request, login list, folder lists, paged by startitems and
 * enditems), and for the stations' audio streams and logos.
 *
 * The app's host names reach this server through the JVM's hosts file: run the JVM with
 * -Djdk.net.hosts.file=<file> (on the command line, before the first name lookup). start() writes
 * that file: the lines of /etc/hosts, then every host of StationList's URLs mapped to the server's
 * loopback address. The host names are read from StationList's constants, so they stay as the app
 * has them.
 *
 * Folders and stations come from stubs/data/radio.txt (relative to the working directory).
 */
package stubs;

import com.zendanor.Cocoon.iradio.StationList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class RadioDirectory {

	public static final String DATA_FILE = "stubs/data/radio.txt";
	/** Token handed out for token=0; the app only cuts it out of its tag. */
	private static final String TOKEN = "3f9a0c7e51d24b68";

	/** One folder or station of the data file. */
	static class Node {
		final int id;
		final String name;
		final String[] station; // mime, format, location, description; null for a folder
		final List<Node> children = new ArrayList<>();

		Node(int id, String name, String[] station) {
			this.id = id;
			this.name = name;
			this.station = station;
		}
	}

	private final List<Node> mNodes = new ArrayList<>();
	private final String mSelf;

	private RadioDirectory(String self, Path data) throws IOException {
		mSelf = self;
		mNodes.add(new Node(0, "", null));
		List<Node> stack = new ArrayList<>();
		stack.add(mNodes.get(0));
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			int level = (line.length() - line.stripLeading().length()) / 2;
			String text = line.strip();
			Node node;
			if (text.endsWith("/")) {
				node = new Node(mNodes.size(), text.substring(0, text.length() - 1), null);
			} else {
				String[] f = text.split("\\s*\\|\\s*", 5);
				node = new Node(mNodes.size(), f[0], new String[] {f[1], f[2], f[3], f[4]});
			}
			mNodes.add(node);
			stack.subList(level + 1, stack.size()).clear();
			stack.get(level).children.add(node);
			stack.add(node);
		}
	}

	/** Starts the server on ip at the port of the app's directory URLs (80). */
	public static HttpServer start(String ip) throws IOException {
		return start(ip, appPort());
	}

	/**
	 * Starts the server on ip:port, and writes the hosts file named by jdk.net.hosts.file (if set)
	 * mapping the app's directory hosts to ip.
	 */
	public static HttpServer start(String ip, int port) throws IOException {
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		if (hostsFile != null) {
			writeHostsFile(Paths.get(hostsFile), ip);
		}
		RadioDirectory dir = new RadioDirectory("http://" + ip + ":" + port,
				Paths.get(System.getProperty("user.dir"), DATA_FILE));
		HttpServer server = HttpServer.create(new InetSocketAddress(ip, port), 0);
		server.createContext("/", ex -> {
			try {
				dir.handle(ex);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	/** Writes /etc/hosts plus one line mapping the app's directory hosts to ip. */
	public static void writeHostsFile(Path file, String ip) throws IOException {
		StringBuilder sb = new StringBuilder();
		Path etc = Paths.get("/etc/hosts");
		if (Files.isReadable(etc)) {
			sb.append(Files.readString(etc)).append('\n');
		}
		sb.append(ip);
		for (String host : appHosts()) {
			sb.append(' ').append(host);
		}
		sb.append('\n');
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		Files.writeString(file, sb.toString());
	}

	/** Host names of the app's directory URLs, in the order StationList has them. */
	public static Set<String> appHosts() throws IOException {
		Set<String> hosts = new LinkedHashSet<>();
		for (URL url : appUrls()) {
			hosts.add(url.getHost());
		}
		return hosts;
	}

	/** Port of the app's directory URLs; 80 when they give none. */
	public static int appPort() throws IOException {
		int port = appUrls().get(0).getPort();
		return port < 0 ? 80 : port;
	}

	/** The directory URLs in StationList's constants. */
	private static List<URL> appUrls() throws IOException {
		List<URL> urls = new ArrayList<>();
		try {
			for (String name : new String[] {"BASE_URL", "BASE_URL_BACKUP"}) {
				Field field = StationList.class.getDeclaredField(name);
				field.setAccessible(true);
				urls.add(new URL((String) field.get(null)));
			}
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
		return urls;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) {
					q.put(p.substring(0, eq), p.substring(eq + 1));
				}
			}
		}
		if (path.startsWith("/stream/")) {
			Node n = station(path.substring(8));
			if (n == null) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else {
				stream(ex, n.station[0]);
			}
		} else if (path.startsWith("/logo/")) {
			Node n = station(path.substring(6));
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64; i++) {
				img.setRGB(i % 8, i / 8, n == null ? 0x808080 : 0x204060 * n.id & 0xffffff);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			reply(ex, 200, "image/png", png.toByteArray());
		} else if (q.containsKey("token")) {
			reply(ex, 200, "text/html", ("<EncryptedToken>" + TOKEN + "</EncryptedToken>").getBytes(StandardCharsets.UTF_8));
		} else {
			int id = q.containsKey("gofile") ? Integer.parseInt(q.get("gofile")) : 0;
			if (id < 0 || id >= mNodes.size() || mNodes.get(id).station != null) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String dirBase = (host == null ? mSelf : "http://" + host) + path.substring(0, path.lastIndexOf('/') + 1);
			reply(ex, 200, "text/xml; charset=UTF-8", list(mNodes.get(id), q, dirBase).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Node station(String id) {
		try {
			Node n = mNodes.get(Integer.parseInt(id));
			return n.station != null ? n : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** One page of a folder: items startitems..enditems (1-based, inclusive) of ItemCount. */
	private String list(Node folder, Map<String, String> q, String dirBase) {
		int count = folder.children.size();
		int start = Math.max(1, q.containsKey("startitems") ? Integer.parseInt(q.get("startitems")) : 1);
		int end = Math.min(count, q.containsKey("enditems") ? Integer.parseInt(q.get("enditems")) : count);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<ListOfItems>\n");
		sb.append("<ItemCount>").append(count).append("</ItemCount>\n");
		for (int i = start; i <= end; i++) {
			Node n = folder.children.get(i - 1);
			sb.append("<Item>\n");
			if (n.station == null) {
				String url = dirBase + "navXML.asp?gofile=" + n.id;
				tag(sb, "ItemType", "Dir");
				tag(sb, "Title", n.name);
				tag(sb, "UrlDir", url);
				tag(sb, "UrlDirBackUp", url);
			} else {
				tag(sb, "ItemType", "Station");
				tag(sb, "StationId", String.valueOf(n.id));
				tag(sb, "StationName", n.name);
				tag(sb, "StationUrl", mSelf + "/stream/" + n.id);
				tag(sb, "StationDesc", n.station[3]);
				tag(sb, "StationFormat", n.station[1]);
				tag(sb, "StationLocation", n.station[2]);
				tag(sb, "StationMime", n.station[0]);
				tag(sb, "Logo", mSelf + "/logo/" + n.id);
				tag(sb, "Bookmark", "");
			}
			sb.append("</Item>\n");
		}
		return sb.append("</ListOfItems>\n").toString();
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>')
				.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append(">\n");
	}

	/** A few frames of silence-like data starting with the format's sync bytes. */
	private static void stream(HttpExchange ex, String mime) throws IOException {
		String type;
		int[] sync;
		switch (mime.toUpperCase()) {
			case "MP3": type = "audio/mpeg"; sync = new int[] {0xFF, 0xFB, 0x90, 0x64}; break; // MPEG-1 L3 128k 44.1k, 417-byte frames
			case "AAC": type = "audio/aac"; sync = new int[] {0xFF, 0xF1, 0x50, 0x80}; break; // ADTS AAC-LC 44.1k stereo
			case "WMA": type = "audio/x-ms-wma"; sync = new int[] {0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11}; break; // ASF header GUID
			default: type = "application/octet-stream"; sync = new int[0];
		}
		byte[] body = new byte[417 * 4];
		for (int f = 0; f < body.length; f += 417) {
			for (int i = 0; i < sync.length; i++) {
				body[f + i] = (byte) sync[i];
			}
		}
		reply(ex, 200, type, body);
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the stand-in alone: RadioDirectory <loopback ip> [port]. */
	public static void main(String[] args) throws IOException {
		HttpServer server = args.length > 1 ? start(args[0], Integer.parseInt(args[1])) : start(args[0]);
		System.out.println("radio directory on " + server.getAddress() + " for " + appHosts());
	}
}
