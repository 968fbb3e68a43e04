/*
 * Shows the internet radio favorites screen. On initialize it registers a network callback with
 * the service, starts polling, and fills a container with one row per favorite station from the
 * app preset query, or with a single message when there are none. Service callbacks are reposted
 * to mHandler: net-status replies store mNetControl and redraw the navigation bar, whose right
 * "now playing" button shows only while playing or paused. Pressing that button sets
 * mNowPlayingPress and requests the input source, and the source reply then releases the screen
 * and opens playback. Tapping a row plays the station, and tapping its arrow opens the edit view.
 */
package com.zendanor.Cocoon.iradio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

import java.util.List;

public class IradioFavorites extends Iradio.IradioViewBase {
	private static final int TITLEBAR_TITLE = R.string.I14_2_favorites;

	private IradioFavoritesEventListener mListener = new IradioFavoritesEventListener();
	private IradioFavroitesInfoButtonEventListener mInfoListener = new IradioFavroitesInfoButtonEventListener();
	private NetControl mNetControl;
	private InputSource mInputSource;
	/**
	 * True from a right-button press until the next input-source reply, so that only a reply
	 * caused by the press opens playback; other replies just store the value.
	 */
	private boolean mNowPlayingPress;

	private LayoutInflater mInflater;
	private LinearLayoutEx mItems;

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
        public void onError() throws RemoteException {
			super.onError();

			// The callback is not on the UI thread, so view work is posted to the handler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// Stops polling and unregisters the callback before the error screen is shown.
					release();
					mParent.showConnectionError();
				}
			});
        }

		@Override
		public void onGetNetStatus(final NetControl value) throws RemoteException {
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
		public void onGetSIStatus(final InputSource value) throws RemoteException {
			super.onGetSIStatus(value);
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInputSource = value;
					// The flag is cleared before navigating, so a second source reply does not
					// open playback again.
					if (mNowPlayingPress) {
						mNowPlayingPress = false;
						release();
						mParent.showPlayback(mInputSource);
					}
				}
			});
		}
	};

	public IradioFavorites(Context context) {
		super(context);
	}

	public IradioFavorites(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.I14_2_back;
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
	public int getRightButtonTextId() {
		// Returns 0 when there is no status yet or the device is neither playing nor paused, the
		// same cases in which getRightButtonVisibility hides the button.
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying() || mNetControl.isPaused()) {
				return R.string.I14_2_now_playing;
			}
		}
		return 0;
	}

	@Override
	public void onRightButtonClick() {
		mNowPlayingPress = true;
		// The answer arrives later in onGetSIStatus, which does the navigation.
		mService.getSIStatus();
	}

	@Override
	public void onLeftButtonClick() {
		showNextView(Iradio.IradioViews.None);
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getTitleTextId() {
		// An analytics view is sent each time the title id is requested.
		GaUtil.doSendView(getContext(), "Internet Radio Favorites");
		return TITLEBAR_TITLE;
	}

	@Override
	public int getRightButtonVisibility() {
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying()) {
				return View.VISIBLE;
			} else if (mNetControl.isPaused()) {
				return View.VISIBLE;
			}
		}
		return View.INVISIBLE;
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public Integer getRightTextColorId() {
		// Light blue while playing, light grey while paused, and null when the button is hidden.
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying()) {
				return R.color.light_blue;
			} else if (mNetControl.isPaused()) {
				return R.color.light_grey;
			}
		}
		return null;
	}


	@Override
	public void initialize() {
		// The same callback is registered both as a normal callback and as the restricted command
		// filter.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mService.requestStartPolling(PollingType.I14);
		mParent.registerDLNAPlayback();

		// Rows are built only here; doOnResume repeats the registration but does not rebuild the
		// list.
		createViewComponent();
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
		// Undoes doOnResume: stops polling, unregisters the callback and the DLNA playback.
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mParent.unregisterDLNAPlayback();
	}

	@Override
	protected void release() {
		// Unlike doOnPause, this also dismisses the progress dialog and leaves the DLNA playback
		// registered.
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * createViewComponent
	 * Create the list of favorite stations.
	 */
	public void createViewComponent() {
		mInflater = LayoutInflater.from(getContext());
		
		mItems = (LinearLayoutEx)findViewById(R.id.favorites_items);
		// The layout must contain favorites_items, and the returned list is used without a null
		// check.
		List<RadioStationItem> listFavorites = IradioRoot.Query.getPresetOnApp(getContext());
		if (listFavorites.size() > 0) {
			for (RadioStationItem item : listFavorites) {
				createTextArrowView(mItems, item.getName(), item, true);
			}
		} else {
			// Display that nothing is found.
			Resources res = getResources();
			String title = res.getString(R.string.I14_2_no_favorites);
			String message = res.getString(R.string.I14_2_message_no_favorites);
			// Title and message are separated by one blank line.
			String text = title + "\n\n" + message;
			createTextView(mItems, text);
		}
	}

	/**
	 * Inflates one row and adds it to parent. The row and its arrow get the same tag, so both
	 * listeners can recover the station. A null text hides the whole row, and visible=false hides
	 * only the right option text.
	 */
	protected View createTextArrowView(ViewGroup parent, String text, Object tag, boolean visible) {
		View view = mInflater.inflate(R.layout.setup_item_text_info, parent, false);
		view.setTag(tag);
		view.setOnClickListener(mListener);

		// Left text.
		TextViewEx textView = (TextViewEx) view.findViewById(R.id.text);
		if (text == null) {
			textView.setText("");
			view.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
		FontUtil.setTypefaceRoman(textView);

		// Right text.
		TextViewEx textOption = (TextViewEx) view.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(textOption);
		if (!visible) {
			textOption.setVisibility(View.GONE);
		}

		// Right arrow.
		ImageViewEx moveNext = (ImageViewEx) view.findViewById(R.id.btn_next);
		// If the layout has no arrow, the row only supports the play click.
		if (moveNext != null) {
			moveNext.setTag(tag);
			moveNext.setOnClickListener(mInfoListener);
		}

		parent.addView(view);

		return view;
	}

	protected View createTextView(ViewGroup parent, String text) {
		TextViewEx text1 = new TextViewEx(this.getContext());
		Resources res = getResources();
		int paddingLeft = res.getDimensionPixelSize(R.dimen.iradio_no_favorites_padding_left);
		int paddingTop = res.getDimensionPixelSize(R.dimen.iradio_no_favorites_padding_top);
		int paddingRight = res.getDimensionPixelSize(R.dimen.iradio_no_favorites_padding_right);
		int paddingBottom = res.getDimensionPixelSize(R.dimen.iradio_no_favorites_padding_bottom);
		text1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		text1.setText(text);
		// The message uses a fixed 18 dip text size.
		text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		FontUtil.setTypefaceRoman(text1);
		parent.addView(text1);
		
		return text1;
	}
	
	/**
	 * IradioFavoritesEventListener
	 * Click listener to select a station.
	 */
	class IradioFavoritesEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickFavorites(v);
		}
	
		private void clickFavorites(View v) {
			Object object = v.getTag();
			// Tags that are not a RadioStationItem are ignored.
			if (object instanceof RadioStationItem) {
				RadioStationItem stationItem = (RadioStationItem) object;
				// The station is marked as an app preset before it is handed to playback.
				stationItem.setPresetOnApp(true);
	
				// Play station
				mParent.showNextPlayback(Iradio.IradioViews.StationPlayback, stationItem);
			}
		}
	}
	
	/**
	 * IradioFavroitesInfoButtonEventListener
	 * Click listener to open the edit page of a station.
	 */
	class IradioFavroitesInfoButtonEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof RadioStationItem) {
				RadioStationItem item = (RadioStationItem) tag;
				showNextView(Iradio.IradioViews.FavoritesEdit, item);
			}
		}
	}

	protected void dispNowPlaying() {
		// Redraws the navigation bar, so the right-button getters read the new mNetControl.
		updateNavigationBar();
	}
}
