/*
 * Lists alarm sources with a choose mark on each row, shows one of the first two rows as chosen,
 * and reports taps to an OnChangeListener. The constructor builds the selection flags from the
 * chosen position. getView tags the mark and the arrow with the row position and picks the mark
 * image from the flag. onClick passes the tagged position to the listener. Taps do not change the
 * flags here, and taps arriving before a listener is set are dropped.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose the alarm source adapter
 */
public class AlarmSourceAdapter  extends BaseAdapter implements View.OnClickListener {
    private int mResource = 0;
    private List<String> mSources = null;
    /**
     * One flag per row, read by index in getView; the constructor adds exactly two entries.
     */
    private List<Boolean> mSelectSource = new ArrayList<Boolean>();
    private LayoutInflater mInflater = null;
    private OnChangeListener mListener = null;
    
    public void setListener(OnChangeListener listener) {
        mListener = listener;
    }
    
    /**
     * Set the adapter
     * @param ctx
     * @param resource
     * @param sources
     * @param position
     */
    public AlarmSourceAdapter(Context ctx, int resource, List<String> sources, int position) {
        LogUtil.IN();
        Boolean isSelect = true;
        // A position of 0 gives [true, false], and any other value, such as 1 or 3, gives [false,
        // true]. So only one of the first two rows is ever marked.
        if(position == 0) {
            mSelectSource.add(isSelect);
            mSelectSource.add(!isSelect);
        }else {
            mSelectSource.add(!isSelect);
            mSelectSource.add(isSelect);
        }
        
        mSources = sources;
        mResource = resource;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LogUtil.OUT();
    }

    @Override
    public int getCount() {
        return mSources.size();
    }

    @Override
    public Object getItem(int position) {
        return mSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.IN();
        // The new ViewCache is kept only when a view is inflated; a recycled view replaces it with
        // the cache stored in its tag.
        ViewCache viewcache = new ViewCache();
        if(convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewcache.itemView = (TextView)convertView.findViewById(R.id.language_text);
            FontUtil.setTypefaceRoman(viewcache.itemView);
            viewcache.imageView = (ImageViewEx)convertView.findViewById(R.id.language_image);
            viewcache.next = (ImageViewEx) convertView.findViewById(R.id.btn_next);
            convertView.setTag(viewcache);
        }else {
            viewcache = (ViewCache) convertView.getTag();
        }
        // The arrow is shown and wired only for rows other than the first. This is set on every
        // bind, because row views are recycled across positions.
        if(position != 0) {
            viewcache.next.setVisibility(View.VISIBLE);
            viewcache.next.setOnClickListener(this);                
        }else {
            viewcache.next.setVisibility(View.GONE);
        }
        // The mark and the arrow both carry the row position as their tag. Because row 0's arrow
        // is hidden, row 0 can report taps only through its mark.
        viewcache.imageView.setOnClickListener(this);
        viewcache.imageView.setTag(position);
        viewcache.next.setTag(position);
        String str = mSources.get(position);
        viewcache.itemView.setText(str);
        
        // The image is set on every bind, so a recycled view never keeps the previous row's mark.
        if(mSelectSource.get(position)){
            viewcache.imageView.setImageResourceSkin(R.drawable.btn_chooseactive);
        }else {
            viewcache.imageView.setImageResourceSkin(R.drawable.btn_choose);
        }        
        LogUtil.OUT();
        return convertView;
    }
    
    static class ViewCache {
        public TextView itemView;
        public ImageViewEx imageView;
        public ImageViewEx next;
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            if(mListener != null) {
                Object tag = v.getTag();
                // A tagless view is ignored; otherwise the tag is the Integer position set in
                // getView.
                if(tag == null) return;
                int sel = (Integer) tag;
                mListener.onSelectItem(sel);
            }
        }
    }
    
    /**
     * Receives the tapped row index; taps on the mark and on the arrow are not told apart.
     */
    public interface OnChangeListener{
          void onSelectItem(int postion);

    }
}
