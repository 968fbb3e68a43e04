/*
 * Builds the list of sources the user can rename. initialize shows a progress indicator, registers
 * mCallback with the service and asks for the source names. When the names arrive, the callback
 * hides the progress and adds a title. It then adds one row for each of the dock, USB and AUX
 * inputs that the current device reports, and each row carries a Tag holding the input type and
 * its current name. Tapping a row passes that Tag to the source rename view, and a service error
 * unregisters the callback and shows a connection error.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.Map;

public class SourceSetting extends Setting.SetttingViewBase {

	private static final int TITLEBAR_TITLE = R.string.S17_2_source_rename;

	private LayoutInflater mInflater;
	private LinearLayoutEx mItems;
	private SourceRenameEventListener mListener = new SourceRenameEventListener();
	/**
	 * Keys looked up in the device's input source map; a row for an input is added only when the
	 * map holds a non-empty value under its key.
	 */
	public static String ICON_TYPE_DOCK = "28";
	public static String ICON_TYPE_USB = "27";
	public static String ICON_TYPE_AUX = "10";

	/*
	 * mCallback
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		/**
		 * Receives notification of an error.
		 */
		@Override
		public void onError() throws RemoteException {
			super.onError();
			// The work is posted to mHandler so the progress, view and activity calls run on the
			// handler's thread, not on the thread that delivers the service callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// release unregisters mCallback, so no later reply from the service reaches
					// this view after an error.
					release();
					mActivity.showConnectionError();
				}
			});
		}

		/**
		 * Receives the source names.
		 */
		@Override
		public void onGetSourceName(final SourceName value) throws RemoteException {
			super.onGetSourceName(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					// mInflater is first assigned here, so createTitle and createTextArrowView may
					// only run after this line; each call appends a new title and new rows to
					// mItems without removing earlier ones.
					mInflater = LayoutInflater.from(getContext());
					mItems = (LinearLayoutEx) findViewById(R.id.setup_items);
					createTitle(mItems, getContext().getString(R.string.S17_2_source));
					// Inputs are added in a fixed order, dock then USB then AUX, and only those
					// the device's map reports; each row's name comes from the matching field of
					// the SourceName reply.
					Map<String, String> inputSources = mService.getCurrentDevice().getDeviceInfomation()
							.getInputSources();
					// iDevice
					if (hasInputSource(inputSources, ICON_TYPE_DOCK)) {
						createTextArrowView(mItems, new Tag(InputSource.Type.IDEVICE, value.getiDevice()), true);
					}
					// USB
					if (hasInputSource(inputSources, ICON_TYPE_USB)) {
						createTextArrowView(mItems, new Tag(InputSource.Type.USB, value.getUsb()), true);
					}
					// AUX
					if (hasInputSource(inputSources, ICON_TYPE_AUX)) {
						createTextArrowView(mItems, new Tag(InputSource.Type.AUX, value.getAux()), true);
					}
				}

				// A key counts as present when the map has a non-empty string under the key or
				// under its lowercase form; a null or empty value means the input is absent.
				private boolean hasInputSource(Map<String, String> inputSources, String type) {
					String str = inputSources.get(type);
					if (str != null && str.length() > 0) {
						return true;
					}
					String lc = type.toLowerCase();
					str = inputSources.get(lc);
					if (str != null && str.length() > 0) {
						return true;
					}
					return false;
				}
			});
		}
	};

	/**
	 * コンストラクタ
	 * <p>
	 * 
	 * @param context
	 * @param attrs
	 *            属性
	 */
	public SourceSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mProgress.doShow();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mService.getSourceName();
		LogUtil.OUT();
	}

	@Override
	public void storeAppData() {
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getTitleTextId() {
		return TITLEBAR_TITLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return VISIBLE;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getRightButtonVisibility() {
		return INVISIBLE;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	/**
	 * リソースの解放
	 */
	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	/**
	 * ソース 　リネームリスナー
	 * 
	 */
	class SourceRenameEventListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The Tag is the one set on the row in createTextArrowView; any type other than the
			// three handled here raises a RuntimeException.
			Tag tag = (Tag) v.getTag();
			switch (tag.getType()) {
			case IDEVICE:
			case USB:
			case AUX:
				// The whole Tag is handed on, so the rename view receives both the input type and
				// its current name.
				showNextView(Setting.SetttingViews.VIEW_SOURCE_RENAME, tag);
				break;
			default:
				throw new RuntimeException("Error SourceRenameEventListener#onClick " + tag);
			}
		}

	}

	/**
	 * Pairs an input type with its current display name; it is stored as the row's view tag and
	 * passed to the rename view on click.
	 */
	public class Tag {
		private InputSource.Type mType;
		private String mValue;

		public Tag(InputSource.Type type, String value) {
			mType = type;
			mValue = value;
		}

		public InputSource.Type getType() {
			return mType;
		}

		public void setType(InputSource.Type type) {
			mType = type;
		}

		public String getValue() {
			return mValue;
		}

		public void setValue(String value) {
			mValue = value;
		}

	}

	/**
	 * テキスト+ 矢印ビュー作成
	 * 
	 * @param parent
	 *            親
	 * @param tag
	 *            ソースタグ
	 * @param disp
	 *            表示フラグ
	 */
	protected View createTextArrowView(ViewGroup parent, Tag tag, boolean disp) {
		View view = mInflater.inflate(R.layout.setup_item_text_arrow, parent, false);
		view.setTag(tag);
		view.setOnClickListener(mListener);
		TextViewEx text = (TextViewEx)

		view.findViewById(R.id.text);
		String value = tag.getValue();
		// A null name gives an empty row that is hidden with GONE, so it stays in mItems but takes
		// no space and cannot be tapped.
		if (value == null) {
			text.setText("");
			view.setVisibility(View.GONE);
		} else {
			text.setText(value);
		}
		FontUtil.setTypefaceRoman(text);
		TextViewEx textOption = (TextViewEx)

		view.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(textOption);
		// Every call in this class passes true, so the option text always stays visible here.
		if (!disp) {
			textOption.setVisibility(View.GONE);
		}
		parent.addView(view);
		return view;
	}

	/**
	 * タイトル表示
	 * 
	 * @param parent
	 *            親
	 * @param text
	 *            文字列
	 */
	protected void createTitle(ViewGroup parent, String text) {
		// Needs mInflater, which is set in onGetSourceName; a null text shows as an empty title.
		View view = mInflater.inflate(R.layout.setup_text_title, parent, false);
		TextViewEx bdText = (TextViewEx) view.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(bdText);
		if (text == null) {
			bdText.setText("");
		} else {
			bdText.setText(text);
		}
		parent.addView(view);
	}

	@Override
	public void doOnPause() {
		// Do nothing.
	}

	@Override
	public void doOnResume() {
		// Do nothing.
	}

}
