/*
 * Shows and controls playback on a networked media device. Once the activity is bound to its
 * service it registers DLNA playback and network callbacks. Each callback hands its payload to
 * RemoteCallbackRunnable, which keeps only the latest value of each kind under a lock and posts
 * itself to the UI handler, so views change only on the main thread. Transport buttons, the seek
 * bar and the volume slider send commands built with DMDeviceCommandBuilder through the service.
 * Short delay runnables lock out repeated presses and pause position or volume notifications so
 * incoming status does not fight a drag. Registration is undone on pause, and an input-source
 * change, a power-off report or a stop while in control finishes the activity.
 */
package com.zendanor.Cocoon;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Cocoon.medialibrary.Utility;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.AsyncThumbnailLoader;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.ImageButtonEx;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.PeriodicSeekBarChangeListener;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.IServiceDLNACallback2;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.CocoonLib.dmdevice.DMDevicePlaybackStatus;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;
import com.zendanor.CocoonLib.service.LocalContentDirectory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements OnSkinChangedListener so a skin change can redraw the transport button images and the
 * default artwork. mService, isBindCompleted, the doOnResume/doOnPause hooks and onBindCompleted
 * are not declared here, so they come from ActivityEx.
 */
public class MediaLibraryPlayback extends ActivityEx
                                  implements SkinOperation.OnSkinChangedListener
{
//=============================================================================
// Private constants
//=============================================================================
    /**
     * 再生時のイベント一覧
     */
    private static final String[] PLAYBACK_EVENTS = {
        "play_state",
        "command_result",
        "have_control",
        "play_content",
        "actions",
        "play_position",
        "play_duration",
        "repeat",
        "shuffled",
        "volume",
        };

    /** ボリューム調節用バーの更新周期と反映遅延 */
    private static final long VOLUME_SLIDER_CHANGE_PERIOD = 200; // msec
    /**
     * How long after the last volume slider event mLazyVolumeApply waits before it turns volume
     * notifications back on and shows the device value again. Each new slider event restarts this
     * wait.
     */
    private static final long VOLUME_SLIDER_UPDATE_DELAY  = 1000; // msec

    /**
     * The volume slider runs at ten steps per volume unit. setVolumeSliderMax(100) gives the
     * slider a maximum of 1000, a volume of 46 is shown as progress 460, and progress 455 is read
     * back as Math.round(45.5f) = 46.
     */
    private static final int VOLUME_VALUE_AMPL = 10;
    /**
     * A marker value for mLastVolume. mLazyVolumeApply does not push mLastVolume to the slider
     * when it equals this marker or is empty.
     */
    private static final String VOLUME_DIRTY = "-1";
    /**
     * Delay in milliseconds between a successful network command and the restart of M09 polling by
     * mPollingReqDelay.
     */
    private static int POLLING_REQ_DELAY = 1000;

    private static final boolean ENABLE_HARDKEYS = true;

//-----------------------------------------------------------------------------
// Internal reference
//-----------------------------------------------------------------------------
    private NavigationBar              mNavBar;
    /**
     * Assigned in onStart and passed to the GaUtil tracking calls from the mute, volume and
     * navigation handlers.
     */
    private Context                    mContext;
    /**
     * Written by RemoteCallbackRunnable.onGetSIStatus inside mSyncObj, then read on the UI thread
     * by onFlaggedGetSIStatus and by the navigation bar title lookup.
     */
    private String                     mInputSourceFunctionName;
//=============================================================================
// Private members
//=============================================================================
    /** DMDeviceCommandBuilder */
    private DMDeviceCommandBuilder     mCommandBuilder = new DMDeviceCommandBuilder();

    /** ダミーのタッチリスナー */
    private View.OnClickListener       mDummyOnClick = new View.OnClickListener() {
        // Setting a listener makes a view clickable. The content information and timer groups
        // therefore take taps on themselves, and those taps do nothing.
        public void onClick(View view) { /* no-op */ }
    };


//-----------------------------------------------------------------------------
// ＤＬＮＡ関係
//-----------------------------------------------------------------------------
    /** プレイバックイベントセット */
    private HashSet<String>            mCurrentPlaybackEvents = new HashSet<String>();

    /**
     * While false, updateDLNANotificationEvents drops "volume" from the registered event set and
     * updateVolume ignores volume values. It is cleared while the user moves the volume slider and
     * set again by mLazyVolumeApply.
     */
    private boolean                    mEnableVolumePolling = true;
    /**
     * While false, "play_position" and "play_duration" are dropped from the event set and
     * positions in bundles are ignored. It is cleared when a seek bar drag starts and set again
     * one second after the drag ends.
     */
    private boolean                    mEnablePositionPolling = true;

    /**
     * Receives DLNA playback status from the service. Both status methods pass the bundle straight
     * to mRemoteCallback, which queues the work for the UI thread instead of touching views here.
     */
    private IServiceDLNACallback2 mCallback = new IServiceDLNACallback2.Stub() {

        @Override
        public void onPlaybackStatusObtained(Bundle obtained)
                        throws RemoteException
        {
            mRemoteCallback.onPlaybackStatusObtained(obtained);
        }

        @Override
        public void onPlaybackStatusChange(Bundle changeset)
                        throws RemoteException
        {
            mRemoteCallback.onPlaybackStatusChange(changeset);
        }

        // Lost-server notifications are not acted on by this screen.
        @Override
        public void onServerLost(String ipaddr) throws RemoteException
        {
        }

    };

    /**
     * Guards registerCallbacks and unregisterCallbacks so each body runs once per cycle. Both
     * onBindCompleted and doOnResume can call registerCallbacks, and the error path and doOnPause
     * can both call unregisterCallbacks.
     */
    private boolean                    mCallbacksRegistered;

    /* UIスレッドのハンドラ */
    private Handler                    mHandler;

//-----------------------------------------------------------------------------
// DLNA Playback command progress dialog
//-----------------------------------------------------------------------------
    /** コマンド実行中に画面に表示するプログレス */
    private CommonProgressDialog       mProgress;

//-----------------------------------------------------------------------------
// Transport controls (Repeat, Shuffle, Previous, Play/Pause, Next)
// Volume control
//-----------------------------------------------------------------------------
    private Runnable mPollingReqDelay = new Runnable() {
        // Clears the mute-updating flag first, so the next net status polled after a mute toggle
        // is applied to the mute button again, then restarts M09 polling.
        public void run() {
            mIsMuteStatusUpdating = false;
            mService.requestStartPolling(PollingType.M09);
        }
    };

    /**
     * Network-command callback shared with the service. A successful command schedules a polling
     * restart, an error tears down the callbacks and shows the connection error on the UI thread,
     * and status reports are passed to mRemoteCallback to be applied on the UI thread.
     */
    private IServiceNetworkCallback mNwCallback = new IServiceNetworkCallbackStub() {

        // コマンドコール成功時のコールバック
        public void onSuccess(String cmd) throws RemoteException {
            super.onSuccess(cmd);
            // Each success posts one more restart without removing earlier posts. doOnPause
            // removes any that are still pending.
            mHandler.postDelayed(mPollingReqDelay,POLLING_REQ_DELAY);
        }
        // コマンドコール失敗時のコールバック
        public void onError() throws RemoteException {
            mHandler.post(new Runnable() {
                public void run() {
                    // Clears mCallbacksRegistered along the way, so a later doOnResume can
                    // register everything again.
                    unregisterCallbacks(false);
                    showConnectionError();
                }
            });
        }
        // Input Source FunctionのGetコマンド発行時のコールバック
        public void onGetSIStatus(InputSource source) throws RemoteException {
            // Only the function string is passed on. It is later turned back into an
            // InputSource.Type.
            mRemoteCallback.onGetSIStatus(source.getFunction());
        }

        public void onGetNetStatus(NetControl status) throws RemoteException {
            mRemoteCallback.onGetNetStatus(status);
        }

        public void onRemainSleepTime(int time) throws RemoteException {
            mRemoteCallback.onRemainSleepTime(time);
        }

        public void onGetPowerStatus(final String value) throws RemoteException {
            LogUtil.d("<T.Ito> 1 onGetPowerStatus");
            super.onGetPowerStatus(value);
            mHandler.post(new Runnable() {
                public void run() {
                    // "1" leaves the screen as it is. Any other value, null included, since
                    // "1".equals(null) is false, is handled as power off.
                    if ("1".equals(value)) {
                        // nothing to do.
                    } else {
                        // 電源OFF時はホームへ戻るよう通知して終了する
                        LogUtil.d("<T.Ito> 2 onGetPowerStatus");

                        // Broadcasts the home action before finishing, so that whatever listens
                        // for it can go back to the home screen.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_gotoHome");
                        getBaseContext().sendBroadcast(intent);

                        MediaLibraryPlayback.this.finish();
                    }
                }
            });
        }
    };

    /**
     * One shared instance. It also keeps the latest NetControl, which reverseMuteBtn reads.
     */
    private RemoteCallbackRunnable mRemoteCallback = new RemoteCallbackRunnable();

    /**
     * Merges bursts of binder callbacks into one UI-thread pass. Each public on* method takes
     * mSyncObj, cancels any pending post of this runnable, stores its payload, ORs its flag into
     * mFlag and posts again. run then handles each flagged kind once with the newest payload. For
     * example, two status changes that arrive before run executes give a single
     * onFlaggedPlaybackStatusChange, and only with the second bundle.
     */
    private class RemoteCallbackRunnable implements Runnable
    {
        /**
         * One bit per pending callback kind, combined in mFlag.
         */
        private static final int FLAG_STATUS_OBTAINED  = 0x02;
        private static final int FLAG_STATUS_CHANGE    = 0x04;
        private static final int FLAG_INPUT_SOURCE_STATUS    = 0x08;
        private static final int FLAG_NET_STATUS       = 0x10;
        private static final int FLAG_REMAIN_SLEEP_TIME = 0x20;

        /**
         * Latest payloads. Each new callback of the same kind overwrites the one stored before it.
         */
        private Bundle mObtained;
        private Bundle mChangeset;
        private NetControl mNetControl;
        private int mRemainSleepTime;

        /**
         * Bitmask of kinds waiting for run. It is cleared only at the end of run.
         */
        private int    mFlag;
        /**
         * Lock shared by the callback methods and run, so a payload and its flag are always stored
         * together and are never changed while run is reading them.
         */
        private Object mSyncObj = new Object();

        /**
         * Runs on the thread of mHandler, which is the main thread because the handler is created
         * in onCreate. The handlers run in a fixed order: obtained snapshot, change set, input
         * source, net status, sleep time.
         */
        public void run()
        {
            LogUtil.IN();
            synchronized(mSyncObj) {
                if((mFlag & FLAG_STATUS_OBTAINED) != 0) {
                    onFlaggedPlaybackStatusObtained(mObtained);
                }
                if((mFlag & FLAG_STATUS_CHANGE) != 0) {
                    onFlaggedPlaybackStatusChange(mChangeset);
                }
                if((mFlag & FLAG_INPUT_SOURCE_STATUS) != 0) {
                    onFlaggedGetSIStatus(mInputSourceFunctionName);
                }
                if((mFlag & FLAG_NET_STATUS) != 0) {
                    onFlaggedGetNetStatus(mNetControl);
                }
                if((mFlag & FLAG_REMAIN_SLEEP_TIME) != 0) {
                    onFlaggedRemainSleepTime(mRemainSleepTime);
                }
                // All of run holds the lock, so a callback that arrives during it waits, then sets
                // its own flag and posts again. Clearing here cannot lose it.
                mFlag = 0;
            }
        }

        /**
         * Same store-flag-post pattern as the other callbacks, for the sleep timer's remaining
         * minutes.
         */
        public void onRemainSleepTime(int remainSleepTime)
        {
            LogUtil.IN();
            synchronized(mSyncObj) {
                // Removing the pending post before posting again keeps at most one copy of this
                // runnable in the handler queue.
                mHandler.removeCallbacks(this);
                mRemainSleepTime = remainSleepTime;
                mFlag |= FLAG_REMAIN_SLEEP_TIME;
                mHandler.post(this);
            }
        }

        private void onFlaggedRemainSleepTime(int remainSleepTime)
        {
            // A value above zero shows the timer block and the active timer icon. Zero or less
            // hides it.
            MediaLibraryPlayback.this.updateTimerView(remainSleepTime);
        }


        /**
         * onGetSIStatusコールバック。
         * 
         */
        public void onGetSIStatus(String function) 
        {
            LogUtil.IN();
            synchronized(mSyncObj) {
                mHandler.removeCallbacks(this);
                mInputSourceFunctionName = function;
                mFlag |= FLAG_INPUT_SOURCE_STATUS;
                mHandler.post(this);
            }
        }

        /**
         * 上記onGetSIStatusコールバックを処理する
         */
        private void onFlaggedGetSIStatus(String function) {
            // Turns the function name back into a source type. The type is final because the UI
            // runnable below reads it.
            final InputSource.Type type 
                = InputSource.Type.getObject(function);
            // server，qplayのいずれでもなく，デモモードでもなければ，このActivityを終了する．
            if(!InputSource.Type.SERVER.equals(type) 
               && !InputSource.Type.QPLAY.equals(type) 
               && mService.isDemoMode() == false) {
                // Sets the result before finish so the calling activity receives it.
                MediaLibraryPlayback.this.setResult(RESULT_INPUT_SOURCE_CHANGED);
                MediaLibraryPlayback.this.finish();
            }
            else {
                // run already executes on the main thread, so runOnUiThread runs this at once. In
                // demo mode with some other source type, neither branch matches and button
                // visibility is left alone.
                runOnUiThread(new Runnable() {
                        public void run() {
                            if(InputSource.Type.SERVER.equals(type)) {
                                // Server playback shows all four list-based buttons again, in case
                                // an earlier QPlay report hid them.
                                mNextButton.setVisibility(View.VISIBLE);
                                mPreviousButton.setVisibility(View.VISIBLE);
                                mShuffleButton.setVisibility(View.VISIBLE);
                                mRepeatButton.setVisibility(View.VISIBLE);
                            }
                            else if(InputSource.Type.QPLAY.equals(type)) {
                                // QPlayのときは，NEXT，PREV，SHUFFLE，REPEATをすべて非表示とする．
                                mNextButton.setVisibility(View.GONE);
                                // GONE instead of INVISIBLE, so the hidden buttons give up their
                                // layout space.
                                mPreviousButton.setVisibility(View.GONE);
                                mShuffleButton.setVisibility(View.GONE);
                                mRepeatButton.setVisibility(View.GONE);
                            }
                        }
                    });
            }
        }

        /**
         * コールバックOnGetNetStatus。
         * MuteやPause/Playの状態を反映する。
         */
        public void onGetNetStatus(NetControl status) {
            // Applies mute and play/pause state from the device's own status, not from DLNA
            // events.
            LogUtil.IN();
            synchronized(mSyncObj) {
                mHandler.removeCallbacks(this);
                mNetControl = status;
                mFlag |= FLAG_NET_STATUS;
                mHandler.post(this);
            }
        }

        private void onFlaggedGetNetStatus(NetControl status) {
            // mMuteButton stays null until initVolumeControl runs after binding, and net status
            // can arrive before that.
            if(mMuteButton != null) {
                // for Mute&Pause/Play
                if(mIsMuteStatusUpdating == false) {
                    mMuteButton.updateMuteState(status);
                }
            } 
            if (mPlayPauseButton != null) {
                // Maps the device status text to the playback state values used by the rest of
                // this class. Anything else, including null, gives STATE_UNKNOWN.
                mLastPlaybackState
                    = NetControl.STATUS_PLAYING.equals(status.getPlayStatus())
                        ? DMDevicePlaybackStatus.STATE_PLAYING
                    : NetControl.STATUS_PAUSED.equals(status.getPlayStatus())
                        ? DMDevicePlaybackStatus.STATE_PAUSED
                    : NetControl.STATUS_STOPPED.equals(status.getPlayStatus())
                        ? DMDevicePlaybackStatus.STATE_STOPPED
                    : DMDevicePlaybackStatus.STATE_UNKNOWN;

                // Redraws the button from the new mLastPlaybackState. Passing true still leaves
                // the action rules and the play/pause lock in force.
                updatePlayPauseButtonSkin();
                setPlayPauseButtonEnabled(true);
            }
        }
        /**
         * 再生状態取得のコールバック。
         */
        public void onPlaybackStatusObtained(Bundle obtained)
        {
            // Holds a full status snapshot, asked for by requestDLNAPlaybackStatus during
            // registration.
            LogUtil.IN();
            synchronized(mSyncObj) {
                mHandler.removeCallbacks(this);
                mObtained = obtained;
                mFlag |= FLAG_STATUS_OBTAINED;
                mHandler.post(this);
            }
        }

        /**
         * Applies every part of the snapshot, then enables the controls. Enabling comes last
         * because the enable rules read mAvailableActions, which updatePlaybackControls has just
         * filled.
         */
        private void onFlaggedPlaybackStatusObtained(Bundle obtained)
        {
            LogUtil.IN();
            // Updates repeat, shuffle, actions, seek position and control ownership from whichever
            // keys the bundle holds.
            updatePlaybackControls(obtained);
            updateContentInformation(obtained);
            updateVolume(obtained);
            setPlaybackControlsEnabled(true);
            // Async has completed; update the skin
            updatePlayPauseButtonSkin();
        }

        /**
         * 再生状態変化のコールバック。
         */
        public void onPlaybackStatusChange(Bundle changeset)
        {
            LogUtil.IN();
            synchronized(mSyncObj) {
                mHandler.removeCallbacks(this);
                mChangeset = changeset;
                mFlag |= FLAG_STATUS_CHANGE;
                mHandler.post(this);
            }
        }

        private void onFlaggedPlaybackStatusChange(Bundle changeset)
        {
            LogUtil.IN();
            // The device has reported back, so the timer that would re-enable the controls after
            // 10 seconds is no longer needed.
            mHandler.removeCallbacks(mPlaybackCommandTimeout);
            updatePlaybackControls(changeset);
            updateContentInformation(changeset);
            updateVolume(changeset);

            // Every result, success or not, re-enables the controls. The codes only change which
            // log line is written.
            if(changeset.containsKey("command_result")) {

                switch(changeset.getInt("command_result")) {

                case DMDevicePlaybackStatus.RESULT_OK:
                    LogUtil.d("notified command result: OK");
                    break;
                case DMDevicePlaybackStatus.RESULT_FAILED:
                    LogUtil.w("notified command result: FAILED");
                    break;
                case DMDevicePlaybackStatus.RESULT_TIMEOUT:
                    LogUtil.w("notified command result: TIMEOUT");
                    break;
                case DMDevicePlaybackStatus.RESULT_INVALID_STATE:
                    LogUtil.w("notified command result: INVALID_STATE");
                    break;
                default:
                    break;
                }

                setPlaybackControlsEnabled(true);
                // Async has completed; update the skin
                updatePlayPauseButtonSkin();
            }

            // A stop is acted on only while this app holds playback control ("have_control"). A
            // stop caused by another controller leaves the screen open.
            if(changeset.containsKey("play_state")) {

                int playstate 
                    = changeset.getInt("play_state");

                if((DMDevicePlaybackStatus.STATE_STOPPED == playstate)
                   && (mControllingPlayback == true)) {
                    MediaLibraryPlayback.this.finish();
                }
            }

            // The spinner shown by registerCallbacks is hidden by the first change set of any
            // kind. The snapshot handler does not hide it.
            mProgress.hide();

        }
    } // end of private class RemoteCallbackRunnable

//-----------------------------------------------------------------------------
// Playback control buttons and seekbar state cache
//-----------------------------------------------------------------------------
    private ViewGroup                  mPlaybackControl;
    private ImageButtonEx              mRepeatButton;
    private ImageButtonEx              mShuffleButton;
    private ImageButtonEx              mPreviousButton;
    private ImageButtonEx              mNextButton;
    private ImageButtonEx              mPlayPauseButton;
    private StylishSeekBar             mVolumeSlider;
    private MuteButton                 mMuteButton;
    /**
     * Progress and maximum are in seconds. They go straight to DateUtils.formatElapsedTime and are
     * compared with SKIP_PREVIOUS_THRESHOLD.
     */
    private SeekBar                    mPlaybackSeekBar;
    private TextView                   mPlayTimeElapsed;
    private TextView                   mPlayTimeRemained;

    /**
     * One listener serves every transport button and tells them apart by view id.
     */
    private View.OnClickListener       mOnPlaybackControlButtonClick
        = new PlaybackControlButtonClickListener();
    private PlaybackSeekBarChangeListener mOnPlaybackSeekBarChange 
        = new PlaybackSeekBarChangeListener();

    /**
     * Repeat and shuffle state as last reported by the device. Clicks send the next value from
     * these, and the button images are drawn from them.
     */
    private int                        mRepeatMode = DMDevicePlaybackStatus.REPEAT_OFF;
    private boolean                    mShuffleEnabled = false;
    /**
     * Starts empty, so isActionAvailable is false for every action and the seek bar, play/pause
     * and next/previous stay disabled until an "actions" key arrives.
     */
    private int[]                      mAvailableActions = { /* empty */ };
    /**
     * Set from "play_state" is not done here. It is set only by onFlaggedGetNetStatus, mapping the
     * polled status text.
     */
    private int                        mLastPlaybackState = DMDevicePlaybackStatus.STATE_UNKNOWN;
    /**
     * Mirrors "have_control". It decides whether a stop finishes the screen and whether the track
     * number is shown.
     */
    private boolean                    mControllingPlayback = false;

    /**
     * Position and duration received while the seek bar is being dragged. PLAY_TIME_INVALID means
     * nothing is waiting. Both are applied when the drag ends, or when the next update arrives
     * while no drag is in progress.
     */
    private int                        mCachedPlayPosition = PLAY_TIME_INVALID;
    private int                        mCachedPlayDuration = PLAY_TIME_INVALID;
    /**
     * Set for 3 seconds after play/pause, or 5 seconds after next/previous. While set, the
     * play/pause button and seek bar stay disabled and further play/pause clicks are ignored.
     */
    private boolean                    waitPlayPauseDelay = false;
    /**
     * Set for 5 seconds after next or previous. While set, both skip buttons stay disabled and
     * further skip clicks are ignored.
     */
    private boolean                    waitNextPrevDelay = false;

    /**
     * Posted 10 seconds after each command. If no status change cancels it first, it re-enables
     * the controls so they cannot stay locked after an unanswered command.
     */
    private Runnable                   mPlaybackCommandTimeout = new Runnable() {
        public void run() {
            LogUtil.w("Command timeout");
            setPlaybackControlsEnabled(true);
        }

    };

//-----------------------------------------------------------------------------
// Content information & artwork
//-----------------------------------------------------------------------------
    private ViewGroup                  mContentInfoViewGroup;
    private TextResizeView             mAlbumTitleView;
    private TextResizeView             mArtistNameView;
    private TextResizeView             mContentTitleView;
    private TextView                   mTrackView;
    private ImageView                  mArtworkView;
    /**
     * URI of the artwork that was asked for last. A load result is shown only if its URI still
     * matches this, and null means the default image is in use.
     */
    private String                     mArtworkUri;
    /**
     * Lets a skin change redraw only the default image, never a loaded cover.
     */
    private boolean                    mArtworkIsDefault;
    private OnArtworkLoadListener      mArtworkLoadListener;
    /**
     * Toggled by tapping the artwork. When true, the text information and the sleep timer block
     * are hidden.
     */
    private boolean                    mShowLargeArtwork;

    private View.OnClickListener       mOnArtworkClick 
        = new OnArtworkClickListener();

    /**
     * Starts as the empty literal. It is replaced by the "object_id" of the playing content and is
     * used for the track number and the navigation bar title.
     */
    private String                     mPlayingContentObjectID = "";

//-----------------------------------------------------------------------------
// Skin operation
//-----------------------------------------------------------------------------
    private SkinOperation              mSkinOp;

//-----------------------------------------------------------------------------
// Volume control
//-----------------------------------------------------------------------------
    /** ボリューム上下ボタン押下状態追跡用フラグ */
    private boolean                    isVolTapUsed;

    /** 表示用のボリューム値 */
    private String                     mLastVolume;

    /**
     * Skin resource names, resolved through SkinOperation so that the active skin supplies the
     * image.
     */
    private static final String        SKIN_SHUFFLE_DISABLED = "btn_shuffle";
    private static final String        SKIN_REPEAT_OFF       = "btn_loop";
    private static final String        SKIN_REPEAT_ALL       = "btn_loopactive";
    private static final String        SKIN_REPEAT_ONE       = "btn_loop_oneactive";

    private static final String        SKIN_SHUFFLE_ENABLED  = "btn_shuffleactive";
    private static final String        SKIN_PLAYING          = "btn_playpauseactive";
    private static final String        SKIN_PAUSED           = "btn_playpause";

    /**
     * Set once setVolumeSliderMax has run. SetUpnpVolume sends nothing before then.
     */
    private boolean                    mIsMaxVolumeSet;
    /**
     * True from the first slider event until mLazyVolumeApply runs. During that time updateVolume
     * stores the device value but does not move the slider.
     */
    private boolean                    mPendingVolumeApply;
    /**
     * True from a mute click until the polling restart or a pause. During that time polled mute
     * state is not applied to the button.
     */
    private boolean                    mIsMuteStatusUpdating;
    private StylishSeekBar.OnSeekBarChangeListener mVolumeChangeListener;
    private MyOnSliderChangeListener   mSliderListener;
    /**
     * Runs VOLUME_SLIDER_UPDATE_DELAY after the last slider event. It turns volume notifications
     * back on and moves the slider to mLastVolume, unless that value is empty or the dirty marker.
     */
    private Runnable                   mLazyVolumeApply = new Runnable() {
        public void run() {
            mPendingVolumeApply = false;
            mEnableVolumePolling = true;
            updateDLNANotificationEvents();
            if(!TextUtils.isEmpty(mLastVolume) && !VOLUME_DIRTY.equals(mLastVolume)) {
                setVolumeSliderValue(mLastVolume, false); 
            }
        }
    };

    /** ミュートボタンのリスナ、ミュートボタンが押されたらミュート状態を切り替えるAPIをコールするだけ */
    private MuteButton.OnMuteClickListener mOnMuteClickListener = new MuteButton.OnMuteClickListener() {
        // In demo mode the alert is shown and nothing is sent.
        public void onMuteClick(boolean checked) {
            // デモモードであれば，警告を表示して，コマンドの実行を一切行わない．
            if(showAlertNotWorkOnDemo() == true) {
                return;
            }
            GaUtil.trackMuteEvent(mContext, !checked);
            // Set before the local toggle and the command, so a net status that arrives in between
            // cannot undo the toggle the user sees.
            mIsMuteStatusUpdating = true;
            // Flips the button image locally at once, before the device confirms the change.
            reverseMuteBtn();
            mService.setNetControl(NetControl.Type.MUTE);
        }
    }; 

//-----------------------------------------------------------------------------
// Navigation bar
//-----------------------------------------------------------------------------
    private NavigationBarController    mNavBarController = new NavigationBarController();

    /**
     * Marker for "no cached value". Seconds and maxima are never negative, so -1 cannot clash with
     * a real value.
     */
    private static final int PLAY_TIME_INVALID     = -1;
    /**
     * With the seek bar past this many seconds, previous restarts the current track instead of
     * skipping back. For example, 10 seconds in restarts the track and 2 seconds in goes to the
     * previous one.
     */
    private static final int SKIP_PREVIOUS_THRESHOLD = 3; // seconds
    /**
     * Intent extra. When it is present and true, the left navigation button shows a back label
     * instead of the home icon.
     */
    public static final String EXTRA_LEFT_BUTTON_BACK  = "left_button_back";

    /**
     * Last sleep-timer minutes reported. It decides whether the timer block is shown when the
     * artwork view is toggled.
     */
    private int                        mLastRemainTime;
    private TextView                   mTimerKindView;
    private TextView                   mTimerTimeView;
    private ViewGroup                  mTimerViewGroup;


    @Override
    public void onStart() 
    {
        super.onStart();
        // Stores the activity as the context for later tracking calls.
        mContext = this;

    }

    @Override
    public void onStop() 
    {
        super.onStop();

    }

    /**
     * Builds the parts of the screen that do not need the service. Volume control and callbacks
     * wait for onBindCompleted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 音量コントロールの一部に関して、トラッキングガードを初期化
        isVolTapUsed = true;
        // Resets the GaUtil guard that decides when volume up/down use is tracked.
        // onProgressChanged checks this guard.
        GaUtil.initVolumeUpDownTrackingGuard();

        setContentView(R.layout.medialibrary_playback);

        // Created on the main thread, so everything posted to it (callback handling, lock
        // releases, timeouts) runs on the UI thread.
        mHandler = new Handler();
        // Must exist before initContentInformationView, because setDefaultArtwork resolves the
        // default image through it.
        mSkinOp = new SkinOperation(getApplicationContext());

        mProgress = new CommonProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        initTimerView();
        initNavigationBar();
        // Leaves every transport control disabled until the device reports its available actions.
        initPlaybackControls();

        // Must run last because it loads the default artwork, which needs mSkinOp and the inflated
        // views.
        initContentInformationView();
    }

    @Override
    protected void onDestroy()
    {
        // Nulls mArtworkView, which OnArtworkLoadListener.run checks so that a late load does
        // nothing.
        quitContentInformationView();

        AsyncThumbnailLoader.destroy();

        if(mSliderListener != null) {
            // shutdown lets volume sends already queued on the worker finish, but takes no new
            // ones.
            mSliderListener.mExecutor.shutdown();
        }

        // Dismisses the spinner so the dialog does not outlive its window.
        mProgress.dismiss();

        super.onDestroy();
    }

    public void onSkinChanged()
    {
        // Redraws repeat, play/pause and shuffle, then the default artwork if that is what is
        // showing.
        upadtePlaybackControlsSkin();
        onSkinChangedArtwork();
    }

    @Override
    public void onBindCompleted()
    {
        super.onBindCompleted();

        registerCallbacks(false);

        initVolumeControl();
    }

    @Override
    public void doOnResume()
    {
        if(isBindCompleted()){
            registerCallbacks(false);

            // Builds a new slider listener each time and shuts down the previous one's executor.
            initVolumeControl();
        }   
    }

    @Override
    public void doOnPause()
    {
        unregisterCallbacks(true);
        mHandler.removeCallbacks(mPollingReqDelay);
        mIsMuteStatusUpdating = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left navigation button and finishes the activity.
        mNavBarController.onLeftButtonClick();
    }

    /**
     * Order matters. The DLNA callback is registered before the events are requested and before
     * the status snapshot is asked for, so the reply has a receiver. The network callback and its
     * command filter are registered before M09 polling starts.
     */
    private void registerCallbacks(boolean silent)
    {
        if(!mCallbacksRegistered) {
            mCallbacksRegistered = true;

            mService.registerCallback(mCallback);

            initDLNANotificationEvents(silent);

            mService.requestDLNAPlaybackStatus();

            mService.registerCallback(mNwCallback);
            mService.registerResitctCmdFilter(mNwCallback);
            mService.requestStartPolling(PollingType.M09);

            // The spinner is not shown in demo mode. Outside it, the first status change set hides
            // it.
            if(!mService.isDemoMode()) {
                mProgress.setMessage(getString(R.string.M01_now_loading));
                mProgress.doShow();
            }
        }
    }

    /**
     * Undoes registration in roughly reverse order: polling stops before the callbacks it feeds
     * are removed.
     */
    private void unregisterCallbacks(boolean silent)
    {
        if(mCallbacksRegistered) {
            mService.requestStopPolling();

            mService.unregisterCallback(mNwCallback);

            releaseDLNANotificationEvents(silent);

            mService.unregisterCallback(mCallback);

            mCallbacksRegistered = false;
        }
    }

    private void initDLNANotificationEvents(boolean silent)
    {
        // M09の再生画面では全てのイベントを登録
        for(String name: PLAYBACK_EVENTS)
            mCurrentPlaybackEvents.add(name);

        mService.registerDLNAPlaybackNotificationEvents(
            mCurrentPlaybackEvents.toArray(new String[0]), silent);
    }

    /**
     * Unregisters exactly the current set, which may be missing volume or position events if they
     * were turned off.
     */
    private void releaseDLNANotificationEvents(boolean silent) {
        mService.unregisterDLNAPlaybackNotificationEvents(
            mCurrentPlaybackEvents.toArray(new String[0]), silent);
    }

    /**
     * Keeps the registered event set in line with the two polling flags. When either one differs,
     * the old set is unregistered and the new one registered. For example, turning volume polling
     * off while "volume" is in the set unregisters the ten old keys and registers the nine
     * remaining ones.
     */
    private void updateDLNANotificationEvents() {
        // Snapshot taken before any change, so that the unregister call removes the set that was
        // actually registered.
        String keys[] = mCurrentPlaybackEvents.toArray(new String[0]);
        boolean needsApply = false;

        // イベントセットに変更があったかどうか調べる。
        if(mCurrentPlaybackEvents.contains("volume") != mEnableVolumePolling) {
            needsApply = true;
            if(mEnableVolumePolling) {
                mCurrentPlaybackEvents.add("volume");
            }
            else {
                mCurrentPlaybackEvents.remove("volume");
            }
        }

        if(mCurrentPlaybackEvents.contains("play_position") != mEnablePositionPolling) {
            needsApply = true;
            if(mEnablePositionPolling) {
                mCurrentPlaybackEvents.add("play_position");
                // Position and duration are added and removed together, because both describe the
                // seek bar.
                mCurrentPlaybackEvents.add("play_duration");
            }
            else {
                mCurrentPlaybackEvents.remove("play_position");
                mCurrentPlaybackEvents.remove("play_duration");
            }
        }

        if(needsApply) {
            mService.unregisterDLNAPlaybackNotificationEvents(keys, false);
            mService.registerDLNAPlaybackNotificationEvents(
                mCurrentPlaybackEvents.toArray(new String[0]), false);
        }
    }

    /**
     * Linear search of the latest "actions" array. It is false for every action while the array is
     * empty.
     */
    private boolean isActionAvailable(int action)
    {
        for(int available : mAvailableActions) {
            if(available == action) {
                return true;
            }
        }
        return false;
    }

    private void initPlaybackControls()
    {
        mPlaybackControl = (ViewGroup)findViewById(R.id.playback_control);

        mRepeatButton = (ImageButtonEx)mPlaybackControl.findViewById(R.id.repeat);
        mRepeatButton.setOnClickListener(mOnPlaybackControlButtonClick);

        mPreviousButton = (ImageButtonEx)mPlaybackControl.findViewById(R.id.skip_previous);
        mPreviousButton.setOnClickListener(mOnPlaybackControlButtonClick);

        mPlayPauseButton = (ImageButtonEx)mPlaybackControl.findViewById(R.id.play_pause);
        mPlayPauseButton.setOnClickListener(mOnPlaybackControlButtonClick);

        mNextButton = (ImageButtonEx)mPlaybackControl.findViewById(R.id.skip_forward);
        mNextButton.setOnClickListener(mOnPlaybackControlButtonClick);

        mShuffleButton = (ImageButtonEx)mPlaybackControl.findViewById(R.id.shuffle);
        mShuffleButton.setOnClickListener(mOnPlaybackControlButtonClick);

        mPlaybackSeekBar = (SeekBar)findViewById(R.id.seek);
        mPlayTimeElapsed = (TextView)findViewById(R.id.time_elapsed);
        mPlayTimeRemained = (TextView)findViewById(R.id.time_remained);
        mPlaybackSeekBar.setOnSeekBarChangeListener(mOnPlaybackSeekBarChange);

        // mPlaybackControl starts disabled too, and PlaybackControlButtonClickListener ignores
        // clicks until a status update enables it.
        setPlaybackControlsEnabled(false);
    }

    private void updateRepeatButtonSkin()
    {
        String skinName;

        // Any value other than one or all, unknown values included, shows the repeat-off image.
        switch(mRepeatMode) {
        case DMDevicePlaybackStatus.REPEAT_ONE:
            skinName = SKIN_REPEAT_ONE;
            break;
        case DMDevicePlaybackStatus.REPEAT_ALL:
            skinName = SKIN_REPEAT_ALL;
            break;
        default:
            skinName = SKIN_REPEAT_OFF;
            break;
        }

        mRepeatButton.setImageResource(mSkinOp.getResourceId(skinName));
    }

    private void updateShuffleButtonSkin()
    {
        mShuffleButton.setImageResource(mSkinOp.getResourceId(
            mShuffleEnabled ? SKIN_SHUFFLE_ENABLED
                            : SKIN_SHUFFLE_DISABLED));
    }

    /**
     * In demo mode the paused image is shown whatever state was last reported. The demo check is
     * skipped until the service is bound.
     */
    private void updatePlayPauseButtonSkin()
    {
        String skinName;

        boolean demoMode = false;
        if (mService != null && isBindCompleted()){
            demoMode = mService.isDemoMode();
        }
        
        if (!demoMode && DMDevicePlaybackStatus.STATE_PLAYING == mLastPlaybackState) {
            skinName = SKIN_PLAYING;
        } else {
            skinName = SKIN_PAUSED;
        }

        // Uses setImageResourceSkin with the skin name, unlike the repeat and shuffle buttons,
        // which resolve a resource id first.
        mPlayPauseButton.setImageResourceSkin(skinName);

        LogUtil.d(String.format("updatePlayPauseButtonSkin: skin name = %s, enabled = %s", skinName,
                String.valueOf(mPlayPauseButton.isEnabled())));
    }

    private void upadtePlaybackControlsSkin()
    {
        updateRepeatButtonSkin();
        updatePlayPauseButtonSkin();
        updateShuffleButtonSkin();
    }

    private void setSeekbarEnabled(boolean enabled)
    {
        LogUtil.d("");
        // The seek bar has no demo bypass. It needs ACTION_SEEK and no pending play/pause wait.
        mPlaybackSeekBar.setEnabled(enabled && !waitPlayPauseDelay
                && isActionAvailable(DMDevicePlaybackStatus.ACTION_SEEK));
    }
    private void setPlayPauseButtonEnabled(boolean enabled)
    {
        LogUtil.d("");
        boolean allow;
        // In the paused state, play/pause is always allowed. In the playing state it needs
        // ACTION_PAUSE, and in every other state ACTION_PLAY.
        switch (mLastPlaybackState) {
        case DMDevicePlaybackStatus.STATE_PAUSED:
            allow = true;
            break;
        case DMDevicePlaybackStatus.STATE_PLAYING:
            allow = isActionAvailable(DMDevicePlaybackStatus.ACTION_PAUSE);
            break;
        default:
            allow = isActionAvailable(DMDevicePlaybackStatus.ACTION_PLAY);
            break;
        }

        // Demo mode enables play/pause no matter what the action rules and the wait lock say, as
        // long as the caller passes true.
        boolean demoMode = false;
        if (mService != null && isBindCompleted()){
            demoMode = mService.isDemoMode();
        }
        // For example, with enabled true, state playing, ACTION_PAUSE missing and no demo mode,
        // the button is disabled.
        boolean buttonEnabled = enabled && (demoMode || (allow && !waitPlayPauseDelay));

        LogUtil.d(String.format("setPlayPauseButtonEnabled : enabled = %s, is = %s, !waitPlayPauseDelay = %s",
                String.valueOf(enabled), String.valueOf(allow), String.valueOf(!waitPlayPauseDelay)));
        mPlayPauseButton.setEnabled(buttonEnabled);
    }

    private void setNextPrevButtonEnabled(boolean enabled)
    {
        LogUtil.d("");
        boolean allow = false;
        // Before binding finishes, playback control counts as absent, so both skip buttons stay
        // disabled outside demo mode.
        if (mService!= null && isBindCompleted()){
            allow = mService.isPlaybackControlling();
        }
        
        boolean demoMode = false;
        if (mService!= null && isBindCompleted()){
            demoMode = mService.isDemoMode();
        }
        
        // Outside demo mode, next and previous need the service's playback control, no pending
        // next/previous wait, and ACTION_SKIP_PREVIOUS and ACTION_SKIP_NEXT.
        mPreviousButton.setEnabled(enabled && (demoMode || (!waitNextPrevDelay) && allow
                       && isActionAvailable(DMDevicePlaybackStatus.ACTION_SKIP_PREVIOUS)));
        mNextButton.setEnabled(enabled && (demoMode || (!waitNextPrevDelay) && allow
                       && isActionAvailable(DMDevicePlaybackStatus.ACTION_SKIP_NEXT)));

       
    }

    private void setPlaybackControlsEnabled(boolean enabled)
    {
        LogUtil.d("");
        // The container's enabled state is the gate that PlaybackControlButtonClickListener checks
        // first.
        mPlaybackControl.setEnabled(enabled);

        /* ****************************************
         * If conditions change, update below too
         * ****************************************/
        setSeekbarEnabled(enabled);

        setPlayPauseButtonEnabled(enabled);

        setNextPrevButtonEnabled(enabled);
    }

    /**
     * Each key is optional. Only the parts present in the bundle change, so a small change set
     * leaves the other cached state alone.
     */
    private void updatePlaybackControls(Bundle obtained)
    {
        if(obtained.containsKey("repeat")) {
            mRepeatMode = obtained.getInt("repeat");
            updateRepeatButtonSkin();
        }

        if(obtained.containsKey("shuffled")) {
            mShuffleEnabled = obtained.getBoolean("shuffled");
            updateShuffleButtonSkin();
        }

        if(obtained.containsKey("actions")) {
            // Stores a copy of the device's action list, then enables the controls, since the
            // enable rules read this list.
            mAvailableActions 
                = Arrays.copyOf(obtained.getIntArray("actions"),
                                obtained.getIntArray("actions").length);

            // PlayPause、Prev／Nextは、こんなタイミングで最初にEnableになるはずだ。 
            setPlaybackControlsEnabled(true);
        }

        boolean seekbarChanged = false;
        if(obtained.containsKey("play_duration")) {
            mCachedPlayDuration = obtained.getInt("play_duration");
            seekbarChanged = true;
        }
        // A position is accepted only while position polling is on and mNwCallback reports
        // DLNA_Seek as available. Otherwise it is ignored.
        if(obtained.containsKey("play_position")
          && isAvailableGetCmd(WaitCommand.DLNA_Seek)
          && mEnablePositionPolling)
        {
            mCachedPlayPosition = obtained.getInt("play_position");
            // A position past the known end stretches the duration. For example, with no cached
            // duration, a bar maximum of 200 and position 230, the duration is set to 230 so the
            // bar maximum grows.
            if((mCachedPlayDuration == PLAY_TIME_INVALID ? 
                mPlaybackSeekBar.getMax() : mCachedPlayDuration) < mCachedPlayPosition) {
                mCachedPlayDuration = mCachedPlayPosition;
            }
            seekbarChanged = true;
        }
        // During a drag the values stay cached and onStopTrackingTouch applies them. Otherwise
        // they are applied now and the caches reset to PLAY_TIME_INVALID.
        if(seekbarChanged && !mOnPlaybackSeekBarChange.isTracking()) {
            if(PLAY_TIME_INVALID != mCachedPlayDuration) {
                mPlaybackSeekBar.setMax(mCachedPlayDuration);
                mCachedPlayDuration = PLAY_TIME_INVALID;
            }
            if(PLAY_TIME_INVALID != mCachedPlayPosition) {
                mPlaybackSeekBar.setProgress(mCachedPlayPosition);
                mCachedPlayPosition = PLAY_TIME_INVALID;
            }

            // Labels come from the bar itself, not the bundle. For example, maximum 240 and
            // progress 75 show 75 seconds elapsed and 165 remaining.
            int progress = mPlaybackSeekBar.getProgress();
            int remained = mPlaybackSeekBar.getMax() - progress;

            mPlayTimeElapsed.setText(DateUtils.formatElapsedTime(progress));
            mPlayTimeRemained.setText(DateUtils.formatElapsedTime(remained));
        }

        if(obtained.containsKey("have_control")) {
            mControllingPlayback = obtained.getBoolean("have_control");
            // In demo mode the skip buttons are re-enabled whenever control ownership is reported.
            if (mService.isDemoMode()){
                setNextPrevButtonEnabled(true);
            }
        }
    }

    private void updateVolume(Bundle obtained)
    {
        // Volume values are taken only while volume polling is on and mNwCallback reports
        // DLNA_SetVolume as available.
        if(obtained.containsKey("volume")
            && isAvailableGetCmd(WaitCommand.DLNA_SetVolume)
            && mEnableVolumePolling){
            String amplified = obtained.getString("volume");
            // Parses the number and clamps it to 0..100. The cast drops any fraction, so "37.6"
            // becomes "37" and "120" becomes "100".
            mLastVolume = String.valueOf((int)java.lang.Math.min(100, java.lang.Math.max(0, java.lang.Double.valueOf(amplified))));
            // 音量操作の反映待ちの間は画面に反映させない
            if(!mPendingVolumeApply) {
                setVolumeSliderValue(mLastVolume, false);
            }
        }
    }

    /**
     * Wires the text views, track view and artwork view, and starts with the default artwork.
     */
    private void initContentInformationView()
    {
        mContentInfoViewGroup = (ViewGroup)findViewById(R.id.info_text);
        mContentInfoViewGroup.setOnClickListener(mDummyOnClick);

        mAlbumTitleView = (TextResizeView)findViewById(R.id.info_text3);
        mArtistNameView = (TextResizeView)findViewById(R.id.info_text1);
        mContentTitleView = (TextResizeView)findViewById(R.id.info_text2);

        // track data
        mTrackView = (TextView)findViewById(R.id.track);

        mArtworkView = (ImageView)findViewById(R.id.coverart_image);
        mArtworkView.setVisibility(View.VISIBLE);
        mArtworkView.setOnClickListener(mOnArtworkClick);
        mArtworkLoadListener = new OnArtworkLoadListener(getApplicationContext());

        setDefaultArtwork();
    }

    /**
     * Clearing mArtworkUri and mArtworkView means any artwork load that ends after destruction
     * finds no view and no URI to match.
     */
    private void quitContentInformationView()
    {
        mArtworkUri = null;
        mArtworkView.setOnClickListener(null);
        mArtworkView = null;
    }

    /**
     * Only toggles the text block. A large artwork view hides it.
     */
    private void updateContentInformation()
    {
        mContentInfoViewGroup.setVisibility(mShowLargeArtwork
                                              ? View.GONE
                                              : View.VISIBLE);
    }

    private void updateContentInformation(Bundle obtained)
    {
        // Bundles without "play_content" leave the text and artwork as they are. When the key is
        // present, each field missing from it clears its view.
        if(obtained.containsKey("play_content")) {
            ContentValues content = (ContentValues)obtained.getParcelable("play_content");

            if(content.containsKey("album")) {
                String next = content.getAsString("album");
                String current = mAlbumTitleView.getText().toString();
                // The text is replaced only when it differs ignoring case. A null value leaves the
                // current text in place.
                if(next != null && !next.equalsIgnoreCase(current)) {
                    mAlbumTitleView.setText(next);
                }
            }
            else {
                mAlbumTitleView.setText("");
            }

            if(content.containsKey("artist")) {
                String next = content.getAsString("artist");
                String current = mArtistNameView.getText().toString();
                if(next != null && !next.equalsIgnoreCase(current)) {
                    mArtistNameView.setText(next);
                }
            }
            else {
                mArtistNameView.setText("");
            }

            if(content.containsKey("title")) {
                String next = content.getAsString("title");
                String current = mContentTitleView.getText().toString();
                if(next != null && !next.equalsIgnoreCase(current)) {
                    mContentTitleView.setText(next);
                }
            }
            else {
                mContentTitleView.setText("");
            }

            // An empty or missing artwork URI goes back to the default image instead of keeping
            // the previous cover.
            if(content.containsKey("artwork_uri")) {
                String uri = content.getAsString("artwork_uri");

                if(!TextUtils.isEmpty(uri)) {
                    setArtwork(uri);
                }
                else {
                    setDefaultArtwork();
                }
            }
            else {
                setDefaultArtwork();
            }

            // 曲順
            if(content.containsKey("object_id")) {
                mPlayingContentObjectID 
                    = content.getAsString("object_id");
                // Position of this object in the local playback list. A negative result hides the
                // track number.
                int order = Utility.getPlaybackListOrders(
                    getApplicationContext(),
                    mPlayingContentObjectID,
                    false);
                if(order < 0) {
                    mTrackView.setVisibility(View.INVISIBLE);
                }
                else {
                    // Shown as one-based position and list length. For example, order 4 in a list
                    // of 12 rows formats as 5 and 12.
                    mTrackView.setText(getResources().getString(
                        R.string.track_number_format, 
                        order+1,
                        Utility.getCount(
                            getApplicationContext(),
                            LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                            null,
                            null)));
                    // Reads "have_control" here as well, so the track visibility decision uses the
                    // value that arrived in the same bundle.
                    if(obtained.containsKey("have_control")) {

                        mControllingPlayback 
                            = obtained.getBoolean("have_control");
                    }
                    // The track number is shown only while this app controls playback.
                    mTrackView.setVisibility(
                        mControllingPlayback
                        ? View.VISIBLE
                        : View.INVISIBLE);
                }
            }
            else {
                mTrackView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Also clears mArtworkUri, so any load still in progress cannot match and will not replace the
     * default image.
     */
    private void setDefaultArtwork()
    {
        int defaultAlbum = mSkinOp.getResourceId(R.drawable.icon_defaultalbum);
        mArtworkView.setImageResource(defaultAlbum);
        mArtworkUri = null;
        mArtworkIsDefault = true;
    }

    private void onSkinChangedArtwork()
    {
        // A loaded cover is kept as it is. Only the skin's default image is looked up again.
        if(mArtworkIsDefault) {
            int defaultAlbum = mSkinOp.getResourceId(R.drawable.icon_defaultalbum);
            mArtworkView.setImageResource(defaultAlbum);
        }
    }

    /**
     * Records the URI before loading starts, so the result can be matched against it. The view's
     * current size sets the thumbnail size, and that size is zero if layout has not run yet.
     */
    private void setArtwork(String uri)
    {
        mArtworkUri = uri;
        AsyncThumbnailLoader.loadAsync(uri, 
                                       RemoteDataCache.ArtworkThumbnail.USAGE_PLAYBACK, 
                                       mArtworkView.getWidth(), 
                                       mArtworkView.getHeight(), 
                                       mArtworkLoadListener);
    }

//-----------------------------------------------------------------------------
// Volume control
//-----------------------------------------------------------------------------
    /**
     * スライダの変化に追従するためのリスナ。 音量の値をセットするだけ
     */
    private class MyOnSliderChangeListener implements StylishSeekBar.OnSeekBarChangeListener {
        /**
         * A single worker thread, used only for volume commands.
         */
        protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();

        /**
         * Only touch-driven changes act. Programmatic setProgress calls from setVolumeSliderValue
         * pass fromTouch false and are ignored, so displaying a value never sends it back to the
         * device.
         */
        public void onProgressChanged(StylishSeekBar seekBar, int progress, boolean fromTouch){
            LogUtil.v("Volume(amplified): " + progress);
            if (fromTouch) {
                // 音量のポーリングを停止する。
                if(mEnableVolumePolling) {
                    mEnableVolumePolling = false;
                    updateDLNANotificationEvents();
                    //GA リモコンを使ったかのチェック
                    if (isVolTapUsed && GaUtil.isVolumeUpDownTrackingGuard() == false){
                        GaUtil.startVolumeUpDownTrackingGuardTimer(mContext, "VolumeUpDown");
                    }
                }

                // セットしているようにみせる.
                mPendingVolumeApply = true;
                // ポーリングの再開を保留し、一定時間後に実行する
                mVolumeSlider.removeCallbacks(mLazyVolumeApply);
                // Restarting the delay on every event means polling resumes one second after the
                // last movement, not the first.
                mVolumeSlider.postDelayed(mLazyVolumeApply, VOLUME_SLIDER_UPDATE_DELAY);

                // 音量の変化を送る
                SetUpnpVolume(seekBar, progress);

                // Snaps the thumb to the whole volume SetUpnpVolume just stored. For example,
                // progress 457 becomes volume 46 and is shown as 460.
                setVolumeSliderValue(mLastVolume, false);
                isVolTapUsed = true;
            }
        }

        /**
         * A drag start turns polling off and shows the current volume the same way, but sends
         * nothing.
         */
        public void onStartTrackingTouch(StylishSeekBar seekBar){
            // 音量のポーリングを停止する。
            if(mEnableVolumePolling) {
                mEnableVolumePolling = false;
                updateDLNANotificationEvents();
            }

            // セットしているようにみせる.
            mPendingVolumeApply = true;
            // 音量の変化を保留し、一定時間後に反映させるが、
            // その間に操作された場合は無視する
            mVolumeSlider.removeCallbacks(mLazyVolumeApply);
            mVolumeSlider.postDelayed(mLazyVolumeApply, VOLUME_SLIDER_UPDATE_DELAY);   
            setVolumeSliderValue(mLastVolume, false);
            // Marks the slider as dragged. onProgressChanged reads this flag before it starts the
            // volume up/down tracking timer.
            isVolTapUsed = false;
        }

        /**
         * Sends the final thumb position, so the volume where the drag ended reaches the device.
         */
        public void onStopTrackingTouch(StylishSeekBar seekBar){
            // 音量のポーリングを停止する。
            if(mEnableVolumePolling) {
                mEnableVolumePolling = false;
                updateDLNANotificationEvents();
            }

            // セットしているようにみせる.
            mPendingVolumeApply = true;
            // 音量の変化を保留し、一定時間後に反映させるが、
            // その間に操作された場合は無視する
            mVolumeSlider.removeCallbacks(mLazyVolumeApply);
            mVolumeSlider.postDelayed(mLazyVolumeApply, VOLUME_SLIDER_UPDATE_DELAY); 

            // 音量の変化を送る
            SetUpnpVolume(seekBar, seekBar.getProgress());

            setVolumeSliderValue(mLastVolume, false);
            isVolTapUsed = false;

            GaUtil.doSendEvent(mContext, "VolumeControl", "VolumeSlider", "", 0);
        }

        /**
         * Nothing is sent until the slider maximum is set and a device volume is known. The value
         * is clamped to 0..100 and sent only if it differs from mLastVolume, and mLastVolume is
         * updated either way. For example, progress 455 gives "46", which is queued only when the
         * last volume was not "46".
         */
        public void SetUpnpVolume(StylishSeekBar seekBar, int progress) {
            if (mIsMaxVolumeSet && !TextUtils.isEmpty(mLastVolume)) {
                final String volume = String.valueOf((int)java.lang.Math.min(100, java.lang.Math.max(getVolumeValue(progress), 0)));
                if(!volume.equals(mLastVolume)) {
                    // The command goes to the executor so the service call does not run on the
                    // main thread. Queued sends run one at a time in the order they were made.
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                       	     // A fresh builder is made on the worker thread instead of the shared
                       	     // mCommandBuilder, which UI-thread handlers reset and fill.
                       	     Bundle cmd = new DMDeviceCommandBuilder()
                       		.reset()
                       		.setVolume(volume)
                       		.build();
               	     
                       	     mService.executeDLNAPlaybackCommand(cmd);	
                        }
                    });
                }
                mLastVolume = volume;
            }
        }
    }

    /** ミュートボタンが押されたら呼ばれる。ミュートボタン画像のトグル */
    protected void reverseMuteBtn() {
        // Toggles the button image based on the last NetControl received from polling.
        mMuteButton.reverseMuteState(mRemoteCallback.mNetControl);
    }

    /**
     * Rebuilt after each bind or resume. The slider stays disabled until the first valid volume
     * reaches setVolumeSliderValue, and any earlier listener's executor is shut down first.
     */
    private void initVolumeControl() {
        mVolumeSlider = (StylishSeekBar) findViewById(R.id.volumecontrol_slider);
        mVolumeSlider.setEnabled(false);
        if(mSliderListener != null) {
            mSliderListener.mExecutor.shutdown();
        }
        mSliderListener = new MyOnSliderChangeListener();
        // Slider events go through the periodic wrapper with a 200 ms period before they reach
        // mSliderListener.
        mVolumeChangeListener = new PeriodicSeekBarChangeListener(VOLUME_SLIDER_CHANGE_PERIOD,
                                                                  mSliderListener);
        mVolumeSlider.setOnSliderChangeListener(mVolumeChangeListener);

        // for Portrait mode
        final int pxPadding_TOP_counted = getResources().getDimensionPixelSize(R.dimen.playback_vol_padding_top);
        mVolumeSlider.setPadding(0, pxPadding_TOP_counted, 0, 0);

        // A volume range of 0..100 becomes a slider range of 0..1000.
        setVolumeSliderMax(100);
        
        // mute button
        mMuteButton = (MuteButton) findViewById(R.id.volume_mute);

        mMuteButton.setListener(mOnMuteClickListener);
    }

    private void setVolumeSliderMax(int max) {
        LogUtil.v("Max Volume: " + max);
        // Key presses move the slider by one whole volume unit, which is 10 slider steps.
        mVolumeSlider.setMax(max * VOLUME_VALUE_AMPL);
        mVolumeSlider.setKeyProgressIncrement(VOLUME_VALUE_AMPL);
        mIsMaxVolumeSet = true;
        // If a device volume arrived before the slider existed, it is shown now.
        if(!TextUtils.isEmpty(mLastVolume)) {
            setVolumeSliderValue(mLastVolume, true);  
        }
    }

    /** 音量値をスライダに反映し、スライダを有効にする */
    private void setVolumeSliderValue(String volume, boolean init) {
        // A value that DMDevicePlaybackStatus.parseVolume cannot read (null result) leaves the
        // slider untouched, and possibly still disabled.
        Integer amplified = DMDevicePlaybackStatus.parseVolume(volume);
        if(amplified != null) {
            // The current value is read only for the log line below.
            int current = getVolumeValue(mVolumeSlider.getProgress());
            int incoming = amplified.intValue();

            LogUtil.v("current=" + current + " incoming=" + incoming);
            // Showing a value also enables the slider and makes it visible, so the first valid
            // volume is what makes it usable.
            mVolumeSlider.setProgress(incoming * VOLUME_VALUE_AMPL);
            mVolumeSlider.setEnabled(true);
            mVolumeSlider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns slider steps back into whole volume units, rounding half up. For example, 454 gives 45
     * and 455 gives 46.
     */
    private int getVolumeValue(int amplified) {
        return Math.round((float)amplified / VOLUME_VALUE_AMPL);
    }

    /**
     * If the query to the service fails, the command counts as available, so status updates are
     * still applied.
     */
    protected boolean isAvailableGetCmd(WaitCommand cmd) {
        try {
            return mNwCallback.isAvailableGetCmd(cmd);
        } catch (RemoteException e) {
            // ignore
        }
        return true;
    }

//-----------------------------------------------------------------------------
// Timer view
//-----------------------------------------------------------------------------
    private void initTimerView()
    {
        // The timer block starts hidden and appears only after a positive remaining time is
        // reported.
        mTimerViewGroup = (ViewGroup)findViewById(R.id.timer);
        mTimerViewGroup.setOnClickListener(mDummyOnClick);

        mTimerKindView = (TextView)mTimerViewGroup.findViewById(R.id.timer_kind);
        mTimerTimeView = (TextView)mTimerViewGroup.findViewById(R.id.timer_time);

        mTimerViewGroup.setVisibility(View.GONE);
    }
    
    private void updateTimerView()
    {
        // Used when the artwork is toggled. The block is shown only when the text area is visible
        // and a positive time was last reported.
        mTimerViewGroup.setVisibility((!mShowLargeArtwork && 0 < mLastRemainTime)
                                      ? View.VISIBLE
                                      : View.GONE);
    }

    private void updateTimerView(int remainSleepTime)
    {
        // Stored so that toggling the artwork later can decide visibility without a new report.
        mLastRemainTime = remainSleepTime;

        if(0 < mLastRemainTime) {
            // The minute value is formatted, followed by the minute label, and the result is
            // rendered as HTML.
            String timeText = 
                getString(R.string.timer_time_format, mLastRemainTime)
                + " "
                + getString(R.string.H01_sleep_timer_min);

            mTimerTimeView.setText(Html.fromHtml(timeText));
            mTimerKindView.setText(R.string.M09_sleep_timer);

            mTimerViewGroup.setVisibility(
                mShowLargeArtwork
                ? View.GONE
                : View.VISIBLE);

            // ナビゲーションバーのタイマーボタンを設定する。
            mNavBarController.setRightButtonAsTimerActive();
            // The title bar's next button also gets the pressed timer image directly, in addition
            // to the controller drawable.
            int skinId = mSkinOp.getResourceId(IconState.Icon.IconTimer.getPress());
            ((ImageButtonEx) findViewById(R.id.titlebar_next)).setImageResource(skinId);
        }
        else {
            mTimerViewGroup.setVisibility(View.GONE);

            // ナビゲーションバーのタイマーボタンを設定する。
            mNavBarController.setRightButtonAsTimer();
            int skinId = mSkinOp.getResourceId(IconState.Icon.IconTimer.getNormal());
            ((ImageButtonEx) findViewById(R.id.titlebar_next)).setImageResource(skinId);
        }
        // Gives the controller to the bar again so it reads the new right-button drawable.
        mNavBar.setView(mNavBarController);
    }

//-----------------------------------------------------------------------------
// Navigation bar
//-----------------------------------------------------------------------------
    private void initNavigationBar()
    {
        Intent intent = getIntent();

        mNavBar = (NavigationBar)findViewById(R.id.navigation_bar);
        mNavBar.initialize();

        // The extra must be present and true for a back label. Anything else gives the home icon.
        if(intent.hasExtra(EXTRA_LEFT_BUTTON_BACK)
           && intent.getBooleanExtra(EXTRA_LEFT_BUTTON_BACK, false)) {
            mNavBarController.setLeftButtonAsBack();
        }
        else {
            mNavBarController.setLeftButtonAsHome();
        }
        mNavBarController.setRightButtonAsTimer();

        mNavBar.setView(mNavBarController);
    }

    /**
     * ナビゲーションバー用のコントローラ。
     */
    private class NavigationBarController implements NavigationBar.Controller
    {
        private Drawable mIconHome;
        private Drawable mIconAlarm;
        private Drawable mIconNap;
        private Drawable mIconTimer;
        private Drawable mIconTimerActive;

        private Drawable mLeftButtonDrawable;
        private Drawable mRightButtonDrawable;

        private int mLeftButtonTextId;

        /**
         * Picks the title from the playing object id. Ids under the local content authority for
         * this device's ANDROID_ID give the local-contents title. Other ids follow the input
         * source: server or qplay. Each call also sends a GaUtil view event.
         */
        public int getTitleTextId()  {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // Stays 0 while no object id has replaced the initial empty value, and also for
            // sources other than server or qplay.
            int result = 0;
            if(mPlayingContentObjectID != "") {
                // Local content ids start with the authority URI followed by this device's
                // ANDROID_ID. For example, AUTH_URI + "/" + id + "/".
                String path = LocalContentDirectory.AUTH_URI + "/" + android_id + "/";

                if(mPlayingContentObjectID.startsWith(path)) {
                    GaUtil.doSendView(mContext,"Local Music Playback View");
                    result = R.string.M01_source_localcontents;
                } else {
                    InputSource.Type type 
                        = InputSource.Type.getObject(mInputSourceFunctionName);

                    if(InputSource.Type.SERVER.equals(type)) {
                        result = R.string.M09_source_medialibrary;
                        GaUtil.doSendView(mContext,"Music Server Playback View");
                    }
                    else if(InputSource.Type.QPLAY.equals(type)) {
                        result = R.string.H01_source_qplay;
                        GaUtil.doSendView(mContext,"QPlay Playback View");
                    }
                }
            }
            return result;
        }
        
        public void initialize()
        {
            // nothing to do.
        }
        
        public void storeAppData()
        {
            // nothing to do.
        }

        /**
         * A back button is text only. The drawable is cleared so the label shows.
         */
        public void setLeftButtonAsBack() 
        {
            mLeftButtonTextId = R.string.M09_back;
            mLeftButtonDrawable = null;
        }

        /**
         * A home button is image only. The text id is reset to 0.
         */
        public void setLeftButtonAsHome() 
        {
            if(mIconHome == null)
                mIconHome = IconState.getIconHome(getApplicationContext());

            mLeftButtonDrawable = mIconHome;
            mLeftButtonTextId = 0;
        }

        public int getLeftButtonVisibility()
        {
            return View.VISIBLE;
        }

        public int getLeftButtonTextId()
        {
            return mLeftButtonTextId;
        }

        public Integer getLeftTextColor()
        {
            return null;
        }

        public Integer getLeftTextColorId()
        {
            return null;
        }

        public Drawable getLeftButtonImage()
        {
            return mLeftButtonDrawable;
        }

        public void onLeftButtonClick()
        {
            // Both the left button and the hardware back key end up here.
            MediaLibraryPlayback.this.finish();
        }

        public void setRightButtonAsNap()
        {
            if(mIconNap == null)
                mIconNap = IconState.getIconNap(getApplicationContext());

            mRightButtonDrawable = mIconNap;
        }

        public void setRightButtonAsAlarm()
        {
            if(mIconAlarm == null)
                mIconAlarm = IconState.getIconAlarm(getApplicationContext());

            mRightButtonDrawable = mIconAlarm;
        }

        public void setRightButtonAsTimer()
        {
            if(mIconTimer == null)
                mIconTimer = IconState.getIconTimer(getApplicationContext());

            mRightButtonDrawable = mIconTimer;
        }

        public void setRightButtonAsTimerActive()
        {
            if(mIconTimerActive == null)
                mIconTimerActive 
                    = getResources().getDrawable(R.drawable.icon_timeractive);

            mRightButtonDrawable = mIconTimerActive;
        }

        public int getRightButtonVisibility()
        {
            // With no drawable set, the right button keeps its space but is not shown.
            return mRightButtonDrawable != null
                ? View.VISIBLE
                : View.INVISIBLE;
        }

        public int getRightButtonTextId()
        {
            return 0;
        }

        public Integer getRightTextColor()
        {
            return null;
        }

        public Integer getRightTextColorId()
        {
            return null;
        }

        public Drawable getRightButtonImage()
        {
            return mRightButtonDrawable;
        }

        public void onRightButtonClick()
        {
            // The right button always opens the Alarm screen, whichever icon it shows.
            Intent intent = new Intent(getApplicationContext(), Alarm.class);//　Alarm画面へ
            startActivity(intent);
        }

        public CharSequence getTitleText()
        {
            return null;
        }

    }

//=============================================================================
// Inner of simple listner
//=============================================================================
    private class PlaybackSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener, Runnable
    {
        /**
         * True only while the user drags mPlaybackSeekBar. While it is true,
         * updatePlaybackControls caches incoming values instead of moving the thumb.
         */
        private boolean mTracking;

        public boolean isTracking() {
            return mTracking;
        }

        /**
         * Seeks at once for user changes that are not part of a drag, such as key presses. During
         * a drag the seek waits for onStopTrackingTouch.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // ユーザの操作による場合はシークさせる。
            if(fromUser
               && seekBar.getId() == mPlaybackSeekBar.getId()
               && !mTracking) {
                doSeek(progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Position events are turned off during a drag so incoming positions cannot move the
            // thumb under the finger.
            mTracking = (seekBar.getId() == mPlaybackSeekBar.getId());

            if(mTracking) {
                // シークバーの動作中はポーリングを停止する。
                mEnablePositionPolling = false;
                updateDLNANotificationEvents();
            }
        }

        /**
         * Applies values cached during the drag. A seek to the dragged position is sent only if no
         * duration arrived during the drag. If one did, the bar takes the received values and the
         * dragged position is dropped.
         */
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            boolean request = false;

            if(seekBar.getId() == mPlaybackSeekBar.getId()) {
                mTracking = false;
                int progress = mPlaybackSeekBar.getProgress();

                // 操作中に受信した値があれば反映する。
                if(PLAY_TIME_INVALID != mCachedPlayDuration) {
                    mPlaybackSeekBar.setMax(mCachedPlayDuration);
                    mCachedPlayDuration = PLAY_TIME_INVALID;
                }
                else {
                    request = true;
                }

                if(PLAY_TIME_INVALID != mCachedPlayPosition) {
                    mPlaybackSeekBar.setProgress(mCachedPlayPosition);
                    mCachedPlayPosition = PLAY_TIME_INVALID;
                }

                if(request) {
                    doSeek(progress);
                }

                // 1秒後にポーリングを再開する。
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000);
            }
        }
        
        /**
         * Seeks to the given second and arms the 10-second command timeout that re-enables the
         * controls if no change arrives.
         */
        private void doSeek(int progress)
        {
            mService.executeDLNAPlaybackCommand(
                mCommandBuilder
                .reset()
                .seek(progress)
                .build());

            mHandler.removeCallbacks(mPlaybackCommandTimeout);
            mHandler.postDelayed(mPlaybackCommandTimeout, 10000);
        }

        /**
         * Delayed end of a drag: turns position events back on.
         */
        public void run()
        {
            // ポーリングの再開
            mEnablePositionPolling = true;
            updateDLNANotificationEvents();
        }

    }

    private class PlaybackControlButtonClickListener implements View.OnClickListener
    {
        /**
         * Clicks do nothing while the control container is disabled, for example before the first
         * actions arrive or between enables. In demo mode an alert is shown and nothing is sent.
         */
        public void onClick(View view)
        {
            if(mPlaybackControl.isEnabled()) {
                // デモモードであれば，警告を表示して，コマンドの実行を一切行わない．
                if(showAlertNotWorkOnDemo() == true) {
                    return;
                }
                switch(view.getId()) {
                case R.id.play_pause:
                    // Locks on the release runnable itself, the same object its run method locks.
                    // The same pause() command is sent whatever the current state is. Play/pause
                    // and the seek bar are then locked for 3 seconds.
                    synchronized (waitPlayPauseSync) {
                        if (waitPlayPauseDelay) {
                            return ;
                        }
                        waitPlayPauseDelay = true;
                        mCommandBuilder.reset().pause();
                        mService.executeDLNAPlaybackCommand(mCommandBuilder.build());
                        mHandler.removeCallbacks(waitPlayPauseSync);
                        mHandler.postDelayed(waitPlayPauseSync, 3000);
                        setSeekbarEnabled(false);
                        setPlayPauseButtonEnabled(false);
                    }
                    break;

                // Sends the opposite of the last reported shuffle state, but only while the
                // service controls playback. Otherwise it returns without arming the timeout.
                case R.id.shuffle:
                    if (mService.isPlaybackControlling()){
                        mService.executeDLNAPlaybackCommand(
                                mCommandBuilder
                                .reset()
                                .setShuffleEnabled(!mShuffleEnabled)
                                .build());
                    }
                    else{
                        return;
                    }
                    break;

                // Locks next/previous for 5 seconds. If play/pause is not already locked, it is
                // also locked for 5 seconds, so a track change is not followed at once by a
                // play/pause on the old track.
                case R.id.skip_forward: 
                    synchronized (waitNextPrevSync) {
                        if(waitNextPrevDelay) {
                            return;
                        }

                        waitNextPrevDelay = true;
                        mService.executeDLNAPlaybackCommand(
                            mCommandBuilder
                            .reset()
                            .next()
                            .build());
                        mHandler.removeCallbacks(waitNextPrevSync);
                        mHandler.postDelayed(waitNextPrevSync, 5000);
                        setNextPrevButtonEnabled(false);
                        synchronized (waitPlayPauseSync) {
                            if (!waitPlayPauseDelay) {
                                waitPlayPauseDelay = true;
                                mHandler.removeCallbacks(waitPlayPauseSync);
                                mHandler.postDelayed(waitPlayPauseSync, 5000);
                                setSeekbarEnabled(false);
                                setPlayPauseButtonEnabled(false);
                            }
                        }
                    }
                    break;

                case R.id.skip_previous:
                    synchronized (waitNextPrevSync) {
                        if(waitNextPrevDelay) {
                            return;
                        }
                        waitNextPrevDelay = true;
                        mCommandBuilder
                        .reset()
                        .previous();
                        // Decides between skipping back and restarting. With the bar past
                        // SKIP_PREVIOUS_THRESHOLD seconds, the previous() set just above is
                        // replaced by a restart of the current track.
                        if(mPlaybackSeekBar.getProgress() > SKIP_PREVIOUS_THRESHOLD) {
                            mCommandBuilder
                            .reset()
                            .playAgainFromBeginning();
                        }
                        mService.executeDLNAPlaybackCommand(mCommandBuilder.build());
                        
                        mHandler.removeCallbacks(waitNextPrevSync);
                        mHandler.postDelayed(waitNextPrevSync, 5000);
                        setNextPrevButtonEnabled(false);
                        synchronized (waitPlayPauseSync) {
                            if (!waitPlayPauseDelay) {
                                waitPlayPauseDelay = true;
                                mHandler.removeCallbacks(waitPlayPauseSync);
                                mHandler.postDelayed(waitPlayPauseSync, 5000);
                                setSeekbarEnabled(false);
                                setPlayPauseButtonEnabled(false);
                            }
                        }
                    }
                    break;
                case R.id.repeat: 
                    if (mService.isPlaybackControlling()){
                        int next;
                        // Repeat cycles off, one, all and back to off. Any other value restarts at
                        // off.
                        switch(mRepeatMode) {
                        case DMDeviceCommandBuilder.REPEAT_OFF:
                            next = DMDeviceCommandBuilder.REPEAT_ONE;
                            break;
                        case DMDeviceCommandBuilder.REPEAT_ONE:
                            next = DMDeviceCommandBuilder.REPEAT_ALL;
                            break;
                        default:
                            next = DMDeviceCommandBuilder.REPEAT_OFF;
                            break;
                        }
                        mService.executeDLNAPlaybackCommand(mCommandBuilder
                                                    .reset()
                                                    .setRepeat(next)
                                                    .build());
                    }
                    else{
                        return;
                    }
                    break;
                default:
                    // Unknown view ids return before the command timeout is armed.
                    return;
                }

                // Every command that reached this point gets a 10-second timeout. A status change
                // cancels it.
                mHandler.removeCallbacks(mPlaybackCommandTimeout);
                mHandler.postDelayed(mPlaybackCommandTimeout, 10000);

            }
        }

        /**
         * Releases the play/pause lock, then re-evaluates the play/pause button and seek bar
         * against the current state and actions.
         */
        Runnable waitPlayPauseSync = new Runnable() {
            public void run() {
                synchronized (this) {
                    waitPlayPauseDelay = false;
                }
                setSeekbarEnabled(true);
                setPlayPauseButtonEnabled(true);
            }
        };
        /**
         * Releases the next/previous lock, then re-evaluates both skip buttons.
         */
        Runnable waitNextPrevSync = new Runnable() {
            public void run() {
                synchronized (this) {
                    waitNextPrevDelay = false;
                }
                setNextPrevButtonEnabled(true);
            }
        };
    }
    

    /**
     * Called when an artwork thumbnail finishes loading. Only the newest result is kept: a pending
     * post is removed before the new one is stored and posted, and the image is applied on the UI
     * thread.
     */
    private class OnArtworkLoadListener 
        extends AsyncThumbnailLoader.PersistOnLoadListener 
        implements Runnable
    {
        private String mUri;
        private Bitmap mBitmap;

        public OnArtworkLoadListener(Context context)
        {
            super(context);
        }

        @Override
        public void onLoad(String artworkUri,
                           int thumbnailType,
                           Bitmap bitmap,
                           boolean present)
        {
            // 未反映のロード結果があれば取り消す．
            mHandler.removeCallbacks(this);
            super.onLoad(artworkUri, thumbnailType, bitmap, present);
            mUri = artworkUri;
            mBitmap = bitmap;
            mHandler.post(this);
        }

        public void run() 
        {
            // A load that ends after onDestroy (quitContentInformationView) has no view to show.
            if(mArtworkView == null) return;
            // The bitmap is shown only if it is non-null and belongs to the URI asked for last. A
            // null bitmap or an older URI falls back to the default image.
            if(mBitmap != null
               && mUri.equals(mArtworkUri))
            {
                mArtworkView.setImageBitmap(mBitmap);
                mArtworkIsDefault = false;
            }
            else {
                setDefaultArtwork();
            }
        }
    }

    private class OnArtworkClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            // Large artwork mode hides the text information and the timer block. Tapping again
            // shows them, with the timer only if time remains.
            mShowLargeArtwork = !mShowLargeArtwork;

            updateContentInformation();
            updateTimerView();
        }
    }
}
