/*
 * Shows one row per weekday label with a mark image, marking the days set in the alarm's repeat
 * bit mask. initialize decodes the mask into per-day flags in mIsSelect. getView binds each label
 * and picks the matching mark image from those flags. The flags are rebuilt only when initialize
 * runs again or when the public mIsSelect field is edited.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.TextViewEx;

/**
 * Adapter for choosing the alarm repeat  
 */
public class RepeatAdapter extends BaseAdapter implements View.OnClickListener {
    private int mResource = 0;
    private LayoutInflater mInflater = null;
    private AlarmBean mAlarm = null;
    private String[] mWeeks = null;
    public  SparseArray<Boolean> mIsSelect;
    

    public RepeatAdapter(Context ctx, AlarmBean alarm, int layout, String[] weeks) {
        LogUtil.IN();

        mAlarm = alarm;
        mResource = layout;
        mWeeks = weeks;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initialize();
        LogUtil.OUT();
    }
    
    /**
     * Bit i of repeat, counting from the lowest bit, selects day i. Example: repeat 5 is binary
     * 101, so days 0 and 2 are selected and the others are not; a repeat of 0 leaves every day
     * unselected.
     */
    public void initialize(){
        LogUtil.IN();
        mIsSelect = new SparseArray<Boolean>();
        
        int repeat = mAlarm.getRepeat();

        for(int i = 0; i < mWeeks.length; i++){
            
            // Once the shifted mask reaches 0, the remaining days are stored as unselected without
            // testing more bits.
            if(repeat == 0){
                mIsSelect.put(i, false);
                continue;
            }
            
            boolean isSelect = ((repeat & 0x1) == 1) ? true : false;
            mIsSelect.put(i, isSelect);
      
            // The shift moves the next day's bit into the lowest place.
            repeat >>= 1;
            
        }
        
        LogUtil.OUT();
    }

    @Override
    public int getCount() { 
		return mWeeks.length;
    }

    @Override
    public Object getItem(int position) {
	return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.IN();
        ViewHolder holder;
    	
		if (convertView == null) {
		    convertView = mInflater.inflate(mResource, null);
	
		    holder = new ViewHolder();
		    holder.mWeeks = (TextViewEx) convertView.findViewById(R.id.language_text);
		    holder.mMark = (ImageViewEx) convertView.findViewById(R.id.language_image);
	
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mWeeks.setText(mWeeks[position]);
        holder.mMark.setOnClickListener(this);
        
        // The image is set on every bind so a recycled row does not keep another day's mark.
        if(mIsSelect.get(position)){
            holder.mMark.setImageResourceSkin(R.drawable.btn_chooseactive);
        }else {
            holder.mMark.setImageResourceSkin(R.drawable.btn_choose);
        }
        
        LogUtil.OUT();
		return convertView;
    }

    @Override
    public void onClick(View view) {
    }
    
    /**
     * Wrap item of the adapter.
     */
		static class ViewHolder {
		    TextViewEx mWeeks;
		    ImageViewEx mMark;
		}
}
