// Stands in for the speaker's DLNA media renderer (AVTransport and RenderingControl). It is given a
// URL with its DIDL-Lite metadata, and fetches the URL over HTTP from the speaker's own address when
// told to play: a URL that does not answer 200 ends in the error status, as on the device. It keeps
// the transport state, the position (seconds, advancing while it plays; at the track's end it
// stops), the duration from the metadata's res@duration, and shares volume (0-100 here, 0-60 on
// the speaker) and mute with the speaker's web API. Each change is handed to the watchers.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Renderer {
    /** Transport states and statuses, as ContentPlayerStatus numbers them. */
    public static final int PLAYING = 0, PAUSED = 1, STOPPED = 2, TRANSITIONING = 3, NO_MEDIA = 4;
    public static final int OK = 10, ERROR = 11;
    static final Pattern DURATION = Pattern.compile("duration=\"([\\d:]+)");

    /** One reading of the renderer; position and duration in seconds. */
    public record Status(int state, int status, String actions, int position, int duration,
            String volume, boolean mute) {
    }

    public final Speaker speaker;
    /** Each URL that answered 200 to a fetch, in order. */
    public final List<String> fetched = Collections.synchronizedList(new ArrayList<>());
    final List<Consumer<Status>> watchers = new CopyOnWriteArrayList<>();
    private int mState = NO_MEDIA, mStatus = OK;
    private String mUri, mMetadata, mSource;
    /** Milliseconds: the duration; the position when not playing; while playing, the clock time
     *  at which the track would have started. */
    private long mDuration, mPosition, mStarted;
    /** The volume set last here, -1 if none; kept while the speaker's volume still matches it. */
    private int mVolume = -1;
    /** Counts the fetches, so that a fetch overtaken by a stop or a new URL is dropped. */
    private int mFetch;

    Renderer(Speaker speaker) {
        this.speaker = speaker;
    }

    /** SetAVTransportURI: source is the media server's UDN, null for another origin. */
    public synchronized void setUri(String uri, String metadata, String source) {
        mUri = uri;
        mMetadata = metadata;
        mSource = source;
        Matcher d = DURATION.matcher(metadata == null ? "" : metadata);
        mDuration = d.find() ? seconds(d.group(1)) * 1000L : 0;
        mPosition = 0;
        mStatus = OK;
        mFetch++;
        state(STOPPED);
    }

    public synchronized boolean play() {
        if (mUri == null) {
            return false;
        }
        speaker.set("function", "SERVER");
        speaker.set("power", "1");
        if (mState == PAUSED) {
            mStarted = System.currentTimeMillis() - mPosition;
            state(PLAYING);
        } else if (mState == STOPPED) {
            mStatus = OK;
            state(TRANSITIONING);
            int fetch = ++mFetch;
            String uri = mUri;
            Thread t = new Thread(() -> fetched(fetch, fetch(uri)), "renderer-fetch");
            t.setDaemon(true);
            t.start();
        }
        return true;
    }

    private synchronized void fetched(int fetch, boolean ok) {
        if (fetch != mFetch || mState != TRANSITIONING) {
            return;
        }
        if (ok) {
            mStarted = System.currentTimeMillis() - mPosition;
            state(PLAYING);
        } else {
            mStatus = ERROR;
            state(STOPPED);
        }
    }

    /** Pause while paused plays on. */
    public synchronized boolean pause() {
        if (mState == PAUSED) {
            return play();
        }
        if (mState != PLAYING) {
            return false;
        }
        mPosition = System.currentTimeMillis() - mStarted;
        state(PAUSED);
        return true;
    }

    public synchronized boolean stop() {
        if (mUri == null) {
            return false;
        }
        mFetch++;
        mPosition = 0;
        state(STOPPED);
        return true;
    }

    /** Next and Previous: with one URL and no queue, both start the track again. */
    public synchronized boolean restart() {
        if (mUri == null) {
            return false;
        }
        int back = mState == TRANSITIONING ? STOPPED : mState;
        state(TRANSITIONING);
        mPosition = 0;
        mStarted = System.currentTimeMillis();
        state(back);
        return true;
    }

    public synchronized boolean seek(int seconds) {
        if (mUri == null) {
            return false;
        }
        long ms = Math.max(0, Math.min(seconds * 1000L, mDuration));
        if (mState == PLAYING) {
            mStarted = System.currentTimeMillis() - ms;
        } else {
            mPosition = ms;
        }
        changed();
        return true;
    }

    public synchronized int volume() {
        int v = Integer.parseInt(speaker.get("volume"));
        return mVolume >= 0 && v == toSpeaker(mVolume) ? mVolume
                : Math.round(v * 100f / Speaker.MAX_VOLUME);
    }

    public synchronized void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(volume, 100));
        speaker.volume(toSpeaker(mVolume));
        changed();
    }

    public boolean mute() {
        return speaker.get("mute").equals("On");
    }

    public synchronized void setMute(boolean mute) {
        speaker.set("mute", mute ? "On" : "Off");
        changed();
    }

    public synchronized String uri() {
        return mUri;
    }

    public synchronized String metadata() {
        return mMetadata;
    }

    public synchronized String source() {
        return mSource;
    }

    /** The reading now; first stops at the track's end, or when the speaker left its source. */
    public synchronized Status status() {
        boolean active = mState == PLAYING || mState == PAUSED || mState == TRANSITIONING;
        if (active && (!speaker.get("function").equals("SERVER") || speaker.get("power").equals("0"))
                || mState == PLAYING && mDuration > 0
                        && System.currentTimeMillis() - mStarted >= mDuration) {
            mFetch++;
            mPosition = 0;
            state(STOPPED);
        }
        return snapshot();
    }

    private Status snapshot() {
        long position = mState == PLAYING ? System.currentTimeMillis() - mStarted : mPosition;
        String actions = mUri == null ? ""
                : (mState == PLAYING ? "Pause," : "Play,") + "Stop,Next,Previous,Seek,X_DLNA_SeekTime";
        return new Status(mState, mStatus, actions, (int) (position / 1000),
                (int) (mDuration / 1000), String.valueOf(volume()), mute());
    }

    private void state(int state) {
        mState = state;
        if (speaker.get("function").equals("SERVER")) {
            speaker.set("playStatus", state == PLAYING ? "Play" : state == PAUSED ? "Pause" : "Stop");
        }
        changed();
    }

    private void changed() {
        Status s = snapshot();
        for (Consumer<Status> w : watchers) {
            w.accept(s);
        }
    }

    /** "H:MM:SS" or "MM:SS" in seconds. */
    static int seconds(String time) {
        int s = 0;
        for (String part : time.split(":")) {
            s = s * 60 + Integer.parseInt(part);
        }
        return s;
    }

    private static int toSpeaker(int volume) {
        return Math.round(volume * Speaker.MAX_VOLUME / 100f);
    }

    /** GET from the speaker's address; true if the whole answer came with 200. */
    private boolean fetch(String url) {
        try (Socket s = new Socket()) {
            URI u = new URI(url);
            s.bind(new InetSocketAddress(speaker.ip, 0));
            s.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 2000);
            s.setSoTimeout(5000);
            String path = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: " + u.getRawAuthority()
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            boolean ok = reply.matches("(?s)HTTP/1\\.\\d 200 .*");
            if (ok) {
                fetched.add(url);
            }
            return ok;
        } catch (IOException | RuntimeException | java.net.URISyntaxException e) {
            return false;
        }
    }
}
