/*
 * Tracks whether the connected device is playing, paused, in some other state or in error, using
 * two sources. One is network status polling; the other is DLNA playback notifications, which are
 * enabled only when the service reports demo mode at registration. checkStatusChanged turns each
 * report into a STATUS_* code, keeps the latest code and records which source set it, and
 * notifyIfChanged passes that code to the listener. When a Handler is supplied, network and
 * input-source results are cached in fields and the inner DLNA callback is posted as a Runnable,
 * so the mapping and the listener calls run on the handler's thread. registerCallbacks sets
 * everything up once, and unregisterCallbacks undoes the same set.
 */
package com.zendanor.Cocoon.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zendanor.Cocoon.ServiceAdapter;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.CocoonLib.IServiceDLNACallback2Stub;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dmdevice.DMDevicePlaybackStatus;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

public class NowPlayingWatcher extends IServiceNetworkCallbackStub {

	/**
	 * Starts at 0, which equals none of the STATUS_* codes, so the first report always counts as a
	 * change.
	 */
	private int mLastStatus;
	public static final int STATUS_PLAYING = 0x100;
	public static final int STATUS_PAUSED = 0x101;
	public static final int STATUS_OTHER = 0x102;
	public static final int STATUS_ERROR = 0x103;
	/**
	 * True when mLastStatus came from a DLNA event and false when it came from network polling;
	 * checkStatusChanged uses it to ignore "other" reports from the other source.
	 */
	private boolean mLastStatusIsDlna;
	/**
	 * Compared against each incoming network status and cleared to null on unregister.
	 */
	private String mLastNetPlayStatus;
	private boolean mServiceRegistered;
	private boolean mWasDemoMode;
	private volatile OnPlayingStatusChangeListener mListener;

	/**
	 * The same key set is passed when registering and when unregistering DLNA playback
	 * notifications, so both calls cover the same keys.
	 */
	private static final String keys[] = { 
			"play_state"
	};
	private Handler mHandler;
	private ServiceDLNACallback2 mDlnaCallback;

	/**
	 * Written by the service callbacks and read, then cleared, by ServiceDLNACallback2.run; all of
	 * these accesses hold the mDlnaCallback lock.
	 */
	private String mCacheNetPlayStatus;
	private String mCacheSIStatusFuncName;

	public NowPlayingWatcher(){
		this(null);
	}
	public NowPlayingWatcher(ActivityEx activity, Handler handler) {
		this(handler);
	}
	public NowPlayingWatcher(Handler handler) {
		mHandler=handler;
		mDlnaCallback = new ServiceDLNACallback2(mHandler);
	}

	public void registerCallbacks(ServiceAdapter service,
			OnPlayingStatusChangeListener listener) {
		synchronized (listener) {
			mListener = listener;
		}

		// Later calls made while still registered only replace the listener and do not register
		// the service callbacks a second time.
		if (!mServiceRegistered) {
			mServiceRegistered = true;

			service.registerCallback(this);
			service.registerResitctCmdFilter(this);
			if (service.isDemoMode()) {
				// Remembered so that unregisterCallbacks removes the DLNA callback even if demo
				// mode has changed since registration.
				mWasDemoMode = true;
				service.registerCallback(mDlnaCallback);
				service.registerDLNAPlaybackNotificationEvents(keys, false);
				// request to collecting data.
				service.requestDLNAPlaybackStatus();
			} else {
				mWasDemoMode = false;
			}
			startNetStatusPolling(service);
		}
	}

	public void unregisterCallbacks(ServiceAdapter service, boolean isStandby) {
		if (mServiceRegistered) {
			stopNetStatusPolling(service);
			mLastNetPlayStatus = null;
			if (mWasDemoMode) {
				service.unregisterDLNAPlaybackNotificationEvents(keys,
						isStandby);
				service.unregisterCallback(mDlnaCallback);
			}
			service.unregisterCallback(this);
			mServiceRegistered = false;
		}

		// The listener is cleared even when nothing was registered, so no notification reaches it
		// after this call.
		synchronized (mDlnaCallback) {
			mListener = null;
		}
	}

	public void requestGetSIStatus(ServiceAdapter service) {
		service.getSIStatus();
	}

	/**
	 * Does not notify; callers follow it with notifyIfChanged. Example: the last status is PLAYING
	 * from DLNA, and polling then reports "other" with the flag false, so the report is ignored
	 * and PLAYING stays. If polling reports PAUSED instead, it is accepted and the source becomes
	 * the network.
	 */
	private void checkStatusChanged(int nextState, boolean nextDlnaFlag) {
		if (nextState != mLastStatus) {
			if (STATUS_OTHER == nextState && nextDlnaFlag != mLastStatusIsDlna) {
				// "other" reported by a different source than the current status
				// then do nothing
				return;
			}
			mLastStatus = nextState;
			mLastStatusIsDlna = nextDlnaFlag;
		}
	}

	/**
	 * Calls the listener with the current status whenever a listener is set, whether or not the
	 * value actually changed.
	 */
	private void notifyIfChanged() {
		OnPlayingStatusChangeListener listener = mListener;
		if (listener != null) {
			listener.onPlayingStatusChange(mLastStatus);
		}
	}

	public static interface OnPlayingStatusChangeListener {
		public void onPlayingStatusChange(int status);

		public void onSIStatusObtained(InputSource.Type type);
	}

	// ----------------------------------------------
	// network status callback for polling.
	// only response to Play or Pause or others.
	// ----------------------------------------------

	@Override
	public void onError() throws RemoteException {
		super.onError();

		// ERROR is set directly, bypassing the source check, and startNetStatusPolling will not
		// start polling while this status holds.
		mLastStatus = STATUS_ERROR;
		notifyIfChanged();
	}

	@Override
	public void onGetNetStatus(NetControl netControl) throws RemoteException {
		super.onGetNetStatus(netControl);

		if (netControl != null) {
			if (mHandler != null) {
				synchronized (mDlnaCallback) {
					// Removing the pending post before posting again keeps at most one run queued.
					// Values already cached but not yet consumed stay in their fields until the
					// next run.
					mHandler.removeCallbacks(mDlnaCallback);
					mCacheNetPlayStatus = netControl.getPlayStatus();
					if (!TextUtils.isEmpty(mCacheNetPlayStatus)) {
						mHandler.post(mDlnaCallback);
					}
				}
			} else {
				// With no handler, the status is mapped and the listener is notified on the
				// calling thread.
				String status = netControl.getPlayStatus();
				if (!TextUtils.isEmpty(status)) {
					onGetNetStatusImpl(status);
					notifyIfChanged();
				}
			}
		}
	}

	protected void onGetNetStatusImpl(String status) {
		LogUtil.IN("playStatus=\"" + status + "\"");

		// Any string other than the NetControl playing or paused constants, for example an unknown
		// state, maps to STATUS_OTHER with the network flag.
		if (!TextUtils.equals(mLastNetPlayStatus, status)) {
			if (NetControl.STATUS_PLAYING.equals(status)) {
				checkStatusChanged(STATUS_PLAYING, false);
			} else if (NetControl.STATUS_PAUSED.equals(status)) {
				checkStatusChanged(STATUS_PAUSED, false);
			} else {
				checkStatusChanged(STATUS_OTHER, false);
			}
		}
	}

	private void startNetStatusPolling(ServiceAdapter service) {
		// Skipped while the last status is ERROR, for example after onError, so registering again
		// does not restart polling.
		if (mLastStatus != STATUS_ERROR) {
			service.requestStartPolling(PollingType.M01);
		}
	}

	private void stopNetStatusPolling(ServiceAdapter service) {
		service.requestStopPolling();
	}

	// ---------------------------------------------------------
	// SI callback
	// ---------------------------------------------------------
	@Override
	public void onGetSIStatus(InputSource siStatus) throws RemoteException {
		super.onGetSIStatus(siStatus);

		if (siStatus != null) {
			if (mHandler != null) {
				// Posts even if the function name is empty; run() then skips the input-source step
				// because the cache is empty.
				synchronized (mDlnaCallback) {
					mHandler.removeCallbacks(mDlnaCallback);
					mCacheSIStatusFuncName = siStatus.getFunction();
					mHandler.post(mDlnaCallback);
				}
			} else {
				onGetSIStatusImpl(siStatus.getFunction());
			}
		}
	}

	protected void onGetSIStatusImpl(String type) {
		OnPlayingStatusChangeListener listener = mListener;
		if (listener != null) {
			// InputSource.Type.getObject returns NONE for unknown or null names, so the listener
			// always receives a non-null type.
			listener.onSIStatusObtained(InputSource.Type.getObject(type));
		}
	}

	// -----------------------------------------------------------------
	// DLNA playback callback; also runs the cached status updates
	// posted to the handler.
	// -----------------------------------------------------------------

	private class ServiceDLNACallback2 extends IServiceDLNACallback2Stub {

		public ServiceDLNACallback2(Handler h) {
			super(h);
		}

		@Override
		public void run() {
			super.run();

			// This instance is mDlnaCallback itself, so this lock is the one the producers hold
			// while they fill the caches.
			synchronized (this) {
				if (!TextUtils.isEmpty(mCacheNetPlayStatus)) {
					onGetNetStatusImpl(mCacheNetPlayStatus);
					mCacheNetPlayStatus = null;
				}
				notifyIfChanged();

				if (!TextUtils.isEmpty(mCacheSIStatusFuncName)) {
					onGetSIStatusImpl(mCacheSIStatusFuncName);
					mCacheSIStatusFuncName = null;
				}
			}
		}

		@Override
		public void onPlaybackStatusChange(Bundle extras) throws RemoteException {
			// Change events and obtained events are both passed to the same stub routine.
			onPlaybackStatusChangeDefault(extras);
		}

		@Override
		protected void onPlaybackStatusChangeImpl(Bundle extras) {
			// Bundle.getInt returns 0 for a missing key, so the log shows 0 when no play state was
			// sent.
			LogUtil.IN("state=" + extras.getInt(DMDevicePlaybackStatus.KEY_PLAY_STATE));

			super.onPlaybackStatusChangeImpl(extras);
			// Without KEY_PLAY_STATE the status stays unchanged. Values other than STATE_PLAYING
			// and STATE_PAUSED become STATUS_OTHER tagged as DLNA.
			if (extras.containsKey(DMDevicePlaybackStatus.KEY_PLAY_STATE)) {
				switch (extras.getInt(DMDevicePlaybackStatus.KEY_PLAY_STATE)) {
				case DMDevicePlaybackStatus.STATE_PLAYING:
					checkStatusChanged(STATUS_PLAYING, true);
					break;

				case DMDevicePlaybackStatus.STATE_PAUSED:
					checkStatusChanged(STATUS_PAUSED, true);
					break;

				default:
					checkStatusChanged(STATUS_OTHER, true);
					break;
				}
			}

			// With a handler, notifying is left to run() on the handler's thread.
			if (mHandler == null) {
				notifyIfChanged();
			}
		}

		@Override
		public void onPlaybackStatusObtained(Bundle extras) throws RemoteException {
			onPlaybackStatusChangeDefault(extras);
		}
	}
}
