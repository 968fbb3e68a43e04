/*
 * Drives a playback screen for a networked device: it shows artist, song and album text, cover
 * art, transport buttons, a volume slider, a mute button and a sleep-timer readout, all fed by a
 * callback registered on the bound service. Service callbacks are posted to one Handler, so shared
 * fields are read and written on that Handler's thread. During loading, both the net status and
 * the source status must arrive before the views are built and the screen switches to Complete.
 * After that, each status report refreshes the views. Button taps send control commands and can
 * show the expected button state before the device reports it. Subclasses supply the layout, input
 * source, navigation controller and polling delay.
 */
package com.zendanor.Cocoon;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.ImageButtonEx;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.PeriodicSeekBarChangeListener;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.other.http.HttpController;

import java.util.EnumSet;

/**
 * doOnCreate runs before the navigation bar is looked up, so the layout must be in place by the
 * time it returns.
 */
public abstract class DockUsbPlayback extends ActivityEx implements
		View.OnClickListener, StylishSeekBar.OnSeekBarChangeListener,
		MuteButton.OnMuteClickListener, View.OnTouchListener {

	protected ActivityEx mActivity = this;
	/**
	 * Stays NowLoading until createViewComponent finishes; the callbacks branch on it, and
	 * onDestroy sets it back.
	 */
	private Status mStatus = Status.NowLoading;
	/**
	 * Toggled by taps on the cover art; while INVISIBLE, status updates leave the play info and
	 * sleep timer hidden.
	 */
	private int mInfoVisible = View.VISIBLE;
	/**
	 * A value of zero or less hides the timer readout; a positive value is shown beside the
	 * minutes label.
	 */
	private int mRemainTime = 0;
	/**
	 * A Handler created without a Looper binds to the thread that built the activity, so every
	 * posted callback body runs there and can touch views.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Collects the commands that have reported during loading, plus Error once onError has run.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	// 並列処理させるコマンドの一覧と成否を定義する
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetNetStatus,
			WaitCommand.GetSIStatus);
	/**
	 * Shown when the service binds and hidden once both loading statuses have arrived or an error
	 * occurs.
	 */
	protected CommonProgressDialog mProgress;
	protected StylishSeekBar mSlider;
	private MuteButton mMuteBtn;
	protected SoundEffect mSoundEffect;
	private NavigationBar mTitlebar;

	/**
	 * Skin keys resolved through mSkinOp.getResourceId, so button images follow the active skin.
	 */
	private static final String SKIN_SHUFFLE_ENABLED = "btn_shuffleactive";
	private static final String SKIN_SHUFFLE_DISABLED = "btn_shuffle";
	private static final String SKIN_PLAYING = "btn_playpauseactive";
	private static final String SKIN_PAUSED = "btn_playpause";
	private static final String SKIN_REPEAT_OFF = "btn_loop";
	private static final String SKIN_REPEAT_ALL = "btn_loopactive";
	private static final String SKIN_REPEAT_ONE = "btn_loop_oneactive";

	private static final String ACTIVITY_NAME = "DockUsbPlayback Activity";

	/**
	 * Passed to PeriodicSeekBarChangeListener as its interval for slider changes.
	 */
	public static final int SEND_VOLUME_INTERVAL = 200;
	/**
	 * Whenever the intent has any extras, this flag is read and setInputSource is skipped in
	 * onBindCompleted.
	 */
	public static final String EXTRA_LEFT_BUTTON_BACK = "EXTRA_LEFT_BUTTON_BACK";
	private SkinOperation mSkinOp;
	protected boolean mIsLeftBtnBack;
	protected InputSource mInputSource;
	protected NetControl mNetControl;

	/**
	 * Set by showSleepTimer to match whether the remaining time is positive.
	 */
	protected boolean mIsActiveSleepTimer;

	protected abstract void doGetInputSource();

	protected abstract InputSource.Type getInputSource();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclass setup runs right after the superclass so later findViewById calls can find the
		// layout's views.
		doOnCreate();

		GaUtil.initVolumeUpDownTrackingGuard();

		// Sound Effect
		mSoundEffect = new SoundEffect(this.getApplicationContext());

		mSkinOp = new SkinOperation(this.getApplicationContext());

		mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
		mTitlebar.initialize();
		mProgress = new CommonProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getString(R.string.S01_loading));
	}

	protected abstract void doOnCreate();

	@Override
	public void onBindCompleted() {
		super.onBindCompleted();
		// The spinner covers the screen until both loading statuses have been handled.
		mProgress.doShow();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A missing key defaults to false.
			mIsLeftBtnBack = bundle.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
		}else{
			mService.setInputSource(getInputSource());
		}
	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess(String result) throws RemoteException {
			// Each successful command schedules the next poll through the subclass.
			doPollingDelay();
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Error is added from a runnable at the front of mHandler's queue, so status runnables
			// already queued on mHandler see it and skip their work.
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					mService.requestStopPolling();
					mService.unregisterCallback(mCallback);
					mProgress.dismiss();
					// Polling is stopped and the callback unregistered first, so no further status
					// updates reach this screen after the error is shown.
					showConnectionError();
				}
			});
		}

		@Override
		public void onGetNetStatus(final NetControl n) throws RemoteException {
			super.onGetNetStatus(n);

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// Once Error is recorded, late status reports are dropped.
					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}

					mNetControl = n;

					if (mStatus == Status.NowLoading) {

						// 現在のコマンドを完了リストに追加する
						mCompleate.add(WaitCommand.GetNetStatus);

						// 全ての処理を完了したかを確認する
						if (mCompleate.containsAll(mSuccess)) {
							// For example, if the source status arrives first, the set holds only
							// GetSIStatus and nothing happens. The next net status completes the
							// set and builds the views, and mNetControl is already assigned for
							// showPlayInfo. This runs once, because createViewComponent moves the
							// status to Complete.
							mProgress.hide();
							createViewComponent();
						}

					} else if (mStatus == Status.Complete) {
						mTitlebar.setView(getController());
						if (mInfoVisible == View.VISIBLE) {
							showPlayInfo();
						}
						updateConverArt();
						updateBtnStatus();
						// While a mute toggle is pending, the button keeps its locally reversed
						// look instead of the reported state.
						if (!isMuteStatusUpdating){
							mMuteBtn.updateMuteState(mNetControl);
						}
					}
				}
			});
		}

		@Override
		public void onGetSIStatus(final InputSource input)
				throws RemoteException {
			super.onGetSIStatus(input);

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}

					mInputSource = input;

					if (mStatus == Status.NowLoading) {
						// 現在のコマンドを完了リストに追加する
						mCompleate.add(WaitCommand.GetSIStatus);
						// 全ての処理を完了したかを確認する
						if (mCompleate.containsAll(mSuccess)) {
							mProgress.hide();
							createViewComponent();
						}

					} else if (mStatus == Status.Complete) {

						// After loading, source changes are handled by the subclass.
						doGetInputSource();
					}
				}
			});

		}

		@Override
		public void onGetMVStatus(final Volume v) throws RemoteException {
			super.onGetMVStatus(v);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The slider is null until createViewComponent runs; while the user drags it,
					// reported volume is ignored so the thumb does not jump.
					if (mSlider != null && !mSlider.isDragging()) {
						mSlider.setMax(v.getLimitValueNum(mActivity,
								ACTIVITY_NAME));
						mSlider.setProgress(v.getDispVolumeNum());
					}
				}
			});
		}

		@Override
		public void onRemainSleepTime(final int time) throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The time is stored even while the info is hidden, so a later tap shows the
					// current value.
					mRemainTime = time;
					if (mInfoVisible == View.VISIBLE) {
						showSleepTimer();
					}
				}
			});

		}

		@Override
		public void onGetPowerStatus(final String status) throws RemoteException {
			LogUtil.d("<T.Ando> 1 onGetPowerStatus");
			super.onGetPowerStatus(status);

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					// Any status other than the string "1", null included, closes the screen.
					if (!"1".equals(status)) {
						LogUtil.d("<T.Ando> 2 gotoHome");
						finish();
					}
				}
			});
		}

	};

	@Override
	public void doOnResume() {
		// do nothing
	}

	protected void createViewComponent() {
		// Builds every view that needs live data; it must run only after mNetControl is set, since
		// cover art, mute and play info read it.
		mTitlebar.setView(getController());
		View view = findViewById(R.id.coverart_image);
		view.setOnTouchListener(this);
		updateConverArt();
		mSlider = (StylishSeekBar) findViewById(R.id.volumecontrol_slider);
		mSlider.setVisibility(View.VISIBLE);
		int top = getResources().getDimensionPixelSize(
				R.dimen.playback_vol_padding_top);
		mSlider.setPadding(0, top, 0, 0);

		// Starts from the service's last known volume so the slider is correct before the next
		// volume report.
		Volume v = mService.getLastMV();
		mSlider.setMax(v.getLimitValueNum(this, ACTIVITY_NAME));
		mSlider.setProgress(v.getDispVolumeNum());
		// Slider changes go through the periodic listener rather than straight to this activity.
		PeriodicSeekBarChangeListener listener = new PeriodicSeekBarChangeListener(
				SEND_VOLUME_INTERVAL, this);
		mSlider.setOnSliderChangeListener(listener);
		// mute button
		mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);
		mMuteBtn.updateMuteState(mNetControl);

		ImageButtonEx repeat = (ImageButtonEx) findViewById(R.id.repeat);
		repeat.setVisibility(View.VISIBLE);
		repeat.setOnClickListener(this);

		ImageButtonEx skip_previous = (ImageButtonEx) findViewById(R.id.skip_previous);
		skip_previous.setVisibility(View.VISIBLE);
		skip_previous.setOnClickListener(this);

		ImageButtonEx play_pause = (ImageButtonEx) findViewById(R.id.play_pause);
		play_pause.setVisibility(View.VISIBLE);
		play_pause.setOnClickListener(this);

		ImageButtonEx skip_forward = (ImageButtonEx) findViewById(R.id.skip_forward);
		skip_forward.setVisibility(View.VISIBLE);
		skip_forward.setOnClickListener(this);

		ImageButtonEx shuffle = (ImageButtonEx) findViewById(R.id.shuffle);
		shuffle.setVisibility(View.VISIBLE);
		shuffle.setOnClickListener(this);

		showSleepTimer();
		showPlayInfo();
		// Set last, so status callbacks switch to refresh mode only once every view exists.
		mStatus = Status.Complete;
	}

	@Override
	public void doOnPause() {
		// Polling stops while paused; doOnResume does not restart it here.
		mService.requestStopPolling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callback was registered only after binding, so it is unregistered only in that case.
		if (isBindCompleted()) {
			mService.unregisterCallback(mCallback);
			mProgress.dismiss();
		}

		mStatus = Status.NowLoading;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events are never consumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back plays the click sound, then closes the screen and consumes the event.
			mSoundEffect.setSoundEffect();
			finish();
			return true;
		}
		return false;
	}

	protected void createConverArt(final String url) {
		if (url != null) {
			// The image is fetched off the UI thread; onGetConverArt posts the result back to the
			// Handler.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = HttpController.fetch(url, null, -1);
					onGetConverArt(bmp);
				}
			});
			t.start();
		} else {
			// With no URL, the default artwork is applied through the same posted path.
			onGetConverArt(null);
		}
	}

	public void onGetConverArt(final Bitmap bmp) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					ImageViewEx artwork = (ImageViewEx) findViewById(R.id.coverart_image);
					// A null bitmap, whether from a failed fetch or a missing URL, falls back to
					// the skinned default album image.
					if (bmp != null) {
						artwork.setImageDrawable(new BitmapDrawable(bmp));
					} else {
						artwork.setImageResourceSkin(R.drawable.icon_defaultalbum);
					}

					artwork.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * show sleep timer
	 */
	protected void showSleepTimer() {
		int visibility = View.INVISIBLE;
		if (mRemainTime > 0) {
			visibility = View.VISIBLE;
		}

		View v = findViewById(R.id.timer);
		v.setVisibility(visibility);

		TextViewEx timer_kind = (TextViewEx) findViewById(R.id.timer_kind);
		timer_kind.setText(R.string.I15_sleep_timer);
		timer_kind.setVisibility(visibility);

		TextViewEx timer_time = (TextViewEx) findViewById(R.id.timer_time);
		// The formatted count and the minutes label are joined and parsed as HTML, so markup in
		// these strings is rendered.
		String timeText = getString(R.string.timer_time_format, mRemainTime);
		timeText += " " + getString(R.string.H01_sleep_timer_min);
		timer_time.setText(Html.fromHtml(timeText));
		timer_time.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			mIsActiveSleepTimer = true;

		} else {
			mIsActiveSleepTimer = false;
		}
	}

	/**
	 * hide sleep timer
	 */
	protected void hideSleepTimer() {
		int visibility = View.INVISIBLE;
		View v = findViewById(R.id.timer);
		v.setVisibility(visibility);

		TextViewEx timer_kind = (TextViewEx) findViewById(R.id.timer_kind);
		timer_kind.setVisibility(visibility);

		TextViewEx timer_time = (TextViewEx) findViewById(R.id.timer_time);
		timer_time.setVisibility(visibility);
	}

	protected void showPlayInfo() {
		View v = findViewById(R.id.info_text);
		v.setVisibility(View.VISIBLE);

		TextResizeView info_text1 = (TextResizeView) findViewById(R.id.info_text1);
		info_text1.setVisibility(View.VISIBLE);
		String value = info_text1.getText().toString();
		String newValue = mNetControl.getArtistName();
		// Text is replaced only when the new value differs ignoring case, so "abc" over "ABC"
		// keeps the old text. A null value keeps the previous text.
		if (newValue != null && !newValue.equalsIgnoreCase(value)) {
			info_text1.setText(newValue);
		}

		TextResizeView info_text2 = (TextResizeView) findViewById(R.id.info_text2);
		info_text2.setVisibility(View.VISIBLE);
		value = info_text2.getText().toString();
		newValue = mNetControl.getSongName();
		if (newValue != null && !newValue.equalsIgnoreCase(value)) {
			info_text2.setText(newValue);
		}

		TextResizeView info_text3 = (TextResizeView) findViewById(R.id.info_text3);
		info_text3.setVisibility(View.VISIBLE);
		value = info_text3.getText().toString();
		newValue = mNetControl.getAlbumName();
		if (newValue != null && !newValue.equalsIgnoreCase(value)) {
			info_text3.setText(newValue);
		}

	}

	protected void hidePlayInfo() {
		View v = findViewById(R.id.info_text);
		v.setVisibility(View.INVISIBLE);

		TextResizeView info_text1 = (TextResizeView) findViewById(R.id.info_text1);
		info_text1.setVisibility(View.INVISIBLE);

		TextResizeView info_text2 = (TextResizeView) findViewById(R.id.info_text2);
		info_text2.setVisibility(View.INVISIBLE);

		TextResizeView info_text3 = (TextResizeView) findViewById(R.id.info_text3);
		info_text3.setVisibility(View.INVISIBLE);
	}

	/**
	 * Applies the device-reported state to the repeat, play/pause and shuffle buttons and clears
	 * their pending flags, so the next tap can predict again.
	 */
	protected void updateBtnStatus() {
		ImageButtonEx repeat = (ImageButtonEx) findViewById(R.id.repeat);

		// All-repeat takes precedence when checked before one-repeat.
		if (mNetControl.isAllRepeat()) {
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ALL));
		} else if (mNetControl.isOneRepeat()) {
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ONE));
		} else {
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_OFF));
		}

		mIsRepeatStatusUpdating = false;

		ImageButtonEx play_pause = (ImageButtonEx) findViewById(R.id.play_pause);

		if (mNetControl.isNowPlaying()) {
			play_pause.setImageResource(mSkinOp.getResourceId(SKIN_PLAYING));
		} else {
			play_pause.setImageResource(mSkinOp.getResourceId(SKIN_PAUSED));
		}

		mIsPlayPauseStatusUpdating = false;

		ImageButtonEx shuffle = (ImageButtonEx) findViewById(R.id.shuffle);

		if (mNetControl.isRandom()) {
			shuffle.setImageResource(mSkinOp
					.getResourceId(SKIN_SHUFFLE_ENABLED));
		} else {
			shuffle.setImageResource(mSkinOp
					.getResourceId(SKIN_SHUFFLE_DISABLED));
		}
		mIsShuffleStatusUpdating = false;

	}

	protected boolean mIsPlayPauseStatusUpdating;
	protected boolean mIsRepeatStatusUpdating;
	protected boolean mIsShuffleStatusUpdating;
	protected boolean mIsForwardStatusUpdating;
	protected boolean mIsPreviousStatusUpdating;
	/**
	 * <p>
	 * mark the play/pause button as updating
	 * </p>
	 */
	protected void updatePlayPauseBtnStatus() {
		// Only raises the pending flag; the image changes when updateBtnStatus applies the
		// reported state.
		if (mIsPlayPauseStatusUpdating) {
			return;
		}
		mIsPlayPauseStatusUpdating = true;
	}

	/**
	 * <p>
	 * show the next repeat state on the repeat button ahead of the device status
	 * </p>
	 */
	protected void updateRepeatBtnStatus() {
		// Repeated taps before a status arrives are ignored, so the prediction is based on the
		// last reported state.
		if (mIsRepeatStatusUpdating) {
			return;
		}
		mIsRepeatStatusUpdating = true;

		ImageButtonEx repeat = (ImageButtonEx) findViewById(R.id.repeat);
		// The preview advances one step: reported all shows off, one shows all, and off shows one.
		if (mNetControl.isAllRepeat()) {
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_OFF));
		} else if (mNetControl.isOneRepeat()) {
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ALL));
		} else {
			repeat.setImageResource(mSkinOp.getResourceId(SKIN_REPEAT_ONE));
		}

	}

	/**
	 * <p>
	 * show the toggled shuffle state on the shuffle button ahead of the device status
	 * </p>
	 */
	protected void updateShuffleBtnStatus() {
		// Shows the opposite of the reported shuffle state until the next status report replaces
		// it.
		if (mIsShuffleStatusUpdating) {
			return;
		}
		mIsShuffleStatusUpdating = true;
		ImageButtonEx shuffle = (ImageButtonEx) findViewById(R.id.shuffle);
		if (mNetControl.isRandom()) {
			shuffle.setImageResource(mSkinOp
					.getResourceId(SKIN_SHUFFLE_DISABLED));
		} else {
			shuffle.setImageResource(mSkinOp
					.getResourceId(SKIN_SHUFFLE_ENABLED));
		}
	}

	/**
	 * update cover art
	 */
	public void updateConverArt() {
		DSDDevice device = mService.getCurrentDevice();
		// The art URL is built from the current device's IP address; a null result leads to the
		// default artwork.
		String url = mNetControl.getArtUrl(device.getIpAddress());
		createConverArt(url);
	}

	@Override
	public void onClick(View view) {
		// In demo mode an alert is shown instead of sending any command.
		if (showAlertNotWorkOnDemo()) {
			return;
		}

		mSoundEffect.setSoundEffect();
		switch (view.getId()) {
		case R.id.shuffle:
			// The button image is updated before the command is sent, so feedback does not wait
			// for polling.
			updateShuffleBtnStatus();
			mService.setNetControl(NetControl.Type.RANDOM);
			break;
		case R.id.skip_previous:
			mService.setNetControl(NetControl.Type.SKIPREW);
			break;
		case R.id.play_pause:
			updatePlayPauseBtnStatus();
			mService.setNetControl(NetControl.Type.PLAYPAUSE);
			break;
		case R.id.skip_forward:
			mService.setNetControl(NetControl.Type.SKIPFF);
			break;
		case R.id.repeat:
			updateRepeatBtnStatus();
			mService.setNetControl(NetControl.Type.REPEAT);
			break;
		}

	}

	@Override
	public void onProgressChanged(StylishSeekBar seek_bar, int progress,
			boolean fromUser) {
		// Each progress change sends the volume as a decimal string; tracking starts only when no
		// guard timer is running.
		mService.setMasterVolume(String.valueOf(progress));
		if (!GaUtil.isVolumeUpDownTrackingGuard()) {
			GaUtil.startVolumeUpDownTrackingGuardTimer(this,
					"VolumeUpDown");
		}
	}

	@Override
	public void onStartTrackingTouch(StylishSeekBar seek_bar) {
		// do nothing
	}

	@Override
	public void onStopTrackingTouch(StylishSeekBar seek_bar) {
		// The final position is sent again when the thumb is released, then the next poll is
		// scheduled.
		int value = seek_bar.getProgress();
		mService.setMasterVolume(String.valueOf(value));

		GaUtil.doSendEvent(this, "VolumeControl",
				"VolumeSlider", "", 0L);

		doPollingDelay();

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only a finger lift toggles visibility. Returning true consumes every event, so the view
		// keeps receiving the gesture through to ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mInfoVisible == View.INVISIBLE) {
				showSleepTimer();
				showPlayInfo();
				mInfoVisible = View.VISIBLE;
			} else {
				hideSleepTimer();
				hidePlayInfo();
				mInfoVisible = View.INVISIBLE;
			}
			break;

		}

		return true;
	}

	protected boolean isMuteStatusUpdating;

	@Override
	public void onMuteClick(boolean isMute) {

		if (showAlertNotWorkOnDemo()) {
			return;
		}

		GaUtil.trackMuteEvent(this, !isMute);

		// Marks a pending mute change so status updates do not overwrite the reversed button
		// before the device reports it.
		isMuteStatusUpdating = true;
		reverseMuteBtn();
		mService.setNetControl(NetControl.Type.MUTE);
	}

	/**
	 * <p>
	 * レイアウト構成時、実状態が取得できなくても動作するよう<br>
	 * ミュートボタン用関数を提供する, オーバーライド対象
	 * </p>
	 */

	protected void reverseMuteBtn() {
		// Flips the button relative to the last reported state, so it works even before the real
		// state is known.
		mMuteBtn.reverseMuteState(mNetControl);
	}

	protected abstract void doPollingDelay();

	protected abstract NavigationBar.Controller getController();

	/**
	 * Loading state of the screen
	 */
	enum Status {
		/**
		 * Loading state of the screen: NowLoading waits for the initial statuses, and Complete
		 * refreshes views that already exist.
		 */
		NowLoading, Complete,
	}

}
