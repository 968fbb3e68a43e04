// Stands in for the speaker dock: its web API on <ip>:4001 (device information, and the app's Set*
// and Get* commands) and its cover art on <ip>:80. Each Set* changes the state that the matching
// Get* reports. Tests start one per loopback address, stop it to cut the connection, and read or
// change its state with get/set (keys: see the constructor). Its DLNA media renderer is `renderer`;
// Speaker.at(ip) finds a started speaker.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Keeps a string-keyed state map, seeded in the constructor, and serves it over two HttpServers
 * bound to the given address: port 4001 answers the device-information XML and the command
 * endpoint, and port 80 serves one generated JPEG, and a failure to bind port 80 is only printed,
 * leaving the API running. commands pulls each <cmd> out of a request body and logs it in
 * received; one holding a <control>/<value> pair goes to apply, which changes the state, and one
 * without goes to answer, which reports it, while an unknown command or a RuntimeException gives
 * <err>1</err>. start registers the speaker in sStarted for at(), and stop removes it. get derives
 * "sleep" and "time" from stored millisecond timestamps, and reading "sleep" after the timer has
 * run out switches the power off.
 */
public class Speaker {
    public static final int MAX_VOLUME = 60;
    /** The sources in the order GetSourceName lists their names. */
    static final String[] SOURCES = {"IRADIO", "IDEVICE", "IRADIO1", "IRADIO2", "IRADIO3",
            "IRADIO4", "IRADIO5", "IRADIO6", "USB", "SERVER", "AUX"};
    /** What the Dock and USB sources play: song, artist, album. */
    static final String[][] TRACKS = {{"First Song", "Loop Band", "Local Host"},
            {"Second Song", "Loop Band", "Local Host"}, {"Third Song", "Loop Band", "Local Host"}};
    /** Display values of SetDisplaySetting, indexed by the number GetDispSetting reports. */
    static final List<String> DISPLAY = List.of("OFF", "DAR", "DIM", "BRI");
    /** Set* commands that store an address, sent as 12 digits (192168000010), kept dotted. */
    static final Map<String, String> ADDRESSES = Map.of("SetIPAddress", "ipaddress",
            "SetSubnetMask", "subnet", "SetGateway", "gateway", "SetPrimaryDNS", "pdns",
            "SetSecondaryDNS", "sdns", "SetProxyAddress", "proxyaddress");
    /** Set* commands that switch something ON or OFF, kept as 1 or 0. */
    static final Map<String, String> SWITCHES = Map.of("SetAutoStandby", "autoStandby",
            "SetNetworkControl", "networkControl", "SetDHCPStatus", "dhcp",
            "SetProxyStatus", "proxy", "SetClockSummer", "summer");
    /** Repeat goes off, one, all, off. */
    static final Map<String, String> REPEAT = Map.of("Off", "One", "One", "All", "All", "Off");
    static final Pattern CMD = Pattern.compile("<cmd[^>]*>(.*?)</cmd>", Pattern.DOTALL);
    static final Pattern SET = Pattern.compile("<control>(.*?)</control>\\s*<value>(.*?)</value>",
            Pattern.DOTALL);
    static byte[] sArt;
    /** The speakers started, by address. */
    static final Map<String, Speaker> sStarted = new ConcurrentHashMap<>();

    public final String ip;
    public final Map<String, String> state = new ConcurrentHashMap<>();
    /** Every command received, in order: "SetX=value" or "GetX". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final Renderer renderer = new Renderer(this);
    private HttpServer mApi, mArt;

    public Speaker(String ip) {
        this.ip = ip;
        String[] o = ip.split("\\.");
        String[][] initial = {
                {"modelName", "SPK100"}, {"firmVersion", "00200"}, {"deliveryCode", "02"},
                {"commApiVers", "0220"},
                {"macAddress", String.format("0200%02X%02X%02X%02X", Integer.parseInt(o[0]),
                        Integer.parseInt(o[1]), Integer.parseInt(o[2]), Integer.parseInt(o[3]))},
                {"defaultFriendlyName", "Speaker " + o[3]}, {"friendlyName", "Speaker " + o[3]},
                {"languageSet", "0"}, {"language", "ENG"}, {"color", "0"}, {"battery", "FULL"},
                {"power", "1"}, {"volume", "20"}, {"mute", "Off"}, {"volLimit", "OFF"},
                {"startVol", "LAST"}, {"function", "IRADIO"}, {"playStatus", "Stop"},
                {"track", "0"}, {"repeat", "Off"}, {"random", "Off"}, {"iradio", "1"},
                {"autoStandby", "0"}, {"networkControl", "0"}, {"networkControlSet", "0"},
                {"display", "3"}, {"sleepEnd", "0"}, {"clockMode", "0"}, {"timeZone", "50"},
                {"summer", "0"}, {"clockManual", "0000"}, {"clockManualAt", "0"},
                {"dhcp", "1"}, {"ipaddress", ip}, {"subnet", "255.0.0.0"}, {"gateway", "127.0.0.1"},
                {"pdns", "127.0.0.1"}, {"sdns", "0.0.0.0"}, {"proxy", "0"},
                {"proxyaddress", "0.0.0.0"}, {"proxyname", ""}, {"port", "80"},
                {"vtunerTitle", ""}, {"vtunerURL", ""}, {"vtunerMimeType", ""},
                {"name.IRADIO", "Internet Radio"}, {"name.IDEVICE", "Dock"}, {"name.USB", "USB"},
                {"name.SERVER", "Media Server"}, {"name.AUX", "AUX"}};
        for (String[] kv : initial) {
            state.put(kv[0], kv[1]);
        }
        for (int i = 1; i <= 6; i++) {
            state.put("name.IRADIO" + i, "Preset " + i);
            state.put("station.IRADIO" + i, "");
        }
    }

    /** Starts a speaker at this loopback address. */
    public static Speaker start(String ip) throws IOException {
        Speaker speaker = new Speaker(ip);
        speaker.start();
        return speaker;
    }

    public void start() throws IOException {
        mApi = HttpServer.create(new InetSocketAddress(ip, 4001), 0);
        mApi.createContext("/goform/formDeviceInformation.xml", x -> reply(x, deviceInformation()));
        mApi.createContext("/goform/formAppCommand.xml", x -> reply(x, commands(
                new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        mApi.start();
        sStarted.put(ip, this);
        try {
            mArt = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            mArt.createContext("/NetAudio/art.asp-jpg", x -> reply(x, "image/jpeg", art()));
            mArt.start();
        } catch (IOException e) {
            System.err.println("Speaker " + ip + ": no cover art on port 80: " + e);
        }
    }

    /** Stops answering, as when the speaker is switched off or leaves the network. */
    public void stop() {
        sStarted.remove(ip, this);
        mApi.stop(0);
        if (mArt != null) {
            mArt.stop(0);
        }
    }

    /** The speaker started at this address, or null. */
    public static Speaker at(String ip) {
        return sStarted.get(ip);
    }

    /** A state value; "sleep" gives the sleep timer's minutes left (0: off), "time" the clock. */
    public String get(String key) {
        if (key.equals("sleep")) {
            long left = Long.parseLong(state.get("sleepEnd")) - System.currentTimeMillis();
            if (left <= 0 && !state.get("sleepEnd").equals("0")) {
                state.put("sleepEnd", "0");  // the timer ran out: standby
                state.put("power", "0");
                state.put("playStatus", "Stop");
            }
            return String.valueOf(left <= 0 ? 0 : (left + 59999) / 60000);
        }
        if (key.equals("time")) {
            // Automatic: UTC moved by the time zone code (50 is UTC, 41 is UTC+9) and summer time.
            // Manual: the time set, plus the minutes since.
            LocalTime t;
            if (state.get("clockMode").equals("0")) {
                t = LocalTime.now(ZoneOffset.UTC).plusHours(50 - num("timeZone") + num("summer"));
            } else {
                String m = state.get("clockManual");
                long since = System.currentTimeMillis() - Long.parseLong(get("clockManualAt"));
                t = LocalTime.of(Integer.parseInt(m.substring(0, 2)),
                        Integer.parseInt(m.substring(2))).plusMinutes(since / 60000);
            }
            return String.format("%02d%02d", t.getHour(), t.getMinute());
        }
        return state.getOrDefault(key, "");
    }

    public void set(String key, String value) {
        state.put(key, value);
    }

    String deviceInformation() {
        StringBuilder languages = new StringBuilder();
        for (String l : new String[] {"English", "German", "French", "Spanish", "Italian",
                "Swedish", "Dutch", "Russian", "Japanese", "Chinese"}) {
            languages.append("<Name>").append(l).append("</Name>");
        }
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Device_Info>"
                + "<DeviceInfoVers>0220</DeviceInfoVers><CommApiVers>%s</CommApiVers>"
                + "<DeviceFirmVersion>%s</DeviceFirmVersion><BrandCode>1</BrandCode>"
                + "<DeliveryCode>%s</DeliveryCode><ModelName>%s</ModelName>"
                + "<MacAddress>%s</MacAddress><DeviceZones>1</DeviceZones>"
                + "<DefaultFriendlyName>%s</DefaultFriendlyName>\n"
                + "<DeviceCapabilities><Setup>\n<Language><List>%s</List></Language>\n"
                + "<DeviceColor><Control>1</Control><Color>%s</Color></DeviceColor>\n"
                + "<BatteryMode><Control>1</Control></BatteryMode>\n<Menu><List>"
                + "<MenuID>01</MenuID><Name>Network</Name><MenuID>02</MenuID><Name>Firmware</Name>"
                + "<MenuID>03</MenuID><Name>Volume</Name><MenuID>04</MenuID><Name>Room</Name>"
                + "<MenuID>05</MenuID><Name>Clock</Name><MenuID>06</MenuID><Name>Standby</Name>"
                + "<MenuID>07</MenuID><Name>Control</Name><MenuID>08</MenuID><Name>Display</Name>"
                + "</List></Menu>\n<SetupAssistant><LanguageSetup><HasSetFlag>%s</HasSetFlag>"
                + "</LanguageSetup></SetupAssistant>\n</Setup></DeviceCapabilities>\n"
                + "<DeviceZoneCapabilities><Power><Control>1</Control></Power>"
                + "<Volume><MaxVolume>%d</MaxVolume><StepValue>1</StepValue></Volume>\n"
                + "<InputSource><List>"
                + "<Source><IconId>26</IconId><DefaultName>Internet Radio</DefaultName></Source>"
                + "<Source><IconId>50</IconId><DefaultName>Preset 1</DefaultName></Source>"
                + "<Source><IconId>51</IconId><DefaultName>Preset 2</DefaultName></Source>"
                + "<Source><IconId>52</IconId><DefaultName>Preset 3</DefaultName></Source>"
                + "<Source><IconId>28</IconId><DefaultName>Dock</DefaultName></Source>"
                + "<Source><IconId>27</IconId><DefaultName>USB</DefaultName></Source>"
                + "<Source><IconId>10</IconId><DefaultName>AUX</DefaultName></Source>"
                + "<Source><IconId>25</IconId><DefaultName>Media Server</DefaultName></Source>"
                + "</List></InputSource>\n<QPlay><Control>1</Control></QPlay>"
                + "</DeviceZoneCapabilities>\n</Device_Info>").formatted(get("commApiVers"),
                get("firmVersion"),
                get("deliveryCode"), esc(get("modelName")), get("macAddress"),
                esc(get("defaultFriendlyName")), languages, get("color"), get("languageSet"),
                MAX_VOLUME);
    }

    /** Answers one formAppCommand request: one <cmd> per command, in order. */
    synchronized String commands(String body) {
        StringBuilder rx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rx>\n");
        Matcher cmd = CMD.matcher(body);
        while (cmd.find()) {
            Matcher set = SET.matcher(cmd.group(1));
            String answer;
            try {
                if (set.find()) {
                    received.add(set.group(1).trim() + "=" + set.group(2));
                    answer = apply(set.group(1).trim(), set.group(2));
                } else {
                    received.add(cmd.group(1).trim());
                    answer = answer(cmd.group(1).trim());
                }
            } catch (RuntimeException e) {
                answer = "<err>1</err>";  // a value the speaker cannot take
            }
            rx.append("<cmd>").append(answer).append("</cmd>\n");
        }
        return rx.append("</rx>").toString();
    }

    String apply(String cmd, String v) {
        if (ADDRESSES.containsKey(cmd)) {
            state.put(ADDRESSES.get(cmd), Integer.parseInt(v.substring(0, 3)) + "."
                    + Integer.parseInt(v.substring(3, 6)) + "."
                    + Integer.parseInt(v.substring(6, 9)) + "." + Integer.parseInt(v.substring(9)));
        } else if (SWITCHES.containsKey(cmd)) {
            state.put(SWITCHES.get(cmd), v.equals("ON") || v.equals("1") ? "1" : "0");
            if (cmd.equals("SetNetworkControl")) {
                state.put("networkControlSet", "1");
            }
        } else if (cmd.matches("Set\\w+Name") && state.containsKey(sourceName(cmd))) {
            state.put(sourceName(cmd), v);
        } else {
            switch (cmd) {
            case "SetFriendlyName": state.put("friendlyName", v); break;
            case "SetMasterVolume":
                volume(Integer.parseInt(v));
                state.put("mute", "Off");  // a volume set is heard again
                break;
            case "SetPower":
                state.put("power", v.equals("ON") ? "1" : "0");
                if (!v.equals("ON")) {
                    state.put("playStatus", "Stop");
                } else if (get("startVol").matches("\\d+")) {
                    volume(num("startVol"));  // a start volume applies when the power comes on
                }
                break;
            case "SetInputSource": source(v); break;
            case "SetNetControl": netControl(v); break;
            case "SetLangSetting":
                state.put("language", v);
                state.put("languageSet", "1");  // the device information's HasSetFlag
                break;
            case "SetDisplaySetting":
                state.put("display", String.valueOf(DISPLAY.indexOf(v)));
                break;
            case "SetSleepTimer":
                long end = v.equals("OFF") ? 0
                        : System.currentTimeMillis() + Integer.parseInt(v) * 60000L;
                state.put("sleepEnd", String.valueOf(end));
                break;
            case "SetVolLimit":
                if (v.equals("DEC")) {
                    volume(num("volume"));  // brings the volume down to the limit
                } else {
                    state.put("volLimit", v.equals("OFF") ? v : "" + Integer.parseInt(v));
                }
                break;
            case "SetStartVolume":
                state.put("startVol", v.matches("\\d+") ? String.valueOf(Integer.parseInt(v)) : v);
                break;
            case "SetClockTimeMode":
                state.put("clockMode", v.equals("AUTO") || v.equals("0") ? "0" : "1");
                break;
            case "SetClockManual":
                state.put("clockManual", v);
                state.put("clockManualAt", String.valueOf(System.currentTimeMillis()));
                break;
            case "SetClockTimeZone": state.put("timeZone", v); break;
            case "SetProxyName": state.put("proxyname", v); break;
            case "SetProxyPort": state.put("port", String.valueOf(Integer.parseInt(v))); break;
            case "SetVtunerTitle": state.put("vtunerTitle", v); break;
            case "SetVtunerMimeType": state.put("vtunerMimeType", v); break;
            case "SetVtunerURL":
                // The internet radio source fetches the station's stream; it plays once it comes.
                state.put("vtunerURL", v);
                state.put("power", "1");
                state.put("function", "IRADIO");
                state.put("playStatus", "Stop");
                new Thread(() -> tune(v)).start();
                break;
            default: return "<err>1</err>";
            }
        }
        return "<value>OK</value>";
    }

    /** SetIdeviceName, SetIradio1Name .. SetIradio6Name, SetIradioName, SetUsbName, SetServerName,
     *  SetAuxName: the key of that source's name. */
    static String sourceName(String cmd) {
        return "name." + cmd.substring(3, cmd.length() - 4).toUpperCase();
    }

    String answer(String cmd) {
        boolean limited = !get("volLimit").equals("OFF");
        String limit = limited ? get("volLimit") : String.valueOf(MAX_VOLUME);
        String sleep = get("sleep");  // first, so that a timer that ran out shows as standby
        switch (cmd) {
        case "GetPowerStatus": return tags("status", get("power"));
        case "GetMVStatus":
            return tags("volume", get("volume"), "dispvalue", get("volume"), "disptype", "ABSOLUTE",
                    "limitcontrol", limited ? "1" : "0", "limitvalue", limit);
        case "GetVolLimStatus":
            return tags("status", limited ? "1" : "0", "volume", limit, "disptype", "ABSOLUTE",
                    "dispvalue", limit);
        case "GetStartVolStatus":
            String start = get("startVol").matches("\\d+") ? get("startVol") : get("volume");
            return tags("status", get("startVol").matches("\\d+") ? "1" : "0", "volume", start,
                    "disptype", "ABSOLUTE", "dispvalue", start);
        case "GetSIStatus":
            return tags("function", get("function"), "name", get("name." + get("function")));
        case "GetNetStatus": return netStatus();
        case "GetSourceName":
            StringBuilder names = new StringBuilder();
            for (String s : SOURCES) {
                names.append(tags("name", get("name." + s)));
            }
            return names.toString();
        case "GetFriendlyName": return tags("value", get("friendlyName"));
        case "GetLanguage": return tags("value", get("language"));
        case "GetDispSetting": return tags("value", get("display"));
        case "GetBatStatus": return tags("value", get("battery"));
        case "GetSleepStatus":
            return sleep.equals("0") ? tags("status", "0")
                    : tags("status", "1", "time", String.format("%02d", Integer.parseInt(sleep)));
        case "GetClockStatus":
            return tags("status", get("clockMode"), "time", get("time"), "summer", get("summer"));
        case "GetNetworkSetting":
            return tags("dhcp", get("dhcp"), "ipaddress", get("ipaddress"), "subnet", get("subnet"),
                    "gateway", get("gateway"), "pdns", get("pdns"), "sdns", get("sdns"),
                    "proxy", get("proxy"), "proxyaddress", get("proxyaddress"),
                    "proxyname", get("proxyname"), "port", get("port"));
        case "GetNetworkControl":
            return tags("status", get("networkControl"), "hassetflag", get("networkControlSet"));
        case "GetAutoStandby": return tags("status", get("autoStandby"));
        case "GetIRadioStatus": return tags("status", get("iradio"));
        case "GetColorStatus": return tags("status", get("color"));
        default: return "<err>1</err>";
        }
    }

    /** Now playing: status, then the lines play display, song, artist, album, format. */
    String netStatus() {
        String f = get("function");
        String[] lines = {get("name." + f), "", "", "", ""};
        if (f.startsWith("IRADIO")) {
            lines[1] = nowTitle();
            lines[4] = f.equals("IRADIO") ? get("vtunerMimeType") : "";
        } else if (f.equals("IDEVICE") || f.equals("USB")) {
            System.arraycopy(TRACKS[Integer.parseInt(get("track"))], 0, lines, 1, 3);
        }
        StringBuilder s = new StringBuilder(tags("playstatus", get("playStatus"),
                "mode", "PlayView"));
        for (String line : lines) {
            s.append(tags("szline", line));
        }
        String art = get("playStatus").equals("Stop") ? "0" : "1";
        return s.append(tags("art", art, "rep", get("repeat"), "ran", get("random"),
                "mute", get("mute"))).toString();
    }

    /** The station playing on an internet radio source, "" if none. */
    String nowTitle() {
        String f = get("function");
        return f.equals("IRADIO") ? get("vtunerTitle") : get("station." + f);
    }

    /** Fetches the station's stream; a stream that answers plays, if still the station tuned. */
    void tune(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            boolean plays = c.getResponseCode() == 200 && c.getInputStream().read() != -1;
            c.disconnect();
            if (plays && url.equals(get("vtunerURL")) && get("function").equals("IRADIO")) {
                state.put("playStatus", "Play");
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Speaker " + ip + ": no stream at " + url + ": " + e);
        }
    }

    int num(String key) {
        return Integer.parseInt(get(key));
    }

    void volume(int v) {
        int max = get("volLimit").equals("OFF") ? MAX_VOLUME : num("volLimit");
        state.put("volume", String.valueOf(Math.max(0, Math.min(v, max))));
    }

    void source(String f) {
        state.put("function", f);
        state.put("power", "1");
        String station = f.equals("IRADIO") ? get("vtunerURL") : nowTitle();
        boolean plays = f.equals("IDEVICE") || f.equals("USB")
                || f.startsWith("IRADIO") && !station.isEmpty();
        state.put("playStatus", plays ? "Play" : "Stop");
    }

    void netControl(String v) {
        int track = num("track");
        switch (v) {
        case "PLAYPAUSE":
            state.put("playStatus", get("playStatus").equals("Play") ? "Pause" : "Play");
            break;
        case "STOP": state.put("playStatus", "Stop"); break;
        case "SKIPFF":
        case "SKIPREW":
            track += v.equals("SKIPFF") ? 1 : TRACKS.length - 1;
            state.put("track", String.valueOf(track % TRACKS.length));
            state.put("playStatus", "Play");
            break;
        case "REPEAT":
            state.put("repeat", REPEAT.get(get("repeat")));
            break;
        case "RANDOM": state.put("random", get("random").equals("On") ? "Off" : "On"); break;
        case "MUTE": state.put("mute", get("mute").equals("On") ? "Off" : "On"); break;
        default:  // ADDPRESET1 .. ADDPRESET3 keep the playing station
            state.put("station.IRADIO" + v.substring(9), nowTitle());
        }
    }

    static String tags(String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            s.append('<').append(kv[i]).append('>').append(esc(kv[i + 1]))
                    .append("</").append(kv[i]).append('>');
        }
        return s.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static synchronized byte[] art() throws IOException {
        if (sArt == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 256; i++) {
                image.setRGB(i % 16, i / 16, 0x3060A0 + i);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            sArt = out.toByteArray();
        }
        return sArt;
    }

    static void reply(HttpExchange x, String xml) throws IOException {
        reply(x, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
