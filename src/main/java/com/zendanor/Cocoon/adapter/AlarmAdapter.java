/*
 * Lists saved alarms, each row showing the time, repeat days and source with an on/off switch.
 * getView reuses rows through a ViewHolder kept in the view's tag, and a switch change writes the
 * new enabled state straight back through AlarmBean.Query.update. updateAlarm reloads the whole
 * list from AlarmBean.Query.getAlarm and redraws it.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.SwitchButton;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.TextViewEx;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlarmBean> mAlarmList;
	private SourceName mSourceName;
	
	public AlarmAdapter(Context context,List<AlarmBean> alarmList,SourceName sourceName) {
		mContext = context;
		mAlarmList = alarmList;
		mSourceName = sourceName;		
	}
	/**
	 * Replaces mAlarmList with a fresh query instead of changing the passed-in list, so from then
	 * on the caller's list no longer backs this adapter.
	 */
	public void updateAlarm(){
		mAlarmList = AlarmBean.Query.getAlarm(mContext);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mAlarmList.size();
	}

	@Override
	public Object getItem(int position) {
	    return mAlarmList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // The row position doubles as the id, so ids follow list order and are not tied to a
	    // particular alarm.
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    LogUtil.IN();
	    ViewHolder holder = null;
	    // Child views are inflated and looked up only for a new row; a recycled row reuses the
	    // holder from its tag.
	    if (convertView == null) {   
	        holder = new ViewHolder();
	        convertView = View.inflate(mContext, R.layout.alarm_list_item, null);
	        holder.alarmTime = (TextViewEx) convertView.findViewById(R.id.alarm_time);
	        holder.repeatDay = (TextResizeView) convertView.findViewById(R.id.alarm_repeat_day);
	        holder.alarmSource = (TextResizeView) convertView.findViewById(R.id.alarm_source);

			holder.switchButton = (SwitchButton)convertView.findViewById(R.id.alarm_state);
	        convertView.setTag(holder);
	    }
	    else{
	        holder = (ViewHolder) convertView.getTag();
	    }	  
	    final AlarmBean alarm = mAlarmList.get(position);    
	    holder.alarmTime.setText(alarm.getTimeStr(mContext));
	    FontUtil.setTypefaceBd(holder.alarmTime);

		// The switch and the time colour are both set from isEnable on every bind, since a
		// recycled row still shows the state of the alarm it showed before.
		if(alarm.isEnable()){
			holder.switchButton.turnSwitchButtonON();
			holder.alarmTime.setTextColorSkin(R.color.light_blue);
		}else{
			holder.switchButton.turnSwitchButtonOFF();
			holder.alarmTime.setTextColorSkin(R.color.light_grey);
		}
	    holder.alarmSource.setText(alarm.getSourceType(mContext,mSourceName));
	    holder.repeatDay.setText(alarm.getRepeat(mContext));

	    final ViewHolder tmpHolder = holder;
		// A new listener replaces the one from the row's earlier position on each bind. It reads
		// mAlarmList at position when it fires, so it changes and saves whichever alarm sits there
		// in the list updateAlarm last loaded.
		holder.switchButton.setOnStatusChangedListener(new SwitchButton.OnStatusChangedListener() {
			@Override
			public void onStatusChanged(SwitchButton button) {
				LogUtil.IN();
				LogUtil.d( LogUtil.formatBoolean("button.isSwitchButtonON()", button.isSwitchButtonON()));
				if(button.isSwitchButtonON()){
					mAlarmList.get(position).setEnable(true);				
					tmpHolder.alarmTime.setTextColorSkin(R.color.light_blue);
				}else{
					mAlarmList.get(position).setEnable(false);
					tmpHolder.alarmTime.setTextColorSkin(R.color.light_grey);
				}
				AlarmBean updateAlarmBean = mAlarmList.get(position);
				AlarmBean.Query.update(mContext,updateAlarmBean);
				LogUtil.OUT();
			}
		});
		
	    LogUtil.OUT();
	    return convertView;
	}
	static class ViewHolder {
	    TextViewEx alarmTime;
	    TextResizeView repeatDay;
	    TextResizeView alarmSource;
		SwitchButton switchButton;
	}
}
