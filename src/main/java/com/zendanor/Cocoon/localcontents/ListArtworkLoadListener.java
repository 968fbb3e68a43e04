/*
 * Batches thumbnail results for list rows. Each row registers a ViewHolder under its artwork URI.
 * Each successful load is stored, and a single run is rescheduled on the handler, so a burst of
 * loads is applied together once mMinimumDelay ms pass without another load. The maps and the pool
 * are shared between threads and guarded by mSync. run sets a bitmap only on holders whose URI
 * still matches, since a reused row may have been repointed. Emptied lists go back to a pool that
 * addPendingViewHolder draws from.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.Cocoon.util.AsyncThumbnailLoader;

import java.util.HashMap;
import java.util.LinkedList;

public class ListArtworkLoadListener extends AsyncThumbnailLoader.PersistOnLoadListener implements Runnable {

    /**
     * Per-row state; mArtworkUri is read both when the holder is registered and again when an
     * image is applied, so changing it later detaches the row from the old load.
     */
    public static class ViewHolder {

        public ImageView mArtworkView;
        public String mArtworkUri;
    }

    /**
     * Default batching delay in milliseconds, passed to Handler.postDelayed.
     */
    private static final long DEFAULT_MIN_DELAY = 42;
    private Object mSync = new Object();
    private long mMinimumDelay;
    /**
     * Holders waiting on each URI; a key is removed once its image is applied or its load is found
     * canceled.
     */
    private HashMap<String, LinkedList<ViewHolder>> mViewHolders = new HashMap<String, LinkedList<ViewHolder>>();
    private HashMap<String, Bitmap> mLoadedImages = new HashMap<String, Bitmap>();
    /**
     * Cleared lists kept for reuse, so registering a new URI does not always allocate a list.
     */
    private LinkedList<LinkedList<ViewHolder>> mTmpViewHoldersPool =
            new LinkedList<LinkedList<ViewHolder>>();
    private Handler mHandler;

    public ListArtworkLoadListener(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        mMinimumDelay = DEFAULT_MIN_DELAY;
    }

    public ListArtworkLoadListener(Context context, Handler handler, long minimumDelay) {
        super(context);
        mHandler = handler;
        mMinimumDelay = minimumDelay;
    }

    public ListArtworkLoadListener(Context context, Handler handler, int quality) {
        super(context, quality);
        mHandler = handler;
        mMinimumDelay = DEFAULT_MIN_DELAY;
    }

    public ListArtworkLoadListener(Context context, Handler handler, int quality, long minimumDelay) {
        super(context, quality);
        mHandler = handler;
        mMinimumDelay = minimumDelay;
    }

    public void addPendingViewHolder(ViewHolder viewHolder) {
        synchronized (mSync) {
            String artworkUri = viewHolder.mArtworkUri;
            if (!mViewHolders.containsKey(artworkUri)) {
                mViewHolders.put(artworkUri, mTmpViewHoldersPool.isEmpty() ? 
                        new LinkedList<ViewHolder>() : mTmpViewHoldersPool.removeFirst());
            }
            mViewHolders.get(artworkUri).add(viewHolder);
        }
    }

    public void reset() {
        synchronized (mSync) {
            for (String key : mViewHolders.keySet()) {
                LinkedList<ViewHolder> viewHolders = mViewHolders.get(key);
                viewHolders.clear();
                mTmpViewHoldersPool.add(viewHolders);
            }
            mViewHolders.clear();
        }
    }

    @Override
    public boolean isCanceled(String artworkUri, int usage) {
        synchronized (mSync) {
            if (!mViewHolders.containsKey(artworkUri)) {
                return true;
            }

            LinkedList<ViewHolder> viewHolders = mViewHolders.get(artworkUri);
            boolean isValid = false;
            for (ViewHolder viewHolder : viewHolders) {
                isValid |= artworkUri.equals(viewHolder.mArtworkUri);
                if (isValid) {
                    break;
                }
            }
            if (!isValid) {
                viewHolders.clear();
                mViewHolders.remove(artworkUri);
                mTmpViewHoldersPool.add(viewHolders);
            }

            return !isValid;
        }
    }

    @Override
    public void onLoad(String artworkUri, int usage, Bitmap bitmap, boolean cached) {
        if (bitmap != null) {
            // Removing the pending run before posting again pushes it back, so each new bitmap
            // extends the wait; a null bitmap schedules nothing.
            mHandler.removeCallbacks(this);
            super.onLoad(artworkUri, usage, bitmap, cached);
            synchronized (mSync) {
                mLoadedImages.put(artworkUri, bitmap);
            }
            mHandler.postDelayed(this, mMinimumDelay);
        }
    }

    @Override
    public void run() {
        synchronized (mSync) {
            for (String artworkUri : mLoadedImages.keySet()) {
                // Images with no waiting holders are dropped by the clear below.
                if (mViewHolders.containsKey(artworkUri)) {
                    LinkedList<ViewHolder> viewHolders = mViewHolders.remove(artworkUri);
                    for (ViewHolder viewHolder : viewHolders) {
                        if (artworkUri.equals(viewHolder.mArtworkUri)) {
                            viewHolder.mArtworkView.setImageBitmap(mLoadedImages.get(artworkUri));
                            viewHolder.mArtworkView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Cleared before pooling so a reused list never carries old holders.
                    viewHolders.clear();
                    mTmpViewHoldersPool.add(viewHolders);
                }
            }
            mLoadedImages.clear();
        }
    }
}
