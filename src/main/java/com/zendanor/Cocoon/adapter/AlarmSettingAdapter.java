/*
 * Shows a fixed set of alarm-setting rows and turns a tap on a row into navigation to that
 * setting's screen. Each row pairs a title from one list with its current value from a parallel
 * list at the same index. getView stores the row's position in the ViewHolder kept as the row
 * view's tag, and onClick reads that position back and maps it to an Alarm.AlarmViews screen. It
 * then hands that screen and the alarm being edited to the AlarmSetting owner. Routing is by
 * position alone, so the order of the title list must match the index constants.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.alarm.AlarmSetting;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.TextViewEx;

import java.util.List;

/**
 * Adapter for AlarmSetting screen
 */
public class AlarmSettingAdapter extends BaseAdapter implements View.OnClickListener{
	private List<String> mLeftTitle = null;
	private Context    mContext = null;
	private AlarmSetting mAlarmSetting = null;
	private List<String> mValues = null;
    private AlarmBean mAlarm = null;

	/**
	 * Row indexes: position 0 is the time row and 5 the volume row. A title list with more than
	 * six rows would make a tap on row 6 or later reach the throwing default branch in onClick.
	 */
	private static final int ALARM_TIME = 0;
    private static final int ALARM_SOURCE = 1;
    private static final int ALARM_REPEAT = 2;
    private static final int ALARM_SNOOZE = 3;
    private static final int ALARM_NOTES = 4;
    private static final int ALARM_VOLUME = 5;

	/**
	 * list and values are read with the same index, so values needs at least as many entries as
	 * list, while getCount uses only the title list's size.
	 */
	public AlarmSettingAdapter(Context context,List<String> list, AlarmSetting alarmSetting, List<String> values, AlarmBean alarm){
        LogUtil.IN();
		this.mContext = context;
		this.mLeftTitle = list;
		this.mAlarmSetting = alarmSetting;
		this.mValues = values;
        this.mAlarm = alarm;
        LogUtil.OUT();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.IN();
        ViewHolder holder = null;

        // Only a fresh inflate builds a holder; a recycled view already carries its holder in the
        // tag.
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.setup_item_text_arrow_resize, null);
            holder = new ViewHolder();
                
            holder.leftText = (TextViewEx) convertView.findViewById(R.id.text);
            holder.rightText = (TextResizeView) convertView.findViewById(R.id.text_option);
            holder.btnView = (ImageView) convertView.findViewById(R.id.btn_next);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A reused row view takes the position it now shows; onClick routes by this stored value.
        holder.position = position;
        
        holder.leftText.setText(mLeftTitle.get(position));
        holder.rightText.setText(mValues.get(position));
        // The adapter is the one listener for every row, so onClick learns which row was tapped
        // from the view's tag rather than from any state of its own.
        convertView.setOnClickListener(this);

        LogUtil.OUT();
        return convertView;
    }

	@Override
	public int getCount() {
		return mLeftTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return mLeftTitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public void onClick(View v) {
        LogUtil.IN();
        ViewHolder holder = (ViewHolder)v.getTag();
        
        Alarm.AlarmViews nextView = null;
        
        // Example: tapping the third row gives position 2, which maps to ALARM_REPEAT, so the
        // repeat screen opens. Any position outside 0 to 5 throws IllegalArgumentException.
        switch(holder.position){
            case ALARM_TIME:
                nextView = Alarm.AlarmViews.ALARM_TIMES;
                break;
            case ALARM_SOURCE:
                nextView = Alarm.AlarmViews.ALARM_SOURCE;
                break;
            case ALARM_REPEAT:
                nextView = Alarm.AlarmViews.ALARM_REPEAT;
                break;
            case ALARM_SNOOZE:
                nextView = Alarm.AlarmViews.ALARM_SNOOZE;
                break;
            case ALARM_NOTES:
                nextView = Alarm.AlarmViews.ALARM_NOTES;
                break;
            case ALARM_VOLUME:
                nextView = Alarm.AlarmViews.ALARM_VOLUME;
                break;
            default:
                throw new IllegalArgumentException();
        }
        
        // The AlarmBean given to the constructor is passed along unchanged to whichever screen is
        // chosen.
        mAlarmSetting.showNextView(nextView, mAlarm);
        LogUtil.OUT();
    }
    
    /**
     * Wrap item of the adapter.
     */
    static class ViewHolder {
        ImageView btnView;
        TextViewEx leftText;
        TextResizeView rightText;
        /**
         * Rewritten on every bind, so it always names the row the view currently shows.
         */
        int position;
    }
}
