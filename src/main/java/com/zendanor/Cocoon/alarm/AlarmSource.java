/*
 * Lets the user pick an alarm source from two rows, default sound and internet radio. A title row
 * is inflated into the linear layout above the list. List taps and the adapter's change callback
 * both go to one listener's selectItem. Position 0 sets the default sound on the bean and goes
 * back. Any other position opens the preset screen with the same bean as its argument. The alarm's
 * current source type is passed to the adapter when the list is built.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.AlarmSourceAdapter;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

public class AlarmSource extends Alarm.AlarmViewBase{
	
	private static final int TITLEBAR_TITLE = R.string.T08_source;
	
	// Alarm
	private AlarmBean mAlarm;
	
	// Widget
	protected LinearLayoutEx    mItems;
	protected LayoutInflater    mInflater;
	protected AlarmSourceAdapter    mAdapter;
	protected ListView          mListView;
	
	// Listeners
	protected AlarmSourceEventListener mListener = new AlarmSourceEventListener();
	
	/**
	 * One object serves as both the ListView click listener and the adapter's change listener, so
	 * both paths select through selectItem.
	 */
	class AlarmSourceEventListener implements AdapterView.OnItemClickListener, AlarmSourceAdapter.OnChangeListener{
		/* Listeners */
		@Override
		public void onSelectItem(int position) {
			// Selections reported by the adapter play no sound effect, unlike row taps in
			// onItemClick.
			LogUtil.IN();
			selectItem(position);
			LogUtil.OUT();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			LogUtil.IN();
			mSoundEffect.setSoundEffect();
			selectItem(position);
			LogUtil.OUT();
		}
		
		/**
		 * Positions follow the list built in initialize: 0 is default sound, and 1 is internet
		 * radio, which goes to the preset screen.
		 */
		protected void selectItem(int position) {
			// Position 0 sets TYPE_DEFAULT_SOUND directly. For other positions the source type is
			// not changed here; the preset screen receives the alarm instead.
			if (position == 0){
				mAlarm.setSourceType(AlarmBean.TYPE_DEFAULT_SOUND);
				showPreviousView();
			} else {
				showNextView(Alarm.AlarmViews.ALARM_SOURCE_PRESET, mAlarm);
			}
		}
	}
	
	/******************
	 * Initialization *
	 ******************/
	public AlarmSource (Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public void initialize(){
		Object tag = getTag();
		if (tag == null || !(tag instanceof AlarmBean)){
			// show previous screen due to bad args
			showPreviousView();
			return;
		}
		
		mAlarm = (AlarmBean) tag;
		// The inflater must be set before createTitle runs, since createTitle inflates with it.
		mInflater = LayoutInflater.from(getContext());
		
		/* Create titles */
        mItems = (LinearLayoutEx) findViewById(R.id.linear_Layoutseek);
        createTitle(mItems, getContext().getString(R.string.T08_select_source));
        
        /* List view */
        mListView = (ListView) findViewById(R.id.source_list_view);
        mListView.setCacheColorHint(0);
        mListView.setAlwaysDrawnWithCacheEnabled(true);
        
        /* Event handlers */
        mListView.setOnItemClickListener(mListener);
        
        // The order of these strings fixes the positions selectItem relies on.
        List<String> list = new ArrayList<String>();
    	list.add(mContext.getString(R.string.T08_default_sound));
    	list.add(mContext.getString(R.string.T08_internet_radio));
    	
    	// The alarm's stored source type is handed to the adapter as its selected value.
    	int selected = mAlarm.getSourceType();
        mAdapter = new AlarmSourceAdapter(mListView.getContext(), R.layout.listitem, list,
        									selected);
        // Without this, choices reported by the adapter would not reach selectItem.
        mAdapter.setListener(mListener);
        
        mListView.setAdapter(mAdapter);
	}
	
	/* Widget */
	protected void createTitle(ViewGroup group, String text){
		// Inflated with attachToRoot false and then added explicitly below, so the view is added
		// to the group exactly once.
		View view = mInflater.inflate(R.layout.setup_text_title, group, false);
		TextViewEx name = (TextViewEx)
				view.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(name);
		
		/* Empty title for null text */
        if (text == null) {
        	name.setText("");
        } else {
        	name.setText(text);
        }
        
        group.addView(view);
	}
	
	/*********
	 * Title *
	 *********/
	@Override
	public int getTitleTextId(){
		GaUtil.doSendView(getContext(), "Alarm/Nap Source");
		return TITLEBAR_TITLE;
	}
	
	@Override
	public CharSequence getTitleText(){
		return null;
	}
	
	/********
	 * Left *
	 ********/
	@Override
	public int getLeftButtonTextId(){
		return R.string.navigation_bar_back;
	}
	
	@Override
	public int getLeftButtonVisibility(){
		return VISIBLE;
	}
	
	@Override
	public void onLeftButtonClick(){
		LogUtil.IN();
		/* Show previous screen */
		showPreviousView();
		LogUtil.OUT();
	}
	
	/*********
	 * Right *
	 *********/
	@Override
	public int getRightButtonTextId(){
		return 0;
	}
	
	@Override
	public int getRightButtonVisibility(){
		return INVISIBLE;
	}
	
	@Override
	public Drawable getRightButtonImage(){
		return null;
	}
	
	@Override
	public void onRightButtonClick(){
	}
	
	/**********
	 * Others *
	 **********/
	@Override
	public void doOnResume(){
	}
	
	@Override
	public void doOnPause(){
	}

	@Override
	protected void release() {
	}

	@Override
	protected void notifyRemoveView() {
	}
	
	@Override
    public void storeAppData() {
	}
}
