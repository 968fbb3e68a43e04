/*
 * Edits an alarm's interval time with a single wheel. initialize takes the AlarmBean from the view
 * tag, fills the wheel with the T15 picker strings and selects the entry at the alarm's interval
 * index. The label shows the display string at the same index in a second array. When the picker
 * changes, onChanged parses the chosen value as whole seconds, stores it in the AlarmBean, and
 * reads the index back from the bean to refresh the label.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.WheelPicker;
import com.zendanor.Cocoon.widget.WheelView;

public class IntervalTime extends Alarm.AlarmViewBase implements WheelPicker.OnChangedListener, WheelView.OnUpdateListener {

	private static final int TITLEBAR_TITLE = R.string.T15_interval_time;

	private AlarmBean mAlarm;

	private WheelPicker mSecWheelPicker;
	private WheelView mSecWheel ;

	private String mSec;
	private TextView mIntervalTv;
	/**
	 * Display strings indexed in step with the picker values loaded in initialize, so both arrays
	 * need the same order and length.
	 */
	private String[] mIntervalSec;

	public IntervalTime(Context context) {
		super(context);
	}

	public IntervalTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		if(getTag() == null || !(getTag() instanceof AlarmBean)) {
			showPreviousView();
			return;
		}

		mAlarm = (AlarmBean)getTag();

		mSecWheelPicker = (WheelPicker) findViewById(R.id.interval_time_picker);
		mSecWheel = (WheelView) findViewById(R.id.interval_picker_time);
		Resources res = getResources();
		mIntervalSec = res.getStringArray(R.array.T15_interval_time_value);
		String[] second = res.getStringArray(R.array.T15_interval_time_picker);
		mSecWheel.setWheelValues(second);
		// One index selects both the label and the wheel position, e.g. index 2 shows
		// mIntervalSec[2] and selects second[2].
		int index = mAlarm.getIntervalIdx();
		mIntervalTv = (TextView) findViewById(R.id.interval_time_txt);
		mIntervalTv.setText(mIntervalSec[index]);
		FontUtil.setTypefaceBd(mIntervalTv);
		mSecWheel.setCurrentValue(second[index]);
		mSecWheelPicker.setOnChangedListener(this);
		mSecWheel.setOnUpdateListener(this);
		LogUtil.OUT();
	}

	@Override
	protected void release() {
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getTitleTextId() {
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {}

	@Override
	protected void notifyRemoveView() {}

	@Override
	public void storeAppData() {}

	@Override
	public void onChanged(CharSequence[] oldValue, CharSequence[] newValue) {
		LogUtil.IN();
		// Only the first wheel's value is used, and it must parse as an integer.
		mSec = newValue[0].toString();
		int sec = Integer.parseInt(mSec);
		mAlarm.setIntervalTime(sec);
		// The label index is read back from the bean after setIntervalTime, not taken from the
		// wheel position, so the label follows the bean's own mapping of seconds to index.
		int index = mAlarm.getIntervalIdx();
		mIntervalTv.setText(mIntervalSec[index]);

		LogUtil.OUT();
	}

	@Override
	public void onInvalidate() {
		// Called on each wheel update to redraw the whole picker.
		mSecWheelPicker.invalidate();
	}
}
