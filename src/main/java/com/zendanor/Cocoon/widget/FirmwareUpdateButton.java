/*
 * A RelativeLayout holding one skinned ImageViewEx that acts as a button; a click on the image is
 * passed to an optional OnFirmwareUpdateClickListener. The image is built in code by both
 * constructors. The layout's attribute set is handed on to it, so any ImageViewEX attributes in
 * the layout also style the inner image. A fixed skin image name then replaces its source.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FirmwareUpdateButton extends RelativeLayout implements
        View.OnClickListener {

    private ImageViewEx mFirmwareUpdateButton;

    /**
     * Callback invoked when the firmware update button is clicked.
     */
    public interface OnFirmwareUpdateClickListener {
        void onFirmwareUpdateClick();
    }

    private OnFirmwareUpdateClickListener mListener;

    public FirmwareUpdateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createViewComponents(context, attrs);
    }

    public FirmwareUpdateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        createViewComponents(context, attrs);
    }

    private void createViewComponents(Context context, AttributeSet attrs) {
        mFirmwareUpdateButton = new ImageViewEx(context, attrs);
        mFirmwareUpdateButton.setImageResourceSkin("icon_updateinstructionhomebutton");
        mFirmwareUpdateButton.setScaleType(ImageView.ScaleType.CENTER);
        mFirmwareUpdateButton.setVisibility(View.VISIBLE);
        mFirmwareUpdateButton.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Added at wrap-content size with no positioning rules, so it sits at the layout's
        // top-left corner.
        this.addView(mFirmwareUpdateButton, lp);
    }

    /**
     * Sets the callback to be invoked when the firmware update button is
     * clicked.
     *
     * @param listener The callback that will run
     */
    public void setListener(OnFirmwareUpdateClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (mListener != null) {
            mListener.onFirmwareUpdateClick();
        }
    }
}
