/*
 * Runs an AirPlay playback screen that shows a loading spinner until the bound service has
 * reported both network and input-source status, then builds a cover-art image, a master-volume
 * slider, a mute button and a sleep-timer readout. The service callbacks repost their work to
 * mHandler, so the shared fields and views are changed on that handler's thread. mStatus decides
 * whether an arriving status is collected toward the first build or used to refresh the built
 * screen. Touching the volume switches polling to I06_01, and a delayed runnable restores I06 one
 * second after the last change. An error sets a flag that silences later status updates, stops
 * polling and shows a connection error.
 */
package com.zendanor.Cocoon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.PeriodicSeekBarChangeListener;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

import java.util.EnumSet;

public class AirPlay extends ActivityEx
		implements StylishSeekBar.OnSeekBarChangeListener, MuteButton.OnMuteClickListener, View.OnTouchListener 
{
    /**
     * NowLoading lasts until createViewComponent has built the controls, and Complete lasts after
     * that; onDestroy sets it back to NowLoading.
     */
    enum Status
    {
    	NowLoading,
    	Complete;
    }
    
    private static final String ACTIVITY_NAME = "AirPlay Activity";
	protected ActivityEx mActivity = this;
	public static final String EXTRA_LEFT_BUTTON_BACK = "EXTRA_LEFT_BUTTON_BACK";
	/**
	 * Passed as the period to the PeriodicSeekBarChangeListener that wraps this activity's slider
	 * callbacks.
	 */
	public static final int SEND_VOLUME_INTERVAL = 200;
	
	/**
	 * Delay in milliseconds, used with postDelayed, before polling goes back from I06_01 to I06.
	 */
	private static int POLLING_REQ_DELAY = 1000;

	protected SoundEffect mSoundEffect;

	protected StylishSeekBar mSlider;

	protected CommonProgressDialog mProgress;

	private Status mStatus = Status.NowLoading;

	private MuteButton mMuteBtn;

	private NavigationBar mTitlebar;
	
	private AirPlayView mAirPlayView = new AirPlayView(this); 
	
	protected boolean mIsActiveSleepTimer;

	protected InputSource mInputSource;

	protected NetControl mNetControl;
	
	/**
	 * Toggled by touches on the cover art; while INVISIBLE, sleep-time updates store mRemainTime
	 * but do not redraw the readout.
	 */
	private int mInfoVisible = View.VISIBLE;
	
	private int mRemainTime = 0;
	
	/**
	 * Set by a mute tap so that polled net status does not overwrite the locally flipped button;
	 * mPollingReqDelay clears it.
	 */
	private boolean mIsMuteStatusUpdating;

	private boolean mIsPaused;

	protected boolean mIsLeftBtnBack;
	
	protected Handler mHandler = new Handler();
	
	/**
	 * Collects which WaitCommands have arrived during loading, plus Error once onError fires; the
	 * controls are built when it holds every member of mSuccess.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	private EnumSet<WaitCommand> mSuccess  = EnumSet.of(
			WaitCommand.GetNetStatus,
			WaitCommand.GetSIStatus);

	/**
	 * Each scheduler removes any pending copy before posting, so only the newest one runs: slider
	 * changes at 0 ms and 150 ms restart I06 polling at about 1150 ms. It stays idle while paused
	 * or after an error.
	 */
	private Runnable mPollingReqDelay = new Runnable()
	{
		public void run()
		{
			mIsMuteStatusUpdating = false;
			if ( mIsPaused || mCompleate.contains(WaitCommand.Error) )
			{
				return;
			}
			mService.requestStartPolling(PollingType.I06);
		}
	};

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() 
	{
		@Override
		public void onSuccess(String command) throws RemoteException 
		{
			super.onSuccess(command);
			// Removing first means repeated successes push the restart back instead of queuing
			// several restarts.
			mHandler.removeCallbacks(mPollingReqDelay);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}
		@Override
		public void onError() throws RemoteException 
		{
			super.onError();
			// Posted at the front so the Error flag is set before any status runnables already in
			// the queue run, and those then return early.
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
				}
			});
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mProgress.hide();
					mService.requestStopPolling();
					mService.unregisterCallback(mCallback);
					mProgress.dismiss();
					showConnectionError();
				}
			});
		}
		
		public void onGetMVStatus(final Volume mv) throws RemoteException 
		{
			super.onGetMVStatus(mv);
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// The slider is null before createViewComponent; skipping while dragging keeps
					// polled values from moving the thumb under the user's finger.
					if( null == mSlider ||  mSlider.isDragging() )
					{
						return;
					}
					mSlider.setMax(mv.getLimitValueNum(mActivity, ACTIVITY_NAME));
					mSlider.setProgress(mv.getDispVolumeNum());
				}
			});
		}
		
		public void onGetNetStatus(final NetControl netControl) throws RemoteException 
		{
			super.onGetNetStatus(netControl);
			mHandler.post(new Runnable()
			{
				public void run()
				{
					if ( mCompleate.contains(WaitCommand.Error) )
					{
						return;
					}
					mNetControl = netControl;
					
					if ( mStatus == Status.NowLoading )
					{
						mCompleate.add(WaitCommand.GetNetStatus);
						// Whichever status arrives second triggers the build: net status first
						// adds only GetNetStatus, and the later input-source status completes the
						// set. mStatus becomes Complete, so the build does not repeat.
						if ( mCompleate.containsAll(mSuccess) )
						{
							mProgress.hide();
							createViewComponent();
						}
					}
					else if ( mStatus == Status.Complete )
					{
						mTitlebar.setView(mAirPlayView);
						updateConverArt();
						// Leaves the button as the user flipped it until the mute command's
						// polling cycle has settled.
						if ( false == mIsMuteStatusUpdating )
						{
							mMuteBtn.updateMuteState(mNetControl);
						}
					}
				}
			});
		}
		
		public void onGetSIStatus(final InputSource inputSource) 
				throws RemoteException
		{
			super.onGetSIStatus(inputSource);
			mHandler.post(new Runnable()
			{
				public void run()
				{
					if ( mCompleate.contains(WaitCommand.Error) )
					{
						return;
					}
					mInputSource = inputSource;
					
					if ( mStatus == Status.NowLoading )
					{
						mCompleate.add(WaitCommand.GetSIStatus);
						if ( mCompleate.containsAll(mSuccess) )
						{
							AirPlay.this.mProgress.hide();
							createViewComponent();
						}
					}
					else if ( mStatus == Status.Complete )
					{
						// input source was switched away from AirPlay
						
						if( InputSource.Type.getObject
								(mInputSource.getFunction()) 
										!= InputSource.Type.AIRPLAY )
						{
							// Tells the launching activity why the screen closed.
							setResult(RESULT_INPUT_SOURCE_CHANGED);
							finish();
						}
					}
				}
			});
		}
		public void onRemainSleepTime(final int remainTime) 
				throws RemoteException
		{
			mHandler.post(new Runnable() 
			{
				
				public void run() 
				{
					mRemainTime = remainTime;
					// The value is always stored, so the readout is correct when the user shows it
					// again.
					if( mInfoVisible == View.VISIBLE )
					{
						showSleepTimer();
					}
				}
			});
		}
		
		public void onGetPowerStatus(final String status) throws RemoteException
		{
			LogUtil.d("<T.Tester> 1 onGetPowerStatus");
			
			super.onGetPowerStatus(status);
			mHandler.post(new Runnable()
			{
				
				public void run()
				{
					// Any status other than "1", including null, closes the screen.
					if( !"1".equals(status) )
					{
						LogUtil.d("<T.Tester> 2 gotoHome");
						finish();
					}
				}
			});
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.airplay);
		mSoundEffect = new SoundEffect(getApplicationContext());
		mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
		mTitlebar.initialize();
		
		mProgress = new CommonProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getString(R.string.S01_loading));
	}
	
	@Override
	public void onBindCompleted()
	{
		super.onBindCompleted();
		
		// The spinner stays up until both required statuses have arrived or an error dismisses it.
		mProgress.doShow();
		
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		
		if (isBindCompleted()) 
		{  
			mService.requestStartPolling(PollingType.I06);
		}
		
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null )
		{
			// Without the extra, or with no extras at all, the left button stays a home icon.
			mIsLeftBtnBack = bundle.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
		}
	}
	
	/**
	 * Reads the last known volume from the service rather than waiting for a volume callback.
	 * Setting mStatus last means callbacks switch to refresh mode only once every view they touch
	 * exists.
	 */
	protected void createViewComponent()
	{	
		mTitlebar.setView(mAirPlayView);
		 
		findViewById(R.id.coverart_image).setOnTouchListener(this);

		updateConverArt();
		
		mSlider = (StylishSeekBar) findViewById(R.id.volumecontrol_slider);
		mSlider.setVisibility(View.VISIBLE);
		int padding = getResources().getDimensionPixelSize(R.dimen.playback_vol_padding_top);
		mSlider.setPadding(0, padding, 0, 0);
		
		Volume mv = mService.getLastMV();
		
		mSlider.setMax(mv.getLimitValueNum(this, ACTIVITY_NAME));
		mSlider.setProgress(mv.getDispVolumeNum());
		
		PeriodicSeekBarChangeListener listener = new PeriodicSeekBarChangeListener(SEND_VOLUME_INTERVAL, this);
		
		mSlider.setOnSliderChangeListener(listener);

		mMuteBtn = (MuteButton) findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);

		mMuteBtn.updateMuteState(mNetControl);
		showSleepTimer();
		
		mStatus = Status.Complete;
		
	}
	

	public void doOnResume() 
	{
		mIsPaused = false;
		if (isBindCompleted()) 
		{
			mService.requestStartPolling(PollingType.I06);
		}
	}

	/**
	 * mIsPaused also stops a pending mPollingReqDelay from restarting polling while the screen is
	 * in the background.
	 */
	public void doOnPause() 
	{
		mIsPaused = true;
		mService.requestStopPolling();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (isBindCompleted()) 			
		{
			mService.unregisterCallback(mCallback);
			mProgress.dismiss();
		}
		mStatus = Status.NowLoading;
	}

	
	/**
	 * Back plays the click sound and closes the screen; other keys return false and are left
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			mSoundEffect.setSoundEffect();
			finish();
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * updateConverArt passes null, which selects the skin's default album icon. Lookup or cast
	 * failures are printed and swallowed, so the image keeps its previous state.
	 */
	public void onGetConverArt(final Bitmap art) 
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					ImageViewEx imageView = (ImageViewEx)findViewById(R.id.coverart_image);
					if(art != null)
					{
						BitmapDrawable bitmapDrawable = new BitmapDrawable(art);
						imageView.setImageDrawable(bitmapDrawable);
					}
					else
					{
						imageView.setImageResourceSkin(R.drawable.icon_defaultalbum);
					}
					imageView.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Visible only when mRemainTime is above zero: 0 hides the readout, and 30 shows the formatted
	 * 30 with the minutes label. The text is set even when hidden. mIsActiveSleepTimer then
	 * chooses the titlebar's timer icon.
	 */
	protected void showSleepTimer()
	{
		int visibility;
		if( mRemainTime > 0 )
		{
			visibility = View.VISIBLE;
		}
		else
		{
			visibility = View.INVISIBLE;
		}
		
		findViewById(R.id.timer).setVisibility(visibility);
		TextViewEx tv;
		tv = (TextViewEx) findViewById(R.id.timer_kind);
		tv.setText(R.string.I15_sleep_timer);
		tv.setVisibility(visibility);
		tv = (TextViewEx) findViewById(R.id.timer_time);
		tv.setText(Html.fromHtml(getString(R.string.timer_time_format, 
				mRemainTime) + " " +
				getString(R.string.H01_sleep_timer_min)));
		tv.setVisibility(visibility);
		if( visibility == View.VISIBLE )
		{
			mIsActiveSleepTimer = true;
		}
		else
		{
			mIsActiveSleepTimer = false;
		}
	}
	/**
	 * Leaves mIsActiveSleepTimer alone, so the titlebar icon still reflects the timer while the
	 * readout is hidden.
	 */
	protected void hideSleepTimer()
	{ 
		findViewById(R.id.timer).setVisibility(View.INVISIBLE);
		findViewById(R.id.timer_kind).setVisibility(View.INVISIBLE);
		findViewById(R.id.timer_time).setVisibility(View.INVISIBLE);
	}
	
	public void updateConverArt()
	{
		onGetConverArt(null);
	}
	
	/**
	 * Programmatic setProgress calls from the volume callback arrive with fromUser false, so
	 * polled values are not sent back to the device. Each user change sends the level as a decimal
	 * string and restarts the one-second countdown.
	 */
	public void onProgressChanged(StylishSeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (fromUser)
		{
			mHandler.removeCallbacks(mPollingReqDelay);
			mService.requestStartPolling(PollingType.I06_01);
			
			mService.setMasterVolume(String.valueOf(progress));
			
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}
	}

	public void onStartTrackingTouch(StylishSeekBar seekBar) 
	{
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.I06_01);
	}

	/**
	 * Sends the position at release, then restarts the countdown back to I06 polling.
	 */
	public void onStopTrackingTouch(StylishSeekBar seekBar) 
	{
		int progress = seekBar.getProgress();
		mService.setMasterVolume(String.valueOf(progress));
		
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	}
	
	/**
	 * In demo mode the alert is shown and nothing changes. Otherwise the button flips locally
	 * before the MUTE command goes out, so it responds at once.
	 */
	public void onMuteClick(boolean isMute)
	{
		if (showAlertNotWorkOnDemo())
		{
			return;
		}
		mIsMuteStatusUpdating = true;
		reverseMuteBtn();
		mService.setNetControl(NetControl.Type.MUTE);
	}
	
	protected void reverseMuteBtn()
	{
		mMuteBtn.reverseMuteState(mNetControl);
	}

	/**
	 * Only ACTION_UP toggles the sleep-timer readout. Returning true consumes the whole gesture,
	 * which keeps the later events, including ACTION_UP, coming to this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) 
	{
		if( event.getAction() == MotionEvent.ACTION_UP )
		{
			if( mInfoVisible == View.INVISIBLE )
			{
				showSleepTimer();
				mInfoVisible = View.VISIBLE;
			}
			else
			{
				hideSleepTimer();
				mInfoVisible = View.INVISIBLE;
			}
		}
		return true;
	}
	
    /**
     * Supplies the navigation bar's title and buttons. The title reads mInputSource, which is set
     * before the first setView call. The left button shows either a home icon or the back text,
     * depending on the launch extra, and both closes the screen. The right button opens the Alarm
     * screen.
     */
    public class AirPlayView implements NavigationBar.Controller
    {
    	private AirPlay mApp;

		public AirPlayView( AirPlay app )
		{
			super();
			this.mApp = app;
		}
    	
		public CharSequence getTitleText() 
		{
			return mInputSource.getName();
		}

		public int getTitleTextId() 
		{
			return 0;
		}

		public void onLeftButtonClick() 
		{
			mSoundEffect.setSoundEffect();
			finish();
		}

		public void onRightButtonClick() 
		{
			mSoundEffect.setSoundEffect();
			Intent intent = new Intent(mApp, Alarm.class);
			mApp.startActivity(intent);	
		}

		public int getLeftButtonVisibility() 
		{
			return View.VISIBLE;
		}

		public int getRightButtonVisibility() 
		{
			return View.VISIBLE;
		}

		public int getLeftButtonTextId() {
			if (mIsLeftBtnBack)
			{
				return R.string.I06_2_back;
			}
			return 0;
		}

		public int getRightButtonTextId() 
		{
			return 0;
		}

		public Drawable getLeftButtonImage() 
		{
			if( mIsLeftBtnBack )
			{
				return null;
			}
			else
			{
				return IconState.getIconHome(mApp.getApplicationContext());
			}
		}

		/**
		 * While a sleep timer runs, the pressed variant of the timer icon is resolved through the
		 * current skin.
		 */
		public Drawable getRightButtonImage() 
		{
			if ( false == mIsActiveSleepTimer )
			{
				return IconState.getIconTimer(mApp.getApplicationContext());
			}
			else
			{
				SkinOperation skin = new SkinOperation(
						AirPlay.this.getApplicationContext());
				int iconId = skin.getResourceId(
						IconState.Icon.IconTimer.getPress());
				return getResources().getDrawable(iconId);
			}
		}

		public Integer getLeftTextColor()
		{
			return null;
		}

		public Integer getLeftTextColorId()
		{
			return null;
		}

		public Integer getRightTextColor()
		{
			return null;
		}

		public Integer getRightTextColorId()
		{
			return null;
		}

		public void initialize()
		{

		}

		public void storeAppData()
		{

		}
    }
}
