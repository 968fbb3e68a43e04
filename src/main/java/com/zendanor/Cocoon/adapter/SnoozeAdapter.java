/*
 * Lists snooze choices from a string array with a mark on each row, marking the one whose index
 * equals the alarm's snooze index. The flags are computed once at construction from the AlarmBean.
 * getView reads them to choose between the active and the plain mark image. The selection shown
 * changes only if the public mIsSelect field is edited.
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
 * Adapter for choosing the snooze's time
 */
public class SnoozeAdapter extends BaseAdapter {
    private String[] mSnooze = null;
    private LayoutInflater mInflater = null;
    private AlarmBean mAlarm = null;
    /**
     * One flag per snooze entry, with at most one true after initialize.
     */
    public SparseArray<Boolean> mIsSelect = new SparseArray<Boolean>();

    public SnoozeAdapter(Context ctx, AlarmBean alarm, String[] array) {
        LogUtil.IN();
        mAlarm = alarm;
        mSnooze = array;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initialize();
        LogUtil.OUT();
    }

    private void initialize() {
        LogUtil.IN();
        for (int i = 0; i < mSnooze.length; i++) {
            // Example: with four entries and a snooze index of 2, the flags are false, false,
            // true, false. An index outside the array leaves them all false.
            boolean isSelected = (i == mAlarm.getSnoozeIdx()) ? true : false;
            mIsSelect.put(i, isSelected);
        }
        LogUtil.OUT();
    }

    @Override
    public int getCount() {
        return mSnooze.length;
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
    public View getView(int position, View covertView, ViewGroup GroupView) {
        LogUtil.IN();
        ViewHolder holder = null;
        if (covertView == null) {
            // The row layout is fixed to R.layout.listitem rather than passed in.
            covertView = mInflater.inflate(R.layout.listitem, null);
            holder = new ViewHolder();
            holder.mText = (TextViewEx) covertView.findViewById(R.id.language_text);
            holder.mMark = (ImageViewEx) covertView.findViewById(R.id.language_image);
            covertView.setTag(holder);
        } else {
            holder = (ViewHolder) covertView.getTag();
        }
        holder.mText.setText(mSnooze[position]);
        holder.mMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        
        // The image is set on every bind so a recycled row does not keep a stale mark.
        if(mIsSelect.get(position)){
            holder.mMark.setImageResourceSkin(R.drawable.btn_chooseactive);         
        }else {
            holder.mMark.setImageResourceSkin(R.drawable.btn_choose);
        }
        
        LogUtil.OUT();
        return covertView;
    }
    
    /**
     * Wrap item of the adapter.
     */

    static class ViewHolder {
        TextViewEx mText;
        ImageViewEx mMark;
    }
}
