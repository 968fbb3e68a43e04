/*
 * Snooze-time picker that lists the strings of R.array.T12_time with the alarm's current index.
 * Tapping a row clears every selection flag in the adapter, marks the tapped row, records its
 * position, writes it into the bean and goes back. The back button and storeAppData also call
 * saveValue, so leaving without a tap writes back the index loaded in initialize. Nothing here
 * persists the bean. It only receives the new index.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.SnoozeAdapter;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;

public class AlarmSnooze extends Alarm.AlarmViewBase implements AdapterView.OnItemClickListener{
	
	private static final int TITLEBAR_TITLE      = R.string.T12_snooze_time;
    private String[]         mSnoozeTimes = null;
    /**
     * Index into mSnoozeTimes. It is loaded from the bean in initialize and replaced on each tap.
     */
    private int              mCurrentIdx = 0;
    private SnoozeAdapter    mSnoozeAdapter;
    
    private AlarmBean mAlarm;
    
    public AlarmSnooze(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    @Override
    public void initialize(){
        LogUtil.IN();
        
        Object tag = getTag();
        if (tag == null || !(tag instanceof AlarmBean)) {
            // show previous screen due to bad args
            showPreviousView();
            return;
        }
        
        mAlarm = (AlarmBean)tag;
        // The bean's snooze index becomes the starting selection, so an untouched screen saves the
        // same value back.
        mCurrentIdx = mAlarm.getSnoozeIdx();
        mSnoozeTimes = getResources().getStringArray(R.array.T12_time);
        ListView snoozeList = (ListView)findViewById(R.id.snooze_listview);
        snoozeList.setCacheColorHint(0);
        snoozeList.setAlwaysDrawnWithCacheEnabled(true);
        snoozeList.setOnItemClickListener(this);
        // The adapter gets the bean and the same string array, so its rows line up with
        // mSnoozeTimes positions.
        mSnoozeAdapter = new SnoozeAdapter(snoozeList.getContext(), mAlarm, mSnoozeTimes);
        snoozeList.setAdapter(mSnoozeAdapter);

        
        LogUtil.OUT();
    }
    
    @Override
    public int getTitleTextId() {
        GaUtil.doSendView(getContext(), "Alarm/Nap Snooze");
        return TITLEBAR_TITLE;
    }
    
    @Override
    public CharSequence getTitleText(){
         return null;
     }
    
    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }
    
    @Override
    public int getLeftButtonVisibility() {
        return VISIBLE;
    }
    
    @Override
    public void onLeftButtonClick() {
        LogUtil.IN();
        // Leaving by the back button keeps whatever index is current, the same as tapping that
        // row.
        saveValue();
        showPreviousView();
        LogUtil.OUT();
    }
    
    @Override
    public int getRightButtonTextId() {
        return 0;
    }
    
    @Override
    public int getRightButtonVisibility() {
        return INVISIBLE;
    }
    
    @Override
    public Drawable getRightButtonImage() {
        return null;
    }
    
    @Override
    public void onRightButtonClick() {
        
    }
    
    @Override
    public void doOnResume() {
        
    }
    
    @Override
    public void doOnPause() {
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LogUtil.IN();
        
        mSoundEffect.setSoundEffect();
        // Every flag is cleared before the tapped one is set. For example, tapping position 2 in a
        // four-row list leaves only key 2 true. The loop assumes the list has exactly
        // mSnoozeTimes.length rows.
        for(int i=0 ; i<mSnoozeTimes.length ; i++)
            mSnoozeAdapter.mIsSelect.put(i, false);
        
        mSnoozeAdapter.mIsSelect.put(position, true);
        mSnoozeAdapter.notifyDataSetChanged();
        // The ListView position is stored directly as the snooze index, so the array's order is
        // the index meaning.
        mCurrentIdx = position;
        
        saveValue();
        
        showPreviousView();
        
        LogUtil.OUT();
    }

    @Override
    protected void release() {
        
    }

    @Override
    protected void notifyRemoveView() {
        
    }

    @Override
    public void storeAppData() {
        saveValue();
    }

    /**
     * Requires initialize to have set mAlarm. Only the bean's snooze index changes.
     */
    public void saveValue(){
        mAlarm.setSnoozeIdx(mCurrentIdx);
    }
}
