/*
 * Lists alarms in edit mode: tapping a row opens that alarm's settings, and deleting takes two
 * taps. Tapping the row image marks the alarm for deletion and reveals a confirm button, and
 * tapping that button removes the alarm. A delete removes the alarm from storage and the list and
 * slides the row out with an animation. mDeleteItemCnt blocks other taps until onAnimationEnd
 * refreshes the list, and when the last alarm is gone the view returns to ALARM_TOP.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.SoundEffect;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.TextViewEx;

import java.util.List;

public class AlarmEditAdapter extends BaseAdapter implements Animation.AnimationListener{

	static class ViewHolder {
		View parent;
		View item;
	    TextViewEx alarmTime;
	    TextResizeView repeatDay;
	    TextResizeView alarmSource;
	    ButtonEx deleteButton;
	    ImageViewEx alarmImage;
	}
	
	private Context mContext; 
    private List<AlarmBean> mAlarmList;
    private Alarm.AlarmViewBase mViewBase;
	/**
	 * Number of delete animations still running; while it is above zero, image and row taps are
	 * ignored.
	 */
	private Integer mDeleteItemCnt = 0;
	/**
	 * Delete icon rotated 90 degrees, built once in the constructor and shown on the row marked
	 * for deletion.
	 */
	private Bitmap mBitmap;

	private SourceName mSourceName;
	private SoundEffect mSoundEffect;
	
	
    public AlarmEditAdapter(Context context,List<AlarmBean> alarmList, Alarm.AlarmViewBase viewBase, SourceName sourceName){
        super();
        mContext = context;
        mAlarmList = alarmList;
        mViewBase = viewBase;
        mBitmap = createBitmap(mContext, R.drawable.btn_delete);
        mSourceName = sourceName;
        mSoundEffect = new SoundEffect(context);
    }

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	LogUtil.IN();
    	final ViewHolder holder;
        if (convertView == null) {   
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.alarm_edit_list_item, null);
            holder.item = convertView.findViewById(R.id.alarm_item);

            holder.alarmImage = (ImageViewEx) convertView.findViewById(R.id.alarm_image);
            holder.alarmTime = (TextViewEx) convertView.findViewById(R.id.alarm_time);
            holder.repeatDay = (TextResizeView) convertView.findViewById(R.id.alarm_repeat_day);
            holder.alarmSource = (TextResizeView) convertView.findViewById(R.id.alarm_source);
            holder.deleteButton = (ButtonEx) convertView.findViewById(R.id.delete_btn);
            holder.alarmImage.setClickable(true);
        
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // holder.parent is pointed at the current row on each bind. Its visibility and any
        // fill-after slide left by a deleted row are reset, because recycled views may still be
        // off-screen.
        holder.parent = convertView;
        holder.parent.setVisibility(View.VISIBLE);
        holder.parent.clearAnimation();

        // A position outside the list gets the row back invisible and unbound.
        if(mAlarmList.size() <= position || position < 0){
        	convertView.setVisibility(View.INVISIBLE);
        	return convertView;
        }
        
        final AlarmBean alarm = mAlarmList.get(position);
        holder.alarmTime.setText(alarm.getTimeStr(mContext));
        FontUtil.setTypefaceBd(holder.alarmTime);
	    holder.alarmSource.setText(alarm.getSourceType(mContext,mSourceName));
	    holder.repeatDay.setText(alarm.getRepeat(mContext));
        holder.deleteButton.setText(R.string.T02_delete_confirm);
        // An alarm marked with setDelete shows the rotated icon and the confirm button; other rows
        // show the normal icon with the button hidden.
        if(!alarm.isDelete()){
        	holder.alarmImage.setImageResourceSkin(R.drawable.btn_delete);
        	holder.deleteButton.setVisibility(View.INVISIBLE);
        }else{
        	holder.deleteButton.setVisibility(View.VISIBLE);
            holder.alarmImage.setImageBitmap(mBitmap);
        }
	    if(alarm.isEnable()){
	    	holder.alarmTime.setTextColorSkin(R.color.light_blue);
	    }else{
	    	holder.alarmTime.setTextColorSkin(R.color.light_grey);
	    }
	    LogUtil.d( LogUtil.formatViewVisible("deleteButton", holder.deleteButton.getVisibility()));
	    //削除ボタンがおされた場合の処理について
	    holder.alarmImage.setOnClickListener(new View.OnClickListener() {
			
			// Clears the mark on every alarm before marking this one, so this path leaves at most
			// one row marked; tapping a marked row unmarks it. The listener then removes itself,
			// and notifyDataSetChanged rebinds every row with fresh listeners.
			@Override
			public void onClick(View v) {
				synchronized (mDeleteItemCnt) {
					if(mDeleteItemCnt > 0){
						return;
					}
	        		if(!alarm.isDelete()){
	        			//他の削除ボタンは非表示する。
			        	for (AlarmBean ab : mAlarmList) {
							ab.setDelete(false);
						}
			        	
			        	alarm.setDelete(true);
		        	}else{
		        		alarm.setDelete(false);
		        	}
		        	holder.alarmImage.setOnClickListener(null);
		        	notifyDataSetChanged();
				}
			}
		});
	    
	    //アラームを消去について
	    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			// The delete is counted before the alarm is removed, so taps during the slide-out are
			// ignored; all three listeners on this row are then cleared so it cannot be tapped
			// again.
			@Override
			public void onClick(View v) {
				mSoundEffect.setSoundEffect();
				synchronized (mDeleteItemCnt) {
					mDeleteItemCnt++;
	        		// The alarm leaves storage and mAlarmList at once, but the list is redrawn
	        		// only when the animation ends.
	        		deleteCurrentAlarm(alarm);
	        		startAnimation(holder.parent);
				}
				holder.alarmImage.setOnClickListener(null);
	        	holder.deleteButton.setOnClickListener(null);
	        	holder.item.setOnClickListener(null);
			}
		});
	    //アラームを編集するについて
	    holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (mDeleteItemCnt) {
					if( mDeleteItemCnt > 0){
						return;
					}
					if(!alarm.isDelete()){
		        		// Opening the settings is skipped while the row is marked for deletion.
		        		setCurrentAlarm(position);
					}
				}
			}
		});
        LogUtil.OUT();
        return convertView;
    }

    /**
     * Decodes the resource and returns a filtered copy rotated 90 degrees; the rotation swaps
     * width and height, so a 40x60 image becomes 60x40.
     */
    private Bitmap createBitmap(Context context, int resId){
    	
    	 Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), resId);

    	    int width = bitmapOrg.getWidth();
    	    int height = bitmapOrg.getHeight();
    	    
    	    
    	    // create a matrix for the manipulation
    	    Matrix matrix = new Matrix();
    	    // rotate the Bitmap 90 degrees
    	    matrix.postRotate(90.0f);

    	    // recreate the new Bitmap
    	    return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
    }
    private void setCurrentAlarm(int pos){
    	LogUtil.IN();   	
    	mViewBase.showNextView(Alarm.AlarmViews.ALARM_SETTING, mAlarmList.get(pos));
    }
    private void deleteCurrentAlarm(AlarmBean alarm){
    	LogUtil.IN();
    	AlarmBean.Query.delete(mContext,alarm);
    	// List.remove(Object) matches by equals rather than by position.
    	mAlarmList.remove(alarm);
    	LogUtil.OUT();
    }
    
    protected void startAnimation(View v) {
    	Rect rect = new Rect();  
    	v.getGlobalVisibleRect(rect);
    	
    	// Slides the row sideways by the width of mViewBase, starting from the row's on-screen
    	// left edge; fill-after keeps it off-screen until getView clears the animation.
    	TranslateAnimation translateAnimation = new TranslateAnimation(
    			rect.left,
    			rect.left + mViewBase.getWidth(),
    			0,0);
    	translateAnimation.setDuration(450);
    	translateAnimation.setAnimationListener(this);
    	translateAnimation.setFillAfter(true);
    	v.startAnimation(translateAnimation);
    }

	@Override
	public void onAnimationEnd(Animation animation) {
    	// When the last running delete animation ends, the list is redrawn and a layout is
    	// requested; an empty list returns to ALARM_TOP, and the counter is set back to zero.
    	synchronized (mDeleteItemCnt) {
    		mDeleteItemCnt--;
			if( mDeleteItemCnt <= 0){
				notifyDataSetChanged();
				mViewBase.requestLayout();
				if(mAlarmList.size() == 0){
					mViewBase.showAsPreviousView(Alarm.AlarmViews.ALARM_TOP);
				}
				mDeleteItemCnt = 0;
			}
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}

}
