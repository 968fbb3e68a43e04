/*
 * Runs the launch sequence in four stages: it settles the app language, shows a loading bar,
 * checks Wi-Fi and asks the service to search for devices, and then follows the service's
 * callbacks. Those callbacks pick a device, read its details, push language and clock settings to
 * it, and finally open Home, sometimes followed by the room-name screen. Each stage is a callback
 * posted onto mHandler, and the bar is moved to fixed marks along the way: 25, 50, 70 or 80, 90
 * and 100. Wi-Fi off ends in a demo-or-exit dialog. No device, or a failed detail read, ends in
 * Setting with boot type 3.
 */
package com.zendanor.Cocoon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.StylishProgressBar;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceDLNACallback;
import com.zendanor.CocoonLib.IServiceDLNACallbackStub;
import com.zendanor.CocoonLib.IServiceFunctionCallback;
import com.zendanor.CocoonLib.IServiceFunctionCallbackStub;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Boot extends ActivityEx
{
	/**
	 * Tells Setting, or a relaunched Boot, which flow to show. This class sends 1 for language
	 * choice, 2 for device choice, 3 for first setup, and 6 or 7 for the room-name screen, and
	 * reads 5, 6 and 7 back from its own launch intent.
	 */
	public static final String EXTRA_BOOT_TYPE = "EXTRA_BOOT_TYPE";

	public static final int REQUEST_LANG = 1;
	public static final int REQUEST_CONTROL = 2;
	public static final int REQUEST_SETUP = 3;
	public static final int REQUEST_SPECIAL_BOOT = 4;

	public static final int RESPONSE_SETUP = 5;

	/** DMR選択後のRoomName変更画面表示要求*/
	public static final int REQUEST_FRIENDLYNAME = 6;

	/** フレンドリ名が重複する場合はNameSettingへ移行*/
	public static final int REQUEST_FRIENDLYNAME_EXISTED = 7;

	/** ルーム名変更が必要か判断するための処理結果を管理*/
	public enum EnRoomNameSettingJudge
	{
		/**
		 * NO opens only Home. YES and SAMENAME also open Setting with REQUEST_FRIENDLYNAME or
		 * REQUEST_FRIENDLYNAME_EXISTED, as handled in dispRoomName.
		 */
		ENROOMNAMESETTINGJUDGE_NO,
		ENROOMNAMESETTINGJUDGE_YES,
		ENROOMNAMESETTINGJUDGE_SAMENAME
	};

	/**
	 * Assigned in onStart and passed to GaUtil from the device-info callback, so it is null until
	 * the first onStart.
	 */
	Context mContext;

	/**
	 * Guards against a second boot flow. It is set by startAppBooting and by onActivityResult on
	 * RESULT_OK, and cleared in doOnPause.
	 */
	protected boolean mIsAppBooting;
	/**
	 * Created on the thread that constructs the activity, so every service callback that posts
	 * here runs its view and service work on that thread.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Replaced on each updateProgress call; the step loop reposts through this field rather than
	 * through its own handler.
	 */
	protected Handler mProgressHandler;

	private StylishProgressBar mStylishProgress;

	@Override
	public void onStart()
	{
		super.onStart();
		mContext = this;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LogUtil.d("BIND--");
		if (isContentView())
		{
			setContentView(R.layout.boot);
			LogUtil.d("BIND-- ok");
		}
	}

	@Override
	public void onBindCompleted()
	{
		super.onBindCompleted();
		LogUtil.d("BIND-- completed");
		doStart();
	}

	@Override
	public void doOnResume()
	{
		doStart();
	}

	/**
	 * Runs from both onBindCompleted and doOnResume. mIsAppBooting stops a second boot flow while
	 * one is running, and doOnPause clears it so the next resume starts over, unless a pick in a
	 * screen opened for a result goes on with it (onActivityResult). mNetCallback stays
	 * registered across pauses and is removed only in finish().
	 */
	public void doStart()
	{
		if (isBootCompleted())
		{
			// Registration repeats on every resume; the function and DLNA callbacks are removed
			// again in doOnPause.
			mService.registerCallback(mAppCallback);
			mService.registerCallback(mDLNACallback);
			mService.registerCallback(mNetCallback);
			mService.registerResitctCmdFilter(mNetCallback);

			if (!mIsAppBooting)
			{
				startAppBooting();
			}
		}
	}

	/**
	 * Animates the bar toward progress instead of jumping. A lower target is applied at once, and
	 * a higher one is reached by a self-reposting message loop. Targets below 100 climb 1 per 10
	 * ms, so 25 to 50 takes 25 steps, about 250 ms. A target of 100 climbs 5 per 1 ms, so 90 to
	 * 100 takes two steps. Nothing happens before dispStartLoading has assigned mStylishProgress.
	 */
	protected void updateProgress(final int progress)
	{
		if (mStylishProgress != null)
		{
			if (mStylishProgress.getProgress() > progress)
			{
				mStylishProgress.setProgress(progress);
			}

			// Because each step reposts via mProgressHandler, a step still pending on an older
			// handler is handed to the newest handler once a later call replaces the field.
			mProgressHandler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					if (mStylishProgress.getProgress() < progress)
					{
						if (progress >= 100)
						{
							mStylishProgress.incrementProgressBy(5, false);
							mProgressHandler.sendEmptyMessageDelayed(0, 1);
						}
						else
						{
							mStylishProgress.incrementProgressBy(1, false);
							mProgressHandler.sendEmptyMessageDelayed(0, 10);
						}
					}
				}
			};
			mProgressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Chooses the app language before any device work. A stored language is applied with the
	 * system country. Otherwise the system language is used and stored if Language.Type accepts
	 * it. If not, Setting opens with boot type 1, and the search waits for onActivityResult with
	 * REQUEST_LANG.
	 */
	protected void startAppBooting()
	{
		LogUtil.v("do startAppBooting");
		mIsAppBooting = true;

		String language = AppSettings.getLanguage(getApplicationContext());

		// is language setting?
		if (language != null)
		{
			Locale locale = Locale.getDefault();
			((MyApplication)getApplicationContext()).changeLanguage(language, locale.getCountry());

			// start searching connect device.
			startDeviceSearch();
		}
		else
		{
			Locale locale = Locale.getDefault();

			try
			{
				// The result is unused; the call only serves to throw for a language it cannot
				// map, which sends control to the catch below.
				Language.Type.getDispObject(locale.getLanguage());
				((MyApplication)getApplicationContext()).changeLanguage(locale.getLanguage(), locale.getCountry());

				AppSettings.setLanguage(getApplicationContext(), locale.getLanguage());

				// start searching connect device.
				startDeviceSearch();
			}
			catch (Exception e)
			{
				// unsupported system language: let the user choose one
				Intent intent = new Intent(getApplicationContext(), Setting.class);
				intent.putExtra(EXTRA_BOOT_TYPE, 1);
				startActivityForResult(intent, REQUEST_LANG);
			}
		}
	}

	@Override
	public void doOnPause()
	{
		if (isBootCompleted())
		{
			mService.unregisterCallback(mAppCallback);
			mService.unregisterCallback(mDLNACallback);

			mIsAppBooting = false;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.v("do onActivityResult");
		// After a pick the boot flow goes on from here, so the resume that follows does not start
		// it again. Without a pick, that resume starts over.
		if (resultCode == RESULT_OK)
		{
			mIsAppBooting = true;
		}
		switch (requestCode)
		{
		case REQUEST_CONTROL:
			// A device was picked in Setting, so its details are requested with false, as for a
			// single hit.
			mService.getDeviceInfomation(false);
			break;

		case REQUEST_LANG:
			// Runs whatever the result code is, so leaving the language screen without a pick
			// still starts the search.
			startDeviceSearch();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	/**
	 * Both key handlers return false without calling super, so the Activity's default key
	 * handling, including back, does not run on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void finish()
	{
		// Drops the network callback that doPause leaves registered, and reports RESULT_OK to any
		// caller that started Boot for a result.
		mService.unregisterCallback(mNetCallback);
		setResult(RESULT_OK);
		super.finish();
	}

	protected boolean isContentView()
	{
		return true;
	}

	/**
	 * The loading view must come first, since updateProgress needs the bar that dispStartLoading
	 * assigns. With Wi-Fi off the demo-or-exit dialog follows; otherwise the outcome arrives
	 * through mDLNACallback.
	 */
	protected void startDeviceSearch()
	{
		LogUtil.d("do startDeviceSearch");
		dispStartLoading();
		updateProgress(25);

		if (!isWifiEnabled())
		{
			dispDemoOrExit();
		}
		else
		{
			mService.deviceSearch();
			updateProgress(50);
		}
	}

	/**
	 * Built inside a runnable on mHandler. Demo turns on the service's demo mode and opens Home
	 * with CLEAR_TOP before closing Boot; Exit asks the application to finish all activities.
	 */
	protected void dispDemoOrExit()
	{
		LogUtil.v("do dispDemoOrExit");
		mHandler.post(new Runnable()
		{
			public void run()
			{
				updateProgress(100);

				CommonAlertDialog dialog = new CommonAlertDialog(Boot.this,
						R.string.P01_message);

				dialog.setNegativeListener(R.string.P01_demo, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						LogUtil.v("do  CommonAlertDialog#onClick");
						mService.setDemoMode(true);
						Intent intent = new Intent(getApplicationContext(), Home.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(intent);
						Boot.this.finish();
					}

				});

				dialog.setPositiveListener(R.string.P01_exit, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						LogUtil.v("do CommonAlertDialog#onClick");
						((MyApplication) getApplicationContext()).finishAll();
					}
				});

				showDialog(dialog);
			}
		});
	}

	/**
	 * Reached when no device is found or the device details fail. It opens Setting with boot type
	 * 3 and closes Boot. The transition is not animated only when this Boot was launched with
	 * RESPONSE_SETUP. Bundle.getInt returns 0 for a missing key, so a launch without the extra
	 * animates normally.
	 */
	protected void dispDemoOrSetup()
	{
		LogUtil.v("do dispDemoOrSetup");
		mHandler.post(new Runnable()
		{
			public void run()
			{
				updateProgress(100);

				Intent intent = new Intent(getApplicationContext(), Setting.class);

				if (getIntent() != null && getIntent().getExtras() != null
						&& getIntent().getExtras().getInt(EXTRA_BOOT_TYPE) == RESPONSE_SETUP)
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}

				intent.putExtra(EXTRA_BOOT_TYPE, 3);
				startActivity(intent);
				Boot.this.finish();
			}
		});

		GaUtil.doSendView(this, "First Setup");
	}

	/** ルーム名変更したほうがよい場合に変更画面を表示
	 * @param enRoomNameSettingJudgeAns 	変更すべきかどうかを判断した結果*/
	protected void dispRoomName(final EnRoomNameSettingJudge enRoomNameSettingJudgeAns)
	{
		LogUtil.v("do dispRoomName");
		mHandler.post(new Runnable()
		{
			public void run()
			{
				updateProgress(100);

				Intent intent = new Intent(getApplicationContext(), Setting.class);

				boolean bNoHistoryFlag = false;
				if (getIntent() != null && getIntent().getExtras() != null)
				{
					// A missing extra reads as 0, so only launches carrying 6 or 7 skip the
					// animation.
					int nBootType = getIntent().getExtras().getInt(EXTRA_BOOT_TYPE);
					// 非同期取得のために何かしらの選択が終わっている（次のアクティビティ表示へ移行している）前提
					// その場合はアニメーションなしで遷移する。
					if( nBootType == REQUEST_FRIENDLYNAME || nBootType == REQUEST_FRIENDLYNAME_EXISTED )
					{
						bNoHistoryFlag = true;
					}
				}

				if( bNoHistoryFlag )
				{
					// startActivityによる以下の遷移でアニメーションを行わない
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}

				// ここでルーム名が変更された場合のことを考慮してホーム画面を読み込んでから
				// ルーム名変更画面が表示される仕様になっている
				Intent intentTemp = new Intent(getApplicationContext(), Home.class);

				intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentTemp);

				// NO matches neither case, so only Home opens; Boot finishes in every case.
				switch( enRoomNameSettingJudgeAns )
				{
				case ENROOMNAMESETTINGJUDGE_YES:
					intent.putExtra(EXTRA_BOOT_TYPE, REQUEST_FRIENDLYNAME);
					startActivity(intent);
					break;
				case ENROOMNAMESETTINGJUDGE_SAMENAME:
					intent.putExtra(EXTRA_BOOT_TYPE, REQUEST_FRIENDLYNAME_EXISTED);
					startActivity(intent);
					break;
				}

				Boot.this.finish();
			}
		});
	}

	/**
	 * Makes the layout, logo, bar and loading text visible, and assigns mStylishProgress, which
	 * updateProgress needs to be non-null.
	 */
	protected void dispStartLoading()
	{
		LogUtil.v("do dispStartLoading");
		((RelativeLayoutEx)findViewById(R.id.boot)).setVisibility(View.VISIBLE);

		ImageViewEx image = (ImageViewEx) findViewById(R.id.home_contents_image);
		image.setImageResourceSkin(R.drawable.denonlogo);
		image.setVisibility(View.VISIBLE);

		mStylishProgress = (StylishProgressBar) findViewById(R.id.volumecontrol_slider);
		mStylishProgress.setVisibility(View.VISIBLE);

		TextViewEx loading = (TextViewEx) findViewById(R.id.loading);
		loading.setText(R.string.S01_loading);
		loading.setVisibility(View.VISIBLE);

		GaUtil.doSendView(this, "Loading");
	}

	protected boolean isWifiEnabled()
	{
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	protected IServiceFunctionCallback mAppCallback = new IServiceFunctionCallbackStub()
	{
		// Runs once a device's details arrive. It records analytics and the skin colour, then
		// either calls setLanguage or asks for the clock status directly. Below API version 220
		// the language is pushed only when lastOne is false. From 220 on it is pushed only if the
		// device reports its language as unset.
		@Override
		public void onGetDeviceInfoSuccess(boolean lastOne) throws RemoteException
		{
			super.onGetDeviceInfoSuccess(lastOne);
			mHandler.post(new Runnable()
			{
				public void run()
				{
					updateProgress(90);
					AppSettings.clearControlItems(getApplicationContext());

					DSDDevice device = mService.getCurrentDevice();

					int skinColor = device.getDeviceInfomation().getDeviceColor();

					String modelName = device.getModelName();
					String modelValue = device.getMacAddress();
					GaUtil.doSendEvent(mContext, "Control Devices/SelectDMR", modelName, modelValue, 0L);

					int apiVersion = device.getDeviceInfomation().getCommApiVers();

					// Analytics gets the firmware version from API 220 on. Below that it gets a
					// fixed string chosen by whether the model name is DSD500.
					String commApiVersions;
					if (apiVersion >= 220)
					{
						commApiVersions = device.getDeviceInfomation().getDeviceFirmVersion();
					}
					else
					{
						commApiVersions = (modelName.compareTo("DSD500") == 0) ? "00166" : "00142";
					}

					GaUtil.doSendEvent(mContext, "Control Devices/SelectDMR/Version", modelName, commApiVersions, 0L);

					// The skin colour is kept under key skin in the private skin_option
					// preferences.
					SharedPreferences preferenes = getSharedPreferences("skin_option", MODE_PRIVATE);
					preferenes.edit().putInt("skin", skinColor).apply();

					if (device != null && device.getDeviceInfomation() != null)
					{
						if (apiVersion < 220)
						{
							if (!lastOne)
							{
								setLanguage(device);
							}
							else
							{
								mService.getClockStatus();
							}
						}
						else
						{
							if (!device.getDeviceInfomation().getLanguageHasSetFlag())
							{
								setLanguage(device);
							}
							else
							{
								mService.getClockStatus();
							}
						}
					}
				}
			});
		}

		@Override
		public void onGetDeviceInfoError() throws RemoteException
		{
			// Leads to the setup screen, the same as when no device is found.
			super.onGetDeviceInfoError();
			dispDemoOrSetup();
		}
	};

	/**
	 * Outcome of mService.deviceSearch. Several devices open Setting with boot type 2 for the user
	 * to choose, and the flow resumes in onActivityResult. A single device is queried directly,
	 * and no device leads to setup. onLastOneHitDevice differs from onOneHitDevice only by passing
	 * true to getDeviceInfomation.
	 */
	protected IServiceDLNACallback mDLNACallback = new IServiceDLNACallbackStub()
	{
		@Override
		public void onMultiHitDevice() throws RemoteException
		{
			super.onMultiHitDevice();
			mHandler.post(new Runnable()
			{
				public void run()
				{
					updateProgress(80);
					Intent intent = new Intent(getApplicationContext(), Setting.class);
					intent.putExtra(EXTRA_BOOT_TYPE, 2);
					startActivityForResult(intent, REQUEST_CONTROL);
				}
			});
		}

		@Override
		public void onOneHitDevice() throws RemoteException
		{
			super.onOneHitDevice();
			mHandler.post(new Runnable()
			{
				public void run()
				{
					updateProgress(70);
					mService.getDeviceInfomation(false);
				}
			});
		}

		@Override
		public void onNoHitDevice() throws RemoteException
		{
			super.onNoHitDevice();
			dispDemoOrSetup();
		}

		@Override
		public void onLastOneHitDevice() throws RemoteException
		{
			super.onLastOneHitDevice();
			mHandler.post(new Runnable()
			{
				public void run()
				{
					updateProgress(70);
					mService.getDeviceInfomation(true);
				}
			});
		}
	};

	protected IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub()
	{
		@Override
		public void onSuccess(final String cmd) throws RemoteException
		{
			super.onSuccess(cmd);
			// 次のコマンド送信まで間を挟む
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					// A successful language change leads to the clock query, and a successful
					// clock time zone change moves on to the room-name step. Other command names
					// are ignored.
					if( cmd.equalsIgnoreCase("SetLangSetting") )
					{
						mService.getClockStatus();
					}

					else if( cmd.equalsIgnoreCase("SetClockTimeZone") )
					{
						// judgeDispRoomNameSetting must run before setLastUDN, because it compares
						// the current UDN to the stored one. Storing first would make a device
						// with a unique name always judge NO.
						EnRoomNameSettingJudge enRoomNameSettingJudgeAns = judgeDispRoomNameSetting();

						DSDDevice device = mService.getCurrentDevice();
						AppSettings.setLastUDN(getApplicationContext(), device.getUdn());
						AppSettings.setLastIP(getApplicationContext(), device.getIpAddress());

						dispRoomName(enRoomNameSettingJudgeAns);
					}
				}
			}, 1000);
		}

		@Override
		public void onGetClockStatus(final Clock value) throws RemoteException
		{
			super.onGetClockStatus(value);
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// In automatic clock mode, the phone's daylight-saving state is sent with
					// setClock, and the room-name step is left to the SetClockTimeZone branch of
					// onSuccess. Otherwise that step runs here at once.
					if (value.isAuto())
					{
						Clock clock = new Clock();
						clock.setMode(true);

						// Set Summertime
						boolean isSummerTime = TimeZone.getDefault().inDaylightTime(new Date());
						// Reflects the phone's default time zone at this instant.
						clock.setSummer(isSummerTime);
						clock.setTimeZone(clock.getTimeZoneValue());

						mService.setClock(clock);
					}
					else
					{
						// Same order as in onSuccess: judge first, then overwrite the last UDN and
						// IP.
						EnRoomNameSettingJudge enRoomNameSettingJudgeAns = judgeDispRoomNameSetting();

						DSDDevice device = mService.getCurrentDevice();
						AppSettings.setLastUDN(getApplicationContext(), device.getUdn());
						AppSettings.setLastIP(getApplicationContext(), device.getIpAddress());

						dispRoomName(enRoomNameSettingJudgeAns);
					}
				}
			});
		}
	};

	/** ルーム名の変更が必要か判断するための関数*/
	private EnRoomNameSettingJudge judgeDispRoomNameSetting()
	{
		// Worked cases: the current device A is named Living (udn1), and device B is also named
		// Living (udn2), so the result is SAMENAME. If all names are unique, a stored last UDN of
		// udn1 gives NO and any other stored value gives YES. A null current device or device list
		// gives NO. The list may contain the current device; the UDN check keeps it from matching
		// itself.
		EnRoomNameSettingJudge enRoomNameSettingJudgeAns = EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_NO;

		DSDDevice device = mService.getCurrentDevice(); // 現在コントロールしているデバイス
		List<DSDDevice> arrDevice = mService.getDevices();

		if( device != null && arrDevice != null )
		{
			//自分以外に同じフレンドリー名が存在するか調べる
			for( DSDDevice deviceTemp :arrDevice )
			{
				if( device != null && device.getFriendlyName().equals(deviceTemp.getFriendlyName()) && !device.getUdn().equals(deviceTemp.getUdn()) )
				{
					enRoomNameSettingJudgeAns = EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_SAMENAME;
					break;
				}
			}

			// フレンドリー名が被っていないならば
			if( enRoomNameSettingJudgeAns == EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_NO )
			{
				enRoomNameSettingJudgeAns = EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_YES;

				// アプリ内部で記憶しているUDNと今回コントロールしているデバイスのUDNが同じ場合はNO
				String strUDN = AppSettings.getLastUDN(getApplicationContext()); // アプリ履歴から前回のデバイスのUDN取得

				if( device.getUdn().equals(strUDN) )
				{
					enRoomNameSettingJudgeAns = EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_NO;
				}
			}
		}

		return enRoomNameSettingJudgeAns;
	}

	/**
	 * Sends the first device language that matches the app's stored language. If none matches, it
	 * sends English and switches the app to English as well, so both sides agree. mNetCallback
	 * moves on to the clock query once SetLangSetting succeeds.
	 */
	protected void setLanguage(final DSDDevice device)
	{
		LogUtil.v("set Language");
		mHandler.post(new Runnable()
		{
			public void run()
			{
				boolean isSupport = false;
				Language.Type language = Language.Type.getDispObject(AppSettings.getLanguage(getApplicationContext()));

				for (String value : device.getDeviceInfomation().getLanguages())
				{
					Language.Type lang = Language.Type.getDevInfoObject(value);

					if (lang.equals(language))
					{
						mService.setLangSetting(lang);
						isSupport = true;
						break;
					}
				}

				if (!isSupport)
				{
					Language.Type lang = Language.Type.ENG;
					mService.setLangSetting(lang);

					AppSettings.setLanguage(getApplicationContext(), lang.getDispString());
					((MyApplication)getApplicationContext()).changeLanguage(lang.getDispString(), Locale.ENGLISH.getCountry());
				}
			}
		});

		GaUtil.doSendView(this, "Language Setting");
	}
}
