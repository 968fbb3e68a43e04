/*
 * Builds the first-setup menu shown when no device was found: a message and three tappable rows
 * for device search, demo mode and about. initialize creates each row through
 * createTextArrowViewMessage, which inflates a shared item layout, tags its clickable area with a
 * Type value and appends it to the item container. A single FirstSetupEventListener reads that tag
 * back and then restarts device discovery through doSpecialBoot(true), starts demo mode or opens
 * the About view. The left and right title buttons are hidden, so the rows are the only way
 * forward.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;

public class FirstSetupSetting extends Setting.SetttingViewBase {

    private static final int TITLEBAR_TITLE = R.string.S05_setup;


    /**
     * One listener instance serves all three rows and tells them apart by the Type stored in each
     * row's tag.
     */
    private FirstSetupEventListener mListener = new FirstSetupEventListener();
    
    private LayoutInflater mInflater;
    private LinearLayoutEx mItems;

    public FirstSetupSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getTitleTextId() {
        return TITLEBAR_TITLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.INVISIBLE;
    }

    @Override
    public int getLeftButtonTextId() {
        return 0;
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
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {
    }

    @Override
    public void doOnResume() {
    }

    @Override
    public void doOnPause() {
    }

    @Override
    public void initialize() {
        LogUtil.IN();

        // mInflater and mItems must be set before any createTextArrowViewMessage call, because it
        // uses both.
        mInflater = LayoutInflater.from(getContext());
        mItems    = (LinearLayoutEx)findViewById(R.id.first_setup_setting_items);

        // message
        TextViewEx messageTextView;
        {
            messageTextView = (TextViewEx)findViewById(R.id.message);
            messageTextView.setText(R.string.S05_message);
            FontUtil.setTypefaceRoman(messageTextView);

            //Activity screen output [Device didn't find].
            String viewLog = (String) getResources().getText(R.string.S05_message);
            // Sends the message text as the event label under FirstSetup/NotFound each time
            // initialize runs.
            GaUtil.doSendEvent(getContext(), "FirstSetup/NotFound", viewLog, "", 0);
        }

        // devices
        TextViewEx devices_option = null;
        {
            // Only the devices row gets a secondary message. Its option text is hidden, so the
            // placeholder set below is not shown.
            View   devices = createTextArrowViewMessage(R.string.S05_devices, true, R.string.S05_message_devices, Type.Devices);
            //Device name display disabled
            devices_option = (TextViewEx)devices.findViewById(R.id.text_option);
            devices_option.setVisibility(View.GONE);
            devices_option.setText(R.string.S05_no_selected);
        }

        // demo
        {
            // A message id of 0 skips the secondary message for the demo and about rows.
            createTextArrowViewMessage(R.string.S05_demo,    true, 0,    Type.DemoMode);
        }

        // about
        {
            createTextArrowViewMessage(R.string.S05_about,   true, 0,   Type.About);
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

    private enum Type {
        Devices,
        DemoMode,
        About,
    }

    /**
     * With animeArrow false the option text is hidden, and with message_id 0 the message view is
     * left as inflated. The view is inflated with attachToRoot false and added explicitly, so the
     * returned view is the row itself and callers can look up its children.
     */
    private View createTextArrowViewMessage(int text_id, boolean animeArrow, int message_id, Type type) {
        LogUtil.IN();

        View view = mInflater.inflate(R.layout.setup_item_text_arrow_message, mItems, false);

        RelativeLayoutEx setup_item_text_arrow_message = (RelativeLayoutEx)view.findViewById(R.id.first_setup_setting_items_test);
        setup_item_text_arrow_message.setOnClickListener(mListener);
        // This tag is the value FirstSetupEventListener switches on.
        setup_item_text_arrow_message.setTag(type);

        TextViewEx text = (TextViewEx)view.findViewById(R.id.text);
        text.setText(text_id);
        FontUtil.setTypefaceRoman(text);

        TextViewEx text_option = (TextViewEx)view.findViewById(R.id.text_option);
        FontUtil.setTypefaceRoman(text_option);
        if(!animeArrow) {
            text_option.setVisibility(View.GONE);
        }

       if (0 != message_id) {
            TextViewEx message = (TextViewEx)view.findViewById(R.id.first_setup_setting_items_message);
            message.setText(message_id);
        }

        mItems.addView(view);

        LogUtil.OUT();

        return view;
    }

    class FirstSetupEventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Type type = (Type)v.getTag();

            // Each of the three Type constants has a case. A clicked view without a Type tag would
            // fail the cast or the switch.
            switch(type) {
            case Devices:
                mActivity.doSpecialBoot(true);
                break;
            case About:
                showNextView(Setting.SetttingViews.VIEW_ABOUT);
                break;
            case DemoMode:
                mActivity.doDemoMode();
                break;
            }
        }
    }
}
