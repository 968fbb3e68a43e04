// Stands in for the content player of the native DLNA library "dandm" behind
// ContentPlayerManagerImpl (its native methods, handed on by stubs/jni/dandm.c). Media servers are
// looked for at the addresses that the setting names (system property stubs.mediaservers, else env
// STUBS_MEDIASERVERS: comma-separated loopback ip:port) and reported with onServerNotify from a
// search thread; browse and search go over HTTP to the server (see MediaServer). The renderer is
// the one of the speaker whose UDN the app passes (Speaker.renderer, called in-process). While
// monitoring, the renderer's changes go to the monitoring callbacks, one notify sequence each,
// for the items whose flag bits are set.
package stubs;

import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_AVAILABLE_ACTIONS;
import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_CURRENT_VOLUME;
import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_MUTE;
import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_DURATION;
import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_POSITION;
import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATE;
import static com.zendanor.CocoonLib.service.ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATUS;

import com.zendanor.CocoonLib.service.ContentInfo;
import com.zendanor.CocoonLib.service.ServerInfo;
import com.zendanor.CocoonLib.service.status.ContentPlayerStatus;
import com.zendanor.CocoonLib.service.status.VolumeStatus;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentPlayer {
    static final Pattern ENTRY = Pattern.compile("<(item|container)\\b([^>]*)>(.*?)</\\1>",
            Pattern.DOTALL);
    static final Pattern RES = Pattern.compile("<res\\b([^>]*)>(.*?)</res>", Pattern.DOTALL);
    /** Servers found, by UDN: their information and base URL. */
    private static final Map<String, Object[]> sServers =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private static final ExecutorService sSearch = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dms-search");
        t.setDaemon(true);
        return t;
    });
    private static volatile Object sListener;
    private static volatile int sLastCount, sFlags;
    private static Monitor sMonitor;

    /** The media servers' addresses from the setting; none when it is not set. */
    public static List<String> addresses() {
        String setting = System.getProperty("stubs.mediaservers",
                System.getenv("STUBS_MEDIASERVERS"));
        List<String> list = new ArrayList<>();
        for (String a : setting == null ? new String[0] : setting.split(",")) {
            if (!a.isBlank()) {
                list.add(a.trim());
            }
        }
        return list;
    }

    /** Waits until the searches asked for so far have finished. */
    public static void await() throws InterruptedException, ExecutionException {
        sSearch.submit(() -> { }).get();
    }

    /* Servers */

    static ServerInfo[] JNI_getServerList(Object self) {
        List<ServerInfo> list = new ArrayList<>();
        synchronized (sServers) {
            for (Object[] s : sServers.values()) {
                list.add((ServerInfo) s[0]);
            }
        }
        return list.toArray(new ServerInfo[0]);
    }

    static void JNI_refreshDmsInfoList(Object self) {
        search();
    }

    static void JNI_addServerNotifyListener(Object self) {
        sListener = self;
        search();
    }

    static void JNI_removeServerNotifyListener(Object self) {
        sListener = null;
    }

    /** Reports each server that answers as there, and each one found before that no longer does
     *  (or is no longer named by the setting) as gone. */
    private static void search() {
        sSearch.execute(() -> {
            List<String> gone = new ArrayList<>();
            synchronized (sServers) {
                gone.addAll(sServers.keySet());
            }
            for (String address : addresses()) {
                ServerInfo info = probe("http://" + address);
                if (info != null) {
                    gone.remove(info.getUdn());
                    sServers.put(info.getUdn(), new Object[] {info, "http://" + address});
                    call(sListener, "onServerNotify", info.getUdn(), true);
                }
            }
            for (String udn : gone) {
                sServers.remove(udn);
                call(sListener, "onServerNotify", udn, false);
            }
        });
    }

    private static ServerInfo probe(String base) {
        try {
            String d = http(base + "/description.xml", null);
            String caps = text(d, "searchCaps");
            var c = ServerInfo.class.getDeclaredConstructor(String.class, String.class, String.class,
                    String.class, boolean.class, boolean.class, boolean.class);
            c.setAccessible(true);
            return c.newInstance(text(d, "UDN"), text(d, "friendlyName"), text(d, "manufacturer"),
                    text(d, "modelName"), caps.contains("dc:title"), caps.contains("upnp:artist"),
                    caps.contains("upnp:album"));
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }

    /* Content lists */

    static ContentInfo[] JNI_getContentList(Object self, String uuid, String objId, int offset,
            int count, String filter) {
        return list(uuid, "/browse?id=" + enc(objId) + "&start=" + offset + "&count=" + count);
    }

    /** criteria: 1 title, 4 artist, 5 album. */
    static ContentInfo[] JNI_searchContentList(Object self, String uuid, String objId, int offset,
            int count, String filter, String key, int criteria) {
        return list(uuid, "/search?id=" + enc(objId) + "&type=" + criteria + "&key=" + enc(key)
                + "&start=" + offset + "&count=" + count);
    }

    static int JNI_getLastContentListCount(Object self) {
        return sLastCount;
    }

    private static ContentInfo[] list(String uuid, String request) {
        Object[] server = sServers.get(uuid);
        if (server == null) {
            return null;
        }
        try {
            String[] total = new String[1];
            ContentInfo[] list = parse(http(server[1] + request, total), uuid);
            sLastCount = Integer.parseInt(total[0]);
            return list;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /* The renderer */

    /** The renderer of the speaker with this UDN (as stubs.Discovery makes it), or null. */
    static Renderer renderer(String udn) {
        for (Speaker s : Speaker.sStarted.values()) {
            if (("uuid:00000000-0000-1000-8000-" + s.get("macAddress")).equals(udn)) {
                return s.renderer;
            }
        }
        return null;
    }

    /** A server's item: its metadata is read from the server and its res URL given to play. */
    static int JNI_setContent(Object self, String picker, String serverUdn, String contentId) {
        Renderer r = renderer(picker);
        Object[] server = sServers.get(serverUdn);
        try {
            String didl = http(server[1] + "/browse?meta=1&id=" + enc(contentId), null);
            Matcher res = RES.matcher(didl);
            if (r == null || !res.find()) {
                return -1;
            }
            r.setUri(unesc(res.group(2)), didl, serverUdn);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    static int JNI_setLocalContent(Object self, String picker, String uri, String metadata) {
        Renderer r = renderer(picker);
        if (r == null) {
            return -1;
        }
        r.setUri(uri, metadata, null);
        return 0;
    }

    static boolean JNI_play(Object self, String uuid) {
        Renderer r = renderer(uuid);
        return r != null && r.play();
    }

    static boolean JNI_pause(Object self, String uuid) {
        Renderer r = renderer(uuid);
        return r != null && r.pause();
    }

    static boolean JNI_stop(Object self, String uuid) {
        Renderer r = renderer(uuid);
        return r != null && r.stop();
    }

    static boolean JNI_next(Object self, String uuid) {
        Renderer r = renderer(uuid);
        return r != null && r.restart();
    }

    static boolean JNI_previous(Object self, String uuid) {
        Renderer r = renderer(uuid);
        return r != null && r.restart();
    }

    static void JNI_seek(Object self, String uuid, int seconds) {
        Renderer r = renderer(uuid);
        if (r != null) {
            r.seek(seconds);
        }
    }

    static VolumeStatus JNI_setVolume(Object self, String uuid, int zone, String value,
            boolean isAvr) {
        Renderer r = renderer(uuid);
        if (r == null) {
            return null;
        }
        r.setVolume((int) Double.parseDouble(value));
        return new VolumeStatus(VolumeStatus.DISPLAY_ABSOLUTE, String.valueOf(r.volume()), r.mute());
    }

    static boolean JNI_setMute(Object self, String uuid, int zone, boolean value, boolean isAvr) {
        Renderer r = renderer(uuid);
        if (r != null) {
            r.setMute(value);
        }
        return r != null;
    }

    static ContentPlayerStatus JNI_getContentPlayerStatus(Object self, String uuid, int zone,
            boolean isAvr, int flags) {
        Renderer r = renderer(uuid);
        if (r == null) {
            return null;
        }
        Renderer.Status s = r.status();
        return new ContentPlayerStatus(s.state(), s.volume(), s.mute(), s.position(), s.duration(),
                s.actions());
    }

    /** What the renderer holds, from its metadata. */
    static ContentInfo JNI_getContent(Object self, String uuid, String ip, boolean isAvr) {
        Renderer r = renderer(uuid);
        ContentInfo[] c = r == null || r.metadata() == null ? new ContentInfo[0]
                : parse(r.metadata(), r.source());
        return c.length == 0 ? null : c[0];
    }

    /* Monitoring */

    static void JNI_setMonitoringFlag(Object self, int flag) {
        sFlags = flag;
    }

    static synchronized void JNI_startStateMonitoring(Object self, String uuid, Object target,
            boolean isAvr) {
        JNI_endStateMonitoring(self);
        Renderer r = renderer(uuid);
        if (r != null) {
            sMonitor = new Monitor(r, target);
            sMonitor.start();
        }
    }

    static synchronized void JNI_endStateMonitoring(Object self) {
        if (sMonitor != null) {
            sMonitor.interrupt();
            sMonitor = null;
        }
    }

    /** Takes each change of the renderer (and its reading every 250 ms, for the position) and
     *  tells what differs from the last one told. */
    static class Monitor extends Thread {
        final Renderer renderer;
        final Object target;
        final BlockingQueue<Renderer.Status> changes = new LinkedBlockingQueue<>();
        final Consumer<Renderer.Status> watcher = changes::add;
        Renderer.Status last;
        int lastFlags;

        Monitor(Renderer renderer, Object target) {
            super("dmr-monitor");
            setDaemon(true);
            this.renderer = renderer;
            this.target = target;
        }

        @Override
        public void run() {
            renderer.watchers.add(watcher);
            try {
                while (!isInterrupted()) {
                    Renderer.Status s = changes.poll(250, TimeUnit.MILLISECONDS);
                    tell(s != null ? s : renderer.status());
                }
            } catch (InterruptedException e) {
                // ended
            } finally {
                renderer.watchers.remove(watcher);
            }
        }

        void tell(Renderer.Status s) {
            int f = sFlags;
            Renderer.Status l = f == lastFlags ? last : null;  // new flags: all told again
            List<Object[]> calls = new ArrayList<>();
            if ((f & MONITORING_FLAG_TRANSPORT_STATUS) != 0
                    && (l == null || s.status() != l.status())) {
                calls.add(new Object[] {"onPlayStatusChanged", s.status()});
            }
            if ((f & MONITORING_FLAG_AVAILABLE_ACTIONS) != 0
                    && (l == null || !s.actions().equals(l.actions()))) {
                calls.add(new Object[] {"onPlayActions", s.actions()});
            }
            if ((f & MONITORING_FLAG_TRANSPORT_STATE) != 0
                    && (l == null || s.state() != l.state())) {
                calls.add(new Object[] {"onPlayStatusChanged", s.state()});
            }
            if ((f & (MONITORING_FLAG_TRACK_DURATION | MONITORING_FLAG_TRACK_POSITION)) != 0
                    && (l == null
                    || (f & MONITORING_FLAG_TRACK_POSITION) != 0 && s.position() != l.position()
                    || (f & MONITORING_FLAG_TRACK_DURATION) != 0 && s.duration() != l.duration())) {
                calls.add(new Object[] {"onPlayPositionChanged", s.position(), s.duration()});
            }
            if ((f & MONITORING_FLAG_CURRENT_VOLUME) != 0
                    && (l == null || !s.volume().equals(l.volume()))) {
                calls.add(new Object[] {"onVolumeChanged", s.volume()});
            }
            if ((f & MONITORING_FLAG_MUTE) != 0 && (l == null || s.mute() != l.mute())) {
                calls.add(new Object[] {"onMuteChanged", s.mute()});
            }
            last = s;
            lastFlags = f;
            if (!calls.isEmpty() && !isInterrupted()) {
                call(target, "onBeginNotifySequence");
                for (Object[] c : calls) {
                    call(target, (String) c[0], java.util.Arrays.copyOfRange(c, 1, c.length));
                }
                call(target, "onEndNotifySequence");
            }
        }
    }

    /** Calls a (private) method of ContentPlayerManagerImpl, as the native side does. */
    static void call(Object target, String name, Object... args) {
        if (target == null) {
            return;
        }
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /* DIDL-Lite and HTTP */

    /** The items and containers of a DIDL-Lite document. */
    static ContentInfo[] parse(String didl, String serverUdn) {
        List<ContentInfo> list = new ArrayList<>();
        Matcher m = ENTRY.matcher(didl);
        while (m.find()) {
            String body = m.group(3);
            String cls = text(body, "upnp:class");
            boolean container = m.group(1).equals("container");
            int type = cls.startsWith("object.item.audioItem") ? ContentInfo.TYPE_MUSIC
                    : cls.startsWith("object.item.imageItem") ? ContentInfo.TYPE_PHOTO
                    : cls.startsWith("object.item.videoItem") ? ContentInfo.TYPE_VIDEO
                    : cls.startsWith("object.container.person") ? ContentInfo.TYPE_ARTIST_CONTAINER
                    : cls.startsWith("object.container.album") ? ContentInfo.TYPE_ALBUM_CONTAINER
                    : cls.startsWith("object.container.playlistContainer")
                            ? ContentInfo.TYPE_PLAYLIST_CONTAINER
                    : container ? ContentInfo.TYPE_NO_CLASS : ContentInfo.TYPE_UNKNOWN;
            Matcher res = RES.matcher(body);
            boolean hasRes = res.find();
            Matcher d = Renderer.DURATION.matcher(hasRes ? res.group(1) : "");
            String track = text(body, "upnp:originalTrackNumber");
            ContentInfo c = new ContentInfo(unesc(attr(m.group(2), "id")), text(body, "dc:title"),
                    text(body, "upnp:album"), text(body, "upnp:artist"),
                    d.find() ? Renderer.seconds(d.group(1)) * 1000 : 0,
                    track.isEmpty() ? -1 : Integer.parseInt(track), text(body, "upnp:albumArtURI"),
                    container, type, "", hasRes);
            c.setServerUdn(serverUdn);
            list.add(c);
        }
        return list.toArray(new ContentInfo[0]);
    }

    static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"(.*?)\"").matcher(attrs);
        return m.find() ? m.group(1) : "";
    }

    /** An element's text, "" if it is not there. */
    static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL)
                .matcher(xml);
        return m.find() ? unesc(m.group(1)) : "";
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** GETs the URL; total, if given, gets the answer's X-TotalMatches. */
    static String http(String url, String[] total) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        try {
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (total != null) {
                total[0] = c.getHeaderField("X-TotalMatches");
            }
            return body;
        } finally {
            c.disconnect();
        }
    }
}
