package com.zendanor.Cocoon.medialibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zendanor.Cocoon.skindb.IconState;

/**
 * A refreshable view under a header that is hidden above the top edge. When the refreshable view
 * is scrolled to its top, pulling down brings the header in; releasing once the whole header shows
 * starts a refresh (OnRefreshListener.onRefresh) and keeps the header, with a spinner, until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	// The header follows half of the finger's movement.
	private static final float FRICTION = 2.0f;
	private static final int HEADER_HEIGHT_DIP = 60;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private T mRefreshableView;
	private FrameLayout mHeader;
	private ImageView mHeaderIcon;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;

	private int mState = STATE_RESET;
	private int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged;

	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (HEADER_HEIGHT_DIP * context.getResources().getDisplayMetrics().density);

		// Header: the skinned refresh icon while pulling, a spinner while refreshing.
		mHeader = new FrameLayout(context);
		mHeaderIcon = new ImageView(context);
		mHeaderIcon.setImageDrawable(IconState.getIconRefresh(context));
		mHeader.addView(mHeaderIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		setHeaderScroll(0);
	}

	/**
	 * Creates the view that is refreshed, with the layout's attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its top, so a downward pull means a refresh.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public final void onRefreshComplete() {
		if (mState != STATE_RESET) {
			resetHeader();
		}
	}

	/**
	 * Shows pull pixels of the header; the top padding moves the header in from above.
	 */
	private void setHeaderScroll(int pull) {
		setPadding(0, Math.min(pull, mHeaderHeight) - mHeaderHeight, 0, 0);
	}

	private void resetHeader() {
		mState = STATE_RESET;
		mIsBeingDragged = false;
		mHeaderIcon.setPressed(false);
		mHeaderIcon.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderScroll(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the touch slop, with the view at its top, is taken over.
			if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
				mInitialY = event.getY();
				mIsBeingDragged = true;
				mState = STATE_PULLING;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}

		int pull = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderScroll(pull);
			// The active icon tells that releasing now refreshes.
			mHeaderIcon.setPressed(pull >= mHeaderHeight);
			return true;

		case MotionEvent.ACTION_UP:
			if (pull >= mHeaderHeight) {
				mIsBeingDragged = false;
				mState = STATE_REFRESHING;
				mHeaderIcon.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				setHeaderScroll(mHeaderHeight);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				resetHeader();
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			resetHeader();
			return true;
		}
		return true;
	}
}
