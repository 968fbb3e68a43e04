/*
 * A compound power button: a clickable skinned image with an "active" overlay image stacked on it.
 * A click does not change the state itself. It reports the current state to the listener and logs
 * an analytics event. The owner then sets the new state through updatePowerState, which swaps the
 * skin image and shows or hides the overlay.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;

public class PowerButton extends RelativeLayout implements View.OnClickListener {

    private ImageViewEx mPowerButton;
    private ImageViewEx mPowerActive;
    private OnPowerClickListener mListener;
    /**
     * Changed only by updatePowerState; a click does not change it.
     */
    private boolean mIsPowerOn = false;

    public interface OnPowerClickListener {
        void onPowerClick(boolean isPowerOn);
    }

    public PowerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors build the child views, so the views exist before any state update.
        createViewComponents(context, attrs);
    }

    public PowerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createViewComponents(context, attrs);
    }

    private void createViewComponents(Context context, AttributeSet attrs) {
        // Create power button.
        mPowerButton = new ImageViewEx(context, attrs);
        mPowerButton.setScaleType(ImageView.ScaleType.CENTER);
        mPowerButton.setOnClickListener(this);

        // Create power active image.
        mPowerActive = new ImageViewEx(context, attrs);
        mPowerActive.setImageResourceSkin("btn_poweractive");
        mPowerActive.setVisibility(View.INVISIBLE);
        mPowerActive.setScaleType(ImageView.ScaleType.CENTER);

        addView(mPowerButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The overlay is added second, so it draws above the button.
        addView(mPowerActive, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnPowerClickListener listener) {
        mListener = listener;
    }

    public boolean isPowered() {
        return mIsPowerOn;
    }

    public void updatePowerState(View nowPlayingText, boolean isPowerOn) {
        // A visible now-playing view forces the on state, whatever the caller passed.
        if (nowPlayingText != null && nowPlayingText.getVisibility() == View.VISIBLE) {
        	LogUtil.d("<K.Sample> masking Home Screen needs to be canceled when mNowPlayingText is VISIBLE.");
        	isPowerOn = true;
        }
        mIsPowerOn = isPowerOn;
        if (mIsPowerOn) {
            mPowerButton.setImageResourceSkin("btn_power");
            mPowerActive.setVisibility(View.VISIBLE);
        } else {
            mPowerButton.setImageResourceSkin("btn_poweroff");
            mPowerActive.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The listener receives the state before the click, so true means a request to go to
            // standby. No event is sent when no listener is set.
            mListener.onPowerClick(mIsPowerOn);

            String action;
            if (mIsPowerOn) {
                action = "PowerStandby";
            } else {
                action = "PowerOn";
            }
            GaUtil.doSendEvent(getContext(), "PowerControl", action, "", 0L);
        }
    }
}
