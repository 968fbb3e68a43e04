/*
 * Shows the playback screen for one internet radio station. The chosen station is handed to the
 * service as a Vtuner, and the full view is only built after the service reports back. Each
 * service callback reposts its work to mHandler and records its command in mCompleate. Once every
 * command in mSuccess is present, the progress is hidden and createViewComponent wires the
 * listeners and sets mStatus to Complete; after that, net status callbacks only refresh the
 * display. Polling restarts one second after each successful command or slider move, and a
 * start-wait timer closes the screen with a dialog if playback never begins.
 */
package com.zendanor.Cocoon.iradio;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.util.command.Vtuner;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.PeriodicSeekBarChangeListener;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.provider.LocalData;

import java.util.EnumSet;

public class StationPlayback extends IradioPlaybackBase implements MuteButton.OnMuteClickListener, View.OnTouchListener {

    /**
     * Passed with mParent to Volume.getLimitValueNum whenever the slider maximum is set, both in
     * prepareViewLoaded and in onGetMVStatus.
     */
    private static final String ACTIVITY_NAME = "iRadio Activity";

    /** タイトルバーのタイトル. */
    private static final int TITLEBAR_TITLE = R.string.I15_internet_radio;

    /** ボリューム送信間隔（ms）. */
    public static final int SEND_VOLUME_INTERVAL = 200;

    /**
     * Static, so it outlives this view; initialize falls back to it when the view tag holds no
     * RadioStationItem, and in that case no new Vtuner is sent.
     */
    private static RadioStationItem sLastStationItem;

    private RadioStationItem mStationItem;

    /**
     * release puts the screen back to NowLoading, so net status callbacks after a release are
     * handled as loading again rather than as display refreshes.
     */
    enum Status {
        NowLoading, // 画面立ち上げ中.
        Complete // 画面立ち上げ完了.
    }

    /** プリセットの最大件数. */
    private static int MAX_PRESET_COUNT = 50;

    /** ポーリング要求遅延時間（ms）. */
    private static int POLLING_REQ_DELAY = 1000;

    /** iRadio停止を検知するまで待つ時間（ms） */
    private static int IRADIO_START_WAIT = 80000;

    /** 画面表示状態. */
    private Status mStatus = Status.NowLoading;

    /** リスナクラス. */
    private PresetPlaybackEventListener mListener = new PresetPlaybackEventListener();

    /** Timer関連の表示・非表示状態.(0：表示中, 4：非表示中) */
    private int mInfoVisible = View.VISIBLE;

    /** スリープタイマーの残り時間（分）. */
    private int mRemainTime = 0;

    /** ネットワークステータス. */
    protected NetControl mNetControl;

    /** ネットワーク設定. */
    private Network mNetwork;

    /** 入力ソースの状態. */
    private InputSource mInputSource;

    /** 入力ソース名. */
    private SourceName mSourceName;

    /** ボリュームコントロールスライダ. */
    protected StylishSeekBar mSlider;

    /** ミュートボタン. */
    private MuteButton mMuteBtn;

    /** コマンド完了判定用のフラグ. */
    private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);

    /**
     * 成功完了判定用のフラグ.
     */
    private EnumSet<WaitCommand> mSuccess = EnumSet.of(
            WaitCommand.GetNetStatus);

    /**
     * Set by showSleepTimer from the remaining time and read by getRightButtonImage to choose the
     * pressed timer icon.
     */
    protected boolean mIsActiveSleepTimer;

    /** ポーリング要求遅延タイマを参照. */
    private Runnable mPollingReqDelay = new Runnable() {

        @Override
        public void run() {
            // Clearing the flag here lets onGetNetStatus update the mute button again; onMuteClick
            // set it, and it stays set until this delayed run fires, so polled status cannot
            // overwrite the locally reversed button in the meantime.
            isMuteStatusUpdating = false;
            // I15 is the normal rate; the slider handlers switch to I15_01 while dragging and rely
            // on this run to switch back.
            mService.requestStartPolling(PollingType.I15);
        }
    };

    /** iRadio再生開始待ちタイマ. */
    private Runnable mIRadioStartWait = new Runnable() {

        @Override
        public void run() {
            // 再生が開始されていなければエラーダイアログを表示する
            if (mNetControl == null || !mNetControl.isNowPlaying()) {
                // Cancels both timers, stops polling and unregisters the callback before the
                // dialog, so no further service updates reach this screen.
                release();
                CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                        R.string.P15_message);
                dialog.setPositiveListener(R.string.P15_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPreviousView();
                            }
                        });
                mParent.showDialog(dialog);
            }
        }
    };

    /** サービスのコールバックを参照. */
    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

        @Override
        public void onSuccess(String s) throws RemoteException {
            super.onSuccess(s);
            // ポーリング要求タイマーをリスタート
            mHandler.removeCallbacks(mPollingReqDelay);
            mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        }

        @Override
        public void onError() throws RemoteException {
            super.onError();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Marks the error so later source name, net status and network setting replies
                    // are ignored; the input source and sleep timer callbacks do not check this
                    // flag.
                    mCompleate.add(WaitCommand.Error);
                    mParent.hideProgress();
                    release();
                    mParent.showConnectionError();
                }
            });
        }

        /**
         * サービスからMAINボリュームステータスが通知される.
         *
         * @param value
         *            コールバックで受け取ったMAINボリュームステータス.
         * @throws RemoteException
         *             通信エラー.
         */
        @Override
        public void onGetMVStatus(final Volume value) throws RemoteException {
            super.onGetMVStatus(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped while the user drags, so a polled value cannot move the thumb under
                    // their finger.
                    if (mSlider != null && !mSlider.isDragging()) {
                        mSlider.setMax(value.getLimitValueNum(mParent, ACTIVITY_NAME));
                        mSlider.setProgress(value.getDispVolumeNum());
                    }
                }
            });
        }

        @Override
        public void onGetSourceName(final SourceName value) throws RemoteException {
            super.onGetSourceName(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompleate.contains(WaitCommand.Error)) {
                        return;
                    }
                    mSourceName = value;
                    mCompleate.add(WaitCommand.GetSourceName);
                    // The same build step as in onGetNetStatus; the view is built here too if
                    // mSuccess is already met when the source name arrives.
                    if (mCompleate.containsAll(mSuccess)) {
                        mParent.hideProgress();
                        updateNavigationBar();
                        createViewComponent();
                    }
                }
            });
        }

        @Override
        public void onGetNetStatus(final NetControl value) throws RemoteException {
            super.onGetNetStatus(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompleate.contains(WaitCommand.Error)) {
                        return;
                    }
                    mNetControl = value;
                    if (mStatus == Status.NowLoading) {
                        // While loading, only a status that reports playback counts; a non-playing
                        // status is stored but keeps the progress shown, leaving mIRadioStartWait
                        // to end the screen.
                        if (mNetControl.isNowPlaying()) {
                            mCompleate.add(WaitCommand.GetNetStatus);
                            if (mCompleate.containsAll(mSuccess)) {
                                mParent.hideProgress();
                                updateNavigationBar();
                                createViewComponent();
                            }
                        }
                    } else if (mStatus == Status.Complete) {
                        // Once the screen is complete, every polled status refreshes the
                        // navigation bar, the song text while info is shown, and the mute button.
                        updateNavigationBar();
                        // 情報表示中なら再生情報を表示する
                        if (mInfoVisible == View.VISIBLE) {
                            showPlayInfo();
                        }
                        if (!isMuteStatusUpdating) {
                            // isMuteStatusUpdatingがfalseの時にのみ、ミュートステータスを更新する。
                            mMuteBtn.updateMuteState(mNetControl);
                        }
                    }
                }
            });
        }

        @Override
        public void onGetSIStatus(final InputSource value) throws RemoteException {
            super.onGetSIStatus(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInputSource = value;
                    // Before loading completes the input source is only stored; afterwards, any
                    // function other than IRADIO leaves this screen for the None view.
                    if (mCompleate.containsAll(mSuccess) &&
                            !InputSource.Type.IRADIO.equals(
                                    InputSource.Type.getObject(mInputSource.getFunction()))) {
                        showNextView(Iradio.IradioViews.None, true);
                    }
                }
            });
        }

        @Override
        public void onGetNetworkSetting(final Network value)
                throws RemoteException {
            super.onGetNetworkSetting(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompleate.contains(WaitCommand.Error)) {
                        return;
                    }
                    mNetwork = value;
                    // 受信したネットワーク設定からカバーアートを生成
                    if (mStationItem != null) {
                        // The logo path of the current station; createConverArt receives it with
                        // proxy host and port when a proxy is on, or null and -1 when it is not.
                        String converartPath = mStationItem.getStationLogo();
                        if (mNetwork.isProxy()) {
                            String proxy = null;
                            // When isProxyNameEmpty() is false the proxy name is used, otherwise
                            // the proxy address. Either way the port from the network settings goes
                            // with it.
                            if (!mNetwork.isProxyNameEmpty()) {
                                proxy = mNetwork.getProxyname();
                            } else {
                                proxy = mNetwork.getProxyaddress();
                            }
                            createConverArt(converartPath, proxy, mNetwork.getPortNum());
                        } else {
                            createConverArt(converartPath, null, -1);
                        }
                    } else {
                        // With no station item at all, createConverArt gets null for the path as
                        // well as no proxy.
                        createConverArt(null, null, -1);
                    }

                }
            });
        }

        @Override
        public void onRemainSleepTime(final int remainTime)
                throws RemoteException {
            super.onRemainSleepTime(remainTime);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stored even while info is hidden, so the next onTouch that shows it displays
                    // the latest value.
                    mRemainTime = remainTime;
                    if (mInfoVisible == View.VISIBLE) {
                        showSleepTimer();
                    }
                }
            });
        }

        @Override
        public void onGetPowerStatus(final String value) throws RemoteException {
            LogUtil.d("<T.Kato> 1 onGetPowerStatus");
            super.onGetPowerStatus(value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any value other than "1", null included, sends the user to the home screen.
                    if (!"1".equals(value)) {
                        LogUtil.d("<T.Kato> 2 gotoHome");
                        mParent.gotoHome();
                    }
                }
            });
        }
    };

    /**
     * インスタンスを生成する.
     *
     * @param context
     *            アプリケーションコンテキスト
     * @param attrs
     *            属性セット
     */
    public StationPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * View 初期化処理.
     */
    @Override
    public void initialize() {
        LogUtil.IN();
        // Resets the volume tracking guard so the first slider move of this screen can start a new
        // tracking timer.
        GaUtil.initVolumeUpDownTrackingGuard();

        mParent.showProgress();

        // The callback is registered before getSourceName and getNetworkSetting are requested, so
        // their replies reach mCallback.
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        mService.getSourceName();
        mService.getNetworkSetting();

        // 選択された局情報を取得する
        Object obj = getTag();
        // A station passed in the tag is a new selection: it is remembered statically and sent to
        // the service through setVtuner.
        if (obj != null && obj instanceof RadioStationItem) {
            mStationItem = (RadioStationItem) obj;
            sLastStationItem = mStationItem;

            // vtunerを設定する
            setVtuner();
        } else {
            mStationItem = sLastStationItem;
        }
        // Builds the station name, volume slider and mute button before any reply arrives, because
        // the callbacks read mSlider.
        prepareViewLoaded();

        // Polling begins one second later through mPollingReqDelay, and the 80 second start-wait
        // runs alongside it.
        mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        // 一定時間過ぎたらiRadioが停止したと判断して画面を終了
        mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);
        LogUtil.OUT();
    }

    /**
     * アクティベート時処理を行う. （コールバック登録・入力ソース名取得・ネットワーク設定取得）
     */
    @Override
    public void doOnResume() {
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        mService.requestStartPolling(PollingType.I15);
        // If loading already completed, resuming only restores the callback and polling; otherwise
        // the requests are repeated and the 80 second wait starts again.
        if (!mCompleate.containsAll(mSuccess)) {
            mParent.showProgress();
            mService.getSourceName();
            mService.getNetworkSetting();
            // 再生開始待ちタイマーを再設定する
            mHandler.removeCallbacks(mIRadioStartWait);
            mHandler.postDelayed(mIRadioStartWait, IRADIO_START_WAIT);
        }
    }

    /**
     * ディアクティベート時処理を行う. （コールバック解除）
     */
    @Override
    public void doOnPause() {
        // Like release but leaves mStatus and mCompleate as they are, so a screen that finished
        // loading stays complete across pause and resume.
        mHandler.removeCallbacks(mPollingReqDelay);
        mHandler.removeCallbacks(mIRadioStartWait);
        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);
        mParent.hideProgress();
    }

    /************************************************************************
     * iRadio
     ************************************************************************/
    /**
     * vtunerを設定する
     */
    protected void setVtuner() {
        // A station whose MIME type equals the web API string for Unknown is not sent to the
        // service; the dialog's OK returns to the previous view.
        if (mStationItem.getMimeType().equals(
                RadioStationItem.MimeType.Unknown.getWebApiMime())) {
            // 不明なストリームタイプのとき、エラーダイアログを表示し、再度選択を促す
            release();
            CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                    R.string.P15_message);
            dialog.setPositiveListener(R.string.P15_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPreviousView();
                        }
                    });
            mParent.showDialog(dialog);
        } else {
            // The service gets the station name, stream URL and MIME type; playback is then
            // confirmed only by net status polling.
            Vtuner vtuner = new Vtuner();
            vtuner.setTitle(mStationItem.getName());
            vtuner.setUrl(mStationItem.getStationUrl());
            vtuner.setMimeType(mStationItem.getMimeType());
            mService.setVtuner(vtuner);
        }
    }

    /**
     * ビューの初期化後処理を行う.
     */
    protected void prepareViewLoaded() {
        // The station name fills info_text2 first; showPlayInfo later replaces it with the song
        // name once one is reported.
        if (mStationItem != null) {
            findViewById(R.id.info_text).setVisibility(View.VISIBLE);
            TextResizeView tvInfo2 = (TextResizeView) findViewById(R.id.info_text2);
            tvInfo2.setVisibility(View.VISIBLE);
            tvInfo2.setText(mStationItem.getName());
        }

        mSlider = (StylishSeekBar) findViewById(R.id.volumecontrol_slider);
        mSlider.setVisibility(View.VISIBLE);
        int paddingTop = this.getResources().getDimensionPixelSize(
                R.dimen.playback_vol_padding_top);
        mSlider.setPadding(0, paddingTop, 0, 0);
        // Uses the service's last known main volume so the slider shows a value before the first
        // onGetMVStatus arrives.
        Volume volume = mService.getLastMV();
        mSlider.setMax(volume.getLimitValueNum(mParent, ACTIVITY_NAME));
        mSlider.setProgress(volume.getDispVolumeNum());

        mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
        mMuteBtn.setListener(this);
        // A freshly created NetControl sets the button to a default state until the real status is
        // applied in createViewComponent.
        mMuteBtn.updateMuteState(new NetControl());

    }

    /**
     * ビューのコンポーネント生成処理を行う.（リスナ設定・ミュート更新・表示更新）
     */
    protected void createViewComponent() {
        // Tapping the cover art toggles the timer and song information through onTouch.
        findViewById(R.id.coverart_image).setOnTouchListener(this);
        // The assign button is only shown when there is no station or the station is not already a
        // preset on the app.
        if (this.mStationItem == null
                || !this.mStationItem.isPresetOnApp()) {
            ButtonEx assignButton = (ButtonEx) findViewById(R.id.add_preset);
            assignButton.setText(R.string.I15_assign_preset);
            assignButton.setVisibility(View.VISIBLE);
            assignButton.setOnClickListener(mListener);
        }
        // Slider changes reach mListener through PeriodicSeekBarChangeListener, built with the 200
        // ms SEND_VOLUME_INTERVAL.
        PeriodicSeekBarChangeListener listener = new PeriodicSeekBarChangeListener(
                SEND_VOLUME_INTERVAL, mListener);
        mSlider.setOnSliderChangeListener(listener);
        mMuteBtn.updateMuteState(mNetControl);
        showSleepTimer();
        showPlayInfo();
        updateNavigationBar();
        // Set last, so onGetNetStatus only switches to its refresh branch after every view part
        // exists.
        mStatus = Status.Complete;
    }

    @Override
    public int getRightButtonVisibility() {
        // プログレス表示中はイベント取得できないように
        return mParent.isProgressShowing() ? View.INVISIBLE : View.VISIBLE;
    }

    @Override
    public int getTitleTextId() {
        // Google Analytics
        GaUtil.doSendView(getContext(), "Internet Radio Station Playback View");
        return TITLEBAR_TITLE;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public void onLeftButtonClick() {
        // Go to the Internet radio top screen or Home
        if (mParent.isLeftBtnBack()) {
            // isLeftBtnBack decides between going back one view and going to the None view;
            // getLeftButtonImage and getLeftButtonTextId follow the same flag.
            showPreviousView();
        } else {
            showNextView(Iradio.IradioViews.None);
        }
    }

    @Override
    public void onRightButtonClick() {
        mSoundEffect.setSoundEffect();
        // Opening the alarm screen also releases this one, stopping polling and the start-wait
        // timer.
        Intent intent = new Intent(mParent, Alarm.class);
        mParent.startActivity(intent);
        release();
    }

    @Override
    public Drawable getLeftButtonImage() {
        // Go to the Internet Radio page or Home.
        if (mParent.isLeftBtnBack()) {
            return null;
        } else {
            return IconState.getIconHome(mParent.getApplicationContext());
        }
    }

    @Override
    public Drawable getRightButtonImage() {
        Drawable iconTimer = null;
        // The pressed variant of the timer icon marks an active sleep timer, looked up through the
        // skin's resource id.
        if (!mIsActiveSleepTimer) {
            iconTimer = IconState.getIconTimer(getContext());
        } else {
            int drawableId = new SkinOperation(getContext())
                    .getResourceId(IconState.Icon.IconTimer.getPress());
            iconTimer = getResources().getDrawable(drawableId);
        }
        return iconTimer;
    }

    @Override
    public int getLeftButtonTextId() {
        if (mParent.isLeftBtnBack()) {
            return R.string.I15_back;
        }
        // 0 means no text for the left button when it acts as home.
        return 0;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getRightButtonTextId() {
        return 0;
    }

    /**
     * クラス終了処理. コールバック解除、ポーリング停止を行う
     */
    @Override
    protected void release() {
        mHandler.removeCallbacks(mPollingReqDelay);
        mHandler.removeCallbacks(mIRadioStartWait);
        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);

        mParent.hideProgress();
        // mCompleate is not cleared here, so a later resume does not repeat the loading requests
        // if loading had finished.
        mStatus = Status.NowLoading;
    }

    @Override
    public void storeAppData() {
    }

    /**
     * スリープタイマー表示処理を行う
     */
    protected void showSleepTimer() {
        // For example, a remaining time of 15 shows the timer views with the formatted 15 followed
        // by the minute label; 0 or less hides them.
        int visibleState = mRemainTime > 0 ? View.VISIBLE : View.INVISIBLE;

        // Sleep timer component.
        findViewById(R.id.timer).setVisibility(visibleState);

        // Sleep timer label.
        TextViewEx tvTimerLabel = (TextViewEx) findViewById(R.id.timer_kind);
        tvTimerLabel.setText(R.string.I15_sleep_timer);
        tvTimerLabel.setVisibility(visibleState);

        // Sleep timer time.
        TextViewEx tvTimerTime = (TextViewEx) findViewById(R.id.timer_time);
        // The text is set even when the views are hidden, so it is current when they next become
        // visible.
        tvTimerTime.setText(Html.fromHtml(getContext().getString(
                R.string.timer_time_format, mRemainTime)
                + " "
                + getContext().getString(R.string.H01_sleep_timer_min)));
        tvTimerTime.setVisibility(visibleState);

        // The flag follows the computed visibility, not the views' actual state after onTouch
        // hides them.
        if (visibleState == View.VISIBLE) {
            mIsActiveSleepTimer = true;
        } else {
            mIsActiveSleepTimer = false;
        }
    }

    /**
     * スリープタイマー非表示処理を行う
     */
    protected void hideSleepTimer() {
        // Unlike showSleepTimer this leaves mIsActiveSleepTimer unchanged, so the timer icon keeps
        // its active look while the info is hidden.
        findViewById(R.id.timer).setVisibility(View.INVISIBLE);
        findViewById(R.id.timer_kind).setVisibility(View.INVISIBLE);
        findViewById(R.id.timer_time).setVisibility(View.INVISIBLE);
    }

    /**
     * 再生情報表示処理を行う
     */
    protected void showPlayInfo() {
        findViewById(R.id.info_text).setVisibility(View.VISIBLE);
        TextResizeView tvInfo2 = (TextResizeView) findViewById(R.id.info_text2);
        tvInfo2.setVisibility(View.VISIBLE);
        // The case-insensitive comparison avoids resetting the same title on every poll; a null
        // song keeps whatever text is shown, such as the station name.
        String currText = tvInfo2.getText().toString();
        String song = mNetControl.getSongName();
        LogUtil.d("<T.Kato> song = " + song);
        if (song != null && ! song.equalsIgnoreCase(currText)) {
            tvInfo2.setText(song);
            LogUtil.d("<T.Kato> calling tvInfo2.setText");
        }
    }

    /**
     * 再生情報非表示処理を行う
     */
    protected void hidePlayInfo() {
        // Also hides info_text1, which showPlayInfo never shows again.
        findViewById(R.id.info_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.info_text1).setVisibility(View.INVISIBLE);
        findViewById(R.id.info_text2).setVisibility(View.INVISIBLE);
    }

    /**
     * プリセットカウントを取得する
     *
     * @return プリセットカウント
     */
    public int getPresetCount() {
        // Counts every row of the local radio station table by querying only station_id with no
        // selection.
        Uri uri = LocalData.RadioStation.CONTENT_URI;
        String[] projection = new String[] {
                "station_id"
        };

        Cursor cur = getContext().getContentResolver().query(uri, projection, null,
                null, null);
        int count = cur.getCount();
        cur.close();
        return count;
    }

    /**
     * プリセット情報を更新する
     */
    protected void updatePreset() {
        // Stores the station as an app preset: an existing station_id shows the P21 dialog, a full
        // table shows the P10 dialog, and only otherwise is a row inserted.
        if (mStationItem != null) {
            Uri uri = LocalData.RadioStation.CONTENT_URI;

            String[] projection = new String[] {
                    "station_id"
            };

            String selection = "station_id=?";

            String[] selectionArgs = new String[] {
                    mStationItem.getStationId()
            };

            Cursor cur = getContext().getContentResolver().query(uri,
                    projection,
                    selection,
                    selectionArgs, null);

            ContentValues values = new ContentValues();
            values.put("name",
                    mStationItem.getName());
            values.put("mime_type",
                    mStationItem.getMimeType());
            values.put("fomat",
                    mStationItem.getFormat());
            values.put("location",
                    mStationItem.getLocation());
            values.put("description",
                    mStationItem.getDescription());
            values.put("bookmark",
                    mStationItem.getBookmark());
            values.put("website_url",
                    mStationItem.getWebsiteUrl());
            values.put("station_id",
                    mStationItem.getStationId());
            values.put("station_url",
                    mStationItem.getStationUrl());
            values.put("station_logo",
                    mStationItem.getStationLogo());
            values.put("station_location",
                    mStationItem.getStationLocation());
            values.put("has_schedule",
                    mStationItem.hasSchedule());
            values.put("has_podcast",
                    mStationItem.hasPodcast());
            values.put("sponsored",
                    mStationItem.isSponsored());

            // New app presets are stored with no preset_id.
            values.putNull("preset_id");

            // A row with the same station_id already exists; the dialog's OK reopens the
            // add-preset choices so another target can be picked.
            if (cur.moveToFirst()) {
                CommonAlertDialog dlg = new CommonAlertDialog(getContext(),
                        R.string.P21_message);
                dlg.setPositiveListener(R.string.P21_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                visibleAddPresetView();
                            }
                        });
                mParent.showDialog(dlg);
            } else {
                // With 50 rows or more, the P10 dialog is shown and, on OK, the add-preset choices
                // reopen.
                if (getPresetCount() >= MAX_PRESET_COUNT) {
                    CommonAlertDialog dlg = new CommonAlertDialog(getContext(),
                            R.string.P10_message);
                    dlg.setPositiveListener(R.string.P10_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    visibleAddPresetView();
                                }
                            });
                    mParent.showDialog(dlg);
                } else {
                    getContext().getContentResolver().insert(uri, values);
                }
            }
            // The cursor is closed after whichever branch ran.
            cur.close();
        }
    }

    /**
     * Labels the three device preset buttons with the iRadio names from mSourceName, which
     * onGetSourceName must already have filled.
     */
    protected void visibleAddPresetView() {
        ViewGroup group = (ViewGroup) findViewById(R.id.add_preset_view);
        group.setVisibility(View.VISIBLE);
        ButtonEx button = (ButtonEx) group.findViewById(R.id.preset1);
        button.setText(mSourceName.getiRadio1());
        button.setOnClickListener(mListener);
        button = (ButtonEx) group.findViewById(R.id.preset2);
        button.setText(mSourceName.getiRadio2());
        button.setOnClickListener(mListener);
        button = (ButtonEx) group.findViewById(R.id.preset3);
        button.setText(mSourceName.getiRadio3());
        button.setOnClickListener(mListener);
        button = (ButtonEx) group.findViewById(R.id.preset_on_app);
        button.setText(R.string.I16_favorites);
        button.setOnClickListener(mListener);
        button = (ButtonEx) group.findViewById(R.id.preset_cancel);
        button.setText(R.string.I16_cancel);
        button.setOnClickListener(mListener);

        // Google Analytics
        GaUtil.doSendView(getContext(), "Internet Radio Add to Preset");
    }

    protected void invisibleAddPresetView() {
        ViewGroup group = (ViewGroup) findViewById(R.id.add_preset_view);
        group.setVisibility(View.GONE);
    }

    /**
     * Handles the preset buttons and the volume slider; it is shared by the assign button, the
     * add-preset view and the periodic slider wrapper.
     */
    class PresetPlaybackEventListener implements
            View.OnClickListener, StylishSeekBar.OnSeekBarChangeListener {
        @Override
        public void onClick(View v) {
            int buttonid = v.getId();

            mSoundEffect.setSoundEffect();
            switch (buttonid) {
                case R.id.add_preset:
                    // In demo mode an alert is shown and the add-preset view stays closed.
                    if (mParent.showAlertNotWorkOnDemo()) {
                        return;
                    }

                    visibleAddPresetView();
                    break;
                case R.id.preset1:
                    // The three device presets go to the service as net control commands, while
                    // preset_on_app saves locally through updatePreset.
                    mService.setNetControl(NetControl.Type.ADDPRESET1);
                    invisibleAddPresetView();
                    break;
                case R.id.preset2:
                    mService.setNetControl(NetControl.Type.ADDPRESET2);
                    invisibleAddPresetView();
                    break;
                case R.id.preset3:
                    mService.setNetControl(NetControl.Type.ADDPRESET3);
                    invisibleAddPresetView();
                    break;
                case R.id.preset_on_app:
                    updatePreset();
                    invisibleAddPresetView();
                    break;
                case R.id.preset_cancel:
                    invisibleAddPresetView();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(StylishSeekBar seekBar, int progress,
                boolean fromUser) {
            // Only user drags send volume; setProgress from onGetMVStatus reports fromUser false,
            // so polled values are not sent back.
            if (fromUser) {
                // ポーリング要求タイマー（フラグ）をクリア
                mHandler.removeCallbacks(mPollingReqDelay);
                // ボリュームスライダー操作中はポーリングを高速化
                mService.requestStartPolling(PollingType.I15_01);

                // ボリューム情報送信
                mService.setMasterVolume(String.valueOf(progress));

                // 音量変化イベントをトラッキングするためタイマーを開始
                if (!GaUtil.isVolumeUpDownTrackingGuard()) {
                    GaUtil.startVolumeUpDownTrackingGuardTimer(getContext(),
                            "VolumeUpDown");
                }

                // ポーリング要求タイマーをリスタート
                mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
            }
        }

        @Override
        public void onStartTrackingTouch(StylishSeekBar seekBar) {
            // ポーリング要求タイマー（フラグ）をクリア
            mHandler.removeCallbacks(mPollingReqDelay);
            // ボリュームスライダー操作中はポーリングを高速化
            mService.requestStartPolling(PollingType.I15_01);
        }

        @Override
        public void onStopTrackingTouch(StylishSeekBar seekBar) {
            // Sends the final slider value when the drag ends, in addition to any values sent
            // during the drag.
            int progress = seekBar.getProgress();
            mService.setMasterVolume(String.valueOf(progress));

            // Google Anarytics
            GaUtil.doSendEvent(getContext(), "VolumeControl", "VolumeSlider", "", 0L);

            // ポーリング要求タイマー（フラグ）をクリア
            mHandler.removeCallbacks(mPollingReqDelay);
            // ポーリング要求タイマーをリスタート
            mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
        }
    }

    @Override
    public void onMuteClick(boolean isMute) {
        // In demo mode the tap is ignored after the alert, and no mute command is sent.
        if (mParent.showAlertNotWorkOnDemo()) {
            return;
        }

        // streaming source のmute ボタンをタップ時に呼び出す
        GaUtil.trackMuteEvent(getContext(), !isMute);

        // ミュート状態更新中フラグを設定
        isMuteStatusUpdating = true;

        // The button is reversed locally before the command is sent; the updating flag blocks
        // polled mute state until mPollingReqDelay clears it.
        reverseMuteBtn();
        mService.setNetControl(NetControl.Type.MUTE);
    }

    protected void reverseMuteBtn() {
        mMuteBtn.reverseMuteState(mNetControl);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles, but returning true consumes every event, so down and move events
        // also stop here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Hidden info is shown again from current values: mRemainTime for the timer and
            // mNetControl for the song.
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
