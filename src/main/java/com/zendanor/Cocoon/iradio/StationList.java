/*
 * Shows a browsable internet-radio station list as a stack of pages loaded from a remote directory
 * service. At startup the view asks the device service for network settings. The first reply
 * starts a token request, whose result stores a value in UrlBuilder and then loads the login page
 * through LoadingAndParsingTask, using a proxy host and port taken from those settings. Parsed
 * items collect in mCurrentItems until onFinish pushes them as a new page on mStationStack and
 * draws one row per item. Tapping a directory or on-demand row saves the scroll offset and loads
 * the next page, a station row opens playback, and Back pops pages; every service callback is
 * handed to mHandler before it touches view state.
 */
package com.zendanor.Cocoon.iradio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.iradio.data.DirectoryItem;
import com.zendanor.Cocoon.iradio.data.DisplayItem;
import com.zendanor.Cocoon.iradio.data.ItemBase;
import com.zendanor.Cocoon.iradio.data.ParseData;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.iradio.data.ShowEpisodeItem;
import com.zendanor.Cocoon.iradio.data.ShowItem;
import com.zendanor.Cocoon.iradio.data.ShowOnDemandItem;
import com.zendanor.Cocoon.iradio.service.LoadingAndParsingTask;
import com.zendanor.Cocoon.iradio.service.TokenLoadingTask;
import com.zendanor.Cocoon.iradio.service.UrlBuilder;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class StationList extends Iradio.IradioViewBase {

	private StationListEventListener mListener = new StationListEventListener();
	private LayoutInflater mInflater;

	private LinearLayoutEx mItems;
	private ScrollView mScroll;
	private String mTitleString;
	private NetControl mNetControl;
	private InputSource mInputSource;
	/**
	 * Set by the now-playing button so that only the SI status reply that follows it switches to
	 * playback.
	 */
	private boolean mNowPlayingPress;
	private Network mNetwork;
	private String mMacAddress;

	/**
	 * Completed service replies, plus WaitCommand.Error once onError runs; the token request
	 * starts only after this holds every member of mSuccess.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	private EnumSet<WaitCommand> mSuccess = EnumSet
			.of(WaitCommand.GetNetworkSetting);

	/**
	 * The load currently in flight, kept so that a new request can cancel it before starting its
	 * own.
	 */
	private AsyncTask<String, Void, Void> mLoadingTask;

	/**
	 * Items gathered from one or more parse callbacks for the page being loaded; onFinish hands
	 * them to a new page.
	 */
	private List<ItemBase> mCurrentItems = new ArrayList<>();

	private static final int SCROLL_DELAY = 200;

	private static final String BASE_URL = "http://denon.vtuner.com:80/setupapp/denon/";

	private static final String BASE_URL_BACKUP = "http://denon2.vtuner.com:80/setupapp/denon/";

	private static final String IGNORE_URL1 = "radiodenon.com";

	private static final String IGNORE_URL2 = "radiomarantz.com";

	/**
	 * Each load passes a main and a backup URL pair, built on the two base URLs, so the task has a
	 * second address to use.
	 */
	private static final String LOGIN_URL = BASE_URL
			+ "asp/browsexm2/loginXML.asp?";

	private static final String LOGIN_URL_BACKUP = BASE_URL_BACKUP
			+ "asp/browsexm2/loginXML.asp?";

	private static final String TOKEN_URL = LOGIN_URL + "token=0";

	private static final String TOKEN_URL_BACKUP = LOGIN_URL_BACKUP
			+ "token=0";

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onGetNetStatus(NetControl value) throws RemoteException {
			super.onGetNetStatus(value);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mNetControl = value;
					dispNowPlaying();
				}
			});

		}

		@Override
		public void onGetSIStatus(InputSource value)throws RemoteException {
			super.onGetSIStatus(value);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mInputSource = value;
					if (mNowPlayingPress) {
						mNowPlayingPress = false;
						release();
						mParent.showPlayback(mInputSource);
					}
				}
			});

		}

		@Override
		public void onGetNetworkSetting(Network value) throws RemoteException {

			super.onGetNetworkSetting(value);
			// Replies that arrive after an error are dropped. With no pages yet, the first reply
			// starts the token load; otherwise the current top page is redrawn.
			final Network network = value;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}
					mNetwork = network;

					if (mStationStack.isEmpty()) {
						mCompleate.add(WaitCommand.GetNetworkSetting);
						if (mCompleate.containsAll(mSuccess)) {

							// Proxy host choice: the proxy name when it is set, else the proxy
							// address. Port 8080 is passed as the string "8080"; without a proxy
							// the host is null and the port is "-1".
							if (mNetwork.isProxy()) {
								String hostname = "";
								if (!mNetwork.isProxyNameEmpty()) {
									hostname = mNetwork.getProxyname();
								} else {
									hostname = mNetwork.getProxyaddress();
								}
								String portNum = String.valueOf(mNetwork
										.getPortNum());
								new TokenLoadingTask(mListener,
										mService.isDemoMode()).execute(
										TOKEN_URL, TOKEN_URL_BACKUP, hostname,
										portNum);
							} else {
								new TokenLoadingTask(mListener,
										mService.isDemoMode()).execute(
										TOKEN_URL, TOKEN_URL_BACKUP, null,
										String.valueOf(-1));
							}
						}

					} else {
						mProgress.hide();
						ParseData data = mStationStack.peek();
						restoreItems(data);
					}
				}
			});
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Set from the front of mHandler's queue, so network-setting runnables that run after
			// it see the error.
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showErrorDialog();
				}
			});
		}
	};

	class StationListEventListener implements View.OnClickListener,
			TokenLoadingTask.TokenLoadingCallback,
			LoadingAndParsingTask.LoadingParsingCallback {

		@Override
		public void onClick(View v) {
			// The current page is popped, given its scroll offset and added back, so that Back can
			// restore the same position later.
			mSoundEffect.setSoundEffect();
			ParseData preData = mStationStack.pop();
			// リストをセーブしておく
			preData.setScrollY(mScroll.getScrollY());
			mStationStack.add(preData);

			// The row's tag is the ItemBase set in createTextArrowView; other item types do
			// nothing when tapped.
			ItemBase o = (ItemBase) v.getTag();
			if (o instanceof DirectoryItem) {
				mProgress.doShow();
				DirectoryItem item = (DirectoryItem) o;
				mTitleString = item.getTitle();
				connectToServer(item.getUrl(), item.getUrlBackUp());

			} else if (o instanceof ShowOnDemandItem) {
				mProgress.doShow();
				ShowOnDemandItem item = (ShowOnDemandItem) o;
				mTitleString = item.getName();
				connectToServer(item.getUrl(), item.getUrlBackUp());
			} else if (o instanceof RadioStationItem) {
				RadioStationItem item = (RadioStationItem) o;
				mParent.showNextPlayback(Iradio.IradioViews.StationPlayback, item);
			}
		}

		@Override
		public void onLoaded(ParseData preData, boolean isFirst) {
			LogUtil.v("do onLoaded");
			// May run more than once per load, so items are appended, not replaced.
			mCurrentItems.addAll(preData.getItems());

		}

		@Override
		public void onNewTaskExcute(LoadingAndParsingTask task) {
			LogUtil.v("do onNewTaskExcute");
			// 新しいAsyncTaskを持つ
			mLoadingTask = task;
		}

		@Override
		public void onFailed(Throwable t, boolean isFirst) {
			LogUtil.v("do onFailed");
			showVTunerErrorDialog();
		}

		@Override
		public void onFailed(Throwable t) {
			LogUtil.v("do onFailed");
			showVTunerErrorDialog();
		}

		@Override
		public void onFinish() {
			LogUtil.v("do onFinish");
			mProgress.hide();

			// The finished page takes the gathered items and the title chosen by the tap that
			// started the load.
			ParseData preData = new ParseData();
			preData.setItems(mCurrentItems);
			preData.setTitle(mTitleString);
			mStationStack.add(preData);

			mItems.removeAllViews();
			mScroll.fullScroll(ScrollView.FOCUS_UP);

			createItems(preData);
			createBlank(mItems, 3);

			updateNavigationBar();

			// A fresh list is assigned rather than cleared, so the list the stored page holds is
			// not touched by the next load.
			mCurrentItems = new ArrayList<>();

		}

		@Override
		public void onLoaded(String macValue) {
			LogUtil.v("do onLoaded");

			// The token reply is stored before the login page is requested, because
			// connectToServer builds its URLs from the same builder.
			UrlBuilder builder = UrlBuilder.getInstance(mMacAddress);
			builder.setMacValue(getContext(), macValue);

			connectToServer(LOGIN_URL, LOGIN_URL_BACKUP);
		}

	}

	/**
	 * Hides progress and detaches from the service, then offers an OK button that leaves this
	 * view.
	 */
	private void showVTunerErrorDialog() {

		mProgress.hide();
		release();

		CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
				R.string.P17_message);
		dialog.setPositiveListener(R.string.P17_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showPreviousView();
					}
				});

		mParent.showDialog(dialog);

	}

	public StationList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		mScroll = (ScrollView) findViewById(R.id.scroll_view);

		mTitleString = getResources().getStringArray(
				R.array.I04_browse_station_list_name)[0];

		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx) findViewById(R.id.setup_items);

		// The device MAC address selects the UrlBuilder instance used for every request from this
		// view.
		mMacAddress = DSDDeviceManager.Instance().getCurrentDevice()
				.getMacAddress();

		mProgress.doShow();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		// The network-setting reply triggers the first load, so the callback must be registered
		// before this request.
		mService.getNetworkSetting();
		mService.requestStartPolling(PollingType.I14);
		mParent.registerDLNAPlayback();

		LogUtil.OUT();

	}

	@Override
	public void doOnResume() {
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.requestStartPolling(PollingType.I14);
		mParent.registerDLNAPlayback();
	}

	@Override
	public void doOnPause() {
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mParent.unregisterDLNAPlayback();
	}

	@Override
	public void storeAppData() {

	}

	@Override
	public int getTitleTextId() {
		return 0;
	}

	/**
	 * The right button shows only while playing or paused; a null status, before the first net
	 * status reply, hides it.
	 */
	@Override
	public int getRightButtonVisibility() {
		if (mNetControl == null) {
			return View.INVISIBLE;
		} else if (mNetControl.isNowPlaying()) {
			return View.VISIBLE;
		} else if (mNetControl.isPaused()) {
			return View.VISIBLE;
		}
		return View.INVISIBLE;
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public int getRightButtonTextId() {

		if (mNetControl == null) {
			return 0;
		} else if (mNetControl.isNowPlaying()) {
			return R.string.I14_now_playing;
		} else if (mNetControl.isPaused()) {
			return R.string.I14_now_playing;
		}
		return 0;
	}

	@Override
	public Integer getRightTextColorId() {
		// Playing gives light blue, paused gives light grey, and any other state, including no
		// status yet, gives 0.
		if (mNetControl == null) {
			return 0;
		} else if (mNetControl.isNowPlaying()) {
			return R.color.light_blue;
		} else if (mNetControl.isPaused()) {
			return R.color.light_grey;
		}
		return 0;
	}

	@Override
	public CharSequence getTitleText() {
		// GA
		GaUtil.doSendView(getContext(), "Internet Radio Station List");

		return mTitleString;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public Drawable getLeftButtonImage() {
		return null;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.I14_back;
	}

	@Override
	public void onLeftButtonClick() {

		// With pages [root, A], Back pops A and redraws root. With [root] only, the pop empties
		// the stack and the view is left.
		if (mStationStack.isEmpty()) {
			showPreviousView();
		} else {
			mStationStack.pop();
			if (mStationStack.isEmpty()) {
				showPreviousView();
			} else {
				ParseData data = mStationStack.peek();
				restoreItems(data);
				mTitleString = data.getTitle();
			}
		}

	}

	@Override
	public void onRightButtonClick() {
		// The switch to playback happens in onGetSIStatus once the reply arrives.
		mNowPlayingPress = true;
		mService.getSIStatus();
	}

	@Override
	protected void release() {
		// Unregistering the callback stops further service replies from reaching this view after
		// it is left.
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	protected void dispNowPlaying() {
		updateNavigationBar();
	}

	private void connectToServer(String url, String urlBackUp) {
		UrlBuilder builder = UrlBuilder.getInstance(mMacAddress);

		builder.setRequestParameters(getContext());
		String mainUrl = builder.getRequestUrlAndr(url);
		String backupUrl = builder.getRequestUrlAndr(urlBackUp);
		requestListLoad(mainUrl, backupUrl);
	}

	/**
	 * Any unfinished previous load is cancelled first, so its callbacks cannot mix items into the
	 * new page.
	 */
	private void requestListLoad(String urlMain, String urlBackup) {

		if (mLoadingTask != null
				&& mLoadingTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadingTask.cancel(true);
			mLoadingTask = null;
		}

		// Uses mNetwork, so this must not run before the first network-setting reply.
		if (mNetwork.isProxy()) {
			String hostname = "";
			if (!mNetwork.isProxyNameEmpty()) {
				hostname = mNetwork.getProxyname();
			} else {
				hostname = mNetwork.getProxyaddress();
			}
			String portNum = String.valueOf(mNetwork.getPortNum());

			mLoadingTask = new LoadingAndParsingTask(mListener,
					mService.isDemoMode()).execute(urlMain, urlBackup, hostname,
					portNum);
		} else {

			mLoadingTask = new LoadingAndParsingTask(mListener,
					mService.isDemoMode()).execute(urlMain, urlBackup, null,
					String.valueOf(-1));
		}

	}

	private void createItems(ParseData preData) {

		// Each known item type supplies its own label field; items of any other type get no row.
		for (ItemBase item : preData.getItems()) {
			LogUtil.v(item.description());
			if (item instanceof DirectoryItem) {
				DirectoryItem pItem = (DirectoryItem) item;
				createTextArrowView(mItems, item, pItem.getTitle(), true);
			} else if (item instanceof DisplayItem) {
				DisplayItem pItem = (DisplayItem) item;
				createTextArrowView(mItems, item, pItem.getText(), true);
			} else if (item instanceof RadioStationItem) {
				RadioStationItem pItem = (RadioStationItem) item;
				createTextArrowView(mItems, item, pItem.getName(), true);
			} else if (item instanceof ShowEpisodeItem) {
				ShowEpisodeItem pItem = (ShowEpisodeItem) item;
				createTextArrowView(mItems, item, pItem.getName(), true);
			} else if (item instanceof ShowItem) {
				ShowItem pItem = (ShowItem) item;
				createTextArrowView(mItems, item, pItem.getShowName(), true);
			} else if (item instanceof ShowOnDemandItem) {
				ShowOnDemandItem pItem = (ShowOnDemandItem) item;
				createTextArrowView(mItems, item, pItem.getName(), true);
			}
		}

	}

	private void restoreItems(final ParseData prev) {

		// Rebuilds the rows from the saved page and restores its title; the saved scroll offset is
		// applied 200 ms later.
		mItems.removeAllViews();
		createItems(prev);
		createBlank(mItems, 3);

		mTitleString = prev.getTitle();

		mScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 最初のタッチを消費してリスナーを外す
				mScroll.setOnTouchListener(null);
				return true;
			}
		});
		mScroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Scrolls to the offset saved in onClick; a page that never had one set uses
				// whatever ParseData holds by default.
				mScroll.scrollTo(0, prev.getScrollY());
			}
		}, SCROLL_DELAY);

	}

	private void showErrorDialog() {
		mProgress.hide();
		release();
		mParent.showConnectionError();

	}

	/**
	 * Adds count empty bold title rows, used as padding after the last list row.
	 */
	protected void createBlank(ViewGroup hostView, int count) {
		for (int i = 0; i < count; i++) {
			View view = mInflater.inflate(R.layout.setup_text_title,
					mItems, false);
			TextViewEx title = (TextViewEx) view.findViewById(R.id.text_title);
			FontUtil.setTypefaceBd(title);
			title.setText("");
			hostView.addView(view);
		}
	}

	protected View createTextArrowView(ViewGroup hostView, ItemBase tag,
			String text, boolean arrow) {
		// Rows whose text equals either ignored host name, ignoring case, get no view, and null is
		// returned.
		if (IGNORE_URL1.equalsIgnoreCase(text)) {
			return null;
		} else if (IGNORE_URL2.equalsIgnoreCase(text)) {
			return null;
		}

		View v = mInflater.inflate(R.layout.setup_item_text_arrow, hostView,
				false);
		v.setTag(tag);
		v.setOnClickListener(mListener);

		TextViewEx title = (TextViewEx) v.findViewById(R.id.text);
		// A null label still adds a row with the tag and click listener, but the row is hidden.
		if (text == null) {
			title.setText("");
			v.setVisibility(View.GONE);
		} else {
			title.setText(text);
		}
		FontUtil.setTypefaceRoman(title);

		TextViewEx option = (TextViewEx) v.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(option);
		// With arrow false the option text is hidden; every call in this view passes true.
		if (!arrow) {
			option.setVisibility(View.GONE);
		}

		hostView.addView(v);
		return v;
	}

}
