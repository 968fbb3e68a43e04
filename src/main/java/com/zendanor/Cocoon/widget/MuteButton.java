/*
 * Stacks a clickable mute image and an indicator overlay in a relative layout, and switches the
 * skin image name and overlay visibility to match a mute state read from a NetControl. A click
 * never changes the state itself. It forwards the cached mute flag to the registered listener, so
 * callers must call updateMuteState to keep that flag and the images current.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendanor.Cocoon.util.command.NetControl;

public class MuteButton extends RelativeLayout implements View.OnClickListener {
	public static interface OnMuteClickListener {
		public abstract void onMuteClick(boolean muteOn);
	}

	private OnMuteClickListener mListener;

	private ImageViewEx mMuteButton;
	private ImageViewEx mMuteActive;
	private boolean mIsMuteOn = false;

	public MuteButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mMuteButton = new ImageViewEx(context, attrs);
		mMuteButton.setScaleType(ImageView.ScaleType.CENTER);
		mMuteButton.setOnClickListener(this);

		mMuteActive = new ImageViewEx(context, attrs);
		mMuteActive.setImageResourceSkin("btn_poweractive");
		mMuteActive.setVisibility(View.INVISIBLE);
		mMuteActive.setScaleType(ImageView.ScaleType.CENTER);
		// The overlay's padding depends on the stored skin index: 0 gets an offset, 1 gets zero
		// padding, and any other value leaves the padding as constructed.
		SharedPreferences pref = context.getSharedPreferences("skin_option", Context.MODE_PRIVATE);
		int skin = pref.getInt("skin", 0);
		if (skin == 0) {
			mMuteActive.setPadding(-5, -6, 12, 4);
		} else if (skin == 1) {
			mMuteActive.setPadding(0, 0, 0, 0);
		}

		// The overlay is added last so that it draws on top of the button image.
		addView(mMuteButton);
		addView(mMuteActive);
	}

	public void setListener(OnMuteClickListener listener) {
		mListener = listener;
	}

	public boolean isMuted() {
		return mIsMuteOn;
	}

	public void updateMuteState(final NetControl control) {
		mIsMuteOn = control.isMuted();
		if (!mIsMuteOn) {
			mMuteButton.setImageResourceSkin("btn_muteoff");
			mMuteActive.setVisibility(View.INVISIBLE);
		} else {
			mMuteButton.setImageResourceSkin("btn_mute");
			mMuteActive.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the opposite of the control's current mute state without touching mIsMuteOn, so
	 * isMuted and clicks still report the old value; a null control is ignored.
	 */
	public void reverseMuteState(final NetControl control) {
		if (control == null) {
			return;
		}
		if (!control.isMuted()) {
			mMuteButton.setImageResourceSkin("btn_mute");
			mMuteActive.setVisibility(View.VISIBLE);
		} else {
			mMuteButton.setImageResourceSkin("btn_muteoff");
			mMuteActive.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Passes the cached state rather than a toggled one, so the listener receives true while muted
	 * and decides what to do.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onMuteClick(mIsMuteOn);
		}
	}
}
