package stubs;

// Stand-in for the Android host (the system's activity and service manager) under Robolectric.
// Robolectric creates no service on bindService and starts no activity on startActivity, so this
// does what Android would: it creates DSDController and hands its three binders to the bind
// intents, creates each activity and service the app starts, delivers activity results, and runs
// the main looper. It draws the shown windows after their views change, as the display does each
// frame. It gives Robolectric's media player the app's raw sounds. It saves a PNG of each screen
// when asked. It stands in for none of the app's own classes.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.zendanor.CocoonLib.DSDController;
import com.zendanor.CocoonLib.IServiceDLNA;
import com.zendanor.CocoonLib.IServiceFunction;
import com.zendanor.CocoonLib.IServiceNetwork;
import com.zendanor.CocoonLib.provider.DataDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class Host {
    /** One started activity, with the activity that asked for its result. */
    static class Task {
        ActivityController<? extends Activity> controller;
        Activity requester;
        Intent request;
    }

    public final Application app;
    public final DSDController controller;
    private final List<Task> mStack = new ArrayList<>();
    private final List<Service> mServices = new ArrayList<>();
    /** Every screen the host has started, oldest first. */
    public final List<Activity> started = new ArrayList<>();
    /** Where each new screen is saved as a PNG; null saves none. */
    public File screens;
    private int mShots;
    private Object mShown;
    private ShadowActivity mLog;
    private Bitmap mFrame;
    private long mNextFrame;
    private static boolean sStreams;

    public Host() {
        app = RuntimeEnvironment.getApplication();
        if (!sStreams) {
            // URLConnection.getContent() gives the body's stream on Android, where the desktop JVM
            // decodes images itself.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
            sStreams = true;
        }
        // The phone is on Wi-Fi, at this machine's loopback address.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Android does not call onServiceDisconnected on unbindService; Robolectric does unless told.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        controller = Robolectric.buildService(DSDController.class).create().get();
        for (Class<?> type : new Class<?>[] {IServiceNetwork.class, IServiceFunction.class, IServiceDLNA.class}) {
            Intent intent = new Intent();
            intent.setAction(type.getName());
            intent.setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, DSDController.class), controller.onBind(intent));
        }
        // The app's raw sounds, as MediaPlayer.create(context, R.raw.x) names them.
        try {
            for (Field raw : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                int id = raw.getInt(null);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo(length(id), 0));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How long a raw sound plays, in milliseconds, from its file: WAV or Ogg Vorbis. */
    private int length(int id) throws Exception {
        byte[] data;
        try (InputStream in = app.getResources().openRawResource(id)) {
            data = in.readAllBytes();
        }
        if (new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            AudioFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data)).getFormat();
            long frames = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)).getFrameLength();
            return (int) (frames * 1000 / format.getFrameRate());
        }
        // Ogg Vorbis: the sample rate is in the first page's identification header, and the last
        // page's granule position counts the samples.
        ByteBuffer ogg = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int rate = ogg.getInt(28 + 12);
        long samples = ogg.getLong(new String(data, StandardCharsets.ISO_8859_1).lastIndexOf("OggS") + 6);
        return (int) (samples * 1000 / rate);
    }

    /** Starts an activity as the launcher does. */
    public Activity launch(Class<? extends Activity> type) {
        return start(new Intent(app, type), null);
    }

    private Activity start(Intent intent, Activity requester) {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
            // Another app's screen: Android would leave this app; the host only notes it.
            System.out.println("outside the app: " + intent);
            return null;
        }
        Task task = new Task();
        task.requester = requester;
        task.request = intent;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // As Android does for a standard launch mode: an existing screen of this class and
            // the screens above it are finished, and the new one is created.
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).controller.get().getClass().getName().equals(target.activityInfo.name)) {
                    for (Task cleared : mStack.subList(i, mStack.size())) {
                        cleared.controller.get().finish();
                    }
                    break;
                }
            }
        }
        // Android pauses the screen on top before the new one resumes, finishing or not; one that
        // finishes is stopped and destroyed after (step).
        Task top = top();
        if (top != null && top.controller.get().isResumed()) {
            top.controller.pause();
            if (!top.controller.get().isFinishing()) {
                top.controller.stop();
            }
        }
        try {
            task.controller = Robolectric.buildActivity(
                    Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mStack.add(task);
        started.add(task.controller.get());
        task.controller.setup();
        if (mLog == null) {
            mLog = shadowOf(task.controller.get());
        }
        return task.controller.get();
    }

    private Task top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** The screens in the stack, bottom first. */
    public List<Activity> screens() {
        List<Activity> screens = new ArrayList<>();
        for (Task task : mStack) {
            screens.add(task.controller.get());
        }
        return screens;
    }

    /** The activity on top, the one the user sees. */
    public Activity current() {
        Task top = top();
        return top == null ? null : top.controller.get();
    }

    /** The user leaves the app (home key): the screen on top is paused and stopped. */
    public void leave() {
        top().controller.pause().stop();
    }

    /** The user comes back to the app: the screen on top is restarted and resumed. */
    public void comeBack() {
        top().controller.restart().resume();
    }

    /** Android builds the screen on top anew, as after a configuration change; returns it. */
    public Activity recreate() {
        top().controller.recreate();
        return current();
    }

    /** Runs the app for the given milliseconds of its clock. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The app's clock runs ahead of real time, while the stand-ins and the app's timers run on
        // real time: a wait ends when both have passed the timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > timeoutMillis && System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; on screen: " + current());
            }
            step();
        }
    }

    /** Runs the app until the given activity class is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> type, long timeoutMillis) {
        runUntil(() -> type.isInstance(current()), timeoutMillis);
        return (T) current();
    }

    private void step() {
        idle(50);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Every start is logged twice by Robolectric's instrumentation: as an intent, and with its
        // request code; both logs are read together so that they stay in step. Both give the
        // latest start first, so the starts of one step are made oldest first, as they were asked.
        Intent intent;
        List<Intent> starts = new ArrayList<>();
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            starts.add(0, intent);
            requests.add(0, mLog == null ? null : mLog.getNextStartedActivityForResult());
        }
        Activity caller = current();
        for (int k = 0; k < starts.size(); k++) {
            boolean first = mLog == null;
            start(starts.get(k), requests.get(k) != null && requests.get(k).requestCode >= 0 ? caller : null);
            if (first) {
                mLog.getNextStartedActivityForResult();
            }
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Task task = mStack.get(i);
            Activity activity = task.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == mStack.size() - 1;
            mStack.remove(i);
            if (!activity.isDestroyed()) {
                // Android pauses every screen it ends; one that finished as it started another
                // is still resumed though no longer on top.
                if (wasTop || activity.isResumed()) {
                    task.controller.pause();
                }
                task.controller.stop().destroy();
            }
            if (task.requester != null && !task.requester.isDestroyed()) {
                shadowOf(task.requester).receiveResult(task.request,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            Task top = top();
            if (wasTop && top != null) {
                top.controller.restart().resume();
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        shoot();
    }

    /**
     * Runs the main looper over the next milliseconds of the app's clock. On a phone time passes
     * as each task runs; here the clock stands still while the tasks that are due run, so a task
     * that posts itself again with no delay (a wheel's scroll) would run for ever. The tasks run
     * one by one, and the clock moves on a millisecond before one runs again at the instant it
     * last ran.
     */
    private void idle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        Set<List<Object>> ran = new HashSet<>();
        long instant = -1;
        for (Message next; (next = nextMessage()) != null && next.getWhen() <= end; ) {
            long now = SystemClock.uptimeMillis();
            if (now != instant) {
                ran.clear();
                instant = now;
            }
            if (!ran.add(Arrays.asList(next.getTarget(), next.what, next.getCallback())) && next.getWhen() <= now) {
                SystemClock.setCurrentTimeMillis(now + 1);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (SystemClock.uptimeMillis() >= mNextFrame) {
                frame();
            }
        }
        SystemClock.setCurrentTimeMillis(end);
        frame();
    }

    /**
     * Draws the screen on top and the dialog on it where a view has changed since they were last
     * drawn, as Android draws a window on the frame after an invalidate; a frame is 16 ms. A window
     * whose layout is pending waits for it, as Android lays a window out before it draws it.
     */
    private void frame() {
        mNextFrame = SystemClock.uptimeMillis() + 16;
        Dialog dialog = dialog();
        List<View> windows = new ArrayList<>();
        if (current() != null) {
            windows.add(current().getWindow().getDecorView());
        }
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            int flags = ReflectionHelpers.getField(window, "mPrivateFlags");
            // PFLAG_DRAWN (0x20) is cleared by an invalidate, or was never set.
            if (window.getWidth() == 0 || window.getHeight() == 0 || window.isLayoutRequested()
                    || ((flags & 0x20) != 0 && !window.isDirty())) {
                continue;
            }
            // One bitmap serves the screen and a dialog on it; it grows only when a window does not fit.
            if (mFrame == null || mFrame.getWidth() < window.getWidth() || mFrame.getHeight() < window.getHeight()) {
                mFrame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(mFrame));
        }
    }

    /** The message the main looper runs next: past a sync barrier, the first asynchronous one. */
    private static Message nextMessage() {
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        if (message != null && message.getTarget() == null) {
            do {
                message = ReflectionHelpers.getField(message, "next");
            } while (message != null && !message.isAsynchronous());
        }
        return message;
    }

    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        for (Service running : mServices) {
            if (running.getClass().getName().equals(intent.getComponent().getClassName())) {
                running.onStartCommand(intent, 0, 1);
                return;
            }
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            mServices.add(service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the app as Android does when its process goes: every screen and service is destroyed. */
    public void close() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).controller.get();
            if (!activity.isDestroyed()) {
                mStack.get(i).controller.pause().stop().destroy();
            }
        }
        mStack.clear();
        for (Service service : mServices) {
            service.onDestroy();
        }
        controller.onDestroy();
        // The app's database helper is a process-wide singleton: it goes with the process, so
        // that the next start opens its own (empty) database.
        try {
            Field helper = DataDatabaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on screen, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void shoot() {
        if (screens == null) {
            return;
        }
        Dialog dialog = dialog();
        Object shown = dialog != null ? dialog : current();
        if (shown == null || shown == mShown) {
            return;
        }
        // A screen is saved once it has settled for a moment.
        idle(500);
        mShown = shown;
        save();
    }

    /** Saves what is on screen now as the next PNG under screens. */
    public void save() {
        Dialog dialog = dialog();
        Object shown = dialog != null ? dialog : current();
        View view = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screens.mkdirs();
        String name = String.format("%02d-%s.png", ++mShots, shown.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(screens, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + name);
    }
}
