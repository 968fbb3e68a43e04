// Stands in for a DLNA media server on the network. It serves a music tree from a folder,
// <root>/<Artist>/<Album>/<NN Title>.mp3 (the folders and file names are the data), over HTTP at
// ip:port:
//   /description.xml                      UDN, friendly name, maker, model, search capabilities
//   /browse?id=&start=&count=             a container's children as DIDL-Lite (count 0: all)
//   /browse?id=&meta=1                    the object itself
//   /search?id=&type=&key=&start=&count=  below a container, the artists (type 4), albums (5) or
//                                         tracks (1) whose name holds the key, any case
//   /music/<path>, /art/<Artist>/<Album>.jpg   the files and the album art
// A list answer gives the number of all matches in the header X-TotalMatches. Object ids: "0" the
// root (the artists), "Artist", "Artist/Album", "Artist/Album/NN Title.mp3". Every track lasts
// SECONDS.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MediaServer {
    public static final int SECONDS = 60;
    static final Pattern TRACK = Pattern.compile("(\\d+) (.*)\\.mp3");

    public final String ip, name, udn;
    public final int port;
    public final File root;
    /** Every request, in order: path and query. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer mHttp;

    public MediaServer(String ip, int port, File root, String name) {
        this.ip = ip;
        this.port = port;
        this.root = root;
        this.name = name;
        String[] o = ip.split("\\.");
        udn = String.format("uuid:00000000-0000-1000-8001-%02x%02x%02x%02x%04x", Integer.parseInt(o[0]),
                Integer.parseInt(o[1]), Integer.parseInt(o[2]), Integer.parseInt(o[3]), port);
    }

    /** Starts a server for this folder at this loopback address and port. */
    public static MediaServer start(String ip, int port, File root, String name) throws IOException {
        MediaServer server = new MediaServer(ip, port, root, name);
        server.mHttp = HttpServer.create(new InetSocketAddress(ip, port), 0);
        server.mHttp.createContext("/", server::handle);
        server.mHttp.start();
        return server;
    }

    /** Stops answering, as when the server leaves the network. */
    public void stop() {
        mHttp.stop(0);
    }

    /** The address the setting stubs.mediaservers names it by. */
    public String address() {
        return ip + ":" + port;
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        received.add(path + (query == null ? "" : "?" + query));
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        String id = q.getOrDefault("id", "0");
        File dir = id.equals("0") ? root : new File(root, id);
        if (path.equals("/description.xml")) {
            // The description carries only these tags under an unqualified root, while a UPnP
            // device description also has the device namespace, specVersion, deviceType and
            // serviceList.
            Speaker.reply(x, "<?xml version=\"1.0\"?>\n<root><device>" + Speaker.tags("UDN", udn,
                    "friendlyName", name, "manufacturer", "Loopback Audio", "modelName",
                    "Folder Server", "searchCaps", "dc:title,upnp:artist,upnp:album")
                    + "</device></root>");
        } else if ((path.equals("/browse") || path.equals("/search")) && dir.exists()) {
            List<File> found = new ArrayList<>();
            if (q.containsKey("meta")) {
                found.add(dir);
            } else if (path.equals("/browse")) {
                found.addAll(children(dir));
            } else {
                search(dir, Integer.parseInt(q.get("type")), q.get("key").toLowerCase(), found);
            }
            int start = Math.min(Integer.parseInt(q.getOrDefault("start", "0")), found.size());
            int count = Integer.parseInt(q.getOrDefault("count", "0"));
            StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:"
                    + "metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                    + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
            for (File f : found.subList(start, count <= 0 ? found.size()
                    : Math.min(start + count, found.size()))) {
                didl.append(didl(f));
            }
            x.getResponseHeaders().set("X-TotalMatches", String.valueOf(found.size()));
            Speaker.reply(x, didl.append("</DIDL-Lite>").toString());
        } else if (path.startsWith("/music/") && new File(root, path.substring(7)).isFile()) {
            Speaker.reply(x, "audio/mpeg", Files.readAllBytes(new File(root, path.substring(7)).toPath()));
        } else if (path.matches("/art/[^/]+/[^/]+\\.jpg")
                && new File(root, path.substring(5, path.length() - 4)).isDirectory()) {
            Speaker.reply(x, "image/jpeg", art(path.substring(5, path.length() - 4)));
        } else {
            // A browse or search whose id names no folder also ends here as a bare 404, where a
            // UPnP ContentDirectory answers a missing object with error 701 (No such object).
            x.sendResponseHeaders(404, -1);
            x.close();
        }
    }

    /** An album's art: one colour made from the album's id. */
    static byte[] art(String album) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, 0x204060 * album.hashCode() & 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Artists and albums are folders, tracks the .mp3 files in an album; by name. */
    List<File> children(File dir) {
        boolean album = depth(dir) == 2;
        File[] files = dir.listFiles(f -> album ? f.getName().endsWith(".mp3") : f.isDirectory());
        if (files == null || depth(dir) > 2) {
            return List.of();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    void search(File dir, int type, String key, List<File> found) {
        for (File f : children(dir)) {
            if (depth(f) == (type == 4 ? 1 : type == 5 ? 2 : 3)
                    && title(f).toLowerCase().contains(key)) {
                found.add(f);
            }
            search(f, type, key, found);
        }
    }

    String id(File f) {
        return f.equals(root) ? "0" : root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
    }

    int depth(File f) {
        return f.equals(root) ? 0 : id(f).split("/").length;
    }

    static String title(File f) {
        Matcher m = TRACK.matcher(f.getName());
        return m.matches() ? m.group(2) : f.getName();
    }

    String url(String kind, String id) {
        StringBuilder s = new StringBuilder("http://" + address() + "/" + kind);
        for (String part : id.split("/")) {
            s.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return s.toString();
    }

    /** One object as DIDL-Lite. */
    String didl(File f) {
        String id = id(f);
        int depth = depth(f);
        String parent = depth <= 1 ? (depth == 0 ? "-1" : "0") : id.substring(0, id.lastIndexOf('/'));
        String[] names = id.split("/");
        if (depth < 3) {
            String art = depth == 2 ? url("art", id) + ".jpg" : "";
            return "<container id=\"" + Speaker.esc(id) + "\" parentID=\"" + Speaker.esc(parent)
                    + "\" childCount=\"" + children(f).size() + "\" restricted=\"1\">"
                    + Speaker.tags("dc:title", depth == 0 ? name : names[depth - 1])
                    + (depth == 2 ? Speaker.tags("upnp:artist", names[0], "upnp:albumArtURI", art) : "")
                    + Speaker.tags("upnp:class", depth == 0 ? "object.container"
                            : depth == 1 ? "object.container.person.musicArtist"
                            : "object.container.album.musicAlbum") + "</container>";
        }
        Matcher m = TRACK.matcher(names[2]);
        String track = m.matches() ? String.valueOf(Integer.parseInt(m.group(1))) : "0";
        return "<item id=\"" + Speaker.esc(id) + "\" parentID=\"" + Speaker.esc(parent)
                + "\" restricted=\"1\">" + Speaker.tags("dc:title", title(f), "upnp:artist", names[0],
                "upnp:album", names[1], "upnp:originalTrackNumber", track, "upnp:albumArtURI",
                url("art", parent) + ".jpg")
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\" size=\"" + f.length()
                + "\" duration=\"0:" + String.format("%02d:%02d", SECONDS / 60, SECONDS % 60)
                + ".000\">" + Speaker.esc(url("music", id)) + "</res>"
                + Speaker.tags("upnp:class", "object.item.audioItem.musicTrack") + "</item>";
    }
}
