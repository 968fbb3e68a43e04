/*
 * Lists language names with a choose mark on each row and flags the row whose language code equals
 * the current one. The list is padded with three blank rows that are drawn invisible. The
 * constructor appends this padding to the caller's list, and init pairs each real row index with a
 * code from the parallel code array. getView binds the name and the mark image from the flags and
 * tags the mark with its position. onClick passes that position to the OnLanguageListener.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ImageViewEx;

import java.util.List;

/**
 * Display the adapter for Select Language screen
 */
public class LanguageAdapter extends BaseAdapter implements View.OnClickListener {
    private int mResource = 0;
    private LayoutInflater mInflater = null;
    private OnLanguageListener mListener = null;
    /**
     * Selected flag per real row; padding rows get no entry.
     */
    public SparseArray<Boolean> mIsSelected = new SparseArray<Boolean>();
    /**
     * Language code per real row, copied from mLangCode by index.
     */
    public SparseArray<String> mIsCheck = new SparseArray<String>();
    private List<String> mLangList = null;
    private String mCurrentLang = null;
    private String[] mLangCode = null;


    /**
     * lang must hold at least as many codes as date has names before padding, since init reads
     * mLangCode[i] for each of them.
     */
    public LanguageAdapter(Context ctx, List<String> date, int resource, String[] lang, String currentLang) {
        LogUtil.IN();
        mLangList = date;
        mResource = resource;
        mLangCode = lang;
        mCurrentLang = currentLang;
        // The three blank entries are appended to the caller's own list, so that list grows by
        // three.
        date.add("");
        date.add("");
        date.add("");
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init(ctx);
        LogUtil.OUT();
    }
    
    /**
     * Initial selected item
     * @param ctx
     */
    public void init(Context ctx) {
        LogUtil.IN();
        // getCount() - 3 leaves out the padding. Example: 5 names become 8 entries, so i runs from
        // 0 to 4.
        for (int i = 0; i < getCount() - 3; i++) {
            mIsCheck.put(i, mLangCode[i]);
            // An exact equals match; every code equal to currentLang is flagged, and a null
            // currentLang flags none.
            if(mIsCheck.get(i).equals(mCurrentLang))
                mIsSelected.put(i, true);
            else
                mIsSelected.put(i, false);
        }
        LogUtil.OUT();
    }

    public void setListener(OnLanguageListener listener) {
    	mListener = listener;
    }
    
    @Override
    public int getCount() {
        return mLangList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLangList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.IN();
        
        ViewCache viewcache = new ViewCache();

        if(convertView == null){
            convertView = mInflater.inflate(mResource, null);
            viewcache.itemView = (TextView)convertView.findViewById(R.id.language_text);
            FontUtil.setTypefaceRoman(viewcache.itemView);
            viewcache.imageView = (ImageViewEx)convertView.findViewById(R.id.language_image);
            convertView.setTag(viewcache);
        }else {
            viewcache = (ViewCache)convertView.getTag();
        }

        // Padding rows return before the flag lookup, since mIsSelected holds no entry for them.
        // The identity check matches the appended entries because they are the same "" literal.
        if(mLangList.get(position) == "") {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }else{
            // Visibility is restored because a recycled, invisible padding view may be reused for
            // a real row.
            convertView.setVisibility(View.VISIBLE);
        }
    
        viewcache.imageView.setOnClickListener(this);
        viewcache.imageView.setTag(position);
        String s = mLangList.get(position);
        viewcache.itemView.setText(s);
        if(mIsSelected.get(position)){
            viewcache.imageView.setImageResourceSkin(R.drawable.btn_chooseactive);
        }else{
            viewcache.imageView.setImageResourceSkin(R.drawable.btn_choose);
        }

        LogUtil.OUT();
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            if(mListener != null) {
                int sel = (Integer) v.getTag();
                mListener.onSelectItem(sel);
            }
        }
    }
    
    public interface OnLanguageListener {
          void onSelectItem(int postion);
    }
    
    /**
     * Wrap item of the adapter.
     */
    static class ViewCache {
        public TextView itemView;
        public ImageViewEx imageView;
    }
}
