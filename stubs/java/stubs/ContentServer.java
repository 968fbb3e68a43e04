// Stands in for the native library "cserver": the local content server behind LocalContentsServer
// (its native methods, handed on by stubs/jni/cserver.c). A real HTTP file server on the address
// and port given to start; it serves each file added with JNI_addContent under its URI path
// (http://<ip>:<port>/<path>), and only to the client addresses that JNI_setRendererAccessControl
// allowed for that path: others get 403, paths never added 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {
    /** Path → file and MIME type. */
    static final Map<String, String[]> sContents = new ConcurrentHashMap<>();
    /** Path → the client addresses allowed. */
    static final Map<String, Set<String>> sAllowed = new ConcurrentHashMap<>();
    /** Every request, in order: "client path status". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer sHttp;

    /** The address and port it serves at, null while stopped. */
    public static synchronized InetSocketAddress address() {
        return sHttp == null ? null : sHttp.getAddress();
    }

    static synchronized boolean JNI_start(Object self, String addr, short port, String name) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(addr, port), 0);
            http.createContext("/", ContentServer::handle);
            http.start();
            if (sHttp != null) {
                sHttp.stop(0);
            }
            sHttp = http;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static synchronized boolean JNI_stop(Object self) {
        if (sHttp == null) {
            return false;
        }
        sHttp.stop(0);
        sHttp = null;
        sContents.clear();
        sAllowed.clear();
        return true;
    }

    static boolean JNI_addContent(Object self, String path, String file, String mime) {
        if (path == null || file == null) {
            return false;
        }
        sContents.put(path, new String[] {file, mime == null ? "application/octet-stream" : mime});
        return true;
    }

    /** query: the address allowed; source: that renderer's UDN; filter: the path. */
    static void JNI_setRendererAccessControl(Object self, String query, String source,
            String filter) {
        sAllowed.computeIfAbsent(filter, k -> ConcurrentHashMap.newKeySet()).add(query);
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath();
        String client = x.getRemoteAddress().getAddress().getHostAddress();
        String[] content = sContents.get(path);
        int status = content == null || !new File(content[0]).isFile() ? 404
                : sAllowed.getOrDefault(path, Set.of()).contains(client) ? 200 : 403;
        received.add(client + " " + path + " " + status);
        if (status == 200) {
            Speaker.reply(x, content[1], Files.readAllBytes(new File(content[0]).toPath()));
        } else {
            x.sendResponseHeaders(status, -1);
            x.close();
        }
    }
}
