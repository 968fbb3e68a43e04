/*
 * Delivers artwork bitmaps that load asynchronously to list item image views, in batches. Callers
 * register each view holder under its artwork URI with addPendingViewHolder. The loader asks
 * isCanceled whether a URI is still wanted and passes each bitmap to onLoad. onLoad stores the
 * bitmap and reschedules run on the handler, so run applies every bitmap gathered since the last
 * pass. The three collections are shared across threads and are touched only under mSync. Holder
 * lists that have been emptied go back to a pool for reuse.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.Cocoon.util.AsyncThumbnailLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ListArtworkLoadListener extends AsyncThumbnailLoader.PersistOnLoadListener implements Runnable {
    /**
     * Delay in milliseconds used by the constructors that take no minimumDelay. Each new bitmap
     * restarts it, so images appear 42 ms after the last load in a burst.
     */
    private static final long DEFAULT_MIN_DELAY = 42L;

    /**
     * Binds one image view to the artwork URI it should show. The URI is compared again before
     * display, so a holder that has since been reassigned to another URI is skipped.
     */
    public static class ViewHolder{
        public String mArtworkUri;
        public ImageView mArtworkView;
    }

    private Object mSync = new Object();

    /**
     * Holders waiting for a bitmap, keyed by artwork URI; several holders may share one URI.
     */
    private HashMap<String, LinkedList<ViewHolder>> mViewHolders = new HashMap<String, LinkedList<ViewHolder>>();
    /**
     * Bitmaps received since the last run, kept until run hands them to views.
     */
    private HashMap<String, Bitmap> mLoadedImages = new HashMap<String, Bitmap>();
    /**
     * Empty lists kept for reuse as per-URI holder lists.
     */
    private LinkedList<LinkedList<ViewHolder>> mTmpViewHoldersPool = new LinkedList<LinkedList<ViewHolder>>();

    private Handler mHandler;
    private long mMinimumDelay;

    /**
     * コンストラクタ
     * @param context Context
     */
    public ListArtworkLoadListener(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        mMinimumDelay = DEFAULT_MIN_DELAY;
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param minimumDelay 表示までの最小遅延 (ミリ秒)
     */
    public ListArtworkLoadListener(Context context, Handler handler, long minimumDelay) {
        super(context);
        mHandler = handler;
        mMinimumDelay = minimumDelay;
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public ListArtworkLoadListener(Context context, Handler handler, int quality) {
        super(context, quality);
        mHandler = handler;
        mMinimumDelay = DEFAULT_MIN_DELAY;
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public ListArtworkLoadListener(Context context, Handler handler, int quality, long minimumDelay) {
        super(context, quality);
        mHandler = handler;
        mMinimumDelay = minimumDelay;
    }

    public void addPendingViewHolder(ViewHolder holder) {
        synchronized (mSync){
            String uri = holder.mArtworkUri;

                // Takes a pooled list when one is free, so the first holder for a URI does not
                // allocate.
                if(! mViewHolders.containsKey(uri)){
                    mViewHolders.put(uri,
                                        mTmpViewHoldersPool.isEmpty() ?
                                                new LinkedList<ViewHolder>() : mTmpViewHoldersPool.removeFirst());
                }
                LinkedList<ViewHolder> holders = mViewHolders.get(uri);
                holders.add(holder);
        }
    }

    /**
     * Drops every pending holder and pools its list. Bitmaps already in mLoadedImages stay, and
     * are applied only to holders added later.
     */
    public void reset() {
        synchronized (mSync){
            for(String artworkUri : mViewHolders.keySet()){
                LinkedList<ViewHolder> holders = mViewHolders.get(artworkUri);
                holders.clear();
                mTmpViewHoldersPool.add(holders);
            }
            mViewHolders.clear();
        }
    }

    /* (非 Javadoc)
     * @see com.zendanor.Cocoon.util.AsyncThumbnailLoader.PersistOnLoadListener#isCanceled(java.lang.String, int)
     */
    @Override
    public boolean isCanceled(String uri, int usage) {
        boolean canceled = false;

        synchronized (mSync){
            if(mViewHolders.containsKey(uri)){
                LinkedList<ViewHolder> holders = mViewHolders.get(uri);

                // The request stays live only if some holder under this key still names the same
                // URI. A holder whose mArtworkUri changed after registration no longer counts.
                boolean bContains = false;
                Iterator<ViewHolder> ite = holders.iterator();
                while(ite.hasNext()){
                    ViewHolder holder = ite.next();
                    bContains |= (uri.equals(holder.mArtworkUri));
                    if(bContains){
                        break;
                    }
                }
                canceled = ! bContains;
                // Cancelled keys are removed and their list pooled, so later calls for this URI
                // also return true until a holder is added again.
                if(canceled){
                    holders.clear();
                    mViewHolders.remove(uri);
                    mTmpViewHoldersPool.add(holders);
                }
            }else{
                // No holder is registered for this URI, either never or since reset or run removed
                // it.
                canceled = true;
            }
        }
        return canceled;
    }

    /* (非 Javadoc)
     * @see com.zendanor.Cocoon.util.AsyncThumbnailLoader.PersistOnLoadListener#onLoad(java.lang.String, int, android.graphics.Bitmap, boolean)
     */
    @Override
    public void onLoad(String uri, int usage, Bitmap bitmap, boolean cached) {
        if(bitmap != null){
            // Removing the pending run before reposting it merges a burst of loads into one pass
            // on the handler's thread.
            mHandler.removeCallbacks(this);
            super.onLoad(uri, usage, bitmap, cached);
            synchronized (mSync){
                mLoadedImages.put(uri, bitmap);
            }
            mHandler.postDelayed(this, mMinimumDelay);
        }
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        synchronized (mSync) {
            for (String artworkUri : mLoadedImages.keySet()) {
                if(mViewHolders.containsKey(artworkUri)){
                    // The key is removed before applying, so each holder is served once; holders
                    // added later for the same URI wait for a new load.
                    LinkedList<ViewHolder> holders = mViewHolders.remove(artworkUri);

                    Iterator<ViewHolder> ite = holders.iterator();
                    while(ite.hasNext()){
                        ViewHolder holder = ite.next();
                        if(artworkUri.equals(holder.mArtworkUri)){
                            holder.mArtworkView.setImageBitmap(mLoadedImages.get(artworkUri));
                            holder.mArtworkView.setVisibility(View.VISIBLE);
                        }
                    }

                    holders.clear();
                    mTmpViewHoldersPool.add(holders);
                }
            }
            // Bitmaps with no waiting holder are discarded here too.
            mLoadedImages.clear();
        }
    }
}
