/*
 * Browses media servers and drives one selected renderer through a native layer, and also hosts a
 * local content server for this device's own files. The server list puts the local server first,
 * then the servers the native layer found. Content listing and search run on a single-thread
 * executor with a bounded wait. Each request goes to the local server when its UDN equals the
 * local server's pseudo UDN, and to native code otherwise. Playback commands target the current
 * renderer's UDN. Nonzero monitoring flags keep native state monitoring running and hold wake and
 * Wi-Fi locks, and the private on* handlers relay state changes to the NotificationListener.
 */
package com.zendanor.CocoonLib.service;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.service.status.ContentPlayerStatus;
import com.zendanor.CocoonLib.service.status.VolumeStatus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ContentPlayerManagerImpl {

    /**
     * Passed as the isAvr argument of every native call here that takes one.
     */
    private static final boolean IS_DANDM = false;
    private static final boolean IS_AVR = false;
    /**
     * Zone number sent with volume and status requests.
     */
    private static final int ZONE = 1;

    /**
     * Bit flags that callers OR together, so TRANSPORT_STATE with TRACK_POSITION gives 0x11; any
     * nonzero value means monitoring is on.
     */
    public static final int MONITORING_FLAG_NONE = 0x00000000;
    public static final int MONITORING_FLAG_TRANSPORT_STATE = 0x00000001;
    public static final int MONITORING_FLAG_TRANSPORT_STATUS = 0x00000002;
    public static final int MONITORING_FLAG_AVAILABLE_ACTIONS = 0x00000004;
    public static final int MONITORING_FLAG_TRACK_DURATION = 0x00000008;
    public static final int MONITORING_FLAG_TRACK_POSITION = 0x00000010;
    public static final int MONITORING_FLAG_CURRENT_VOLUME = 0x00000020;
    public static final int MONITORING_FLAG_MUTE = 0x00000040;

    // タイムアウト検出用フラグ
    private static final class TimeoutData {
        /**
         * Set by the timer thread and polled by getRendererStatus; volatile so the polling loop
         * sees the write.
         */
        volatile boolean wasTimeout;
    }

    private static final String WAKE_LOCK_TAG = ContentPlayerManagerImpl.class.getSimpleName();
    private static final String WIFI_LOCK_TAG = ContentPlayerManagerImpl.class.getSimpleName();

    /**
     * Upper bound on how long getContentList and searchContentList block waiting for a result.
     */
    private static final long CONTENT_LIST_OPERATION_TIMEOUT_SECONDS = 10;
    /**
     * A single thread runs list tasks one at a time, so the two reusable task objects below are
     * never executed concurrently.
     */
    private ExecutorService mContentListExecutorService;
    /**
     * Created lazily and reused; its parameters are rewritten under the manager's lock before each
     * submit.
     */
    private GetContentListTask mGetContentListTask;
    private SearchContentListTask mSearchContentListTask;

    /**
     * Playback callbacks carry the current renderer's UDN; onServerStatusChange carries the
     * server's uuid.
     */
    public interface NotificationListener {
        public void onServerStatusChange(String uuid, boolean available);
        public void onTransportStateChange(String uuid, int transportState);
        public void onTransportStatusChange(String uuid, int transportStatus);
        public void onPlayActionsChange(String uuid, String[] playActions);
        public void onPlayPositionChange(String uuid, int currentPosition, int currentDuration);
        public void onVolumeChange(String uuid, String volume);
        public void onBeginNotifySequence();
        public void onEndNotifySequence();
    };

    private Context mContext;

    private DSDDevice mRenderer;
    private NotificationListener mListener;

    private LocalContentsServer mLocalServer;

    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Last flag set applied with a renderer present; nonzero means native monitoring is running
     * and both locks are held.
     */
    private int mStateMonitoringFlag;

    /**
     * Creates the locks without acquiring them; they are acquired only when monitoring flags first
     * become nonzero.
     */
    public ContentPlayerManagerImpl(Context context) {
        mContext = context;

        mContentListExecutorService = Executors.newSingleThreadExecutor();

        JNI_addServerNotifyListener();

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WIFI_LOCK_TAG);

        startLocalContentsServer(mContext);
    }

    /**
     * Releases the locks only when the flag is nonzero, which matches the single acquire done in
     * setStateMonitoringFlag. shutdownNow interrupts any running list task, and afterwards the
     * executor rejects further list requests.
     */
    public void destroy() {
        stopLocalContentsServer();
        JNI_endStateMonitoring();
        if (isMonitoringRequired(mStateMonitoringFlag)) {
            mWakeLock.release();
            mWifiLock.release();
            mStateMonitoringFlag = MONITORING_FLAG_NONE;
        }
        mContentListExecutorService.shutdownNow();
        JNI_removeServerNotifyListener();
    }

    public void setNotificationListener(NotificationListener listener) {
        mListener = listener;
    }

    /**
     * The local server's entry is always at index 0.
     */
    public ServerInfo[] getServerList() {
        return _getServerList();
    }

    /**
     * Re-registers the native server listener before asking native code to refresh its server
     * list.
     */
    public void refreshServerList() {
        JNI_removeServerNotifyListener();
        JNI_addServerNotifyListener();
        _refreshDmsInfoList();
    }

    /**
     * The lock serialises callers because they share one task object. Waits up to 10 seconds. It
     * returns null if the wait is interrupted or the task throws. On timeout it cancels the future
     * with interruption and rethrows, so callers must handle TimeoutException.
     */
    public ContentInfo[] getContentList(String uuid, String objId, int offset, int count,
            String propertyName) throws TimeoutException {
        synchronized (this) {
            if (mGetContentListTask == null) {
                mGetContentListTask = new GetContentListTask();
            }
            mGetContentListTask.set(uuid, objId, offset, count, propertyName);
            Future<ContentInfo[]> future = mContentListExecutorService.submit(mGetContentListTask);
            ContentInfo[] list = null;
            try {
                list = future.get(CONTENT_LIST_OPERATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status for the caller; the method then returns null.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
                future.cancel(true);
                throw e;
            }
            return list;
        }
    }

    /**
     * Same timing, locking and failure behaviour as getContentList, with the search key and
     * criteria added.
     */
    public ContentInfo[] searchContentList(String uuid, String objId, int offset, int count,
            String propertyName, String searchKey, int searchCriteria) throws TimeoutException {
        synchronized (this) {
            if (mSearchContentListTask == null) {
                mSearchContentListTask = new SearchContentListTask();
            }
            mSearchContentListTask.set(uuid, objId, offset, count, propertyName, searchKey, searchCriteria);
            Future<ContentInfo[]> future = mContentListExecutorService.submit(mSearchContentListTask);
            ContentInfo[] list = null;
            try {
                list = future.get(CONTENT_LIST_OPERATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
                future.cancel(true);
                throw e;
            }
            return list;
        }
    }

    /**
     * Reports the count from the last list operation, asked of the local server or native code
     * according to uuid.
     */
    public int getLastContentListCount(String uuid) {
        return _getLastContentListCount(uuid);
    }

    /**
     * Returns true only when the renderer changes to a different UDN, or to or from null. If a new
     * object has the same UDN as the current one (A and B both UDN X), the reference is replaced,
     * false is returned and monitoring is left alone. A real change with monitoring on restarts
     * monitoring on the new UDN and keeps the flags and locks. A change to null releases the locks
     * and clears the flags.
     */
    public boolean setCurrentRenderer(DSDDevice renderer) {
        LogUtil.d("[IN] mStateMonitoringFlag=" + mStateMonitoringFlag);
        boolean isChanged = false;

        if (renderer != mRenderer) {
            isChanged = true;

            JNI_removeServerNotifyListener();
            JNI_addServerNotifyListener();

            if (renderer != null && mRenderer != null && renderer.getUdn().equals(mRenderer.getUdn())) {
                mRenderer = renderer;
                isChanged = false;
            } else {
                LogUtil.i("Change Renderer");
                mRenderer = renderer;
                if (isMonitoringRequired(mStateMonitoringFlag)) {
                    // 再生状態監視を終了
                    JNI_endStateMonitoring();
                    LogUtil.i("End State Monitoring");
                    if (renderer != null) {
                        LogUtil.i("Restart State Monitoring");
                        // 再生状態監視を開始
                        JNI_startStateMonitoring(renderer.getUdn(), this, IS_DANDM);
                    } else {
                        LogUtil.i("Renderer is NULL");
                        mWakeLock.release();
                        mWifiLock.release();
                        mStateMonitoringFlag = MONITORING_FLAG_NONE;
                    }
                }
            }
        }

        LogUtil.d("[OUT] mStateMonitoringFlag=" + mStateMonitoringFlag);
        return isChanged;
    }

    public DSDDevice getCurrentRenderer() {
        return mRenderer;
    }

    /**
     * True only when the set operation returns 0; false when no renderer is set.
     */
    public boolean setPlayContent(String serverUdn, String contentId) {
        if (mRenderer != null) {
            return (_setContent(mRenderer.getUdn(), serverUdn, contentId) == 0);
        }
        return false;
    }

    /**
     * Returns null when no renderer is set.
     */
    public ContentInfo getPlayContent() {
        if (mRenderer != null) {
            return JNI_getContent(mRenderer.getUdn(), mRenderer.getIpAddress(), IS_DANDM);
        }
        return null;
    }

    /**
     * isRequestedMonitoring holds the old state and isCurrentMonitoring the new one. Nothing
     * happens, and the flag is not stored, when there is no renderer or the flag is unchanged.
     * Going from zero to nonzero sets the flags, starts monitoring and acquires the locks. Going
     * to zero ends monitoring first, then clears the flags and releases the locks. Going from
     * nonzero to another nonzero value, such as 0x01 to 0x11, only updates the native flags. reset
     * forces zero.
     */
    public void setStateMonitoringFlag(int flag, boolean reset) {
        LogUtil.IN("mStateMonitoringFlag=" + mStateMonitoringFlag + ", flag=" + flag);
        if (reset) {
            flag = MONITORING_FLAG_NONE;
        }
        boolean isRequestedMonitoring = isMonitoringRequired(mStateMonitoringFlag);
        boolean isCurrentMonitoring = isMonitoringRequired(flag);

        if (mRenderer != null && mStateMonitoringFlag != flag) {
            if (isCurrentMonitoring != isRequestedMonitoring) {
                LogUtil.i((isCurrentMonitoring ? "Enabling" : "Disabling") + " State Monitoring");
                if (isCurrentMonitoring) {
                    String udn = mRenderer.getUdn();
                    LogUtil.i("Renderer UDN=" + udn);
                    JNI_setMonitoringFlag(flag);
                    // 再生状態監視を開始
                    JNI_startStateMonitoring(udn, this, IS_DANDM);
                    mWifiLock.acquire();
                    mWakeLock.acquire();
                } else {
                    JNI_endStateMonitoring();
                    JNI_setMonitoringFlag(flag);
                    mWakeLock.release();
                    mWifiLock.release();
                }
            } else {
                JNI_setMonitoringFlag(flag);
            }
            mStateMonitoringFlag = flag;
        }
        LogUtil.d("mStateMonitoringFlag=" + mStateMonitoringFlag);
        LogUtil.OUT();
    }

    /**
     * Polls native status with no pause between calls until it gets a non-null result or timeout
     * milliseconds pass. At least one call is made even when timeout is 0. Returns null on timeout
     * or when no renderer is set. Each call creates its own Timer thread and cancels it before
     * returning.
     */
    public ContentPlayerStatus getRendererStatus(int statusFlags, long timeout) {
        if (mRenderer != null) {
            String udn = mRenderer.getUdn();
            ContentPlayerStatus playerStatus = null;

            TimeoutData timeoutData = new TimeoutData();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeoutData.wasTimeout = true;
                }
            }, timeout);

            do {
                playerStatus = JNI_getContentPlayerStatus(udn, ZONE, IS_DANDM, statusFlags);
            } while (playerStatus == null && !timeoutData.wasTimeout);

            timer.cancel();
            return playerStatus;
        }
        LogUtil.d("Renderer not set");
        return null;
    }

    /**
     * play, pause, stop, next and previous all return false without a renderer and otherwise
     * return the native result for its UDN.
     */
    public boolean play() {
        if (mRenderer != null) {
            return JNI_play(mRenderer.getUdn());
        }
        return false;
    }

    public boolean pause() {
        if (mRenderer != null) {
            return JNI_pause(mRenderer.getUdn());
        }
        return false;
    }

    public boolean stop() {
        if (mRenderer != null) {
            return JNI_stop(mRenderer.getUdn());
        }
        return false;
    }

    public boolean next() {
        if (mRenderer != null) {
            return JNI_next(mRenderer.getUdn());
        }
        return false;
    }

    public boolean previous() {
        if (mRenderer != null) {
            return JNI_previous(mRenderer.getUdn());
        }
        return false;
    }

    /**
     * Does nothing when no renderer is set; no result is reported.
     */
    public void seek(int position) {
        if (mRenderer != null) {
            JNI_seek(mRenderer.getUdn(), position);
        }
    }

    /**
     * Sends the volume as a string for ZONE; does nothing when no renderer is set.
     */
    public void setVolume(String volume) {
        if (mRenderer != null) {
            JNI_setVolume(mRenderer.getUdn(), ZONE, volume, IS_DANDM);
        }
    }

    /************************************************************************/
    /* ローカルコンテンツサーバ */
    private LocalContentsServer mLocalContentsServer;
    /**
     * Milliseconds passed to stop and also used as the delay before restartLocalContentsServer
     * starts the server again.
     */
    private long LOCAL_CONTENTS_SERVER_SHUTDOWN_WAIT = 50;

    /**
     * Binds to the first local address and tries ports 8080 through 8090 in order until start
     * succeeds. The loop increments port after every attempt, so port - 1 is the last port tried.
     * For example, success on 8082 leaves port at 8083 and logs 8082, while failure on all ports
     * logs 8090 failed. With no address, the instance is obtained but not started.
     */
    private void startLocalContentsServer(Context context) {

        mLocalContentsServer = LocalContentsServer.getInstance(context);

        String addresses[] = LocalContentsServer.findLocalAddresses();
        if (addresses.length <= 0) {
            LogUtil.w("There is no IP address");
        } else {
            String address = addresses[0];
            boolean result = false;
            short port = 8080;
            while (port <= 8090 && !result) {
                result = mLocalContentsServer.start(address, port);
                port++;
            }
            StringBuilder s = new StringBuilder();
            s.append("start LocalContentsServer ");
            s.append(address);
            s.append(":");
            s.append(port - 1);
            s.append(": ");
            s.append(result ? "succeeded" : "failed");
            LogUtil.d(s.toString());
        }
    }

    private void stopLocalContentsServer() {
        LogUtil.IN();

        if (mLocalContentsServer != null) {
            LogUtil.d("stop LocalContentsServer");
            mLocalContentsServer.stop(LOCAL_CONTENTS_SERVER_SHUTDOWN_WAIT);
        }
    }

    /**
     * Stops at once and then starts on a Timer thread after the shutdown wait, so the method
     * returns before the server is back up.
     */
    public void restartLocalContentsServer() {
        LogUtil.IN();

        stopLocalContentsServer();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startLocalContentsServer(mContext);
            }
        }, LOCAL_CONTENTS_SERVER_SHUTDOWN_WAIT);
    }

    /**
     * Builds an array one longer than the remote list and shifts the remote entries up by one, so
     * two remote servers give length 3 with the local server at index 0.
     */
    private ServerInfo[] _getServerList() {
        ServerInfo[] remoteServers = JNI_getServerList();
        ServerInfo[] servers = new ServerInfo[remoteServers.length + 1];

        ServerInfo localServer = mLocalContentsServer.getServerInfo();
        servers[0] = localServer;

        for (int i = 0; i < remoteServers.length; i++) {
            servers[i + 1] = remoteServers[i];
        }

        return servers;
    }

    private void _refreshDmsInfoList() {
        JNI_refreshDmsInfoList();
    }

    /**
     * Runs on the executor thread and routes by comparing uuid with the local server's pseudo UDN.
     */
    private ContentInfo[] _getContentList(String uuid, String objId, int offset, int count,
            String propertyName) {
        if (mLocalContentsServer.getPseudoUdn().equals(uuid)) {
            return mLocalContentsServer.getContentList(objId, offset, count, propertyName);
        } else {
            return JNI_getContentList(uuid, objId, offset, count, propertyName);
        }
    }

    private ContentInfo[] _searchContentList(String uuid, String objId, int offset, int count,
            String propertyName, String searchKey, int searchCriteria) {
        if (mLocalContentsServer.getPseudoUdn().equals(uuid)) {
            return mLocalContentsServer.searchContentList(objId, offset, count, propertyName,
                    searchKey, searchCriteria);
        } else {
            return JNI_searchContentList(uuid,  objId, offset, count,
                    propertyName,  searchKey, searchCriteria);
        }
    }

    private int _getLastContentListCount(String uuid) {
        if (mLocalContentsServer.getPseudoUdn().equals(uuid)) {
            return mLocalContentsServer.getLastContentListCount();
        } else {
            return JNI_getLastContentListCount();
        }
    }

    /**
     * For local content, registers the file under its publish URI path and limits access to the
     * current renderer's IP and UDN, then does the same for artwork if present. It then hands the
     * publish URI and metadata to the renderer through native code. Needs mRenderer set, which
     * setPlayContent checks first. Returns the native status, where 0 means success.
     */
    private int _setContent(String pickerUdn, String serverUdn, String contentId) {
        if (mLocalContentsServer.getPseudoUdn().equals(serverUdn)) {
            LocalContentInfo info = mLocalContentsServer.getContentInfo(contentId);
            String contentPath = Uri.parse(info.getPublishUri()).getEncodedPath();
            mLocalContentsServer.addContent(contentPath, info.getFilepath(), info.getMimetype());
            DSDDevice renderer = mRenderer;
            mLocalContentsServer.setRendererAccessControl(renderer.getIpAddress(), renderer.getUdn(),
                    contentPath);
            String artworkUri = info.getArtworkUri();
            // Artwork is optional; isEmpty is true for both null and the empty string.
            if (!TextUtils.isEmpty(artworkUri)) {
                String artworkPath = Uri.parse(artworkUri).getEncodedPath();
                mLocalContentsServer.addContent(artworkPath, info.getArtworkFilepath(),
                        info.getArtworkMimetype());
                mLocalContentsServer.setRendererAccessControl(renderer.getIpAddress(),
                        renderer.getUdn(), artworkPath);
            }
            return JNI_setLocalContent(pickerUdn, info.getPublishUri(), info.getMetadataXml());
        } else {
            return JNI_setContent(pickerUdn, serverUdn, contentId);
        }
    }


    /************************************************************************/
    /* リスナー */

    private void onServerNotify(String uuid, boolean available) {
        // Server availability events are forwarded only while a listener is set.
        if (mListener != null) {
            mListener.onServerStatusChange(uuid, available);
        }
    }

    private void onBeginNotifySequence() {
        // Begin and end bracket a batch of notifications, so a listener can defer its updates
        // until the end.
        if (mListener != null) {
            mListener.onBeginNotifySequence();
        }
    }

    private void onEndNotifySequence() {
        if (mListener != null) {
            mListener.onEndNotifySequence();
        }
    }

    private void onMuteChanged(boolean value) {
    }

    private void onPlayStatusChanged(int status) {
        // Both kinds of event go out tagged with the current renderer's UDN.
        if (mListener != null) {
            String udn = mRenderer.getUdn();
            // 10, 11 はトランスポートステータス、それ以外はトランスポートステート
            if (ContentPlayerStatus.STATUS_OK == status
                    || ContentPlayerStatus.STATUS_ERROR_OCCURRED == status) {
                mListener.onTransportStatusChange(udn, status);
            } else {
                mListener.onTransportStateChange(udn, status);
            }
        }
    }

    private void onVolumeChanged(String newVolume) {
        if (mListener != null) {
            String udn = mRenderer.getUdn();
            mListener.onVolumeChange(udn, newVolume);
        }
    }

    private void onPlayPositionChanged(int position, int duration) {
        if (mListener != null) {
            String udn = mRenderer.getUdn();
            mListener.onPlayPositionChange(udn, position, duration);
        }
    }

    private void onPlayActions(String actions) {
        // Splits the comma-separated action list, so "Play,Pause" gives two entries; split drops
        // trailing empties, so "Play," gives one. Null gives an empty array rather than null.
        if (mListener != null) {
            String udn = mRenderer.getUdn();
            String[] actionStrings;
            if (actions != null) {
                actionStrings = actions.split(",");
            } else {
                actionStrings = new String[0];
            }
            mListener.onPlayActionsChange(udn, actionStrings);
        }
    }

    /************************************************************************/
    /* JNIメソッド */

    private native ServerInfo[] JNI_getServerList();
    private native void JNI_refreshDmsInfoList();
    private native ContentInfo[] JNI_getContentList(String uuid, String objId,
            int offset, int count, String propertyName);
    private native ContentInfo[] JNI_searchContentList(String uuid, String objId,
            int offset, int count, String propertyName, String searchKey, int searchCriteria);
    private native int JNI_getLastContentListCount();
    private native int JNI_setLocalContent(String pickerUdn, String publishUri,
            String metadataXml);
    private native int JNI_setContent(String pickerUdn, String serverUdn, String contentId);
    private native void JNI_setMonitoringFlag(int monitoringFlag);

    private native void JNI_favorites(String favorites);
    private native void JNI_addServerNotifyListener();
    private native void JNI_removeServerNotifyListener();

    private native boolean JNI_setMute(String uuid, int zone, boolean value, boolean isAvr);

    private native boolean JNI_play(String uuid);
    private native boolean JNI_stop(String uuid);
    private native boolean JNI_pause(String uuid);
    private native boolean JNI_next(String uuid);
    private native boolean JNI_previous(String uuid);
    private native void JNI_seek(String uuid, int position);
    private native boolean JNI_setPlayZone(String uuid, String uuidDmr);
    private native VolumeStatus JNI_setVolume(String uuid, int zone, String value, boolean isAvr);
    private native ContentPlayerStatus JNI_getContentPlayerStatus(
            String uuid, int zone, boolean isAvr, int flags);
    private native ContentInfo JNI_getContent(String uuid, String ipaddress, boolean isAvr);

    private native void JNI_startStateMonitoring(String uuid, Object obj, boolean isAvr);
    private native void JNI_endStateMonitoring();

    /**
     * Any nonzero combination of flags counts as monitoring.
     */
    private static boolean isMonitoringRequired(int monitoringFlag) {
        return monitoringFlag != MONITORING_FLAG_NONE;
    }

    /**
     * GetContentList操作を非同期実行するための抽象クラス.
     *
     */
    private static abstract class ContentListTask implements Callable<ContentInfo[]> {
    }

    /**
     * GetContentList操作を非同期実行するためのクラス.
     *
     */
    private class GetContentListTask extends ContentListTask {
        /**
         * Written by set under the manager's lock and read by call on the executor thread;
         * submitting to the executor makes the writes visible to the task.
         */
        private String mUdn;
        private String mObjId;
        private int mOffset;
        private int mCount;
        private String mFilter;

        public void set(String udn, String objId, int offset, int count, String filter) {
            mUdn = udn;
            mObjId = objId;
            mOffset = offset;
            mCount = count;
            mFilter = filter;
        }

        @Override
        public ContentInfo[] call() {
            // Lowers the priority of the executor's thread, which persists for every later task
            // because that thread is reused.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return _getContentList(mUdn, mObjId, mOffset, mCount, mFilter);
        }
    }

    /**
     * SearchContentList操作を非同期実行するためのクラス.
     *
     */
    private class SearchContentListTask extends ContentListTask {
        private String mUdn;
        private String mObjId;
        private int mOffset;
        private int mCount;
        private String mFilter;
        private String mKey;
        private int mKind;

        /**
         * key and kind carry searchKey and searchCriteria from searchContentList.
         */
        public void set(String udn, String objId, int offset, int count, String filter, String key, int kind) {
            mUdn = udn;
            mObjId = objId;
            mOffset = offset;
            mCount = count;
            mFilter = filter;
            mKey = key;
            mKind = kind;
        }

        @Override
        public ContentInfo[] call() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return _searchContentList(mUdn, mObjId, mOffset, mCount, mFilter, mKey, mKind);
        }
    }
}
