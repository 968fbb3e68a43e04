/*
 * Takes a loaded artwork bitmap and posts it to the handler's thread. There it is shown in the
 * holder's image view only if the holder still refers to that URI. Each new load cancels any post
 * still pending, so only the latest bitmap is delivered.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.Cocoon.util.AsyncThumbnailLoader;

public class SingleArtworkLoadListener extends AsyncThumbnailLoader.PersistOnLoadListener implements Runnable {
    private Handler mHandler;
    private ViewHolder mViewHolder;
    private String mUri;
    private Bitmap mBitmap;

    /**
     * Pairs an image view with the artwork URI that run compares incoming loads against.
     */
    public static class ViewHolder {
        public String mArtworkUri;
        public ImageView mArtworkView;
    }

    public SingleArtworkLoadListener(Context context, Handler handler, ViewHolder viewHolder) {
        super(context);
        mHandler = handler;
        mViewHolder = viewHolder;
    }

    @Override
    public void onLoad(String uri, int usage, Bitmap bitmap, boolean cached) {
        // A null bitmap is ignored after the cancel, so an earlier pending bitmap is discarded and
        // the view stays unchanged.
        mHandler.removeCallbacks(this);
        if (bitmap != null) {
            super.onLoad(uri, usage, bitmap, cached);
            mUri = uri;
            mBitmap = bitmap;
            mHandler.post(this);
        }
        return;
    }

    @Override
    public void run() {
        // The URI check drops bitmaps for artwork the holder no longer points to.
        if (mViewHolder != null && mUri.equals(mViewHolder.mArtworkUri)) {
            if (mBitmap != null) {
                mViewHolder.mArtworkView.setImageBitmap(mBitmap);
                mViewHolder.mArtworkView.setVisibility(View.VISIBLE);
            } else
                mViewHolder.mArtworkView.setVisibility(View.GONE);
        }
        return;
    }
}
