/*
 * Turns playback-control calls into messages handled one at a time on the looper given to the
 * constructor, and decodes command bundles into abstract playback steps for subclasses. Each
 * public Implementation method packs its arguments into a Message and returns at once;
 * handleMessage, running on the looper's thread, unpacks them and calls the matching Impl method.
 * executePlaybackCommandImpl reads the action and optional keys defined by DMDeviceCommandBuilder
 * and calls play, pause, stop, seek, skip and the setters in a fixed order. Static helpers read
 * the local playback list through the content resolver to find the first, next or previous object
 * id and the server_udn of an item, closing each cursor before returning.
 */
package com.zendanor.CocoonLib.dmdevice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.DMDeviceController;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

/**
 * Base class for the various implementations of
 * {@link DMDeviceController.Implementation}. Requests are posted to and
 * handled on the handler's looper.
 */
public abstract class AbstractDMDeviceControllerImpl extends Handler implements DMDeviceController.Implementation {

    /**
     * Message codes dispatched by handleMessage; a subclass adding its own messages needs
     * different codes and must still call super.handleMessage for these to be handled.
     */
    protected static final int MSG_SET_CONTROL_DEVICE = 0x8001;
    protected static final int MSG_SET_DEVICE_NOTIFICATION_EVENTS = 0x8002;
    protected static final int MSG_REQUEST_PLAY_STATUS = 0x8003;
    protected static final int MSG_EXECUTE_COMMAND = 0x8004;

    /**
     * Both projections hold a single column, which is why the helpers read results with
     * getString(0).
     */
    private static final String[] PROJECTION_PLAYBACK_OBJID =
            new String[] { "object_id" };
    private static final String[] PROJECTION_PLAYBACK_SERVER_UDN =
            new String[] { "server_udn" };
    protected static final Uri SERVER_URI = RemoteDataCache.MediaServer.CONTENT_URI;

    /**
     * Written by setNotificationListener and cleared by shutdown, so it may be null whenever it is
     * read.
     */
    protected DMDeviceController.NotificationListener mListener;

    protected AbstractDMDeviceControllerImpl(final Looper looper) {
        super(looper);
    }

    /**
     * Only drops the listener; messages already queued are not removed and will still be handled.
     */
    @Override
    public void shutdown() {
        setNotificationListener(null);
    }

    @Override
    public void setNotificationListener(final DMDeviceController.NotificationListener listener) {
        mListener = listener;
    }

    /**
     * Removes all entries from the media server list.
     *
     * @param resolver
     *            The content resolver.
     */
    protected void clearServerList(final ContentResolver resolver) {
        // The selection "1" is true for every row, so every media server entry is deleted.
        resolver.delete(SERVER_URI, "1", null);
    }

    protected Message buildMessage(final int what, final Object obj) {
        // obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
        // delivers it to handleMessage on this handler's looper.
        final Message msg = this.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    @Override
    public void setControlDevice(final DSDDevice device) {
        this.sendMessage(this.buildMessage(MSG_SET_CONTROL_DEVICE, device));
    }

    @Override
    public void setPlaybackNotificationEvents(final String[] keys, final boolean cache) {
        // The keys "eventKeys" and "isPause" must match those read in handleMessage; the cache
        // flag travels under "isPause" and reaches setPlaybackNotificationEventsImpl as
        // resetMonitoring, so cache true means resetMonitoring true.
        final Bundle data = new Bundle();
        data.putStringArray("eventKeys", keys);
        data.putBoolean("isPause", cache);
        this.sendMessage(this.buildMessage(MSG_SET_DEVICE_NOTIFICATION_EVENTS, data));
    }

    @Override
    public void requestPlaybackStatus() {
        this.sendMessage(this.buildMessage(MSG_REQUEST_PLAY_STATUS, null));
    }

    @Override
    public void executePlaybackCommand(final Bundle data) {
        this.sendMessage(this.buildMessage(MSG_EXECUTE_COMMAND, data));
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Messages with any other what value fall through and are ignored.
        switch (msg.what) {
        case MSG_SET_CONTROL_DEVICE:
            this.setControlDeviceImpl((DSDDevice) msg.obj);
            break;
        case MSG_SET_DEVICE_NOTIFICATION_EVENTS:
            final Bundle data = (Bundle) msg.obj;
            final String[] keys = data.getStringArray("eventKeys");
            final boolean stop = data.getBoolean("isPause");
            // withControlFlags is always false on this path.
            this.setPlaybackNotificationEventsImpl(keys, false, stop);
            break;
        case MSG_REQUEST_PLAY_STATUS:
            this.requestPlaybackStatusImpl();
            break;
        case MSG_EXECUTE_COMMAND:
            this.executePlaybackCommandImpl((Bundle) msg.obj);
            break;
        }
    }

    protected abstract void setControlDeviceImpl(DSDDevice device);

    protected abstract void setPlaybackNotificationEventsImpl(String[] eventKeys,
            boolean withControlFlags, boolean resetMonitoring);

    protected abstract void requestPlaybackStatusImpl();

    /**
     * Bundle.getInt returns 0 when the action key is missing, and 0 is ACTION_PLAY, so a bundle
     * without an action is treated as play; unknown action values do nothing.
     */
    protected void executePlaybackCommandImpl(final Bundle data) {
        final int action = data.getInt(DMDeviceCommandBuilder.PARAM_ACTION);
        switch (action) {
        case DMDeviceCommandBuilder.ACTION_PLAY: {
            LogUtil.i("ACTION_PLAY");
            // changed becomes true whenever repeat, shuffle or content is supplied and is passed
            // to play; the setters here get execute false, whereas ACTION_SET_REPEAT and
            // ACTION_SET_SHUFFLED pass true. Example: a bundle with only shuffle true calls
            // setShuffled(true, false), then setPlaybackContent(null), then play(true); a play
            // bundle with no extra keys calls just play(false).
            boolean changed = false;
            if (data.containsKey(DMDeviceCommandBuilder.PARAM_REPEAT_MODE)) {
                final int repeat = data.getInt(DMDeviceCommandBuilder.PARAM_REPEAT_MODE);
                this.setRepeatMode(repeat, false);
                changed = true;
            }
            boolean shuffled = false;
            if (data.containsKey(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED)) {
                shuffled = data.getBoolean(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED);
                this.setShuffled(shuffled, false);
                changed = true;
            }
            // An explicit object id takes precedence over the random start; with shuffle false or
            // absent and no object id, no content is set before play.
            if (data.containsKey(DMDeviceCommandBuilder.PARAM_OBJECT_ID)) {
                this.setPlaybackContent(data.getString(DMDeviceCommandBuilder.PARAM_OBJECT_ID));
                changed = true;
            } else if (shuffled) {
                // Random start if no content is given and shuffle is
                // turned on.
                this.setPlaybackContent(null);
            }
            this.play(changed);
        }
        break;
        case DMDeviceCommandBuilder.ACTION_PAUSE:
            LogUtil.i("ACTION_PAUSE");
            this.pause();
            break;
        case DMDeviceCommandBuilder.ACTION_STOP:
            LogUtil.i("ACTION_STOP");
            // Only the presence of the end-control key matters, not its value.
            if (data.containsKey(DMDeviceCommandBuilder.PARAM_END_PLAYBACK_CONTROL)) {
                this.stopPlaybackControl();
            } else {
                this.stop();
            }
            break;
        case DMDeviceCommandBuilder.ACTION_SEEK: {
            LogUtil.i("ACTION_SEEK");
            final int position = data.getInt(DMDeviceCommandBuilder.PARAM_POSITION);
            this.seek(position);
            break;
        }
        case DMDeviceCommandBuilder.ACTION_NEXT_CONTENT:
            LogUtil.i("ACTION_NEXT_CONTENT");
            // skip's flag means backward, so next passes false and previous passes true.
            this.skip(false);
            break;
        case DMDeviceCommandBuilder.ACTION_PREV_CONTENT:
            LogUtil.i("ACTION_PREV_CONTENT");
            this.skip(true);
            break;
        case DMDeviceCommandBuilder.ACTION_SET_REPEAT: {
            LogUtil.i("ACTION_SET_REPEAT");
            final int repeat = data.getInt(DMDeviceCommandBuilder.PARAM_REPEAT_MODE);
            this.setRepeatMode(repeat, true);
            break;
        }
        case DMDeviceCommandBuilder.ACTION_SET_SHUFFLED: {
            LogUtil.i("ACTION_SET_SHUFFLED");
            final boolean shuffled = data.getBoolean(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED);
            this.setShuffled(shuffled, true);
            break;
        }
        case DMDeviceCommandBuilder.ACTION_SET_VOLUME: {
            LogUtil.i("ACTION_SET_VOLUME");
            // The volume is passed on as text; DMDeviceCommandBuilder's int overload converts it
            // with String.valueOf.
            final String volume = data.getString(DMDeviceCommandBuilder.PARAM_VOLUME_VALUE);
            this.setVolume(volume);
            break;
        }
        case DMDeviceCommandBuilder.ACTION_PLAY_AGAIN_FROM_BEGINNING:
            LogUtil.i("ACTION_PLAY_AGAIN_FROM_BEGINNING");
            this.playAgainFromBeginning();
            break;
        }
    }

    protected abstract void play(boolean changeConfig);

    protected abstract void pause();

    protected abstract void stop();

    protected abstract void stopPlaybackControl();

    protected abstract void seek(int position);

    protected abstract void skip(boolean backward);

    protected abstract void setVolume(String value);

    protected abstract void setRepeatMode(int mode, boolean execute);

    protected abstract void setShuffled(boolean enabled, boolean execute);

    protected abstract void setPlaybackContent(String objId);

    protected abstract void playAgainFromBeginning();

    /**
     * Returns the object_id of the first row ordered by shuffled_order or play_order, or null when
     * the query gives no cursor or no rows; the finally block closes the cursor on every return.
     */
    protected static String getFirstPlaybackObjectId(final Context context, final boolean shuffled) {
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String order = shuffled ? "shuffled_order" : "play_order";
            cursor = resolver.query(LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                    PROJECTION_PLAYBACK_OBJID, null, null, order);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            AbstractDMDeviceControllerImpl.closeCursor(cursor);
        }
    }

    protected static String getNextPrevPlaybackObjectId(final Context context, final String objId,
            final boolean backward, final boolean force, final int repeat, final boolean shuffled) {
        Cursor cursor = null;
        try {
            // Unless force is set, REPEAT_ONE returns the current id without querying, so the same
            // item is chosen again.
            if (!force && DMDeviceCommandBuilder.REPEAT_ONE == repeat) {
                return objId;
            }
            final StringBuilder builder = new StringBuilder();
            // Backward sorts descending, so the row after objId in the cursor is its predecessor
            // in play order.
            builder.append(shuffled ? "shuffled_order" : "play_order");
            builder.append(backward ? " DESC" : " ASC");
            final String order = builder.toString();
            final ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                    PROJECTION_PLAYBACK_OBJID, null, null, order);
            if (cursor == null || 0 == cursor.getCount()) {
                return null;
            }
            // The cursor starts before row 0, so moveToNext visits every row. Example with
            // play_order A, B, C: forward from B gives C; forward from C gives A under REPEAT_ALL
            // and null otherwise; backward sorts C, B, A, so from B it gives A. An id not in the
            // list leaves the loop and returns null.
            while (cursor.moveToNext()) {
                final String inId = cursor.getString(0);
                if (inId.equals(objId)) {
                    if (cursor.getCount() - 1 != cursor.getPosition()) {
                        // Normal key.
                        cursor.moveToNext();
                    } else {
                        // Last key.
                        if (DMDeviceCommandBuilder.REPEAT_ALL == repeat) {
                            cursor.moveToFirst();
                        } else {
                            return null;
                        }
                    }
                    return cursor.getString(0);
                }
            }
        } finally {
            AbstractDMDeviceControllerImpl.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Looks up the server_udn of the first row whose object_id equals objId, passed as a selection
     * argument; returns null if there is none.
     */
    protected static String getServerUdnForPlaybackContent(final Context context, final String objId) {
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            cursor = resolver
                    .query(LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                            PROJECTION_PLAYBACK_SERVER_UDN,
                            "object_id=?",
                            new String[] { objId }, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            AbstractDMDeviceControllerImpl.closeCursor(cursor);
        }
    }

    /**
     * Tolerates null so the finally blocks can call it when the query returned null or a cursor
     * was never assigned.
     */
    protected static void closeCursor(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
