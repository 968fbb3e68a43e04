// Stands in for the renderer discovery of the native library "dandm" (DlnaManagerService's native
// methods, handed on by stubs/jni/dandm.c). A search looks for speakers at the addresses that the
// setting names (system property stubs.speakers, else env STUBS_SPEAKERS: comma-separated loopback
// addresses), reads each one's device information and friendly name from its web API, and tells
// the service with onRendererNotify(udn, isAdd), from its own thread as the native stack does.
package stubs;

import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.service.DlnaManagerService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Discovery {
    /** Speakers found, by UDN. */
    private static final Map<String, DSDDevice> sFound =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private static volatile DlnaManagerService sService;
    /** The UDN of the speaker used last, as given to start. */
    private static volatile String sLastUdn;
    private static volatile Thread sSearch;

    /** The speakers' addresses from the setting; none when it is not set. */
    public static List<String> addresses() {
        String setting = System.getProperty("stubs.speakers", System.getenv("STUBS_SPEAKERS"));
        List<String> list = new ArrayList<>();
        for (String a : setting == null ? new String[0] : setting.split(",")) {
            if (!a.isBlank()) {
                list.add(a.trim());
            }
        }
        return list;
    }

    /** Waits until the last search has finished. */
    public static void await() throws InterruptedException {
        Thread t = sSearch;
        if (t != null) {
            t.join();
        }
    }

    static void JNI_setIpaddressInfo(String device, String address, String mask) {
        // The phone's own interface: the search runs on loopback and does not need it.
    }

    static int JNI_start(Object self, Object service, String lastUdn) {
        sService = (DlnaManagerService) service;
        sLastUdn = lastUdn;
        return 0;
    }

    static void JNI_stop(Object self) {
        sService = null;
        sFound.clear();
    }

    static void JNI_searchDevice(Object self) {
        search();
    }

    static void JNI_refreshDmrInfoList(Object self) {
        search();
    }

    static DSDDevice JNI_getRendererByUdn(Object self, String udn) {
        return sFound.get(udn);
    }

    /** Whether the speaker used last has been found, at this address (or UDN). */
    static boolean JNI_isLastDeviceFind(Object self, String address) {
        DSDDevice last = sLastUdn == null ? null : sFound.get(sLastUdn);
        return last != null
                && (address.equals(last.getIpAddress()) || address.equals(last.getUdn()));
    }

    /**
     * Reports each speaker that answers as added, and each one found before that no longer
     * answers as removed.
     */
    private static void search() {
        DlnaManagerService service = sService;
        Thread t = new Thread(() -> {
            for (String ip : addresses()) {
                DSDDevice device = probe(ip);
                DSDDevice before = null;
                synchronized (sFound) {
                    for (DSDDevice d : sFound.values()) {
                        if (ip.equals(d.getIpAddress())) {
                            before = d;
                        }
                    }
                }
                if (service == null || service != sService) {
                    return;  // stopped meanwhile
                }
                if (device != null) {
                    sFound.put(device.getUdn(), device);
                    service.onRendererNotify(device.getUdn(), true);
                } else if (before != null) {
                    sFound.remove(before.getUdn());
                    service.onRendererNotify(before.getUdn(), false);
                }
            }
        }, "dlna-search");
        t.setDaemon(true);
        sSearch = t;
        t.start();
    }

    /** The speaker at this address as the app's device, or null if nothing answers there. */
    private static DSDDevice probe(String ip) {
        try {
            String base = "http://" + ip + ":4001/goform/";
            String info = http(base + "formDeviceInformation.xml", null);
            String name = http(base + "formAppCommand.xml",
                    "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<tx>\n  <cmd id=\"1\">\n"
                    + "GetFriendlyName</cmd>\n</tx>");
            String mac = text(info, "MacAddress");
            return new DSDDevice("uuid:00000000-0000-1000-8000-" + mac, text(name, "value"),
                    text(info, "ModelName"), ip, mac, base + "formDeviceInformation.xml", true);
        } catch (IOException e) {
            return null;
        }
    }

    private static String http(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        try {
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static String text(String xml, String tag) throws IOException {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
        if (!m.find()) {
            throw new IOException("no " + tag);
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
