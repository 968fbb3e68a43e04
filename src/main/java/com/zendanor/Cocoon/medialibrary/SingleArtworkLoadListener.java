/*
 * Receives a loaded bitmap from AsyncThumbnailLoader, keeps it with its URI, and posts itself to
 * the given handler so the ImageView changes on that handler's thread. run applies the bitmap only
 * if the holder's mArtworkUri still equals the loaded URI, so a reused view does not show artwork
 * requested for an earlier item.
 */
package com.zendanor.Cocoon.medialibrary;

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
	
	public SingleArtworkLoadListener(Context context, Handler handler, ViewHolder viewHolder) {
		super(context);
		
		mHandler = handler;
		mViewHolder = viewHolder;
	}
	
	@Override
	public void onLoad(String uri, int usage, Bitmap bitmap, boolean cached) {
		// Drops any still-pending post so only the latest loaded result is applied; a null bitmap
		// is ignored.
		mHandler.removeCallbacks(this);
		if (bitmap != null) {
			super.onLoad(uri, usage, bitmap, cached);
			mUri = uri;
			mBitmap = bitmap;
			mHandler.post(this);
		}
	}
	
	@Override
	public void run() {
		if (mViewHolder == null) return;
		
		// The holder's URI may have been replaced since the load began; a mismatch leaves the view
		// as it is.
		if (mUri.equals(mViewHolder.mArtworkUri)) {
			if (mBitmap != null) {
				mViewHolder.mArtworkView.setImageBitmap(mBitmap);
				mViewHolder.mArtworkView.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mArtworkView.setVisibility(View.GONE);
			}
		}
	}

	public static class ViewHolder {
		public ImageView mArtworkView;
		public String mArtworkUri;
	}
}
