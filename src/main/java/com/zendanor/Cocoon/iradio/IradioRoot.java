/*
 * Builds the internet radio root screen: three preset buttons labelled from the device's source
 * names, a station list row, and a section of stations read from the local radio station provider.
 * On initialize or resume it registers mCallback with mService, asks for source names and starts
 * polling, while pause and release stop polling and unregister it. Service replies reach mCallback
 * and are posted to mHandler: the first source-name reply builds the views once, net status
 * refreshes the now-playing button, and an SI status that follows a right-button press opens
 * playback. One shared click listener routes taps by view id or tag.
 */
package com.zendanor.Cocoon.iradio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.provider.LocalData;

import java.util.ArrayList;
import java.util.List;

public class IradioRoot extends Iradio.IradioViewBase {
	/**
	 * String resource returned by getTitleTextId for the title bar.
	 */
	private static final int TITLEBAR_TITLE = R.string.I11_internet_radio;

	/**
	 * Row labels that double as view tags, so the click listener can tell the station list row
	 * apart from the other rows; each constant resolves its own localized string.
	 */
	enum Type {
		TitleSelectStation {
			@Override
			public String getString(Context context) {
				return context.getString(R.string.I11_select_station);
			}
		},
		StationList {
			@Override
			public String getString(Context context) {
				return context.getString(R.string.I11_station_list);
			}
		},
		TitlePresetOnApp {
			@Override
			public String getString(Context context) {
				return context.getString(R.string.I11_preset_on_app);
			}
		},
		;

		public abstract String getString(Context context);
	}

	/**
	 * Stays null until the first onGetSourceName reply; once set it marks the views as built, and
	 * that reply handler checks it so later replies do not add rows a second time.
	 */
	private SourceName mSourceName;
	private LinearLayoutEx mItems;
	private LayoutInflater mInflater;
	/**
	 * A single listener instance is attached to every preset button and inflated row.
	 */
	private IradioRootEventListener mListener = new IradioRootEventListener();
	/**
	 * Latest net status; while it is null the right button stays invisible and has no text or
	 * colour.
	 */
	private NetControl mNetControl;
	private InputSource mInputSource;
	/**
	 * Set by the right-button tap and cleared by the next SI status reply, so only a status
	 * requested by that tap opens playback.
	 */
	private boolean mNowPlayingPress;

	public IradioRoot(Context context) {
		super(context);
	}

	public IradioRoot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		// The progress stays up until onGetSourceName or onError hides it.
		mProgress.doShow();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.getSourceName();
		mService.requestStartPolling(PollingType.I11);
		mParent.registerDLNAPlayback();
		LogUtil.OUT();
	}

	@Override
	public void doOnResume() {
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		// Source names are requested again only if none have arrived yet, because a later reply
		// would not rebuild the views anyway.
		if (mSourceName == null) {
			mService.getSourceName();
		}
		mService.requestStartPolling(PollingType.I11);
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
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getTitleTextId() {
		// GAトラッカー送信
		GaUtil.doSendView(getContext(), "Radio Root");

		return TITLEBAR_TITLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public Drawable getLeftButtonImage() {
		return IconState.getIconHome(getContext());
	}

	@Override
	public int getLeftButtonTextId() {
		return 0;
	}

	@Override
	public int getRightButtonVisibility() {
		// Shown while the device is playing or paused; with no status yet, or in neither state, it
		// returns INVISIBLE.
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying()) {
				return View.VISIBLE;
			}
			if (mNetControl.isPaused()) {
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
	public int getRightButtonTextId() {
		// Both playing and paused use the same now-playing label; only the colour differs.
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying()) {
				return R.string.I14_now_playing;
			}
			if (mNetControl.isPaused()) {
				return R.string.I14_now_playing;
			}
		}
		return 0;
	}

	@Override
	public Integer getRightTextColorId() {
		// Light blue while playing, light grey while paused, and null otherwise.
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying()) {
				return R.color.light_blue;
			}
			if (mNetControl.isPaused()) {
				return R.color.light_grey;
			}
		}
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
		// The tap only requests the current input source; the navigation happens in onGetSIStatus
		// once the reply arrives.
		mNowPlayingPress = true;
		mService.getSIStatus();
	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onGetSourceName(final SourceName value)
				throws RemoteException {
			super.onGetSourceName(value);

			// Binder callbacks arrive off the handler's thread, so view and field updates are
			// posted to mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// Views are built only for the first reply; mSourceName must be set before
					// createViewComponent because it reads the preset names from it.
					if (mSourceName == null) {
						mSourceName = value;
						createViewComponent();
					}
				}
			});
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// Polling stops and the callback is unregistered before the error screen is
					// shown.
					release();
					mParent.showConnectionError();
				}
			});
		}

		@Override
		public void onGetNetStatus(final NetControl value)
				throws RemoteException {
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
		public void onGetSIStatus(final InputSource value)
				throws RemoteException {
			super.onGetSIStatus(value);

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mInputSource = value;
					// An SI status that arrives without a pending tap only updates mInputSource.
					if (mNowPlayingPress) {
						mNowPlayingPress = false;
						release();
						mParent.showPlayback(mInputSource);
					}
				}
			});
		}
	};

	public void createViewComponent() {
		LogUtil.IN();
		// Preset
		ButtonEx button;
		button = (ButtonEx) findViewById(R.id.preset1);
		button.setOnClickListener(mListener);
		button.setText(mSourceName.getiRadio1());
		// The tag is the input source type that clickPreset passes on to showNextPlayback.
		button.setTag(InputSource.Type.IRADIO1);
		FontUtil.setTypefaceBd(button);
		button = (ButtonEx) findViewById(R.id.preset2);
		button.setOnClickListener(mListener);
		button.setText(mSourceName.getiRadio2());
		button.setTag(InputSource.Type.IRADIO2);
		FontUtil.setTypefaceBd(button);
		button = (ButtonEx) findViewById(R.id.preset3);
		button.setOnClickListener(mListener);
		button.setText(mSourceName.getiRadio3());
		button.setTag(InputSource.Type.IRADIO3);
		FontUtil.setTypefaceBd(button);

		// Setup Items
		mInflater = LayoutInflater.from(getContext());
		// mInflater is assigned just above and must be set before createTitle and
		// createTextArrowView run, since both inflate with it.
		mItems = (LinearLayoutEx) findViewById(R.id.setup_items);
		createTitle(mItems, Type.TitleSelectStation);
		String name = Type.StationList.getString(getContext());
		createTextArrowView(mItems, name, Type.StationList, true);

		// Preset on app
		List<RadioStationItem> list = Query.getPresetOnApp(getContext());
		// The preset-on-app title is added only when at least one station qualifies; an empty list
		// adds no section.
		if (list.size() > 0) {
			createTitle(mItems, Type.TitlePresetOnApp);
			for (RadioStationItem item : list) {
				createTextArrowView(mItems, item.getName(), item, true);
			}
		}
		LogUtil.OUT();
	}

	/**
	 * Inflates a text-and-arrow row, tags it for the click listener and adds it to parent. A null
	 * name leaves empty text and hides the whole row (GONE), and a false visibility hides only the
	 * option text.
	 */
	protected View createTextArrowView(ViewGroup parent, String name, Object tag, boolean visibility) {
		View view = mInflater.inflate(R.layout.setup_item_text_arrow, parent, false);
		view.setTag(tag);
		view.setOnClickListener(mListener);
		TextViewEx text;
		text = (TextViewEx) view.findViewById(R.id.text);
		if (name != null) {
			text.setText(name);
		} else {
			text.setText("");
			view.setVisibility(View.GONE);
		}
		FontUtil.setTypefaceRoman(text);
		text = (TextViewEx) view.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(text);
		if (!visibility) {
			text.setVisibility(View.GONE);
		}
		parent.addView(view);
		return view;
	}

	@Override
	protected void release() {
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	/**
	 * All three handlers run for every tap and each checks its own condition. Presets match by id,
	 * the station list row by its Type tag, and app presets by a RadioStationItem tag.
	 */
	class IradioRootEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickPreset(v);
			clickStationList(v);
			clickPresetOnApp(v);
		}

		private void clickPreset(View v) {
			switch (v.getId()) {
			case R.id.preset1:
			case R.id.preset2:
			case R.id.preset3:
				mParent.showNextPlayback(Iradio.IradioViews.PresetPlayback, v.getTag());
				break;
			default:
				break;
			}
		}

		private void clickStationList(View v) {
			Object tag = v.getTag();
			if (tag instanceof Type) {
				Type type = (Type) tag;
				if (type.equals(Type.StationList)) {
					showNextView(Iradio.IradioViews.StationList);
				}
			}
		}

		private void clickPresetOnApp(View v) {
			if (v.getTag() instanceof RadioStationItem) {
				RadioStationItem item = (RadioStationItem) v.getTag();
				// The item is flagged as coming from the app preset list before it goes to the
				// playback view.
				item.setPresetOnApp(true);
				mParent.showNextPlayback(Iradio.IradioViews.StationPlayback, item);
			}
		}
	}

	protected void dispNowPlaying() {
		updateNavigationBar();
	}

	protected void createTitle(ViewGroup parent, Type title) {
		View view = mInflater.inflate(R.layout.setup_text_title, parent, false);
		TextViewEx text = (TextViewEx) view.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(text);
		String name = title.getString(getContext());
		if (name != null) {
			text.setText(name);
		} else {
			text.setText("");
		}
		parent.addView(view);
	}

	/**
	 * Reads radio station rows from the LocalData provider. Each index constant is the position of
	 * its column in PROJECTION, so the two must be changed together.
	 */
	public static class Query {
		public static final int _ID = 0;
		public static final int NAME = 1;
		public static final int MIME_TYPE = 2;
		public static final int FORMAT = 3;
		public static final int LOCATION = 4;
		public static final int DESCRIPTION = 5;
		public static final int BOOKMARK = 6;
		public static final int WEBSITE_URL = 7;
		public static final int STATION_ID = 8;
		public static final int STATION_URL = 9;
		public static final int STATION_LOGO = 10;
		public static final int STATION_LOCATION = 11;
		public static final int HAS_SCHEDULE = 12;
		public static final int HAS_PODCAST = 13;
		public static final int IS_SPONSORED = 14;
		public static final int PRESET_ID = 15;
		//@formatter:off
		public static final String[] PROJECTION = new String[] {
			"_id", 					// _ID 					00
			"name", 				// NAME 				01
			"mime_type", 			// MIME_TYPE 			02
			"fomat", 				// FORMAT 				03
			"location", 			// LOCATION 			04
			"description", 			// DESCRIPTION 			05
			"bookmark", 			// BOOKMARK 			06
			"website_url", 			// WEBSITE_URL 			07
			"station_id", 			// STATION_ID 			08
			"station_url", 			// STATION_URL 			09
			"station_logo", 		// STATION_LOGO 		10
			"station_location", 	// STATION_LOCATION 	11
			"has_schedule", 		// HAS_SCHEDULE 		12
			"has_podcast", 			// HAS_PODCAST 			13
			"sponsored", 			// SPONSORED 			14
			"preset_id", 			// PRESET_ID 			15
		};
		//@formatter:on
		public static RadioStationItem getRadioStation(Context context, int id) {
			RadioStationItem item = null;
			Uri cpUri = LocalData.RadioStation.CONTENT_URI;
			String[] selection = new String[] {
					Integer.toString(id),
			};
			// The id is bound as a string argument to the _id selection. The result is null when
			// no row matches.
			Cursor cursor = context.getContentResolver().query(cpUri, PROJECTION, "_id=?", selection, null);
			if (cursor.moveToFirst()) {
				item = createItem(cursor);
			}
			cursor.close();
			return item;
		}

		public static List<RadioStationItem> getPresetOnApp(Context context) {
			List<RadioStationItem> list = new ArrayList<RadioStationItem>();
			Uri cpUri = LocalData.RadioStation.CONTENT_URI;
			Cursor cursor = context.getContentResolver().query(cpUri, PROJECTION, null, null, null);
			// Walks every row in the provider and keeps only those whose preset_id column is null.
			// For example, rows with preset_id values 3, null and null yield a list of two items.
			if (cursor.moveToFirst()) {
				do {
					if (cursor.isNull(PRESET_ID)) {
						RadioStationItem item = createItem(cursor);
						list.add(item);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			return list;
		}

		/**
		 * Maps the current cursor row into a new item. The cursor must already be positioned on a
		 * row, and columns are read by the index constants above.
		 */
		public static RadioStationItem createItem(Cursor cursor) {
			RadioStationItem item = null;
			item = new RadioStationItem();
			item.setId(cursor.getInt(_ID));
			item.setName(cursor.getString(NAME));
			item.setMimeTypeForWebApiMime(cursor.getString(MIME_TYPE));
			item.setFormat(cursor.getString(FORMAT));
			item.setLocation(cursor.getString(LOCATION));
			item.setDescription(cursor.getString(DESCRIPTION));
			item.setBookmark(cursor.getString(BOOKMARK));
			item.setWebsiteUrl(cursor.getString(WEBSITE_URL));
			item.setStationId(cursor.getString(STATION_ID));
			item.setStationUrl(cursor.getString(STATION_URL));
			item.setStationLogo(cursor.getString(STATION_LOGO));
			item.setStationLocation(cursor.getString(STATION_LOCATION));
			item.setSchedule(isBoolean(cursor.getInt(HAS_SCHEDULE)));
			item.setHasPodcast(isBoolean(cursor.getInt(HAS_PODCAST)));
			item.setSponsored(isBoolean(cursor.getInt(IS_SPONSORED)));
			return item;
		}

		/**
		 * Only 1 maps to true; 0, 2 or any other value gives false.
		 */
		private static boolean isBoolean(int value) {
			return (value == 1 ? true : false);
		}
	}

}
