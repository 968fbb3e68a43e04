/*
 * Runs the preset internet-radio playback screen: it selects the preset's input source, waits
 * until the device reports that network playback has started, and then builds cover art, play
 * info, sleep timer and the volume and mute controls. Device status arrives through mCallback,
 * whose handlers post their work to mHandler, so view and field updates happen on the handler's
 * thread. The mPollingReqDelay runnable restarts polling one second after a successful command or
 * a slider change, and the 80-second mIRadioStartWait watchdog gives up if playback never starts.
 * mStatus moves from NowLoading to Complete in createViewComponent and back in release; mCompleate
 * records GetNetStatus once playback is seen, or Error after a failure, which makes later
 * net-status reports return early.
 */
package com.zendanor.Cocoon.iradio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.PeriodicSeekBarChangeListener;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

import java.util.EnumSet;

public class PresetPlayback extends IradioPlaybackBase implements
MuteButton.OnMuteClickListener, View.OnTouchListener {

    private static final String ACTIVITY_NAME = "iRadio Activity";

    /**
     * Interval handed with mListener to PeriodicSeekBarChangeListener in prepareViewLoaded, so
     * slider movement reaches the listener in spaced steps.
     */
    public static final int SEND_VOLUME_INTERVAL = 200;

    private static final int TITLEBAR_TITLE = R.string.I13_internet_radio;

    /**
     * Watchdog delay for mIRadioStartWait: 80 * 1000 = 80000 ms as passed to postDelayed in
     * initialize and doOnResume.
     */
    private static int IRADIO_START_WAIT = 80 * 1000;

    /**
     * Delay in ms before mPollingReqDelay restarts I13 polling; used at startup, after each
     * successful command and after slider changes.
     */
    private static int POLLING_REQ_DELAY = 1000;

    /**
     * NowLoading lasts until createViewComponent builds the full screen; release resets it, so
     * later net-status reports are handled as loading again.
     */
    enum Status {
        NowLoading,
        Complete
    }

    private Status mStatus = Status.NowLoading;

    private MuteButton mMuteBtn;

    private PresetPlaybackEventListener mListener = new PresetPlaybackEventListener();

    private InputSource mInputSource;

    private InputSource.Type mPlayItem;

    /**
     * Toggled by onTouch on the cover art; while INVISIBLE, sleep-timer and net-status reports
     * update fields but do not redraw the info.
     */
    private int mInfoVisible = View.VISIBLE;

    /**
     * Last sleep time reported by the device; zero or less hides the timer in showSleepTimer.
     */
    private int mRemainTime = 0;

    /**
     * Commands completed so far; loading is done when it holds every entry of mSuccess, which
     * contains only GetNetStatus.
     */
    private EnumSet<WaitCommand> mCompleate = EnumSet
            .noneOf(WaitCommand.class);
    private EnumSet<WaitCommand> mSuccess = EnumSet
            .of(WaitCommand.GetNetStatus);

    private NetControl mNetControl;

    protected StylishSeekBar mSlider;

    /**
     * Clears isMuteStatusUpdating so net-status reports may update the mute button again, then
     * switches polling back to I13 after the slider's I13_01 polling.
     */
    private Runnable mPollingReqDelay = new Runnable() {

        @Override
        public void run() {
            isMuteStatusUpdating = false;
            mService.requestStartPolling(PollingType.I13);
        }

    };

    // Shows an error and goes back if playback has not started in time.
    private Runnable mIRadioStartWait = new Runnable() {

        @Override
        public void run() {
            if ((mNetControl == null) || !mNetControl.isNowPlaying()) {
                release();

                CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                        R.string.P15_message);
                dialog.setPositiveListener(R.string.P15_ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        showPreviousView();
                    }
                });
                mParent.showDialog(dialog);
            }
        }

    };

    /**
     * Each override calls super first and then posts its UI work to mHandler instead of touching
     * views directly.
     */
    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onSuccess(String cmd) throws RemoteException {
            super.onSuccess(cmd);

            // Removing before posting keeps a single pending restart, so polling resumes one
            // second after the last success, not after each one.
            mHandler.removeCallbacks(mPollingReqDelay);
            mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        }

        @Override
        public void onError() throws RemoteException {
            super.onError();

            // Put at the front of the queue so Error is recorded before any net-status runnable
            // already queued runs, which then returns early.
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    mCompleate.add(WaitCommand.Error);
                }
            });

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mParent.hideProgress();
                    release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onRemainSleepTime(final int sleepTime) throws RemoteException {
            super.onRemainSleepTime(sleepTime);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRemainTime = sleepTime;
                    // The value is stored even when info is hidden, so onTouch later shows the
                    // latest remaining time.
                    if (mInfoVisible == View.VISIBLE) {
                        showSleepTimer();
                    }
                }
            });
        }

        @Override
        public void onGetPowerStatus(final String powerSt)
                throws RemoteException {
            LogUtil.d("<A.Sample> 1 PresetPlayback.onGetPowerStatus");
            super.onGetPowerStatus(powerSt);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any power status other than "1", null included, leaves the screen for home.
                    if ("1".equals(powerSt) == false) {
                        LogUtil.d("<A.Sample> 2 PresetPlayback gotoHome");
                        mParent.gotoHome();
                    }
                }
            });
        }

        @Override
        public void onGetMVStatus(final Volume volume) throws RemoteException {
            super.onGetMVStatus(volume);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSlider != null) {
                        // Device reports are ignored while the user drags, so the thumb is not
                        // moved under the finger.
                        if (mSlider.isDragging() == true) {
                            return;
                        }

                        mSlider.setMax(volume.getLimitValueNum(
                                mParent, ACTIVITY_NAME));
                        mSlider.setProgress(volume.getDispVolumeNum());
                    }

                }
            });
        }

        @Override
        public void onGetNetStatus(final NetControl netControl)
                throws RemoteException {
            super.onGetNetStatus(netControl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompleate.contains(WaitCommand.Error)) {
                        return;
                    }

                    PresetPlayback.this.mNetControl = netControl;

                    // While loading, a status that is not playing is ignored and the watchdog
                    // keeps running.
                    if (mStatus == Status.NowLoading) {
                        if (PresetPlayback.this.mNetControl.isNowPlaying()) {
                            mCompleate.add(WaitCommand.GetNetStatus);

                            // Because mSuccess holds only GetNetStatus, the first playing status
                            // hides progress, cancels the watchdog and builds the full view.
                            if (mCompleate.containsAll(mSuccess)) {
                                mParent.hideProgress();

                                updateNavigationBar();
                                mHandler.removeCallbacks(mIRadioStartWait);
                                createViewComponent();
                            }
                        }
                    } else if (mStatus == Status.Complete) {
                        if (mInfoVisible == View.VISIBLE) {
                            showPlayInfo();
                        }
                        updateNavigationBar();

                        // A mute toggle sets isMuteStatusUpdating until mPollingReqDelay runs;
                        // until then reports would show the old mute state, so the button is left
                        // alone.
                        if (isMuteStatusUpdating == false) {
                            mMuteBtn.updateMuteState(mNetControl);
                        }
                    }
                }
            });
        }

        @Override
        public void onGetSIStatus(final InputSource inputSource)
                throws RemoteException {
            super.onGetSIStatus(inputSource);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Source reports are ignored until loading is complete; the first one
                    // afterwards also draws the play info.
                    if (mCompleate.containsAll(mSuccess) == true) {

                        if (mInputSource == null) {
                            mInputSource = inputSource;
                            showPlayInfo();
                        } else {
                            mInputSource = inputSource;
                        }

                        InputSource.Type type = InputSource.Type
                                .getObject(mInputSource.getFunction());
                        // If the device's current function no longer matches the preset's type,
                        // this screen gives way to another view.
                        if (type != mPlayItem) {
                            showNextView(Iradio.IradioViews.None, true);
                        }
                    }
                }
            });
        }
    };


    public PresetPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    /**
     * Callbacks are registered before the input source is set, so the device's replies are
     * received; the source is set only when the parent is not already playing, so reopening the
     * screen during playback does not restart it. Polling starts after POLLING_REQ_DELAY and the
     * watchdog after IRADIO_START_WAIT.
     */
    @Override
    public void initialize() {
        LogUtil.IN();

        GaUtil.initVolumeUpDownTrackingGuard();

        mParent.showProgress();

        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);

        prepareViewLoaded();

        Object tag = getTag();
        if ((tag != null) && (tag instanceof InputSource.Type)) {
            mPlayItem = (InputSource.Type) tag;

            if (mParent.isNowPlaying() == false) {
                mService.setInputSource(mPlayItem);
            }
        }

        mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);

        LogUtil.OUT();
    }

    /**
     * Registration is repeated because doOnPause unregisters the callback; the watchdog and
     * progress return only if loading had not finished before the pause.
     */
    @Override
    public void doOnResume() {
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);

        mService.requestStartPolling(PollingType.I13);
        if (!mCompleate.containsAll(mSuccess)) {
            mParent.showProgress();
            mHandler.removeCallbacks(mIRadioStartWait);
            mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);
        }
    }

    /**
     * Cancels both pending runnables and stops polling so nothing fires while the screen is
     * paused.
     */
    @Override
    public void doOnPause() {
        mHandler.removeCallbacks(mPollingReqDelay);
        mHandler.removeCallbacks(mIRadioStartWait);

        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);

        mParent.hideProgress();
    }

    @Override
    public void storeAppData() {
        // do nothing
    }

    /**
     * Sets up the controls before any device report: empty cover art, the slider filled from the
     * last known master volume, and the mute button drawn from an empty NetControl.
     */
    protected void prepareViewLoaded() {
        createConverArt(null, null, -1);

        mSlider = (StylishSeekBar) findViewById(R.id.volumecontrol_slider);
        mSlider.setVisibility(View.VISIBLE);
        int paddingTop = getResources().getDimensionPixelSize(
                R.dimen.playback_vol_padding_top);
        mSlider.setPadding(0, paddingTop, 0, 0);

        Volume vol = mService.getLastMV();
        mSlider.setMax(vol.getLimitValueNum(mParent, ACTIVITY_NAME));
        mSlider.setProgress(vol.getDispVolumeNum());

        PeriodicSeekBarChangeListener listener = new PeriodicSeekBarChangeListener(
                SEND_VOLUME_INTERVAL, mListener);
        mSlider.setOnSliderChangeListener(listener);

        mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
        mMuteBtn.setListener(this);
        mMuteBtn.updateMuteState(new NetControl());

    }

    /**
     * Needs mNetControl set, which onGetNetStatus does before calling it; the cover art URL is
     * built from the current device's IP address and port 8080 is passed with it. mStatus becomes
     * Complete only after everything is drawn.
     */
    protected void createViewComponent() {
        findViewById(R.id.coverart_image).setOnTouchListener(this);

        DSDDevice device = mService.getCurrentDevice();
        createConverArt(
                mNetControl.getArtUrl(device.getIpAddress()),
                null,
                8080
                );

        mMuteBtn.updateMuteState(mNetControl);

        showSleepTimer();
        showPlayInfo();
        updateNavigationBar();

        mStatus = Status.Complete;

    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonVisibility() {
        // The timer button is hidden while the progress indicator is shown, that is during
        // loading.
        if (!mParent.isProgressShowing()) {
            return View.VISIBLE;
        } else {
            return View.INVISIBLE;
        }
    }

    @Override
    public int getLeftButtonTextId() {
        if (mParent.isLeftBtnBack()) {
            return R.string.I13_back;
        } else {
            return 0;
        }
    }

    @Override
    public int getRightButtonTextId() {
        return 0;
    }

    /**
     * Sends a view-tracking event each time the title id is requested.
     */
    @Override
    public int getTitleTextId() {
        GaUtil.doSendView(getContext(), "Internet Radio Preset Playback View");
        return TITLEBAR_TITLE;
    }

    @Override
    public void onLeftButtonClick() {
        // When the left button acts as back it returns to the previous view; otherwise it shows
        // the home icon and leaves through showNextView.
        if (mParent.isLeftBtnBack()) {
            showPreviousView();
        } else {
            showNextView(Iradio.IradioViews.None);
        }
    }

    /**
     * Opens the Alarm activity, then release stops polling and resets mStatus for this screen.
     */
    @Override
    public void onRightButtonClick() {
        mSoundEffect.setSoundEffect();
        Intent intent = new Intent(mParent, Alarm.class);
        mParent.startActivity(intent);
        release();
    }

    @Override
    public Drawable getLeftButtonImage() {
        if (mParent.isLeftBtnBack()) {
            return null;
        } else {
            return IconState.getIconHome(mParent.getApplicationContext());
        }
    }

    @Override
    public Drawable getRightButtonImage() {
        // When the sleep timer is shown, the timer icon's pressed-state drawable is looked up
        // through the skin resources instead.
        if (mIsActiveSleepTimer == false) {
            return IconState.getIconTimer(getContext());
        } else {
            SkinOperation operation = new SkinOperation(getContext());
            int identifer = operation.getResourceId(IconState.Icon.IconTimer.getPress());
            return getResources().getDrawable(identifer);
        }
    }

    /**
     * Undoes what initialize and doOnResume start: both runnables, polling and the callback
     * registration.
     */
    @Override
    protected void release() {
        mHandler.removeCallbacks(mPollingReqDelay);
        mHandler.removeCallbacks(mIRadioStartWait);
        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);
        mParent.hideProgress();

        mStatus = Status.NowLoading;
    }

    protected boolean mIsActiveSleepTimer;

    /**
     * For example, mRemainTime 30 shows the timer with the formatted 30 followed by the minute
     * label and sets mIsActiveSleepTimer; 0 hides all three views and clears it.
     */
    protected void showSleepTimer() {
        int visibility = View.INVISIBLE;
        if (mRemainTime > 0) {
            visibility = View.VISIBLE;
        }

        findViewById(R.id.timer).setVisibility(visibility);

        TextViewEx item = (TextViewEx) findViewById(R.id.timer_kind);
        item.setText(R.string.I15_sleep_timer);
        item.setVisibility(visibility);

        item = (TextViewEx) findViewById(R.id.timer_time);
        String timer = getContext().getString(R.string.timer_time_format, mRemainTime)
                + " " + getContext().getString(R.string.H01_sleep_timer_min);
        // The joined string is parsed as HTML before it is shown.
        item.setText(Html.fromHtml(timer));
        item.setVisibility(visibility);

        if (View.VISIBLE == visibility)
            mIsActiveSleepTimer = true;
        else
            mIsActiveSleepTimer = false;
    }

    /**
     * Unlike showSleepTimer, leaves mIsActiveSleepTimer as it is, so the timer icon keeps its
     * state while the info is hidden.
     */
    protected void hideSleepTimer() {
        findViewById(R.id.timer).setVisibility(View.INVISIBLE);
        findViewById(R.id.timer_kind).setVisibility(View.INVISIBLE);
        findViewById(R.id.timer_time).setVisibility(View.INVISIBLE);
    }

    /**
     * Needs mNetControl set. Line one shows the input source name, line two the song name; each is
     * replaced only when non-null and different ignoring case, otherwise the old text stays.
     */
    protected void showPlayInfo() {
        int visibility = View.VISIBLE;
        findViewById(R.id.info_text).setVisibility(visibility);

        TextResizeView trv = (TextResizeView) findViewById(R.id.info_text1);
        trv.setVisibility(visibility);
        String current = trv.getText().toString();
        String text = "";
        if (mInputSource != null) {
            text = mInputSource.getName();
            if (text != null && !text.equalsIgnoreCase(current)) {
                trv.setText(text);
            }
        }
        trv = (TextResizeView) findViewById(R.id.info_text2);
        trv.setVisibility(visibility);
        current = trv.getText().toString();
        text = mNetControl.getSongName();
        if (text != null && !text.equalsIgnoreCase(current)) {
            trv.setText(text);
        }
    }

    protected void hidePlayInfo() {
        findViewById(R.id.info_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.info_text1).setVisibility(View.INVISIBLE);
        findViewById(R.id.info_text2).setVisibility(View.INVISIBLE);
    }

    /**
     * In demo mode an alert is shown and nothing is sent. Otherwise the button is flipped at once
     * and a MUTE toggle is sent; isMuteStatusUpdating keeps reports from undoing the flip until
     * polling restarts.
     */
    @Override
    public void onMuteClick(boolean isMute) {
        if (mParent.showAlertNotWorkOnDemo()) {
            return;
        }
        GaUtil.trackMuteEvent(getContext(), !isMute);

        isMuteStatusUpdating = true;

        reverseMuteBtn();
        mService.setNetControl(NetControl.Type.MUTE);
    }

    /**
     * While the user drags, I13_01 polling replaces I13 and the pending restart is cancelled; each
     * user change sends the volume, and on release the final value is sent and I13 polling returns
     * one second later.
     */
    class PresetPlaybackEventListener implements
    StylishSeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(StylishSeekBar seekbar, int progress,
                boolean fromUser) {

            if (fromUser == true) {
                mHandler.removeCallbacks(mPollingReqDelay);
                mService.requestStartPolling(PollingType.I13_01);
                mService.setMasterVolume(String.valueOf(progress));
                // Volume tracking starts a guarded timer only when no guard is active, so a drag
                // is counted once, not per step.
                if (!GaUtil.isVolumeUpDownTrackingGuard()) {
                    GaUtil.startVolumeUpDownTrackingGuardTimer(getContext(),
                            "VolumeUpDown");
                }
                mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
            }
        }

        @Override
        public void onStartTrackingTouch(StylishSeekBar bar) {
            mHandler.removeCallbacks(mPollingReqDelay);
            mService.requestStartPolling(PollingType.I13_01);
        }

        @Override
        public void onStopTrackingTouch(StylishSeekBar bar) {
            int progress = bar.getProgress();
            mService.setMasterVolume(String.valueOf(progress));
            GaUtil.doSendEvent(getContext(),
                    "VolumeControl",
                    "VolumeSlider", "", 0L);
            mHandler.removeCallbacks(mPollingReqDelay);
            mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        }

    }

    /**
     * Flips the mute button using the last net status, which may still be null before loading
     * completes.
     */
    protected void reverseMuteBtn() {
        mMuteBtn.reverseMuteState(mNetControl);
    }

    /**
     * Only ACTION_UP toggles the info and sleep timer; returning true consumes every touch on the
     * cover art.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mInfoVisible == View.INVISIBLE) {
                showSleepTimer();
                showPlayInfo();
                mInfoVisible = View.VISIBLE;
            } else {
                hideSleepTimer();
                hidePlayInfo();
                mInfoVisible = View.INVISIBLE;
            }
        }
        return true;
    }

}
