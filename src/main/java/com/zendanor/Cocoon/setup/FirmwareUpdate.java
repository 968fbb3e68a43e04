/*
 * Shows a fixed, step-by-step firmware update instruction screen inside the Setting view flow, and
 * changes its navigation based on the entry point stored in the view tag. initialize fills in each
 * step's message and framed preview panel, and settingMarqueeTextView starts scrolling only for
 * panel text that layout has cut off. When the tag is ENFROMPAGESTATE_HOMESCREEN_ALERT, the back
 * button is hidden and a done button and a skip-notification checkbox row appear. Done, and back
 * outside setup, both set the notification-close flag before calling doSpecialBoot. The checkbox
 * state is held in mFirmwareUpdateNotificationDispSkipFlag and written to AppSettings on every
 * toggle.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.MarqueeTextView;
import com.zendanor.Cocoon.widget.TextViewEx;

public class FirmwareUpdate extends Setting.SetttingViewBase {

    private static final int TITLEBAR_TITLE = R.string.S26_firmware_update;
    
    /**
     * Copy of the saved skip flag. It is loaded from AppSettings in initialize and flipped by the
     * checkbox row, and changeCheckBoxImage reads it to pick the image.
     */
    boolean mFirmwareUpdateNotificationDispSkipFlag;
    /**
     * Assigned only in the home-screen-alert branch of initialize and null on every other entry
     * path, so changeCheckBoxImage may only be called from that branch.
     */
    private ImageViewEx mCheckBox;

    public FirmwareUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends the screen view through GaUtil each time the title is requested, so the event fires
     * whenever the container asks for the title.
     */
    @Override
    public int getTitleTextId() {
        //[GA Statistics]  Start.
        GaUtil.doSendView(getContext(), "Firmware Update Instruction");
        //[GA Statistics]  End.
        return TITLEBAR_TITLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        // The tag holds the entry point and must be an EnFromPageState, otherwise this cast fails.
        Setting.EnFromPageState fromPage = (Setting.EnFromPageState) getTag();

        // Coming from the home-screen alert, the back button is hidden and the done button is the
        // way out.
        if (fromPage == Setting.EnFromPageState.ENFROMPAGESTATE_HOMESCREEN_ALERT) {
            return View.INVISIBLE;
        }
        return View.VISIBLE;
    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public int getRightButtonTextId() {
        return 0;
    }

    @Override
    public int getRightButtonVisibility() {
        return View.INVISIBLE;
    }

    @Override
    public void onLeftButtonClick() {
        Setting.EnFromPageState fromPage = (Setting.EnFromPageState) getTag();
        
        // From setup, back just returns to the previous view. From any other entry point it marks
        // the update notification as closed and leaves through doSpecialBoot, the same action as
        // the done button.
        if (fromPage == Setting.EnFromPageState.ENFROMPAGESTATE_SETUP) {
            showPreviousView();
        } else {
            AppSettings.setFirmwareUpdateNotificationCloseFlag(mContext, true);
            mActivity.doSpecialBoot();
        }
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void doOnResume() {
        // do nothing
    }

    @Override
    public void doOnPause() {
        // do nothing
    }

    @Override
    public void initialize() {
        LogUtil.IN();

        ((TextViewEx)findViewById(R.id.MessageStep1)).setText(R.string.S26_message_step1_cocoon);
        ((TextViewEx)findViewById(R.id.MessageStep2)).setText(R.string.S26_message_step2_cocoon);
        ((ImageViewEx) findViewById(R.id.IconUpdateInstructionButton)).setImageResourceSkin(R.drawable.icon_updateinstructionbutton);
        // Every framed preview uses the same frame drawable; only the layout id and the text
        // change from step to step.
        settingMarqueeTextView(R.id.FirmwareUpdateStep2, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_step2);
        ((TextViewEx)findViewById(R.id.MessageStep3)).setText(R.string.S26_message_step3_cocoon);
        settingMarqueeTextView(R.id.FirmwareUpdateStep3, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_step3_cocoon);
        ((TextViewEx)findViewById(R.id.MessageStep4)).setText(R.string.S26_message_step4_cocoon_android);
        settingMarqueeTextView(R.id.FirmwareUpdateStep4, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_step4_cocoon);
        ((TextViewEx)findViewById(R.id.MessageStep5)).setText(R.string.S26_message_step5_cocoon_android);
        // Step 5 shows two panels, a connecting state and an available state, with an arrow image
        // between them. Step 7 repeats this layout with a download state.
        settingMarqueeTextView(R.id.FirmwareUpdateStep5_Connecting, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_connecting);
        ((ImageViewEx) findViewById(R.id.IconUpdateInstructionArrowStep5)).setImageResourceSkin(R.drawable.icon_updateinstructionarrow);        
        settingMarqueeTextView(R.id.FirmwareUpdateStep5_Available, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_step5_cocoon);
        ((TextViewEx)findViewById(R.id.MessageStep6)).setText(R.string.S26_message_step6_cocoon);
        settingMarqueeTextView(R.id.FirmwareUpdateStep6, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_step6_cocoon);
        ((TextViewEx)findViewById(R.id.MessageStep7)).setText(R.string.S26_message_step7_cocoon_android);
        settingMarqueeTextView(R.id.FirmwareUpdateStep7_Connecting, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_connecting);
        ((ImageViewEx) findViewById(R.id.IconUpdateInstructionArrowStep7)).setImageResourceSkin(R.drawable.icon_updateinstructionarrow);        
        settingMarqueeTextView(R.id.FirmwareUpdateStep7_Download, R.drawable.icon_updateinstructionoledframe, R.string.S26_image_text_step7);
        ((TextViewEx)findViewById(R.id.MessageStep8)).setText(R.string.S26_message_step8_cocoon);

        
        ButtonEx doneButton = (ButtonEx) findViewById(R.id.done_btn);
        LinearLayoutEx chooseContents = (LinearLayoutEx) findViewById(R.id.choose_contents);
        Setting.EnFromPageState fromPage = (Setting.EnFromPageState) getTag();
        
        // A switch on an enum throws if the tag is null, so a tag must be set before initialize
        // runs.
        switch (fromPage) {
            case ENFROMPAGESTATE_HOMESCREEN_ALERT:

                doneButton.setVisibility(View.VISIBLE);
                doneButton.setText(R.string.S26_done);
                doneButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppSettings.setFirmwareUpdateNotificationCloseFlag(mContext, true);
                        mActivity.doSpecialBoot();
                    }
                });
                
                chooseContents.setVisibility(View.VISIBLE);
                mCheckBox = (ImageViewEx) findViewById(R.id.choose_btn);
                // The stored flag is read before the checkbox is drawn, so the first image matches
                // the saved preference.
                mFirmwareUpdateNotificationDispSkipFlag = AppSettings.
                        getFirmwareUpdateNotificationDispSkipFlag(mActivity.getApplicationContext());
                changeCheckBoxImage(mCheckBox);

                chooseContents.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the flag, redraws, then saves at once. The saved value follows
                        // every tap without relying on storeAppData, which does nothing here.
                        if (mFirmwareUpdateNotificationDispSkipFlag) {
                            mFirmwareUpdateNotificationDispSkipFlag = false;
                        } else {
                            mFirmwareUpdateNotificationDispSkipFlag = true;
                        }

                        changeCheckBoxImage(mCheckBox);

                        AppSettings.setFirmwareUpdateNotificationDispSkipFlag(
                                mActivity.getApplicationContext(),
                                mFirmwareUpdateNotificationDispSkipFlag);
                    }
                });
                break;
            // Every other entry point, including setup, hides both the done button and the
            // checkbox row.
            default:
                doneButton.setVisibility(View.GONE);
                chooseContents.setVisibility(View.GONE);
                break;
        }
        
        LogUtil.OUT();
    }

    @Override
    protected void release() {
        // do nothing
    }

    @Override
    public void storeAppData() {
    	// do nothing
    }
    
    /**
     * Shows btn_chooseactive when the skip flag is true and btn_choose when it is false.
     */
    protected void changeCheckBoxImage(ImageViewEx checkBox) {
        if (mFirmwareUpdateNotificationDispSkipFlag) {
            checkBox.setImageResourceSkin(R.drawable.btn_chooseactive);
        } else {
            checkBox.setImageResourceSkin(R.drawable.btn_choose);
        }
    }
    
    /**
     * Finds the framed layout by id, sets its skinned background, and sets the text of the
     * MarqueeTextView nested inside it. Each framed layout must contain a child with the id
     * MarqueeTextView.
     */
    private void settingMarqueeTextView(int id, int backgroundId, int strId) {
            
        final LinearLayoutEx linearLayout = (LinearLayoutEx) findViewById(id);
        linearLayout.setBackgroundResourceSkin(backgroundId);
        
        final MarqueeTextView marqueeTextView = (MarqueeTextView) linearLayout.findViewById(R.id.MarqueeTextView);
        marqueeTextView.setText(strId);
        // Start scrolling only once layout shows the text is cut off
        marqueeTextView.post(new Runnable() {

            @Override
            public void run() {

                // Because the check runs from post, it happens after the pending layout pass, when
                // isEllipsis can tell whether the text fits. Text that fits never scrolls.
                if (marqueeTextView.isEllipsis()) {
                    marqueeTextView.startMarquee();
                }

            }

        });
    }

}
