/*
 * Shows and edits the device's maximum volume and starting volume. initialize shows a progress
 * indicator, registers mCallback and asks the service for both values in one request. Each reply
 * is stored and recorded in mCompleate, and once both are present the two rows are built, each
 * with a seek bar that runs up to the device's maximum volume; the starting row also has an on/off
 * switch. Seek bar changes keep the starting volume at or below the maximum, and releasing either
 * bar sends the values to the service. An error marks mCompleate so that later replies are
 * ignored, then unregisters the callback and shows a connection error.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.SeekBarEx;
import com.zendanor.Cocoon.widget.SwitchButton;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;

import java.util.EnumSet;

public class VolumeSetting extends Setting.SetttingViewBase {

	private static final int TITLEBAR_TITLE = R.string.S16_volume_settings;

	private ViewGroup mMaxItems;
	private ViewGroup mStartingItems;
	private LayoutInflater mInflater;
	private VolumeEventListener mListener = new VolumeEventListener();
	/**
	 * Latest replies from the service; createItems reads both, so both must be set before it runs.
	 */
	private Volume mGetVolLimStatus;
	private Volume mGetStartVolStatus;
	/**
	 * Stays false until the starting switch first changes, so that first change sends nothing to
	 * the service.
	 */
	private boolean mIsSetStartVol = false;

	/**
	 * progress表示種別
	 */
	enum Type {
		/**
		 * Tags each row, switch and seek bar so the shared listener can tell the two rows apart;
		 * getId gives the string resource for the row's title.
		 */
		MaxVolume {
			public int getId() {
				return R.string.S16_max_volume;
			}
		},
		StartingVolume {
			public int getId() {
				return R.string.S16_starting_volume;
			}
		};

		public abstract int getId();
	}

	/**
	 * mCompleate collects the replies received so far, and mSuccess lists the two that must both
	 * be present before the rows are built; once Error is in mCompleate, later replies are
	 * dropped.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetStartVolStatus, WaitCommand.GetVolLimStatus);

	/*
	 * コールバック
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		/**
		 * Receives notification of a successful operation and hides the
		 * progress after a short delay.
		 * 
		 * @param cmd
		 *            The operation code.
		 */
		@Override
		public void onSuccess(String cmd) throws RemoteException {
			super.onSuccess(cmd);
			// Hides the progress one second after any command reports success.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
				}
			}, 1000);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Posted at the front of the queue so the Error mark is set before any reply runnables
			// already waiting on mHandler run; those then return without building rows.
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}

		/**
		 * Receives the volume limit status.
		 */
		@Override
		public void onGetVolLimStatus(final Volume value) throws RemoteException {
			super.onGetVolLimStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The two replies may arrive in either order; whichever runnable finds both in
					// mCompleate hides the progress and builds the rows.
					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}
					mGetVolLimStatus = value;
					mCompleate.add(WaitCommand.GetVolLimStatus);
					if (mCompleate.containsAll(mSuccess)) {
						mProgress.hide();
						createItems();
					}
				}
			});
		}

		/**
		 * Receives the starting volume status.
		 */
		@Override
		public void onGetStartVolStatus(final Volume value) throws RemoteException {
			super.onGetStartVolStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCompleate.contains(WaitCommand.Error)) {
						return;
					}
					mGetStartVolStatus = value;
					mCompleate.add(WaitCommand.GetStartVolStatus);
					if (mCompleate.containsAll(mSuccess)) {
						mProgress.hide();
						createItems();
					}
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
	public VolumeSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mProgress.doShow();
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);
		mInflater = LayoutInflater.from(getContext());
		mMaxItems = (LinearLayoutEx) findViewById(R.id.max_volume);
		mStartingItems = (LinearLayoutEx) findViewById(R.id.starting_volume);
		mService.getVolLimitAndStartVol();
		LogUtil.OUT();
	}

	/**
	 * Read from the current device of the DSDDeviceManager instance, not from mService; every seek
	 * bar uses it as its maximum.
	 */
	protected int getMaxVolume() {
		return DSDDeviceManager.Instance().getCurrentDevice().getDeviceInfomation().getMaxVolume();
	}

	protected void createItems() {
		// The max row is built first, so when the starting row's progress is set, the clamp in
		// onProgressChanged can already find the max seek bar.
		createItem(mMaxItems, Type.MaxVolume, mGetVolLimStatus.isStatus(), mGetVolLimStatus.getVolumeNum());
		createItem(mStartingItems, Type.StartingVolume, mGetStartVolStatus.isStatus(), mGetStartVolStatus.getVolumeNum());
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
		GaUtil.doSendView(getContext(), "Volume Settings");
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
	 * リスナー
	 * 
	 */
	class VolumeEventListener implements SeekBar.OnSeekBarChangeListener, SwitchButton.OnStatusChangedListener {

		@Override
		public void onStatusChanged(SwitchButton button) {
			// Only the starting row's switch gets this listener, so the Type tag set in createItem
			// is always StartingVolume here; any other value throws.
			boolean status = button.isSwitchButtonON();
			Type tag = (Type) button.getTag();
			switch (tag) {
			case StartingVolume:
				switchSeekBar(mStartingItems, status);
				TextViewEx text = (TextViewEx) findViewById(R.id.msg_starting_volume);
				if (status) {
					text.setText(R.string.S16_message_starting_on);

					// Switching on sends the starting seek bar's current value and switching off
					// sends "LAST"; neither is sent on the first change.
					if (mIsSetStartVol) {
						SeekBarEx seekbar = (SeekBarEx) mStartingItems.findViewById(R.id.volume_seek);
						mService.setStartVolume(String.valueOf(seekbar.getProgress()));
					}
				} else {
					text.setText(R.string.S16_message_starting_off);
					if (mIsSetStartVol) {
						mService.setStartVolume("LAST");
					}
				}
				mIsSetStartVol = true;
				break;
			default:
				throw new RuntimeException("Error VolumeEventListener#onStatusChanged " + tag);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Keeps the starting volume at or below the maximum; for example, with max at 30, a
			// starting value of 40 sets the starting bar back to 30, which calls this method again
			// with 30 and updates its text.
			Type tag = (Type) seekBar.getTag();
			switch (tag) {
			case StartingVolume:
				SeekBarEx seek = (SeekBarEx) mMaxItems.findViewById(R.id.volume_seek);
				if (seek != null) {
					if (seek.getProgress() >= progress) {
						updateProgressTv(mStartingItems, progress);
					} else {
						seekBar.setProgress(seek.getProgress());
					}
				} else {
					updateProgressTv(mStartingItems, progress);
				}
				break;
			case MaxVolume:
				// Lowering the max below the starting value pulls the starting bar down with it;
				// for example, with starting at 20, dragging max to 15 sets starting to 15. While
				// the starting row is not yet built, findViewById returns null and only the max
				// text changes.
				seek = (SeekBarEx) mStartingItems.findViewById(R.id.volume_seek);
				if (seek != null) {
					if (seek.getProgress() <= progress) {
						updateProgressTv(mMaxItems, progress);
					} else {
						updateProgressTv(mMaxItems, progress);
						seek.setProgress(progress);
					}
				} else {
					updateProgressTv(mMaxItems, progress);
				}
				break;
			default:
				throw new RuntimeException("Error VolumeEventListener#onProgressChanged " + tag);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing either bar sends the limit from the max bar, plus the starting value when
			// the starting switch is on; nothing is sent while a bar is being dragged.
			Type tag = (Type) seekBar.getTag();
			switch (tag) {
			case StartingVolume:
			case MaxVolume:
				/* Max Volume Progress */
				SeekBarEx maxseek = (SeekBarEx) mMaxItems.findViewById(R.id.volume_seek);
				String max = String.valueOf(maxseek.getProgress());
				/* Starting Volume ON/OFF */
				SwitchButton starting = (SwitchButton) mStartingItems.findViewById(R.id.volume_switch);
				if (starting.isSwitchButtonON()) {
					SeekBarEx start = (SeekBarEx) mStartingItems.findViewById(R.id.volume_seek);
					/* Starting Volume Progress */
					String startVol = String.valueOf(start.getProgress());
					/* Set Max Volume Progress and Starting Volume Progress */
					mService.setVolLimitAndStartVol(max, startVol);
				} else {
					/* Set Max Volume Progress */
					mService.setVolLimit(max);
				}
				break;
			default:
				throw new RuntimeException("Error VolumeEventListener#onProgressChanged " + tag);
			}
		}
	}

	/**
	 * 音量設定アイテム作成
	 * 
	 * @param parent
	 *            親
	 * @param type
	 *            種別
	 * @param status
	 *            ステータス
	 * @param num
	 *            数字
	 */
	protected void createItem(ViewGroup parent, Type type, boolean status, int num) {
		// The row, its switch, its seek bar and its progress text all carry the Type tag, which
		// the listener reads to pick the row.
		View view = mInflater.inflate(R.layout.volume_item, parent, false);
		view.setTag(type);

		TextViewEx title = (TextViewEx) view.findViewById(R.id.volume_title);
		title.setText(type.getId());
		FontUtil.setTypefaceRoman(title);

		SwitchButton swicth = (SwitchButton) view.findViewById(R.id.volume_switch);
		if (type == Type.StartingVolume) {

			swicth.setTag(type);
			swicth.setOnStatusChangedListener(mListener);
			if (status) {
				swicth.turnSwitchButtonON();
			} else {
				swicth.turnSwitchButtonOFF();
			}

		} else {
			// The max row hides its switch, and that switch never gets the listener.
			swicth.setVisibility(View.GONE);
		}

		SeekBarEx seekbar = (SeekBarEx) view.findViewById(R.id.volume_seek);
		seekbar.setTag(type);
		seekbar.setOnSeekBarChangeListener(mListener);
		// The maximum is set before the progress, so num is clamped against the device's maximum
		// volume, not against the bar's default range.
		seekbar.setMax(getMaxVolume());

		TextViewEx progress = (TextViewEx) view.findViewById(R.id.volume_progress);
		progress.setTag(type);
		FontUtil.setTypefaceRoman(progress);
		parent.addView(view);

		// SeekBar does not notify its listener when the progress is set to the value it already
		// has, so the listener is called directly to fill in the number text, for example when
		// both are 0.
		if (seekbar.getProgress() == num) {
			mListener.onProgressChanged(seekbar, num, false);
		} else {
			seekbar.setProgress(num);
		}

	}

	/**
	 * シークバー表示切替
	 * 
	 * @param parent
	 *            親
	 * @param disp
	 *            表示フラグ
	 */
	protected void switchSeekBar(ViewGroup parent, boolean disp) {
		// INVISIBLE rather than GONE keeps the row's size when the starting volume is switched
		// off.
		int visible = disp ? View.VISIBLE : View.INVISIBLE;
		SeekBarEx seekbar = (SeekBarEx) parent.findViewById(R.id.volume_seek);
		seekbar.setVisibility(visible);

		TextViewEx text = (TextViewEx) parent.findViewById(R.id.volume_progress);
		// The text shows the bar's current value and is shown or hidden together with the bar.
		text.setText(String.valueOf(seekbar.getProgress()));
		text.setVisibility(visible);
		requestLayout();
	}

	/**
	 * プログレスTV更新
	 * 
	 * @param parent
	 *            親
	 * @param num
	 *            数字
	 */
	protected void updateProgressTv(ViewGroup parent, int num) {
		TextViewEx text = (TextViewEx) parent.findViewById(R.id.volume_progress);
		// The text is looked up inside the given row; if the row has no such view, nothing
		// changes.
		if (text != null) {
			text.setText(String.valueOf(num));
			requestLayout();
		}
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
