package com.zendanor.CocoonLib.dmdevice;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.localcontents.Utility;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;
import com.zendanor.CocoonLib.service.ContentInfo;
import com.zendanor.CocoonLib.service.ContentPlayerManagerImpl;
import com.zendanor.CocoonLib.service.ServerInfo;
import com.zendanor.CocoonLib.service.status.ContentPlayerStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * ContentPlayerManagerImpl に対するラッパーです。
 */
public class DMDeviceControllerImpl extends AbstractDMDeviceControllerImpl implements ContentPlayerManagerImpl.NotificationListener {
	/**
	 * Number of update operations that resetShuffleOrder collects before it applies a batch. For
	 * example, a playback list of 700 rows gives 700 operations, applied in batches of 300, 300
	 * and 100.
	 */
	private static final int RESET_SHUFFLE_ORDER_LIMIT = 300;

	/**
	 * Timeouts in milliseconds for getRendererStatus. The 3000 ms value is used by on-demand
	 * status requests and by the empty-queue check in play. The 5000 ms value is used when a
	 * renderer's state is read for the first time.
	 */
	private static final long REQUEST_PLAYBACK_STATUS_MAX_DELAY = 3000L;
	private static final long INITIAL_DEVICE_STATUS_GET_TIMEOUT = 5000L;

	private static final int MONITORING_FLAG_NONE				=
			ContentPlayerManagerImpl.MONITORING_FLAG_NONE;
	/**
	 * internalFlag ORs this mask into the listener-requested flag while mControllingPlayback is
	 * true. ensureDeviceStatusInitialized also uses it as the set of fields to load.
	 */
	private static final int MONITORING_FLAG_WHILE_CONTROL_PLAYBACK =
			32799;
	/** 仮想フラグ。ContentInfoの更新。 */
	private static final int VIRTUAL_MONITORING_FLAG_PLAYING_CONTENT		= 0x8000;

	/**
	 * Keys of mLastRealStatus and of the Bundles built from network notifications. They are
	 * internal and separate from the listener-facing keys such as "play_state" and "volume".
	 */
	private static final String KEY_PLAYING_CONTENT_ID = "contentid";
	private static final String KEY_TRANSPORT_STATE = "tstate";
	private static final String KEY_AVAILABLE_ACTIONS = "actions";
	private static final String KEY_PLAY_POSITION = "position";
	private static final String KEY_PLAY_DURATION = "duration";
	private static final String KEY_VOLUME = "volume";
	private static final String KEY_PLAYING_CONTENT = "content";
	private static final String KEY_DEVICE_UDN = "devudn";
	private static final String KEY_TRANSPORT_STATUS = "tstatus";

	/**
	 * Internal outcome codes of the stop/set-URI/play sequence. onSetContentFinished turns them
	 * into DMDevicePlaybackStatus results.
	 */
	private static final int RESULT_SET_CONTENT_OK = 0;
	private static final int RESULT_SET_CONTENT_NO_CONTENT = 1;
	private static final int RESULT_SET_CONTENT_FAILED = 2;
	private static final int RESULT_SET_CONTENT_TIMEOUT = 3;
	private static final int RESULT_SET_CONTENT_FATAL_ERROR = 4;
	private static final int RESULT_SET_CONTENT_DMR_GET_STATUS_FAILURE = 5;

	/**
	 * Message codes handled in handleMessage. Any other code is passed to the superclass.
	 */
	private static final int MSG_DEVICE_NOTIFY = 0x8101;
	private static final int MSG_SERVER_STATUS = 0x8102;

	/**
	 * Both projections are read by column index (0 = _id, 1 = object_id), so the column order must
	 * not change.
	 */
	private static final String[] PROJECTION_RESET_SHUFFLE_ORDER =
			{"_id", "object_id"};
	private static final String[] PROJECTION_SERVER_EXISTS = {"_id"};
	/**
	 * The wrapped renderer manager. This object is its notification listener from construction
	 * until shutdown.
	 */
	private ContentPlayerManagerImpl mImpl;

	private Context mContext;
	/**
	 * Reused by updateServerList for each server notification. It is only reached from the
	 * MSG_SERVER_STATUS handler, so it is not shared across threads.
	 */
	private ContentValues mTmpServerValues = new ContentValues();

	// インタフェースメソッドで利用されるフィールドのロックに使用
	private Object mContentListOperationLock = new Object();

	/**
	 * Maps each token to its running list or search task and is guarded by
	 * mContentListOperationLock. An entry is removed when its task finishes uncancelled, or by the
	 * cancel methods.
	 */
	private SparseArray<ContentsRegistTask> mRunningTasks =
			new SparseArray<ContentsRegistTask>();
	/**
	 * Called from onPostExecute only for tasks that were not cancelled. Taking the lock keeps this
	 * delete from overlapping a start or cancel call.
	 */
	private ContentsRegistTask.OnFinishedListener mOnTaskFinished =
			new ContentsRegistTask.OnFinishedListener() {
				@Override
				public void onFinished(int token) {
					synchronized (mContentListOperationLock) {
						mRunningTasks.delete(token);
					}
				}
			};

	/**
	 * Token counter, read and incremented only under mContentListOperationLock, so each call to
	 * start gets a different token starting at 0.
	 */
	int mLastToken;

	/**
	 * The last event names accepted, or an empty array after null was passed. They rebuild
	 * mNotificationEventsFlag and are also the filter passed to DMDevicePlaybackStatus.filter. The
	 * field is null until the events are first set.
	 */
	private String[] mNotificationEvents;
	private int mNotificationEventsFlag = MONITORING_FLAG_NONE;
	// 変更のあったステータスの指定
	private HashSet<String> mChangedKeys = new HashSet<String>();
	// 最新の実ステータスの値
	private Bundle mLastRealStatus =
			new Bundle();

	/**
	 * Set by handleTransportStateChanged when a renderer this controller drives goes from PLAYING
	 * to STOPPED with no command pending. handleDeviceStatusChanged checks the flag after the
	 * position fields, so the next track can start while the same Bundle is still being handled.
	 */
	private boolean mTmpCheckContentPlaybackReachedToEnd;

	/**
	 * The command currently waiting for the renderer, or null. There is at most one at a time, and
	 * replacing it drops the old one without calling any of its callbacks.
	 */
	private PendingTask mPendingTask;

	/**
	 * Posted with postDelayed by setPendingTask. If a waiting command gets no answer in time, the
	 * task reports its timeout result and the slot is then cleared.
	 */
	private Runnable mPendingTaskTimeout = new Runnable() {
		@Override
		public void run() {
			LogUtil.IN("Pending task timed out");
			if (null != mPendingTask) {
				LogUtil.d("There is pending task");
				mPendingTask.onTimeout();
				unsetPendingTask();
			}
			LogUtil.OUT();
		}
	};

	/**
	 * Playback-control state. mPlaybackObjectId is the playback-list object this controller
	 * selected, or null when none is selected or the list ran out.
	 */
	private boolean mControllingPlayback = false;
	private int mRepeatMode = DMDeviceCommandBuilder.REPEAT_OFF;
	private boolean mShuffle = false;
	private String mPlaybackObjectId = null;


	// コマンド結果
	private int mTmpCommandResult;
	/**
	 * The available actions converted to DMDevicePlaybackStatus codes. While it is null, the next
	 * actions notification is processed even if it equals the cached strings.
	 */
	private int[] mLastAvailableActions;

	/**
	 * Reused task instances, configured through their setters before setPendingTask. Because they
	 * are shared, setting one up again changes any wait that already uses it.
	 */
	private SimpleCommandPendingTask mCommandPendingTask = new SimpleCommandPendingTask();
	private WaitForPlayResultTask mWaitForPlayResult = new WaitForPlayResultTask();
	private SkipPendingTask mSkipPendingTask = new SkipPendingTask();


	/**
	 * Collects one notification sequence from the manager. onEndNotifySequence posts a copy of it,
	 * so the next sequence can clear it safely.
	 */
	private Bundle mNetworkNotifiedChange =
			new Bundle();

	/**
	 * Server changes waiting for the handler, plus a pool of spare ServerStatus objects. Both
	 * lists are guarded by the monitor of mPendingServerStatusChange.
	 */
	private LinkedList<ServerStatus> mPendingServerStatusChange =
			new LinkedList<ServerStatus>();
	private LinkedList<ServerStatus> mRecycledServerStatus =
			new LinkedList<ServerStatus>();
	/**
	 * A queued server up or down event. equals compares the UDN and the alive flag, so repeating
	 * the same event before the handler runs queues it only once.
	 */
	private static class ServerStatus {
		String mUdn;
		boolean mAlive;
		@Override
		public boolean equals(Object o) {
			if (o instanceof ServerStatus) {
				ServerStatus stat = ((ServerStatus)o);
				return TextUtils.equals(stat.mUdn, mUdn) && stat.mAlive == mAlive;
			}
			return super.equals(o);
		}
	}

	/**
	 * Reused operation list for resetShuffleOrder batches.
	 */
	private ArrayList<ContentProviderOperation> mTmpOperations =
			new ArrayList<ContentProviderOperation>();


	/**
	 * コンストラクタ
	 *
	 * @param context {@link android.content.Context}
	 */
	public DMDeviceControllerImpl(Context context, Looper looper) {
		super(looper);
		// initializeServerList reads mImpl, so the manager has to be created first. The listener
		// is attached before the server table is rebuilt.
		mContext = context;
		mImpl = new ContentPlayerManagerImpl(context);
		mImpl.setNotificationListener(this);
		initializeServerList();
	}

	@Override
	public void shutdown() {
		// Running list and search tasks are cancelled before the manager is destroyed. Cancelled
		// tasks do not call mOnTaskFinished.
		super.shutdown();
		cancelAllContentListOperation();
		mImpl.setNotificationListener(null);
		if (null != mImpl) mImpl.destroy();
	}

	@Override
	public void refreshServerList() {
		// The cached server table is emptied first. Rows come back only through
		// initializeServerList, or through updateServerList when a server is reported online.
		clearServerList(mContext.getContentResolver());
		mImpl.refreshServerList();
	}

	/**
	 * Builds one MediaServer row. The three search flags are stored as 1 or 0 and are read back by
	 * getSearchableTypes to choose the search types. demo is always 0 for rows built here.
	 */
	private void fillServerValues(ContentValues v, ServerInfo info) {
		v.clear();
		v.put("udn", info.getUdn());
		v.put("friendly_name", info.getFriendlyName());
		v.put("model_name", info.getModelName());
		v.put("demo", 0);
		v.put("search_by_title", info.isSearchableByTitle() ? 1 : 0);
		v.put("search_by_artist", info.isSearchableByArtist() ? 1 : 0);
		v.put("search_by_album", info.isSearchableByAlbum() ? 1 : 0);
	}

	/**
	 * Replaces the cached table with one row for each server the manager knows about, using a
	 * single bulkInsert. An empty server list leaves the table empty.
	 */
	private void initializeServerList() {
		ContentResolver cr = mContext.getContentResolver();
		clearServerList(cr);
		ArrayList<ContentValues> v = new ArrayList<ContentValues>();
		for (ServerInfo info : mImpl.getServerList()) {
			ContentValues cv = new ContentValues();
			fillServerValues(cv, info);
			v.add(cv);
		}
		cr.bulkInsert(RemoteDataCache.MediaServer.CONTENT_URI, v.toArray(new ContentValues[0]));
		v.clear();
	}

	/**
	 * Online: finds the server in the manager's list by UDN, then updates its existing row by _id
	 * or inserts a new row. Offline: deletes the rows with that UDN. An online report with an
	 * empty UDN, or with a UDN missing from the manager's list, changes nothing.
	 */
	private void updateServerList(String udn, boolean isOnline) {
		boolean noted = false;
		LogUtil.IN();
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = null;
		String[] selectionArgs = {udn};

		if (isOnline) {
			if (!TextUtils.isEmpty(udn)) {
				for (ServerInfo info : mImpl.getServerList()) {
					if (udn.equals(info.getUdn())) {
						noted = true;
						mTmpServerValues.clear();
						fillServerValues(mTmpServerValues, info);
						mTmpServerValues.put("udn", udn);
						mTmpServerValues.put("model_name", info.getModelName());

						try {
							c = cr.query(RemoteDataCache.MediaServer.CONTENT_URI, PROJECTION_SERVER_EXISTS,
									"udn=?", selectionArgs, null);
							if (null != c && c.moveToFirst()) {
								// The UDN is taken out before the update so the key column stays
								// as it is. The insert path keeps it, because a new row needs it.
								mTmpServerValues.remove("udn");
								int updatedRows = cr.update(RemoteDataCache.MediaServer.CONTENT_URI,
										mTmpServerValues,
										"_id=" + c.getLong(0), null);
								// The update matches a single _id, so any count other than 1 is
								// only logged.
								if (1 != updatedRows)
									LogUtil.w("Unexpectedly updated " + updatedRows + " row(s).");
							} else {
								Uri inserted = cr.insert(RemoteDataCache.MediaServer.CONTENT_URI, mTmpServerValues);
								if (null == inserted) {
									LogUtil.w("Insert failed.");
								}
							}
						} finally {
							closeCursor(c);
						}
						break;
					}
				}
				if (!noted) LogUtil.w("Notified as alive but not in the list...");
			}
		} else {
			int deletedRows = cr.delete(RemoteDataCache.MediaServer.CONTENT_URI, "udn=?", selectionArgs);
			// Zero deleted rows is normal when the server was never cached.
			if (1 != deletedRows && 0 != deletedRows)
				LogUtil.w("Unexpectedly deleted " + deletedRows + " row(s).");
		}

		LogUtil.OUT();
	}

	@Override
	public int startGetContentList(String udn, String parentObjectId, String withTrackNumberStr) {
		synchronized (mContentListOperationLock) {
			// execute runs inside the lock. onFinished needs the same lock, so the finish callback
			// cannot delete the token before append registers it.
			int token = mLastToken++;
			ContentsRegistTask task = new ContentListRegistTask(mContext, token, mOnTaskFinished);
			task.execute(udn, parentObjectId, withTrackNumberStr);
			mRunningTasks.append(token, task);
			return token;
		}
	}
	@Override
	public int startSearchContentList(String udn, String parentObjectId, String query) {
		synchronized (mContentListOperationLock) {
			int token = mLastToken++;
			ContentsRegistTask task = new ContentSearchTask(mContext, token, mOnTaskFinished);
			task.execute(udn, parentObjectId, query);
			mRunningTasks.append(token, task);
			return token;
		}
	}


	@Override
	public void cancelContentListOperation(int token) {
		synchronized (mContentListOperationLock) {
			ContentsRegistTask task = mRunningTasks.get(token);
			if (null != task) {
				task.cancel(true);
				mRunningTasks.remove(token);
			}
		}
	}

	@Override
	public void cancelAllContentListOperation() {
		// Cancels every registered task and empties the map. Tasks cancelled here do not report
		// onFinished.
		synchronized (mContentListOperationLock) {
			int count = mRunningTasks.size();
			ContentsRegistTask task;
			for (int i = 0; i < count; i++) {
				task = mRunningTasks.valueAt(i);
				if (null != task) task.cancel(true);
			}
			mRunningTasks.clear();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtil.IN();
		switch (msg.what) {

			case MSG_DEVICE_NOTIFY:
				LogUtil.d("MSG_DEVICE_NOTIFY");
				handleDeviceStatusChanged((Bundle)msg.obj);
				notifyChangeset(); break;

			case MSG_SERVER_STATUS:
				LogUtil.d("MSG_SERVER_STATUS");
				doOnServerStatusChange(); break;

			default:
				super.handleMessage(msg);
				notifyChangeset(); break;
		}
		LogUtil.OUT();
	}


	@Override
	protected void setControlDeviceImpl(DSDDevice device) {
		LogUtil.IN();

		if (mImpl.setCurrentRenderer(device) && -1 != getLastTransportState()) {
			int buildFlag = internalFlag();
			ContentPlayerStatus lastReal =
					mImpl.getRendererStatus(buildFlag, INITIAL_DEVICE_STATUS_GET_TIMEOUT);

			if (null == lastReal) {
				LogUtil.d("[OUT] failed to get remote status");
				return;
			}
			initializeDeviceStatus(lastReal, buildFlag);
		}

		LogUtil.OUT();
	}

	/**
	 * The flag is rebuilt only when the events change. Null is stored as an empty array, and
	 * withControlFlags adds the internal bits.
	 */
	@Override
	protected void setPlaybackNotificationEventsImpl(String[] events, boolean withControlFlags,
			boolean resetMonitoring) {
		LogUtil.IN(events);
		if (!Arrays.equals(mNotificationEvents, events)) {
			mNotificationEvents = null != events ? events : new String[0];
			mNotificationEventsFlag = buildNotificationEventsFlag(events);
		}

		int buildFlag = mNotificationEventsFlag;

		// The control bits are added only when the caller asks for them. stopPlaybackControl uses
		// this to drop them, and play uses it to add them.
		if (withControlFlags) {
			buildFlag |= internalFlag();
		}

		LogUtil.d(String.format("flg = %d(%x)", buildFlag, buildFlag));

		if (0 == buildFlag) {
			++buildFlag; --buildFlag;
		}

		// resetMonitoring is passed through unchanged to the manager.
		mImpl.setStateMonitoringFlag(buildFlag, resetMonitoring);
		LogUtil.OUT();
	}

	@Override
	protected void requestPlaybackStatusImpl() {
		LogUtil.d("[IN]");

		// No query is made when nobody listens and the playlist is not being driven.
		if (null == mListener && !mControllingPlayback) {
			LogUtil.d("[OUT] no receiver");
			return;
		}

		int buildFlag = internalFlag();

		ContentPlayerStatus lastReal =
				mImpl.getRendererStatus(buildFlag, REQUEST_PLAYBACK_STATUS_MAX_DELAY);

		if (null == lastReal) {
			LogUtil.d("[OUT] failed to get remote status");
			return;
		}

		// On the first request this fills the cache from the same status.
		// handleDeviceStatusChanged then finds those fields unchanged, except actions, which it
		// processes while mLastAvailableActions is null.
		ensureDeviceStatusInitialized(lastReal, buildFlag);


		Bundle bundle = new Bundle();

		if (hasFlag(buildFlag, ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATE)) {
			bundle.putInt(KEY_TRANSPORT_STATE, lastReal.getTransportState());
		}
		if (hasFlag(buildFlag, ContentPlayerManagerImpl.MONITORING_FLAG_CURRENT_VOLUME)) {
			bundle.putString(KEY_VOLUME, lastReal.getVolume());
		}
		if (hasFlag(buildFlag, ContentPlayerManagerImpl.MONITORING_FLAG_AVAILABLE_ACTIONS)) {
			String[] out = lastReal.getAvailableActions().toArray(new String[0]);
			bundle.putStringArray(KEY_AVAILABLE_ACTIONS, out);
		}
		// This matches when either bit is set, and both values are then read.
		if (hasFlag(buildFlag, ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_POSITION |
				ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_DURATION)) {
			bundle.putInt(KEY_PLAY_POSITION, lastReal.getPlayPosition());
			bundle.putInt(KEY_PLAY_DURATION, lastReal.getTrackDuration());
		}

		// When the flag has this bit, the playing content is fetched again on each request and is
		// always marked as changed.
		if (hasFlag(buildFlag, VIRTUAL_MONITORING_FLAG_PLAYING_CONTENT)) {

			setLastPlayingContent(mImpl.getPlayContent());
		}


		handleDeviceStatusChanged(bundle);
		notifyPlaybackStatus();

		LogUtil.d("[OUT] succeeded");
	}

	/**
	 * Event names that are not recognized add no bits. For example, {"volume", "play_state"}
	 * yields CURRENT_VOLUME | TRANSPORT_STATE.
	 */
	private static int buildNotificationEventsFlag(String[] events) {
		if (null == events) {
			return MONITORING_FLAG_NONE;
		}

		int buildFlag = MONITORING_FLAG_NONE;

		for (String event : events) {
			if ("play_state".equals(event)) {
				buildFlag |= ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATE;
			}
			else
			if ("command_result".equals(event)) {
				// The state bit used by play_state is set together with the status bit.
				buildFlag |= ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATE |
						ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATUS;
			}
			else
			if ("actions".equals(event)) {
				buildFlag |= ContentPlayerManagerImpl.MONITORING_FLAG_AVAILABLE_ACTIONS;
			}
			else
			if ("play_duration".equals(event)) {
				buildFlag |= ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_DURATION;
			}
			else
			if ("play_position".equals(event)) {
				buildFlag |= ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_POSITION;
			}
			else
			if ("volume".equals(event)) {
				buildFlag |= ContentPlayerManagerImpl.MONITORING_FLAG_CURRENT_VOLUME;
			}
			else
			if ("play_content".equals(event)) {
				buildFlag |= VIRTUAL_MONITORING_FLAG_PLAYING_CONTENT;
			}
		}

		return buildFlag;
	}

	/**
	 * The listener's bits, plus the control mask while this controller drives playback.
	 */
	private int internalFlag() {
		return mNotificationEventsFlag |
						(mControllingPlayback ?
								MONITORING_FLAG_WHILE_CONTROL_PLAYBACK : 0
						);
	}

	/**
	 * Sends the complete current status. repeat, shuffled, have_control and udn are always put,
	 * and the other fields follow the listener's flag. Everything then goes through
	 * DMDevicePlaybackStatus.filter with mNotificationEvents. Values missing from the cache read
	 * as 0 or null.
	 */
	private void notifyPlaybackStatus() {
		LogUtil.IN();
		if (null != mListener) {
			Bundle bundle = new Bundle();
			int flag = mNotificationEventsFlag;

			bundle.putInt("repeat", mRepeatMode);
			bundle.putBoolean("shuffled", mShuffle);
			if (hasFlag(flag, ContentPlayerManagerImpl.MONITORING_FLAG_AVAILABLE_ACTIONS)) {
				bundle.putIntArray("actions", mLastAvailableActions);
			}
			if (hasFlag(flag, ContentPlayerManagerImpl.MONITORING_FLAG_CURRENT_VOLUME)) {
				bundle.putString("volume",
						mLastRealStatus.getString(KEY_VOLUME));
			}
			if (hasFlag(flag, ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_POSITION)) {
				bundle.putInt("play_position",
						mLastRealStatus.getInt(KEY_PLAY_POSITION));
			}
			if (hasFlag(flag, ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_DURATION)) {
				bundle.putInt("play_duration",
						mLastRealStatus.getInt(KEY_PLAY_DURATION));
			}
			if (hasFlag(flag, ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATE)) {
				// While any command is pending, play_state is reported as transitioning.
				boolean usePending = null != mPendingTask;
				bundle.putInt("play_state",
						translatePlayState(getLastTransportState(), usePending));
			}
			// The content is sent when it is cached, whatever the flag. A copy is sent, so the
			// receiver's changes do not reach mLastRealStatus.
			if (mLastRealStatus.containsKey(KEY_PLAYING_CONTENT)) {
				bundle.putParcelable("play_content",
						new ContentValues((ContentValues) mLastRealStatus.getParcelable(KEY_PLAYING_CONTENT)));
			}

			bundle.putBoolean("have_control", mControllingPlayback);
			DSDDevice dev = mImpl.getCurrentRenderer();
			if (null != dev) bundle.putString("udn", dev.getUdn());
			mListener.onPlayStatusObtained(DMDevicePlaybackStatus.filter(bundle, new String[][]{mNotificationEvents}));
		}
		LogUtil.OUT();
	}

	/**
	 * Sends only the keys marked since the last call. The marks are cleared even when there is no
	 * listener, so those changes are dropped, not held for later.
	 */
	private void notifyChangeset() {
		LogUtil.IN();
		if (!mChangedKeys.isEmpty()) {
			if (null != mListener) {
				Bundle bundle = new Bundle();
				if (mChangedKeys.contains("command_result")) {
					bundle.putInt("command_result", mTmpCommandResult);
				}
				if (mChangedKeys.contains("repeat")) {
					bundle.putInt("repeat", mRepeatMode);
				}
				if (mChangedKeys.contains("shuffled")) {
					bundle.putBoolean("shuffled", mShuffle);
				}
				if (mChangedKeys.contains("actions")) {
					bundle.putIntArray("actions", mLastAvailableActions);
				}
				if (mChangedKeys.contains("volume")) {
					bundle.putString("volume",
							mLastRealStatus.getString(KEY_VOLUME));
				}
				if (mChangedKeys.contains("play_position")) {
					bundle.putInt("play_position",
							mLastRealStatus.getInt(KEY_PLAY_POSITION));
				}
				if (mChangedKeys.contains("play_duration")) {
					bundle.putInt("play_duration",
							mLastRealStatus.getInt(KEY_PLAY_DURATION));
				}
				if (mChangedKeys.contains("play_state")) {
					boolean usePending = null != mPendingTask;
					bundle.putInt("play_state",
							translatePlayState(getLastTransportState(), usePending));
				}
				if (mChangedKeys.contains("play_content") &&
						mLastRealStatus.containsKey(KEY_PLAYING_CONTENT)) {
					bundle.putParcelable("play_content",
							new ContentValues((ContentValues) mLastRealStatus.getParcelable(KEY_PLAYING_CONTENT)));
				}

				if (mChangedKeys.contains("have_control")) {
					bundle.putBoolean("have_control", mControllingPlayback);
				}

				DSDDevice dev = mImpl.getCurrentRenderer();
				if (null != dev) bundle.putString("udn", dev.getUdn());
				mListener.onPlayStatusChange(DMDevicePlaybackStatus.filter(bundle, new String[][]{mNotificationEvents}));

			}

			mChangedKeys.clear();
		}

		LogUtil.OUT();
	}

	private void markChanged(String key) {
		LogUtil.d("[IN] marked as changed: " + key);
		mChangedKeys.add(key);
	}

	private boolean isMarkedChanged(String...keys) {
		for (String key : keys) {
			if (mChangedKeys.contains(key)) return true;
		}
		return false;
	}

	/**
	 * The key is marked before the value is stored. Both happen on the handler thread, so the
	 * order makes no difference to notifyChangeset.
	 */
	private void setCommandResult(int result) {
		LogUtil.d("[IN] command result was set: " + result);
		markChanged("command_result");
		mTmpCommandResult = result;
	}


	// ステータス更新
	// **************************************


	private void initializeDeviceStatus(ContentPlayerStatus status, int initializedFlag) {
		// Fields are filled only for the bits in initializedFlag, so unrequested fields keep the
		// getInt defaults. A null status leaves just an empty play_content. The transport state
		// then stays uncached (-1), and the next ensureDeviceStatusInitialized tries again.
		LogUtil.IN();
		// Old values are cleared first. Playing content is fetched only while PLAYING or
		// PAUSED_PLAYBACK, otherwise it is cleared.
		mLastRealStatus.clear();
		if (null == status) {

			setLastPlayingContent(null);
			return;
		}

		DSDDevice dev = mImpl.getCurrentRenderer();
		// The renderer UDN is cached so that handleDeviceStatusChanged can compare it with the UDN
		// carried by later notifications.
		if (null != dev) mLastRealStatus.putString(KEY_DEVICE_UDN, dev.getUdn());

		if (hasFlag(initializedFlag, ContentPlayerManagerImpl.MONITORING_FLAG_TRANSPORT_STATE)) {
			int tstate = status.getTransportState();

			mLastRealStatus.putInt(KEY_TRANSPORT_STATE, tstate);

			// 再生中・一時停止中のときのみ再生中コンテンツを取得する
			if (ContentPlayerStatus.STATE_PLAYING == tstate ||
					ContentPlayerStatus.STATE_PAUSED_PLAYBACK == tstate) {

				setLastPlayingContent(mImpl.getPlayContent());
			}
			else
				setLastPlayingContent(null);
		}

		if (hasFlag(initializedFlag, ContentPlayerManagerImpl.MONITORING_FLAG_AVAILABLE_ACTIONS)) {
			mLastRealStatus.putStringArray(KEY_AVAILABLE_ACTIONS,
					status.getAvailableActions().toArray(new String[0]));
		}

		if (hasFlag(initializedFlag, ContentPlayerManagerImpl.MONITORING_FLAG_CURRENT_VOLUME)) {
			mLastRealStatus.putString(KEY_VOLUME, status.getVolume());
		}

		if (hasFlag(initializedFlag, ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_POSITION |
				ContentPlayerManagerImpl.MONITORING_FLAG_TRACK_DURATION)) {
			mLastRealStatus.putInt(KEY_PLAY_DURATION, status.getTrackDuration());
			mLastRealStatus.putInt(KEY_PLAY_POSITION, status.getPlayPosition());
		}

		LogUtil.OUT();
	}



	/**
	 * Uses a status the caller already fetched. It loads the cache only when no transport state is
	 * stored yet.
	 */
	private void ensureDeviceStatusInitialized(ContentPlayerStatus status, int toInitializeFlag) {
		if (!mLastRealStatus.containsKey(KEY_TRANSPORT_STATE)) {
			initializeDeviceStatus(status, toInitializeFlag);
		}
	}

	/**
	 * Fetches the status itself, with the control mask and the 5000 ms timeout. If the fetch
	 * fails, the state stays -1, so pause and seek then answer RESULT_INVALID_STATE.
	 */
	private void ensureDeviceStatusInitialized() {

		// 初期化されたか？
		if (!mLastRealStatus.containsKey(KEY_TRANSPORT_STATE)) {
			// 初期化する
			ContentPlayerStatus lastReal =
					mImpl.getRendererStatus(MONITORING_FLAG_WHILE_CONTROL_PLAYBACK,
							INITIAL_DEVICE_STATUS_GET_TIMEOUT);

			initializeDeviceStatus(lastReal, MONITORING_FLAG_WHILE_CONTROL_PLAYBACK);
		}
	}

	// 未初期化の場合は -1
	private int getLastTransportState() {
		// handleDeviceStatusChanged tests for -1 so that it does not treat the first cached state
		// as a transition.
		return mLastRealStatus.getInt(KEY_TRANSPORT_STATE, -1);
	}

	/**
	 * This is null after setPlaybackContent, or when no content is cached. play then sees the
	 * selected object as not yet playing.
	 */
	private String getLastPlayingContentId() {
		return mLastRealStatus.getString(KEY_PLAYING_CONTENT_ID);
	}

	/**
	 * play_content is marked even when the content has not changed. A null content stores an empty
	 * ContentValues, so the key still exists, while the id key is removed.
	 */
	private void setLastPlayingContent(ContentInfo c) {
		LogUtil.IN();
		markChanged("play_content");
		mLastRealStatus.putParcelable(KEY_PLAYING_CONTENT, buildContentInfoValues(c));
		if (null != c) {
			LogUtil.d("incoming ContentInfo ID=\"" + c.getObjectId() + "\"");
			mLastRealStatus.putString(KEY_PLAYING_CONTENT_ID, c.getObjectId());
		}
		else {
			LogUtil.d("incoming ContentInfo is null");
			mLastRealStatus.remove(KEY_PLAYING_CONTENT_ID);
		}
		LogUtil.OUT();
	}

	/**
	 * デバイスから通知されたステータス変化を処理する
	 */
	private void handleDeviceStatusChanged(Bundle status) {
		LogUtil.IN();

		// The cached renderer UDN follows the UDN carried by the notification.
		if (status.containsKey(KEY_DEVICE_UDN)) {
			String oldDev = mLastRealStatus.getString(KEY_DEVICE_UDN);
			String newDev = status.getString(KEY_DEVICE_UDN);
			LogUtil.v("Device UDN old:" + oldDev + " new:" + newDev);
			if (!TextUtils.isEmpty(oldDev)) {
				oldDev.equals(newDev);
			}

			mLastRealStatus.putString(KEY_DEVICE_UDN, newDev);
		}

		boolean errorOccured = false;
		// Transport status is handled first so that an error seen here keeps
		// handleTransportStateChanged from running for the same bundle. The handler fires only
		// when the status changes to STATUS_ERROR_OCCURRED, and 144 stands in for a status never
		// seen.
		if (status.containsKey(KEY_TRANSPORT_STATUS)) {
			int last = mLastRealStatus.getInt(KEY_TRANSPORT_STATUS,
					144);
			int newStat = status.getInt(KEY_TRANSPORT_STATUS);
			LogUtil.d("TransportStatus old:" + last + " new:" + newStat);

			mLastRealStatus.putInt(KEY_TRANSPORT_STATUS, newStat);
			if (last != newStat &&
					ContentPlayerStatus.STATUS_ERROR_OCCURRED == newStat) {
				handleErrorOccured();

				errorOccured = true;
			}
		}
		// Processed when the array differs, or while no converted actions exist yet. For example,
		// a first notification equal to the cache still fills mLastAvailableActions and marks
		// "actions".
		if (status.containsKey(KEY_AVAILABLE_ACTIONS)) {
			String[] last = mLastRealStatus.getStringArray(KEY_AVAILABLE_ACTIONS);
			String[] newAct = status.getStringArray(KEY_AVAILABLE_ACTIONS);
			LogUtil.d("TransportActions old: " + (null != last ? last : (Object)"null"));
			LogUtil.d("TransportActions new: " + (null != newAct ? newAct : (Object)"null"));
			if (!Arrays.equals(last, newAct) || null == mLastAvailableActions) {
				mLastRealStatus.putStringArray(KEY_AVAILABLE_ACTIONS, newAct);
				markChanged("actions");
				handleAvailableActionsChanged(last);
			}
		}
		// The cache is updated before the handler runs, so a PendingTask that reads
		// getLastTransportState sees the new state. No handler runs when the old state was -1 or
		// when an error was found in this Bundle.
		if (status.containsKey(KEY_TRANSPORT_STATE)) {
			int last = getLastTransportState();
			int newState = status.getInt(KEY_TRANSPORT_STATE);
			LogUtil.d("TransportState old:" + last + " new:" + newState);

			mLastRealStatus.putInt(KEY_TRANSPORT_STATE, newState);
			if (-1 != last && last != newState && !errorOccured) {
				handleTransportStateChanged(last);
			}

			// play_state is marked only when the translated value changes. For example, 2 to 4
			// both map to STATE_STOPPED, so no change is marked.
			if (translatePlayState(last, false) !=
					translatePlayState(newState, false)) {
				markChanged("play_state");
			}
		}

		// The old position and duration are read before any update (defaults 0 and -1). The
		// duration default is -1, so the first duration received is treated as a change unless it
		// is also -1.
		int currentPosi = mLastRealStatus.getInt(KEY_PLAY_POSITION, 0);
		int currentDura = mLastRealStatus.getInt(KEY_PLAY_DURATION, -1);
		if (status.containsKey(KEY_PLAY_POSITION)) {
			int posi = status.getInt(KEY_PLAY_POSITION);
			LogUtil.d("Play Position old:" + currentPosi + " new:" + posi);

			if (currentPosi != posi) {
				mLastRealStatus.putInt(KEY_PLAY_POSITION, posi);
				markChanged("play_position");
			}
		}
		if (status.containsKey(KEY_PLAY_DURATION)) {
			int dura = status.getInt(KEY_PLAY_DURATION);
			LogUtil.d("Play Duration old:" + currentDura + " new:" + dura);

			if (currentDura != dura) {
				mLastRealStatus.putInt(KEY_PLAY_DURATION, dura);
				markChanged("play_duration");
			}
		}

		// isMarkedChanged also sees marks left by earlier calls that notifyChangeset has not yet
		// cleared. The end flag comes from handleTransportStateChanged earlier in this same call.
		if (isMarkedChanged("play_position", "play_duration") ||
			mTmpCheckContentPlaybackReachedToEnd) {

			handlePlayPositionChanged(currentPosi, currentDura);
		}

		// The notified volume must not be null, because equals is called on it.
		if (status.containsKey(KEY_VOLUME)) {
			String last = mLastRealStatus.getString(KEY_VOLUME);
			String newVol = status.getString(KEY_VOLUME);
			LogUtil.d("Volume old:" + last + " new:" + newVol);

			if (!newVol.equals(last)) {
				mLastRealStatus.putString(KEY_VOLUME, newVol);
				markChanged("volume");
			}
		}
	}

	/**
	 * The pending task handles the error first. The later check reads mPendingTask after that
	 * handler has run, so it sees whatever task the handler left installed.
	 */
	private void handleErrorOccured() {
		LogUtil.IN();

		if (null != mPendingTask) {
			mPendingTask.onErrorOccured();
		}

		if (mControllingPlayback && null == mPendingTask) {
			LogUtil.d("Detected current content is not playable");

			// 再生できないコンテンツを飛ばして次へ
			playNextTrack(true);
		}

		LogUtil.OUT();
	}

	/**
	 * Converts the strings just stored in the cache into DMDevicePlaybackStatus codes for the
	 * listener Bundles.
	 */
	private void handleAvailableActionsChanged(String[] last) {
		LogUtil.IN();


		// オリジナルに変換
		mLastAvailableActions = translateActions(mLastRealStatus.getStringArray(KEY_AVAILABLE_ACTIONS));


		LogUtil.OUT();
	}

	/**
	 * The end flag is cleared first, so a new state change cancels an end-of-track detection that
	 * has not run yet. A pending task receives the new and previous states. Without one, an
	 * unexpected stop is flagged, and entering PLAYING refreshes the playing content.
	 */
	private void handleTransportStateChanged(int prevState) {
		LogUtil.IN();

		mTmpCheckContentPlaybackReachedToEnd = false;

		if (null != mPendingTask) {
			mPendingTask.onTransportStateChanged(mLastRealStatus.getInt(KEY_TRANSPORT_STATE), prevState);
		}
		else {

			int newState = getLastTransportState();
			// 想定外の停止 (PLAYING -> STOPPED)
			if (ContentPlayerStatus.STATE_PLAYING == prevState &&
					ContentPlayerStatus.STATE_STOPPED == newState &&
					mControllingPlayback) {

				LogUtil.d("Playback stopped unexpectedly");
				// 正規化処理は、次の position 変化通知のときに行う
				mTmpCheckContentPlaybackReachedToEnd = true;
			}

			if (ContentPlayerStatus.STATE_PLAYING == newState) {

				setLastPlayingContent(mImpl.getPlayContent());
			}
		}

		LogUtil.OUT();
	}

	// 再生終了を検出した場合は次のトラックへ
	private void handlePlayPositionChanged(int prevPos, int prevDura) {
		LogUtil.IN();

		// The flag is cleared even if control was lost after it was set, so it is acted on at most
		// once.
		if (mTmpCheckContentPlaybackReachedToEnd) {
			LogUtil.d("Reached to end, oldPosition=" + prevPos + " oldDuration=" + prevDura);
			if (mControllingPlayback) {
				LogUtil.d("End-of-playback detected, start next track playback");
				// Next
				playNextTrack(false);
			}

			mTmpCheckContentPlaybackReachedToEnd = false;
		}

		LogUtil.OUT();
	}

	/**
	 * error is passed on to the list walk, together with the repeat and shuffle modes. When no
	 * object follows, mPlaybackObjectId becomes null, and a later play(true) starts again from the
	 * first entry.
	 */
	private void playNextTrack(boolean error) {

		ContentInfo playedContent = getPlayContentInfo();

		// 再生中のコンテンツが自分の設定したものでなければ再生リストをクリアする
		if ((null == playedContent) ||
				(null == playedContent.getObjectId()) ||
				!playedContent.getObjectId().equals(mPlaybackObjectId)) {

			Utility.clearPlaybackList(mContext);
			return;
		}

		mPlaybackObjectId = getNextPrevPlaybackObjectId(mPlaybackObjectId, false/*next*/, error);
		if (null != mPlaybackObjectId) {
			startPlayback(false, false);
		}
		else LogUtil.d("No more playback content");
	}

	/**
	 * The old timeout is always removed, so a replaced task never receives onTimeout. A new
	 * timeout is scheduled only for a non-null task with a positive delay.
	 */
	private void setPendingTask(long timeout, PendingTask task) {
		mPendingTask = task;
		removeCallbacks(mPendingTaskTimeout);
		if (null != task && 0 < timeout) {
			LogUtil.d("Set task timeout " + timeout + "ms");
			postDelayed(mPendingTaskTimeout, timeout);
		}
	}

	private void setPendingTask(PendingTask task) {
		// Both constants are 10 000 ms, so the timeout is 10 seconds whether the screen is on or
		// off.
		final long PENDING_TIMEOUT = 10 * 1000L, PENDING_TIMEOUT_SCREEN_OFF = 10 * 1000L;
		boolean screenOn = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		setPendingTask(screenOn ? PENDING_TIMEOUT : PENDING_TIMEOUT_SCREEN_OFF, task);
	}

	/**
	 * Empties the slot and cancels its timeout. The removed task gets no callback.
	 */
	private void unsetPendingTask() {
		LogUtil.IN();
		setPendingTask(null);
	}

	/**
	 * Returns the shared SimpleCommandPendingTask. Calling this again changes the expected state
	 * of any wait already using it.
	 */
	private PendingTask waitForTransportState(int state) {
		LogUtil.d("[IN] wait for state changing to " + state);
		mCommandPendingTask.setExpectedTransportState(state);
		return mCommandPendingTask;
	}

	@Override
	protected void setRepeatMode(int mode, boolean setCommandResult) {
		LogUtil.d("[IN] mode:" + mode);
		if (mode != mRepeatMode) {
			mRepeatMode = mode;
			if (mControllingPlayback) {
				markChanged("repeat");
			}
		}
		if (setCommandResult) setCommandResult(DMDevicePlaybackStatus.RESULT_OK);
	}

	@Override
	protected void setShuffled(boolean shuffled, boolean setCommandResult) {
		LogUtil.d("[IN] shuffled:" + shuffled);
		if (shuffled != mShuffle) {
			mShuffle = shuffled;
			if (mControllingPlayback) {
				markChanged("shuffled");
			}
		}
		if (setCommandResult) {
			if (mControllingPlayback && mShuffle && null != mPlaybackObjectId) {
				resetShuffleOrder(mPlaybackObjectId);
			}

			setCommandResult(DMDevicePlaybackStatus.RESULT_OK);
		}
	}

	@Override
	protected void setPlaybackContent(String objectId) {
		LogUtil.d("[IN] content:" + objectId);
		// Clearing the cached id makes the next play while controlling run the full stop/set/play
		// sequence for this object.
		mPlaybackObjectId = objectId;

		// 保持している再生中コンテンツIDをリセットする
		mLastRealStatus.remove(KEY_PLAYING_CONTENT_ID);
	}

	@Override
	protected void stopPlaybackControl() {
		LogUtil.d("[IN]");
		if (mControllingPlayback) {
			mControllingPlayback = false;

			setPlaybackNotificationEventsImpl(mNotificationEvents, true, false);
			markChanged("have_control");
		}
	}

	@Override
	protected void play(boolean requestControl) {
		LogUtil.d("[IN]");
		unsetPendingTask();
		ensureDeviceStatusInitialized();
		boolean isFirstPlayback = false;

		if (requestControl) {
			mControllingPlayback = true;
			setPlaybackNotificationEventsImpl(mNotificationEvents, true, false);
			markChanged("have_control");

			if (null == mPlaybackObjectId) {
				if (null == (mPlaybackObjectId = getFirstPlaybackObjectId())) {
					LogUtil.w("Playback queue is empty");

					// With an empty queue, a failed renderer status query is reported as
					// RESULT_DMR_GET_STATUS_FAILURE rather than RESULT_FAILED.
					int toInitialize = internalFlag();
					if (null == mImpl.getRendererStatus(toInitialize,
							REQUEST_PLAYBACK_STATUS_MAX_DELAY)) {

						onSetContentFinished(RESULT_SET_CONTENT_DMR_GET_STATUS_FAILURE);
					}
					else onSetContentFinished(RESULT_SET_CONTENT_FAILED);
					return;
				}
			}
			isFirstPlayback = true;
		}

		// While controlling, a selected object that differs from the cached playing id goes
		// through startPlayback, not a plain Play action.
		if (mControllingPlayback && !TextUtils.equals(mPlaybackObjectId, getLastPlayingContentId())) {
			startPlayback(isFirstPlayback, false);
		}
		else {
			int lastState = getLastTransportState();
			switch (lastState) {
				case ContentPlayerStatus.STATE_PAUSED_PLAYBACK:
				case ContentPlayerStatus.STATE_STOPPED:
				case ContentPlayerStatus.STATE_NO_MEDIA_PRESENT:
					// Allow
					break;

				case ContentPlayerStatus.STATE_PLAYING:
					// When control is requested and the same object is already playing, playback
					// restarts from the beginning. Without requestControl, Play is sent again and
					// RESULT_OK is set at once.
					if (requestControl && TextUtils.equals(mPlaybackObjectId, getLastPlayingContentId())) {
						// 再生済みの場合は最初から
						playAgainFromBeginning();
						return;
					}
					break;

				default:
					// Disallow
					LogUtil.w("Play is allowed while " +
							"STOPPED, PLAYING, PAUSED_PLAYBACK");
					setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
					return;
			}

			// Already PLAYING: the result is OK at once. Controlling: WaitForPlayResult waits and
			// may skip on error. Otherwise the task simply expects PLAYING.
			if (mImpl.play()) {
				if (ContentPlayerStatus.STATE_PLAYING == lastState) {
					setCommandResult(DMDevicePlaybackStatus.RESULT_OK);
				}
				else if (mControllingPlayback) {
					setPendingTask(mWaitForPlayResult
							.setIsFirstPlayback(isFirstPlayback)
							.setSkipPreviousOnError(false));
				}
				else setPendingTask(waitForTransportState(ContentPlayerStatus.STATE_PLAYING));
			}
			else {
				LogUtil.w("Play returned fail");
				setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
			}
		}
	}

	/**
	 * Stops the renderer if needed, sets the selected object, then plays it. A null object gives
	 * RESULT_FAILED through the NO_CONTENT code.
	 */
	private void startPlayback(boolean isFirstPlayback, boolean currentSkipped) {
		LogUtil.d("[IN] object=\"" + mPlaybackObjectId + "\"");
		if (null == mPlaybackObjectId) {
			onSetContentFinished(RESULT_SET_CONTENT_NO_CONTENT);
			return;
		}

		try {
			int lastState = getLastTransportState();

			// Renderers with no media or already stopped need no Stop, so the content is set at
			// once.
			if (ContentPlayerStatus.STATE_NO_MEDIA_PRESENT == lastState ||
					ContentPlayerStatus.STATE_STOPPED == lastState) {
				// 停止不要
				onStoppedBeforeSetContent(isFirstPlayback, currentSkipped);
			}
			else {
				// The wait uses SetContentPendingTask, so an error becomes FATAL_ERROR and a
				// timeout becomes TIMEOUT. Any state other than STOPPED fails the sequence.
				if (mImpl.stop()) {
					setPendingTask(new SetContentPendingTask(){
						@Override
						public void onTransportStateChanged(int state, int prev) {
							LogUtil.d("[IN] WaitForStopped.onTransportStateChanged(" + state + ", " + prev + ")");
							super.onTransportStateChanged(state, prev);
							if (ContentPlayerStatus.STATE_STOPPED == state) try {

								LogUtil.d("current state: STOPPED");

								onStoppedBeforeSetContent(isFirstPlayback, currentSkipped);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} else {
								LogUtil.w("Unexpected incoming TransportState: " + state);
								onSetContentFinished(RESULT_SET_CONTENT_FAILED);
							}
						}

					});
				} else {
					// If the Stop action fails, the sequence continues and tries to set the
					// content anyway.
					onStoppedBeforeSetContent(isFirstPlayback, currentSkipped);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private void onStoppedBeforeSetContent(boolean isFirstPlayback, boolean currentSkipped)
			throws InterruptedException {
		// The server UDN is looked up for the object. lastState is the cached state, which is
		// STOPPED when this runs from the stop-wait handler, because the cache is updated before
		// handlers run.
		if (mImpl.setPlayContent(getServerUdnForPlaybackContent(
				mPlaybackObjectId), mPlaybackObjectId)) {
			int lastState = getLastTransportState();

			switch (lastState) {
				// For these states, play is sent right away, using the WaitForPlayResult options
				// of this sequence.
				case ContentPlayerStatus.STATE_PLAYING:
				case ContentPlayerStatus.STATE_STOPPED:
				case 10:
				case 11:

					LogUtil.d("state: STOPPED(" + lastState + ")");
					mWaitForPlayResult
							.setIsFirstPlayback(isFirstPlayback)
							.setSkipPreviousOnError(currentSkipped);

					onSetContentFinished(RESULT_SET_CONTENT_OK);
					break;

				// With no media, the renderer is expected to leave this state after the URI is
				// set. STOPPED or PAUSED_PLAYBACK then leads to Play, PLAYING is checked directly,
				// and any other state fails.
				case ContentPlayerStatus.STATE_NO_MEDIA_PRESENT:

					LogUtil.d("current state: NO_MEDIA_PRESENT");
					setPendingTask(new SetContentPendingTask(){
						@Override
						public void onTransportStateChanged(int state, int prev) {
							LogUtil.d("[IN] WaitForStopped.onTransportStateChanged(" + state + ", " + prev + ")");
							super.onTransportStateChanged(state, prev);
							switch (state) {
								case ContentPlayerStatus.STATE_STOPPED:

									LogUtil.d("current state: STOPPED");
									mWaitForPlayResult
											.setIsFirstPlayback(isFirstPlayback)
											.setSkipPreviousOnError(currentSkipped);

									onSetContentFinished(RESULT_SET_CONTENT_OK);
									break;

								case ContentPlayerStatus.STATE_PAUSED_PLAYBACK:
									LogUtil.w("Unexpected incoming TransportState: " + state);
									mWaitForPlayResult
											.setIsFirstPlayback(isFirstPlayback)
											.setSkipPreviousOnError(currentSkipped);

									onSetContentFinished(RESULT_SET_CONTENT_OK);
									break;

								case ContentPlayerStatus.STATE_PLAYING:

									LogUtil.d("current state: PLAYING");
									onPlayingAfterPlayCommand();
									break;

								default:
									LogUtil.w("Unexpected incoming TransportState:" + state);
									onSetContentFinished(RESULT_SET_CONTENT_FAILED);
									break;
							}
						}
					});
					break;

				default:
					LogUtil.d("state: ???(" + lastState + ")");
					onSetContentFinished(RESULT_SET_CONTENT_FAILED);
					break;
			}
		} else {
			onSetContentFinished(RESULT_SET_CONTENT_FAILED);
			LogUtil.d("[OUT] SetAVTransportURI failed");

		}
	}

	/**
	 * OK sends Play and waits with mWaitForPlayResult as the caller set it up. If Play fails, the
	 * result becomes FAILED. For example, code 3 (TIMEOUT) is reported as RESULT_TIMEOUT.
	 */
	private void onSetContentFinished(int result) {
		LogUtil.d("[IN] result:" + result);
		if (RESULT_SET_CONTENT_OK == result) {
			if (mImpl.play()) {
				LogUtil.d("Play action succeeded");
				setPendingTask(mWaitForPlayResult);
				LogUtil.d("[OUT] wait for Play result");
				return;
			}
			LogUtil.d("Play action failed");
			result = RESULT_SET_CONTENT_FAILED;
		}

		// NO_CONTENT, FAILED, FATAL_ERROR and an OK whose play command failed all become
		// RESULT_FAILED. Only TIMEOUT and DMR status failure differ.
		switch (result) {
			case RESULT_SET_CONTENT_TIMEOUT:
				result = DMDevicePlaybackStatus.RESULT_TIMEOUT; break;
			case RESULT_SET_CONTENT_DMR_GET_STATUS_FAILURE:
				result = DMDevicePlaybackStatus.RESULT_DMR_GET_STATUS_FAILURE; break;
			default:
				result = DMDevicePlaybackStatus.RESULT_FAILED; break;
		}

		setCommandResult(result);
		LogUtil.d("[OUT] failed");
	}

	/**
	 * Succeeds only when the renderer reports the object this controller selected. A null content
	 * fails, and the reported object id must not be null. The playing content is cached in both
	 * cases.
	 */
	private void onPlayingAfterPlayCommand() {

		LogUtil.d("[IN]");
		ContentInfo c = mImpl.getPlayContent();
		setLastPlayingContent(c);
		if (null != c && c.getObjectId().equals(mPlaybackObjectId)) {
			setCommandResult(DMDevicePlaybackStatus.RESULT_OK);
		}
		else {
			LogUtil.d("Playing content is not my set");
			setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
		}
	}

	@Override
	protected void pause() {
		LogUtil.d("[IN]");
		unsetPendingTask();
		ensureDeviceStatusInitialized();
		int lastState = getLastTransportState();

		switch (lastState) {
			case ContentPlayerStatus.STATE_PLAYING:
			case ContentPlayerStatus.STATE_PAUSED_PLAYBACK:
				break;

			default:
				LogUtil.w("Pause is allowed while PLAYING");
				setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
				return;
		}

		if (mImpl.pause()) {
			if (ContentPlayerStatus.STATE_PLAYING == lastState) {
				setPendingTask(waitForTransportState(ContentPlayerStatus.STATE_PAUSED_PLAYBACK));
			}
			if (ContentPlayerStatus.STATE_PAUSED_PLAYBACK == lastState) {
				setPendingTask(waitForTransportState(ContentPlayerStatus.STATE_PLAYING));
			}
		}
		else setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
	}

	@Override
	protected void stop() {
		LogUtil.d("[IN]");
		unsetPendingTask();
		ensureDeviceStatusInitialized();
		int lastState = getLastTransportState();

		switch (lastState) {
			case ContentPlayerStatus.STATE_NO_MEDIA_PRESENT:
				LogUtil.w("Stop is not allowed while NO_MEDIA_PRESENT");
				setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
				break;

			default:
				mImpl.stop();
				setPendingTask(waitForTransportState(ContentPlayerStatus.STATE_STOPPED));
				break;
		}
	}

	@Override
	protected void seek(int pos) {
		LogUtil.d("[IN]");
		unsetPendingTask();
		ensureDeviceStatusInitialized();
		int lastState = getLastTransportState();

		switch (lastState) {
			case ContentPlayerStatus.STATE_PLAYING:
				mImpl.seek(pos);
				setCommandResult(DMDevicePlaybackStatus.RESULT_OK);
				break;

			default:
				LogUtil.w("Seek is allowed while PLAYING");
				setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
				break;
		}
	}

	@Override
	protected void skip(boolean previous) {
		LogUtil.d("[IN] " + (previous ? "Previous" : "Next"));
		unsetPendingTask();
		ensureDeviceStatusInitialized();

		int lastState = getLastTransportState();

		if (mControllingPlayback) {
			String lastObjectId = mPlaybackObjectId;
			mPlaybackObjectId = getNextPrevPlaybackObjectId(
					lastObjectId, previous, true);
			if (TextUtils.isEmpty(mPlaybackObjectId)) {
				// 元に戻す
				mPlaybackObjectId = lastObjectId;
				if (ContentPlayerStatus.STATE_PLAYING == lastState) {
					stop();
				}
				else setCommandResult(DMDevicePlaybackStatus.RESULT_OK);
			}
			else {
				startPlayback(false, previous);
			}
		}
		else {
			// Without control, the renderer's own Next or Previous is used. It is allowed only in
			// PLAYING or STOPPED, and the renderer is expected to return to the state it had
			// before.
			switch (lastState) {
				case ContentPlayerStatus.STATE_PLAYING:
				case ContentPlayerStatus.STATE_STOPPED:
					break;

				default:
					LogUtil.w("Next/Previous is allowed while " +
							"STOPPED or PLAYING, by spec.");
					setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
					return;
			}

			if (previous ? (!mImpl.previous()) : (!mImpl.next())) {
				setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
				return;
			}

			setPendingTask(
					mSkipPendingTask.setExpectedFinalState(lastState));
		}
	}

	@Override
	protected void playAgainFromBeginning() {
		LogUtil.d("[IN]");
		unsetPendingTask();
		ensureDeviceStatusInitialized();

		if (mControllingPlayback) {
			startPlayback(false,
					false);
		}
		else {
			int lastState = getLastTransportState();

			switch (lastState) {
				case ContentPlayerStatus.STATE_STOPPED:

					// 停止しているならPlayするのみ
					play(false);
					break;

				case ContentPlayerStatus.STATE_PLAYING:
				case ContentPlayerStatus.STATE_PAUSED_PLAYBACK:

					mImpl.stop();
					setPendingTask(new PendingTask(){
						@Override
						public void onTransportStateChanged(int state, int prev) {
							LogUtil.d("[IN] WaitForStopped.onTransportStateChanged(" + state + ", " + prev + ")");
							super.onTransportStateChanged(state, prev);
							if (ContentPlayerStatus.STATE_STOPPED == state) {
								if (mImpl.play()) {
									setPendingTask(mSkipPendingTask.setExpectedFinalState(
											ContentPlayerStatus.STATE_PLAYING));
								}
								else {
									setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
								}
							}
							else {
								LogUtil.w("Unexpected incoming TransportState: " + state);
								setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
							}
						}
					});
					break;

				default:
					LogUtil.w("Play is allowed while " +
							"STOPPED, PLAYING, or PAUSED_PLAYBACK");
					setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
					break;
			}
		}
	}

	@Override
	protected void setVolume(String volume) {
		LogUtil.IN("volume:\"" + volume + "\"");
		mImpl.setVolume(volume);
	}

	@Override
	public void onServerStatusChange(String udn, boolean online) {
		LogUtil.IN("\"" + udn + "\", " + online);
		synchronized (mPendingServerStatusChange) {
			ServerStatus st = null;
			if (mRecycledServerStatus.isEmpty()) {
				st = new ServerStatus();
			} else {
				st = mRecycledServerStatus.remove();
			}

			st.mUdn = udn; st.mAlive = online;
			if (!mPendingServerStatusChange.contains(st)) {
				mPendingServerStatusChange.add(st);
			} else {
				mRecycledServerStatus.add(st);
			}

			removeMessages(MSG_SERVER_STATUS);
			sendEmptyMessage(MSG_SERVER_STATUS);
		}
		LogUtil.OUT();
	}

	/**
	 * The queue is copied and cleared under the lock, and the provider work runs outside it.
	 * onServerLost is sent only for servers going offline, and the objects go back to the pool
	 * afterwards.
	 */
	private void doOnServerStatusChange() {
		ServerStatus[] statuses = null;
		synchronized (mPendingServerStatusChange) {
			statuses = mPendingServerStatusChange.toArray(new ServerStatus[0]);
			mPendingServerStatusChange.clear();
		}

		for (ServerStatus st : statuses) {
			updateServerList(st.mUdn, st.mAlive);
			if (!st.mAlive) {
				if (null != mListener) mListener.onServerLost(st.mUdn);
			}
		}

		synchronized (mPendingServerStatusChange) {
			for (ServerStatus st : statuses) {
				mRecycledServerStatus.add(st);
			}
		}
	}

	@Override
	public void onBeginNotifySequence() {
		// Starts a new batch. Values from an earlier sequence that was not posted are dropped
		// here.
		mNetworkNotifiedChange.clear();
	}
	private static void putNotifiedDeviceUdn(Bundle bundle, String udn) {
		// The first UDN seen in a sequence is kept, and later UDNs in the same sequence are
		// ignored.
		LogUtil.IN();

		// 同じUDNだけを含む＝onEndNotifySequenceまでに複数のデバイスの変更通知は使わない、という前提

		if (!bundle.containsKey(KEY_DEVICE_UDN)) {
			bundle.putString(KEY_DEVICE_UDN, udn);
		}
	}

	// onEndNotifySequence() が呼び出されるまでは、UI スレッドで処理しない
	// （直接ブロードキャストしない）
	@Override
	public void onTransportStatusChange(String udn, int status) {
		LogUtil.IN();
		putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
		mNetworkNotifiedChange.putInt(KEY_TRANSPORT_STATUS, status);
	}
	@Override
	public void onPlayActionsChange(String udn, String[] actions) {
		LogUtil.IN();
		putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
		mNetworkNotifiedChange.putStringArray(KEY_AVAILABLE_ACTIONS, actions);
	}
	@Override
	public void onTransportStateChange(String udn, int state) {
		LogUtil.IN();
		putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
		mNetworkNotifiedChange.putInt(KEY_TRANSPORT_STATE, state);
	}
	@Override
	public void onPlayPositionChange(String udn, int pos, int dur) {
		LogUtil.IN();
		putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
		mNetworkNotifiedChange.putInt(KEY_PLAY_POSITION, pos);
		mNetworkNotifiedChange.putInt(KEY_PLAY_DURATION, dur);
	}
	@Override
	public void onVolumeChange(String udn, String volume) {
		LogUtil.IN("udn=" + udn + ", volume=\"" + volume + "\"");
		putNotifiedDeviceUdn(mNetworkNotifiedChange, udn);
		mNetworkNotifiedChange.putString(KEY_VOLUME, volume);
	}

	@Override
	public void onEndNotifySequence() {
		// A sequence with no values posts nothing. The copy lets the next sequence clear the batch
		// without touching the message already posted.
		if (!mNetworkNotifiedChange.isEmpty()) {
			Message m = obtainMessage();
			m.what = MSG_DEVICE_NOTIFY;
			m.obj = new Bundle(mNetworkNotifiedChange);
			sendMessage(m);
		}
	}

	/**
	 * Thin wrappers that pass the context and the current shuffle and repeat modes to the
	 * superclass helpers.
	 */
	private String getFirstPlaybackObjectId() {
		return getFirstPlaybackObjectId(mContext, mShuffle);
	}

	private String getNextPrevPlaybackObjectId(String playingId, boolean previous, boolean error) {
		return getNextPrevPlaybackObjectId(mContext, playingId, previous, error, mRepeatMode, mShuffle);
	}

	private String getServerUdnForPlaybackContent(String objectId) {
		return getServerUdnForPlaybackContent(mContext, objectId);
	}

	// ステータス変換用
	// **************************

	// TransportState を再生状態に変換する
	private static int translatePlayState(int state, boolean pending) {
		// Any pending command reports STATE_TRANSITIONING, the same value as for TRANSITIONING
		// (3). Uninitialized (-1) falls to the default.
		if (pending) {
			return DMDevicePlaybackStatus.STATE_TRANSITIONING;
		}

		switch (state) {
			case ContentPlayerStatus.STATE_PLAYING:
				return DMDevicePlaybackStatus.STATE_PLAYING;
			case ContentPlayerStatus.STATE_PAUSED_PLAYBACK:
				return DMDevicePlaybackStatus.STATE_PAUSED;
			case ContentPlayerStatus.STATE_TRANSITIONING:
				return DMDevicePlaybackStatus.STATE_TRANSITIONING;
			default:
				return DMDevicePlaybackStatus.STATE_STOPPED;
		}
	}
	/**
	 * Output keeps the input length, with unknown names as -1. Seek and X_DLNA_SeekTime both map
	 * to ACTION_SEEK. actions must be non-null.
	 */
	private static int[] translateActions(String[] actions) {
		int[] ret = new int[actions.length];

		int i = 0;
		for (String action : actions) {
			if (ContentPlayerStatus.ACTION_PLAY.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_PLAY;
			}
			else
			if (ContentPlayerStatus.ACTION_PAUSE.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_PAUSE;
			}
			else
			if (ContentPlayerStatus.ACTION_PREVIOUS.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_SKIP_PREVIOUS;
			}
			else
			if (ContentPlayerStatus.ACTION_NEXT.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_SKIP_NEXT;
			}
			else
			if (ContentPlayerStatus.ACTION_STOP.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_STOP;
			}
			else
			if (ContentPlayerStatus.ACTION_SEEK.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_SEEK;
			}
			else
			if (ContentPlayerStatus.ACTION_SEEK_BY_TIME.equals(action)) {
				ret[i] = DMDevicePlaybackStatus.ACTION_SEEK;
			}
			else ret[i] = -1;
			i++;
		}
		return ret;
	}
	/**
	 * A null info gives an empty ContentValues. The server UDN, object id and artwork URI are left
	 * out when empty, and every other field is always put.
	 */
	private static ContentValues buildContentInfoValues(ContentInfo info) {
		ContentValues v = new ContentValues();
		if (null == info) return v;

		String str;
		if (!TextUtils.isEmpty(str = info.getServerUdn()))
			v.put("server_udn", str);
		if (!TextUtils.isEmpty(str = info.getObjectId()))
			v.put("object_id", str);

		v.put("type", info.getType());
		v.put("title", info.getTitle());
		v.put("artist", info.getArtistName());
		v.put("album", info.getAlbumName());
		if (!TextUtils.isEmpty(str = info.getArtworkUri()))
			v.put("artwork_uri", str);

		v.put("pause_and_seek", info.getSeekAndPause() ? 1 : 0);
		v.put("duration", info.getTotalTime());
		v.put("track_number", info.getTrackNumber());
		return v;
	}

	/**
	 * Gives the given object shuffled_order 0 and every other row 1 to n in random order. For
	 * example, with rows 7 (start), 3, 9 and 12, row 7 gets 0 and the others get 1, 2 and 3 in
	 * shuffled order. Nothing changes when the object is not in the list.
	 */
	private void resetShuffleOrder(String startFirst) {
		if (TextUtils.isEmpty(startFirst)) {
			LogUtil.w("Invalid first object ID");
			return;
		}

		Uri uri = LocalData.MediaLibraryPlaybackList.CONTENT_URI;
		int i = 1;

		Cursor c = null;
		try {
			ContentResolver r = mContext.getContentResolver();
			c = r.query(uri,
					PROJECTION_RESET_SHUFFLE_ORDER, null, null, null);
			if (null != c && 0 != c.getCount()) {
				long first = -1;
				ArrayList<Long> ids = new ArrayList<Long>(c.getCount() - 1);
				while (c.moveToNext()) {
					if (startFirst.equals(c.getString(1))) first = c.getLong(0);
					else ids.add(c.getLong(0));
				}

				// A first id of -1 means the object was not found. An _id of 0 is treated the same
				// way.
				if (0 >= first) {
					LogUtil.w("First object ID not found");
					return;
				}

				Collections.shuffle(ids);

				// 指定コンテンツを先頭にし、残りをシャッフル順に並べる
				mTmpOperations.clear();
				mTmpOperations.add(ContentProviderOperation.newUpdate(uri)
						.withValue("shuffled_order", 0)
						.withSelection("_id=" + first, null)
						.build());

				for (long id : ids) {
					mTmpOperations.add(ContentProviderOperation.newUpdate(uri)
							.withValue("shuffled_order", i++)
							.withSelection("_id=" + id, null)
							.build());

					// Applies each full batch of 300 operations. The remaining operations are
					// applied after the loop.
					if (RESET_SHUFFLE_ORDER_LIMIT <= mTmpOperations.size()) {
						r.applyBatch(LocalData.AUTHORITY, mTmpOperations);
						mTmpOperations.clear();
					}
				}
				if (!mTmpOperations.isEmpty()) {
					r.applyBatch(LocalData.AUTHORITY, mTmpOperations);
				}
			}

		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
	}

	@Override
	public boolean isPlaybackControlling() {
		return mControllingPlayback;
	}

	@Override
	public ContentInfo getPlayContentInfo() {
		return mImpl.getPlayContent();
	}

	/**
	 * True when any bit of target is set in flag.
	 */
	private boolean hasFlag(int flag, int target) {
		return 0 != (flag & target);
	}


	/**
	 * Waits for a renderer-side skip. A TRANSITIONING state hands over to a simple wait for the
	 * expected final state. Any other state is compared directly, giving OK or FAILED.
	 */
	private class SkipPendingTask extends PendingTask {
		private int mExpectedState;

		private SkipPendingTask() {
			super();
		}

		public SkipPendingTask setExpectedFinalState(int state) {
			mExpectedState = state;
			return this;
		}

		@Override
		public void onErrorOccured() {
			LogUtil.d("[IN] onErrorOccured()");
			super.onErrorOccured();
			setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
		}

		@Override
		public void onTimeout() {
			LogUtil.d("[IN] onTimeout()");
			super.onTimeout();
			setCommandResult(DMDevicePlaybackStatus.RESULT_TIMEOUT);
		}

		@Override
		public void onTransportStateChanged(int state, int prev) {
			LogUtil.d("[IN] onTransportStateChanged(" + state + ", " + prev + ")");
			// The superclass clears the slot first, so the follow-up task set on TRANSITIONING is
			// not cleared afterwards.
			super.onTransportStateChanged(state, prev);
			if (ContentPlayerStatus.STATE_TRANSITIONING == state) {
				LogUtil.d("current state: TRANSITIONING");
				setPendingTask(waitForTransportState(mExpectedState));
			}
			else {
				LogUtil.d("current state: out of TRANSITIONING");
				setCommandResult(state == mExpectedState ? DMDevicePlaybackStatus.RESULT_OK :
						DMDevicePlaybackStatus.RESULT_FAILED);
				if (ContentPlayerStatus.STATE_PLAYING == state) {
					setLastPlayingContent(mImpl.getPlayContent());
				}
			}
		}
	}

	/**
	 * Waits for the result of Play. An error on the first playback is reported. An error on a
	 * later track skips to the next or previous entry, following mSkipPreviousOnError.
	 */
	private class WaitForPlayResultTask extends SetContentPendingTask {
		private boolean mIsFirstPlayback;
		private boolean mSkipPreviousOnError;

		private WaitForPlayResultTask() {
			super();
		}

		public WaitForPlayResultTask setIsFirstPlayback(boolean isFirstPlayback) {
			mIsFirstPlayback = isFirstPlayback;
			return this;
		}

		public WaitForPlayResultTask setSkipPreviousOnError(boolean skipPreviousOnError) {
			mSkipPreviousOnError = skipPreviousOnError;
			return this;
		}

		@Override
		public void onErrorOccured() {
			LogUtil.d("[IN] onErrorOccured()");
			unsetPendingTask();
			if (mIsFirstPlayback) {
				LogUtil.d("This is first playback, notify error");
				setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
			}
			else {
				LogUtil.d("Skip current content");
				// A null next object makes startPlayback report no content, which ends up as
				// RESULT_FAILED.
				mPlaybackObjectId = getNextPrevPlaybackObjectId(mPlaybackObjectId, mSkipPreviousOnError, true);
				startPlayback(false, mSkipPreviousOnError);
			}
		}

		@Override
		public void onTransportStateChanged(int state, int prev) {
			LogUtil.d("[IN] onTransportStateChanged(" + state + ", " + prev + ")");
			super.onTransportStateChanged(state, prev);
			if (ContentPlayerStatus.STATE_TRANSITIONING == state) {
				LogUtil.d("current state: TRANSITIONING");
				// After TRANSITIONING, one more state change is awaited. Anything other than
				// PLAYING is handled as an error, which means a skip or a failure.
				setPendingTask(new SetContentPendingTask() {
					@Override
					public void onErrorOccured() {
						WaitForPlayResultTask.this.onErrorOccured();
					}

					@Override
					public void onTransportStateChanged(int state, int prev) {
						LogUtil.d("[IN] onTransportStateChanged(" + state + ", " + prev + ")");
						super.onTransportStateChanged(state, prev);
						if (ContentPlayerStatus.STATE_PLAYING != state) {
							WaitForPlayResultTask.this.onErrorOccured();
						}
						else {
							LogUtil.d("current state: PLAYING");
							onPlayingAfterPlayCommand();
						}
					}
				});
			}
			else if (ContentPlayerStatus.STATE_PLAYING == state) {
				LogUtil.d("currnet state: PLAYING");
				onPlayingAfterPlayCommand();
			}
			else {
				// A state that is neither TRANSITIONING nor PLAYING ends the wait with
				// RESULT_INVALID_STATE and no skip.
				LogUtil.w("Unexpected incoming TransportState: " + state);
				setCommandResult(DMDevicePlaybackStatus.RESULT_INVALID_STATE);
			}
		}
	}

	/**
	 * Ends a stop/set/play sequence: an error gives RESULT_FAILED through FATAL_ERROR, and a
	 * timeout gives RESULT_TIMEOUT.
	 */
	private abstract class SetContentPendingTask extends PendingTask {
		private SetContentPendingTask() {
			super();
		}

		@Override
		public void onErrorOccured() {
			LogUtil.d("[IN] onNetworkErrorOccured()");
			super.onErrorOccured();
			onSetContentFinished(RESULT_SET_CONTENT_FATAL_ERROR);
		}

		@Override
		public void onTimeout() {
			LogUtil.d("[IN] onTimeout()");
			super.onTimeout();
			onSetContentFinished(RESULT_SET_CONTENT_TIMEOUT);
		}
	}

	/**
	 * Only the first state change after the command is checked. For example, while expecting
	 * PAUSED_PLAYBACK, an intermediate TRANSITIONING gives RESULT_FAILED.
	 */
	private class SimpleCommandPendingTask extends PendingTask {
		private int mExpectedState = ContentPlayerStatus.STATE_STOPPED;

		private SimpleCommandPendingTask() {
			super();
		}

		public void setExpectedTransportState(int state) {
			mExpectedState = state;
		}

		@Override
		public void onErrorOccured() {
			LogUtil.d("[IN] onErrorOccured()");
			super.onErrorOccured();
			setCommandResult(DMDevicePlaybackStatus.RESULT_FAILED);
		}

		@Override
		public void onTimeout() {
			LogUtil.d("[IN] onTimeout()");
			super.onTimeout();
			setCommandResult(DMDevicePlaybackStatus.RESULT_TIMEOUT);
		}

		@Override
		public void onTransportStateChanged(int state, int prev) {
			LogUtil.d("[IN] onTransportStateChanged(" + state + ", " + prev + ")");
			super.onTransportStateChanged(state, prev);
			setCommandResult(state == mExpectedState ? DMDevicePlaybackStatus.RESULT_OK :
					DMDevicePlaybackStatus.RESULT_FAILED);
			if (ContentPlayerStatus.STATE_PLAYING == state) {
				setLastPlayingContent(mImpl.getPlayContent());
			}
		}
	}

	/**
	 * Each callback ends the wait by default. Subclasses call super first and may then install a
	 * follow-up task.
	 */
	private abstract class PendingTask {
		public static final long TIMEOUT_DEFAULT = 10000;
		public static final long SCREEN_OFF_TIMEOUT = 10000;

		public void onTransportStateChanged(int state, int prev) {
			unsetPendingTask();
		}

		public void onTimeout() {
			unsetPendingTask();
		}
		public void onErrorOccured() {
			unsetPendingTask();
		}
	}


	/**
	 * Pages the children of one container into MediaServerContent. Placeholder rows fill the slots
	 * not yet fetched, and each persisted page removes as many placeholders as real rows it
	 * inserts.
	 */
	private class ContentListRegistTask extends ContentsRegistTask {

		private String mPlaceholderSelection;
		private String[] mPlaceholderSelectionArgs;
		private ContentValues mPlaceholderValues;
		private String mServerUdn, mParentObjectId;
		private ArrayList<ContentValues> mPendingValues;

		private final Uri URI_TO_PERSIST = RemoteDataCache.MediaServerContent.CONTENT_URI;

		public ContentListRegistTask(Context context, int token,
											  OnFinishedListener listener) {
			super(context, token, listener);
		}

		@Override
		protected Void doInBackground(String... params) {
			String udn = params[0];
			String obj = params[1];
			boolean withTrackNumber = params[2].equals("1");

			mPlaceholderValues = new ContentValues();
			mPlaceholderValues.put("server_udn", udn);
			mPlaceholderValues.put("parent_id", obj);
			mPlaceholderValues.put("object_id",
					RemoteDataCache.MediaServerContentColumns.PLACEHOLDER_OBJECT_ID);
			mPlaceholderValues.put("type",
					RemoteDataCache.MediaServerContentColumns.TYPE_PLACEHOLDER);
			mPlaceholderValues.put("sort_title", buildPlaceholderSortTitle());
			mPlaceholderValues.put("title", mContext.getString(R.string.M01_now_loading));
			mPlaceholderSelection = "server_udn=? AND parent_id=? AND object_id=?";
			mPlaceholderSelectionArgs =
					new String[]{udn, obj,
							RemoteDataCache.MediaServerContentColumns.PLACEHOLDER_OBJECT_ID};

			mServerUdn = udn; mParentObjectId = obj;
			mPendingValues = new ArrayList<ContentValues>();

			// 既にキャッシュ済みの件数から取得を再開する
			int total = queryCount(RemoteDataCache.MediaServerContent.CONTENT_URI,
					"server_udn=? AND parent_id=? AND object_id<>?",
					mPlaceholderSelectionArgs);
			boolean placeholdersBuilt = false;
			boolean retried = false;

			while (!isCancelled()) {
				Thread.yield();

				ContentInfo[] infos;
				int lastCount;
				// Holding sSyncObject across both calls keeps another task's request from running
				// between the list call and the count read.
				synchronized (sSyncObject) {
					try {
						infos = mImpl.getContentList(udn, obj,
								total, GET_COUNT, FILTER);
						lastCount = mImpl.getLastContentListCount(udn);
					} catch (TimeoutException e) {
						// A timeout is reported as the server going offline, and the task ends.
						onServerStatusChange(udn, false);
						return null;
					}
					// A reported total no larger than the rows already held means there is nothing
					// new, so the loop stops.
					if (lastCount <= total) {
						infos = null;
					}
				}

				if (null == infos) {
					LogUtil.w("getContentList returned null");
					break;
				}

				if (!placeholdersBuilt) {
					// Placeholders are built once, on the first page, for the rows still missing.
					// For example, a total of 100 with 60 cached gives 40 placeholders.
					buildPlaceholders(URI_TO_PERSIST, lastCount - total,
							mPlaceholderValues,
							mPlaceholderSelection, mPlaceholderSelectionArgs);
					placeholdersBuilt = true;
				}

				boolean isFirst = 0 == total;
				// trackNumber
				if (withTrackNumber) {
					int track = 0;
					for (ContentInfo info : infos) {
						// Track numbers count from 0 across pages. With pages of 30, the second
						// page gets 30 to 59.
						info.setTrackNumber(total + track);
						track++;
					}
				}

				int length = infos.length;
				total += length;

				// 件数に達したか、空の結果が2回続いたら終了
				boolean finished;
				// One empty page is tolerated before giving up. For example, with 100 reported and
				// 60 held, two empty pages in a row end the loop.
				if (lastCount > total) {
					if (length > 0) {
						finished = false;
						retried = false;
					}
					else if (!retried) {
						finished = false;
						retried = true;
					}
					else finished = true;
				}
				else finished = true;

				// Pending rows are written on the first page and on the last page. The last write
				// also deletes any placeholders left over.
				persistAsync(infos, isFirst || finished, finished);
				if (finished) {
					break;
				}
			}

			LogUtil.d((isCancelled() ? "Canceled" : "Finished")
					+ " Content Getting from udn:" + udn + ", obj:" + obj);

			return null;
		}

		@Override
		protected void iteratePersist(ContentInfo[] infos,
									  boolean flush,
									  boolean clearPlaceholdersAtFlush) {
			if (null != infos) for (ContentInfo info : infos) {
				if (isCancelled()) break;

				ContentValues v;
				if (null == (v = getUnusedContentValues())) {
					persist(URI_TO_PERSIST, mPendingValues,
							mPlaceholderSelection, mPlaceholderSelectionArgs);

					// 上限があるので、これはNULLとなりうる
					if (null == (v = getUnusedContentValues())) {
						LogUtil.w("Internal Error!");
					}
				}

				fillContentValues(v, info, mServerUdn, mParentObjectId);

				mPendingValues.add(v);
			}

			if (flush) {
				persist(URI_TO_PERSIST, mPendingValues,
						mPlaceholderSelection, mPlaceholderSelectionArgs);

				if (clearPlaceholdersAtFlush) {
					deletePlaceholder(URI_TO_PERSIST,
							mPlaceholderSelection, mPlaceholderSelectionArgs);
				}
			}
		}

	}

	/**
	 * Runs one paged search for each search type the server supports and stores the results in
	 * MediaServerSearchResult, tagged with the query text. No placeholders are used.
	 */
	private class ContentSearchTask extends ContentsRegistTask {

		private String mSearchText;
		private String mServerUdn, mParentObjectId;
		private ArrayList<ContentValues> mPendingValues;

		private final Uri URI_TO_PERSIST	= RemoteDataCache.MediaServerSearchResult.CONTENT_URI;

		public ContentSearchTask(Context context, int token,
											  OnFinishedListener listener) {
			super(context, token, listener);
		}

		@Override
		protected Void doInBackground(String... params) {
			String udn = params[0];
			String obj = params[1];
			String query = params[2];

			String[] conditions = new String[]{
					udn, obj, query
			};

			mServerUdn = udn; mParentObjectId = obj; mSearchText = query;
			mPendingValues = new ArrayList<ContentValues>();

			boolean isFirstType = true;
			Integer[] q = getSearchableTypes(udn);
			for (Integer searchType : q) {
				int type = searchType;
				if (isCancelled()) break;

				// 既にキャッシュ済みの件数から取得を再開する
				int offset = queryCount(RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
						"server_udn=? AND parent_id=? AND search_text=? AND type=" + type,
						conditions);
				boolean retried = false;

				while (!isCancelled()) {
					Thread.yield();

					ContentInfo[] infos;
					int lastFetched;
					synchronized (sSyncObject) {
						try {
							infos = mImpl.searchContentList(
									udn, obj, offset, GET_COUNT,
									FILTER, query, type);
							lastFetched = mImpl.getLastContentListCount(udn);
						} catch (TimeoutException e) {
							onServerStatusChange(udn, false);
							return null;
						}
					}

					if (null == infos) {
						LogUtil.w("searchContentList returned null");
						break;
					}

					boolean isNewQuery = isFirstType && 0 == offset;
					int length = infos.length;
					offset += length;

					// 件数に達したか、空の結果が2回続いたら終了
					boolean finished;
					if (lastFetched > offset) {
						if (length > 0) {
							finished = false;
							retried = false;
						}
						else if (!retried) {
							finished = false;
							retried = true;
						}
						else finished = true;
					}
					else finished = true;

					// Only the first page of the first type forces a write. Other pages build up
					// until the pool runs out or the final flush.
					persistAsync(infos, isNewQuery, false);
					if (finished) {
						break;
					}
				}

				isFirstType = false;
			}

			// A final flush of whatever is still pending, skipped when the task was cancelled.
			if (!isCancelled()) persistAsync(null, true, false);

			LogUtil.d((isCancelled() ? "Canceled" : "Finished")
					+ " Content Search from udn:" + udn
					+ ", obj:" + obj + " with \"" + query + "\"");

			return null;
		}

		@Override
		protected void iteratePersist(ContentInfo[] infos, boolean flush, boolean
				clearPlaceholdersAtFlush) {
			if (null != infos) for (ContentInfo info : infos) {
				if (isCancelled()) break;

				ContentValues v;
				if (null == (v = getUnusedContentValues())) {

					persist(URI_TO_PERSIST, mPendingValues);

					// 上限があるので、これはNULLとなりうる
					if (null == (v = getUnusedContentValues())) {
						LogUtil.w("Internal Error!");
					}
				}

				fillContentValues(v, info, mServerUdn, mParentObjectId);
				v.put("search_text", mSearchText);
				mPendingValues.add(v);
			}

			if (flush) {
				persist(URI_TO_PERSIST, mPendingValues);
			}
		}


		/**
		 * The indexes used by getSearchableTypes depend on this column order: title, then artist,
		 * then album.
		 */
		private final String[] PROJECTION_FOR_SERVER_SEARCHABLE =
				{"search_by_title", "search_by_artist", "search_by_album"};
		/**
		 * Returns the type codes in the order artist, album, title, for the flags that are set. A
		 * missing server row gives an empty array, and then no search runs.
		 */
		private Integer[] getSearchableTypes(String udn) {
			Cursor c = null;
			try {
				c = mContext.getContentResolver().query(
						RemoteDataCache.MediaServer.CONTENT_URI,
						PROJECTION_FOR_SERVER_SEARCHABLE,
						"udn=?", new String[]{udn}, null);

				if (null != c && c.moveToFirst()) {
					ArrayList<Integer> types = new ArrayList<Integer>();

					if (0 != c.getInt(1)) { // artist
						types.add(4);
					}
					if (0 != c.getInt(2)) { // album
						types.add(5);
					}
					if (0 != c.getInt(0)) { // title
						types.add(1);
					}
					return types.toArray(new Integer[0]);
				}

			} finally {
				AbstractDMDeviceControllerImpl.closeCursor(c);
			}
			return new Integer[0];
		}

	}

	/**
	 * Base class for the paging tasks. All of them share one persist thread, a pool of
	 * ContentValues capped at 900, and a pool of PersistTask carriers.
	 */
	private abstract static class ContentsRegistTask extends AsyncTask<String, Void, Void> {

		private ArrayList<ContentProviderOperation> mTmpPersistOps =
				new ArrayList<ContentProviderOperation>();

		private OnFinishedListener mOnFinishListener;
		protected ContentResolver mResolver;
		private int mToken;

		private static int sCreatedContentValues;
		public ContentsRegistTask(Context context, int token,
														  OnFinishedListener listener) {
			// Each new task resets the shared creation counter, so the 900 cap is counted from the
			// latest task's start.
			sCreatedContentValues = 0;
			mToken = token;
			mResolver = context.getContentResolver();
			mOnFinishListener = listener;
		}

		protected abstract void iteratePersist(ContentInfo[] batchs, boolean flush, boolean
				clearPlaceholdersAtFlush);

		protected String buildPlaceholderSortTitle() {
			return "##";
		}



		/**
		 * Number of items asked for in each list or search request.
		 */
		protected static final int FIRST_GET_COUNT	= 30;
		protected static final int GET_COUNT		= FIRST_GET_COUNT;

		/**
		 * Property filter sent with each request, naming the metadata fields the server should
		 * return.
		 */
		protected static final String FILTER =
				"@childCount"+
				",dc:creator"+
				",upnp:album"+
				",upnp:artist"+
				",res"+
				",res@protection"+
				",res@duration"+
				",res@size"+
				",upnp:albumArtURI"+
				",upnp:searchClass"+
				",upnp:originalTrackNumber"
		;

		/**
		 * Counts matching rows through a cursor and returns -1 when the query gives no cursor.
		 */
		protected int queryCount(Uri uri, String selection, String[] selectionArgs) {
			Cursor c = null;
			try {
				c = mResolver.query(uri, CRT_PROJ_COUNT, selection, selectionArgs, null);
				if (null == c) {
					return -1;
				}
				return c.getCount();
			} finally {
				AbstractDMDeviceControllerImpl.closeCursor(c);
			}
		}

		/**
		 * Deletes old placeholders and inserts new ones in one batch. The count travels as a query
		 * parameter on a single insert, and a count of zero or less only deletes.
		 */
		protected void buildPlaceholders(Uri uri, int count,
												   ContentValues values, String placeholderSelection,
												   String[] placeholderSelectionArgs) {
			mTmpPersistOps.clear();
			mTmpPersistOps.add(ContentProviderOperation.newDelete(uri)
					.withSelection(placeholderSelection, placeholderSelectionArgs).build());
			if (0 < count) {
				mTmpPersistOps.add(ContentProviderOperation.newInsert(
						uri.buildUpon().appendQueryParameter(
								RemoteDataCache.MediaServerContentColumns.EXTRA_INSERT_COUNT,
								String.valueOf(count)).build())
						.withValues(values).build());
			}
			try {
				mResolver.applyBatch(uri.getAuthority(), mTmpPersistOps);

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * sort_title comes from the title, so the title must not be null here.
		 */
		protected void fillContentValues(ContentValues v, 
										 ContentInfo info,
										 String udn,
										 String objectId) {
			v.put("server_udn", udn);
			v.put("parent_id", objectId);
			v.put("object_id", info.getObjectId());
			v.put("type", info.getType());
			v.put("title", info.getTitle());
			v.put("artist", info.getArtistName());
			v.put("album", info.getAlbumName());
			v.put("artwork_uri", info.getArtworkUri());
			v.put("pause_and_seek", info.getSeekAndPause() ? 1 : 0);
			v.put("duration", info.getTotalTime());
			v.put("track_number", info.getTrackNumber());


			v.put("is_container", info.isContainer() ? 1 : 0);
			v.put("has_resource", info.hasResource() ? 1 : 0);

			v.put("sort_title", buildSortTitle(info.getTitle()));
		}

		protected String buildSortTitle(String title) {
			String head = title;

			// A leading "A " or "THE " is dropped only from titles longer than 4 characters. For
			// example, "The Who" becomes "WHO" and "A Day" becomes "DAY". The title must be
			// non-null.
			if (title.length() > 4) {
				if (title.substring(0, 2).equalsIgnoreCase("A ")) {
					head = title.substring(2, title.length());
				}
				if (title.substring(0, 4).equalsIgnoreCase("THE ")) {
					head = title.substring(4, title.length());
				}
			}

			// A title starting with a letter is upper-cased. Any other title gets a '#' prefix, so
			// "3 Days" becomes "#3 DAYS" and an empty title becomes "#".
			if (!head.isEmpty() && mPattern.matcher(head.substring(0, 1)).find()) {
				return head.toUpperCase(Locale.ENGLISH);
			} else {
				return '#' + head.toUpperCase(Locale.ENGLISH);
			}
		}

		private static final Pattern mPattern = Pattern.compile("[a-zA-Z]");

		/**
		 * Bulk-inserts the rows, then returns their values to the pool and empties the list. A
		 * null or empty list does nothing.
		 */
		protected void persist(Uri uri, ArrayList<ContentValues> values) {
			// non-empty
			if (null != values && !values.isEmpty()) {
				ContentValues[] v = values.toArray(new ContentValues[0]);
				mResolver.bulkInsert(uri, v);
				recycleContentValues(values);
				values.clear();
			}
		}

		private static final int YIELD_POINT = 300;
		/**
		 * Yielding is allowed on operations 0, 300, 600 and so on. The final delete removes as
		 * many placeholders as rows inserted, newest _id first, using the limit parameter. The
		 * values are recycled even when the batch fails.
		 */
		protected void persist(Uri uri, ArrayList<ContentValues> values,
										 String placeholderSelection, String[] placeholderSelectionArgs) {
			// non-empty
			if (null != values && !values.isEmpty()) {
				mTmpPersistOps.clear();

				int i = 0;
				for (ContentValues v : values) {
					mTmpPersistOps.add(ContentProviderOperation.newInsert(uri)
							.withValues(v).withYieldAllowed(0 == i++ % YIELD_POINT)
							.build());
				}

				// 挿入した件数分のプレースホルダを削除する
				mTmpPersistOps.add(ContentProviderOperation.newDelete(
						uri.buildUpon()
								.appendQueryParameter(
										RemoteDataCache.MediaServerContentColumns.EXTRA_LIMIT_COUNT,
										String.valueOf(values.size())).build())
						.withSelection(placeholderSelection + " ORDER BY " +
								"_id" + " DESC", placeholderSelectionArgs)
						.withYieldAllowed(true)
						.build());
				try {

					mResolver.applyBatch(uri.getAuthority(), mTmpPersistOps);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
				recycleContentValues(values);
				values.clear();
			}
		}

		protected void deletePlaceholder(Uri uri, String placeholderSelection,
												   String[] placeholderSelectionArgs) {
			// Removes every placeholder left under this selection.
			mResolver.delete(uri, placeholderSelection, placeholderSelectionArgs);
		}

		@Override
		protected void onPostExecute(Void nothingUsefulLeft) {
			super.onPostExecute(nothingUsefulLeft);
			if (!isCancelled() && null != mOnFinishListener) {
				mOnFinishListener.onFinished(mToken);
			}
		}


		private static final String[] CRT_PROJ_COUNT	= new String[]{"_id"};
		/**
		 * When 12 or more writes are queued, the fetching thread sleeps 500 ms before its next
		 * request.
		 */
		private static final int PERSIST_TASK_THRESHOLD		= 12;
		private static final long PERSIST_TASK_SLEEP		= 500/*ms*/;
		protected static Object sSyncObject					= new Object();
		private static ArrayList<ContentValues> sUnused		= new ArrayList<ContentValues>();
		private static LinkedList<PersistTask> sPendingTask	= new LinkedList<PersistTask>();
		private static LinkedList<PersistTask> sUnusedTask	= new LinkedList<PersistTask>();
		private static Object sPersistSyncObject			= new Object();
		/**
		 * A single thread serves every task in the process. It sleeps until interrupt() wakes it,
		 * then drains snapshots of the queue until it is empty. An interrupt that arrives while it
		 * is draining leaves the flag set, so the next sleep returns at once and no queued write
		 * is missed.
		 */
		private static final Runnable sPersistRunnable		= new Runnable(){
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				PersistTask[] empty = new PersistTask[0];
				while (true) {
					LogUtil.d("Wait for Task arrival...");
					// interrupt() で起こされるまで待機
					try {
						Thread.sleep(Long.MAX_VALUE);
					} catch (InterruptedException e) {
					}

					while (true) {
						Thread.yield();

						PersistTask[] t;
						synchronized (sPersistSyncObject) {
							if (null == sPendingTask) {
								LogUtil.d("destroyed"); return;
							}
							else if (sPendingTask.isEmpty()) {
								break;
							}
							else t = sPendingTask.toArray(empty);
							if (null == t || 0 >= t.length) {
								break;
							}
							sPendingTask.clear();
						}

						for (PersistTask task : t) {
							if (null != task.mTask) task.mTask.iteratePersist(task.mInfos,
									task.mFlush,
									task.mClearPlaceholdersAtFlush);
						}

						synchronized (sPersistSyncObject) {
							for (PersistTask task : t) {
								sUnusedTask.add(task);
							}
						}
					}
				}
			}
		};
		private static Thread sPersistThread;
		
		private static final int MAX_CONTENT_VALUES = 900;


		/**
		 * Returns a pooled value if one exists, otherwise a new one while fewer than 900 have been
		 * created, and null once the cap is reached.
		 */
		protected static ContentValues getUnusedContentValues() {
			synchronized (sUnused) {
				if (sUnused.isEmpty()) {

					// 上限検知する 
					if (MAX_CONTENT_VALUES > sCreatedContentValues) {
						++sCreatedContentValues;
						return new ContentValues();
					}
				}
				else return sUnused.remove(sUnused.size() - 1);
			}
			return null;
		}

		/**
		 * Values are cleared before they go back to the pool.
		 */
		protected static void recycleContentValues(Collection<ContentValues> v) {
			synchronized (sUnused) {
				for (ContentValues one : v) {
					one.clear();
					sUnused.add(one);
				}
			}
		}

		/**
		 * Starts the persist thread on first use, queues the write and wakes the thread. pendings
		 * includes this write, so 11 already queued plus this one reaches the threshold of 12.
		 */
		protected void persistAsync(ContentInfo[] infos, boolean flush, boolean
				clearPlaceholdersAtFlush) {
			synchronized (sPersistSyncObject) {
				if (null == sPersistThread) {
					(sPersistThread = new Thread(sPersistRunnable)).start();
				}
			}
			int pendings = 0;

			synchronized (sPersistSyncObject) {
				PersistTask task;
				if (!sUnusedTask.isEmpty()) task = sUnusedTask.removeFirst();
				else task = new PersistTask();

				pendings = sPendingTask.size() + 1;
				task.mInfos = infos;
				task.mTask = this;
				task.mFlush = flush;
				task.mClearPlaceholdersAtFlush = clearPlaceholdersAtFlush;

				sPendingTask.add(task);
			}

			sPersistThread.interrupt();

			if (PERSIST_TASK_THRESHOLD <= pendings) {
				LogUtil.d("Too much persist tasks, sleep getting thread " + PERSIST_TASK_SLEEP + "ms");
				try {
					Thread.sleep(PERSIST_TASK_SLEEP);
				} catch (InterruptedException e) {
				}
			}
			else {
				Thread.yield();
			}
		}

		public interface OnFinishedListener {
			void onFinished(int token);
		}

		/**
		 * Carries one write request to the persist thread. It is reused through sUnusedTask.
		 */
		private static final class PersistTask {
			ContentInfo[] mInfos;
			ContentsRegistTask mTask;
			boolean mFlush, mClearPlaceholdersAtFlush;
		}

	}
}
