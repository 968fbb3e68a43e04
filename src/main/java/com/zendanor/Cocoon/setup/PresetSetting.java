/*
 * Shows the list of radio preset names and leads to the views that edit them. initialize() shows a
 * progress indicator, registers mCallback and requests the source names; when onGetSourceName
 * arrives, the rows are built inside a Runnable posted to mHandler. The first three IRADIO slots
 * become rows tagged with a Tag, and presets kept in the app become rows tagged with their
 * RadioStationItem. PresetEventListener uses a row's tag type to decide whether a tap opens the
 * rename view or the preset edit view.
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
import com.zendanor.Cocoon.iradio.IradioRoot;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.List;

public class PresetSetting extends Setting.SetttingViewBase {

	private static final int TITLEBAR_TITLE = R.string.S17_3_edit_preset;

	/**
	 * One listener instance is shared by every row; each row's tag decides what a tap does.
	 */
	private PresetEventListener mListener = new PresetEventListener();
	/**
	 * Both fields stay null until onGetSourceName runs, so createTextArrowView and createTitle can
	 * only be used after the names have arrived.
	 */
	private LayoutInflater mInflater;
	private LinearLayoutEx mItems;

	/**
	 * Passed to the rename view through showNextView; mValue holds the name as loaded, which the
	 * rename view compares against to detect an edit.
	 */
	public class Tag {
		private InputSource.Type mType;
		private String mValue;

		public Tag(InputSource.Type type, String value) {
			this.mType = type;
			this.mValue = value;
		}

		public InputSource.Type getType() {
			return this.mType;
		}

		public void setType(InputSource.Type type) {
			this.mType = type;
		}

		public String getValue() {
			return this.mValue;
		}

		public void setValue(String value) {
			this.mValue = value;
		}

	}

	public PresetSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		mProgress.doShow();

		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// The reply comes back through mCallback.onGetSourceName, which builds the list and hides
		// the progress shown above.
		mService.getSourceName();

		LogUtil.OUT();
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

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * The row is always added to the parent and tagged, even when name is null; in that case it is
	 * only hidden with GONE. Passing visible as false hides the option text next to the arrow.
	 */
	protected View createTextArrowView(ViewGroup parent, String name, Object tag, boolean visible){
		View view = mInflater.inflate(R.layout.setup_item_text_arrow, parent, false);
		view.setTag(tag);
		view.setOnClickListener(mListener);

		TextViewEx text = (TextViewEx)view.findViewById(R.id.text);
		if (name == null) {
			text.setText("");
			view.setVisibility(View.GONE);
		} else {
			text.setText(name);
		}
		FontUtil.setTypefaceRoman(text);

		TextViewEx text_opt = (TextViewEx)view.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(text_opt);

		if (!visible) {
			text_opt.setVisibility(View.GONE);
		}

		parent.addView(view);

		return view;
	}

	protected void createTitle(ViewGroup parent, String name) {

		View view = mInflater.inflate(R.layout.setup_text_title, parent, false);

		TextViewEx text = (TextViewEx)view.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(text);

		// A null title becomes empty text, so the header view is still added.
		if (name == null) {
			text.setText("");
		} else {
			text.setText(name);
		}
		parent.addView(view);
	}

	class PresetEventListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Both handlers run on every tap, but each one acts only on its own tag type, so at
			// most one view is opened.
			clickPreset(view);
			clickPresetOnApp(view);
		}

		private void clickPreset(View view) {
			Object tag = view.getTag();
			if (tag instanceof Tag) {
				// Types other than IRADIO1–6 fall through to the empty default, so such a row
				// ignores taps.
				switch (((Tag)tag).mType) {
				case IRADIO1:
				case IRADIO2:
				case IRADIO3:
				case IRADIO4:
				case IRADIO5:
				case IRADIO6:
					showNextView(Setting.SetttingViews.VIEW_PRESET_RENAME, tag);
					break;
				default:
				}
			}
		}

		private void clickPresetOnApp(View view) {
			if (view.getTag() instanceof RadioStationItem) {
				showNextView(Setting.SetttingViews.VIEW_PRESET_EDIT, view.getTag());
			}
		}
	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onError() throws RemoteException{
			super.onError();

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}

		@Override
		public void onGetSourceName(final SourceName value) throws RemoteException{
			super.onGetSourceName(value);

			mHandler.post( new Runnable() {
				@Override
				public void run() {
					mProgress.hide();

					// The inflater and the container are taken here rather than in initialize(),
					// so the rows are built only once the names are known.
					mInflater = LayoutInflater.from(getContext());
					mItems = (LinearLayoutEx)findViewById(R.id.setup_items);

					// Preset
					createTitle(mItems, getContext().getString(R.string.S17_3_preset));
					// Each Tag copies the name as it was loaded; a null name gives a hidden row,
					// through createTextArrowView.
					createTextArrowView(mItems, value.getiRadio1(), new Tag(InputSource.Type.IRADIO1, value.getiRadio1()), true);
					createTextArrowView(mItems, value.getiRadio2(), new Tag(InputSource.Type.IRADIO2, value.getiRadio2()), true);
					createTextArrowView(mItems, value.getiRadio3(), new Tag(InputSource.Type.IRADIO3, value.getiRadio3()), true);

					// Preset on App
					List<RadioStationItem> preset = IradioRoot.Query.getPresetOnApp(getContext());
					// The "preset on app" header is added only when at least one app preset
					// exists; an empty list adds nothing.
					if (preset.size() > 0) {
						createTitle(mItems, getContext().getString(R.string.S17_3_preset_on_app));

						for (RadioStationItem item : preset) {
							createTextArrowView(mItems, item.getName(), item, true);
						}
					}
				}
			});
		}
	};
}
