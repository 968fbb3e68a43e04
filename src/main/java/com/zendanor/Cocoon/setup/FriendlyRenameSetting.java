/*
 * Lets the user rename the connected device by picking a preset room name from a wheel or typing
 * one. initialize shows progress, registers mCallback with mService and requests the current name.
 * onGetFriendlyName then stores that name, adjusts the wheel list and builds the text field.
 * Moving the wheel copies the chosen value into mEditingFriendlyName and rebuilds the field. Done
 * runs update, which checks length and character set and sends the name only when it has changed;
 * the success callback navigates away only if mDoneButtonPress is set.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.StringUtil;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.RoomNameWheelView;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.Cocoon.widget.WheelPicker;
import com.zendanor.Cocoon.widget.WheelView;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;

public class FriendlyRenameSetting extends Setting.SetttingViewBase implements TextView.OnEditorActionListener , WheelPicker.OnChangedListener, WheelView.OnUpdateListener {

    private static final int TITLEBAR_TITLE = R.string.S07_device_rename;
    private static final int RIGHTBUTTON_TEXT = R.string.S12_done;
    private static final String BRANDCODE_DENON = "Denon";
    private static final String FRIENDLYNAME_COCOONDEFAULT = "Cocoon 1";
    /**
     * Names longer than 63 characters are rejected with the P06 alert, both in update and on the
     * keyboard Done action.
     */
    private static final int MAX_LENGTH = 63;	//Maximum length of the Friendly Name
    
    /**
     * The name last reported by the device. update compares the edited text with it to decide
     * whether a set request is needed. It stays null until onGetFriendlyName arrives.
     */
    private String mFriendlyName;
    /**
     * Text placed in the edit field; set from the wheel selection in onChanged.
     */
    private String mEditingFriendlyName;
    private RoomNameWheelView mRoomNameWheelView;
    private WheelPicker mWheelPicker;
    /**
     * True only from a done-button press until the next onSuccess, so that success responses not
     * started by done do not cause navigation.
     */
    private boolean mDoneButtonPress;

    public FriendlyRenameSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getTitleTextId() {
        //[GA Statistics]  Start.
        GaUtil.doSendView(getContext(), "Device Rename");
        //[GA Statistics]  End.
        return TITLEBAR_TITLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        Setting.EnFromPage from = (Setting.EnFromPage) getTag();

        // From the boot flow or first boot the back button is hidden, so the user has to finish
        // with done.
        switch (from) {
        case ENFROMPAGE_BOOTFLOW:
        case ENFROMPAGE_BOOTFIRST:
            return View.INVISIBLE;
        default:
            return View.VISIBLE;
        }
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
        return RIGHTBUTTON_TEXT;
    }

    @Override
    public int getRightButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public void onLeftButtonClick() {
        hideKeyBoard();
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {
        // Set before update so that the onSuccess reply to setFriendlyName knows it should
        // navigate.
        mDoneButtonPress = true;
        update();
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

        // Progress stays visible until onGetFriendlyName or onError hides it.
        mProgress.doShow();
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);

        // The reply arrives asynchronously through mCallback.onGetFriendlyName, which also builds
        // the name fields.
        mService.getFriendlyName();

        //Since the button is being held down keyboard is being hidden operation override
        mDoneButtonPress = false;


        mRoomNameWheelView = (RoomNameWheelView)findViewById(R.id.friendly_name_list_id);
        CharSequence[] mRoomNames = null;
        // Preset names from resources; entries 1 and 11 are replaced below with device-specific
        // values when device information is available.
        mRoomNames = getResources().getTextArray(R.array.RoomNameValues);

        // Set Device name
        DSDDevice mDsdDev = DSDDeviceManager.Instance().getCurrentDevice();
        StringBuilder sb = new StringBuilder();
        if (mDsdDev != null && mDsdDev.getDeviceInfomation() != null) {

            int brandCode = mDsdDev.getDeviceInfomation().getBrandCode();
            // Brand code 0 puts the brand constant and a space in front of the model name.
            if (brandCode == 0) {
                sb.append(BRANDCODE_DENON).append(" ");
            }
            sb.append(mDsdDev.getDeviceInfomation().getModelName());
            mRoomNames[1] = sb.toString();

            // Set the default FriendlyName
            int mCommApiVers = mDsdDev.getDeviceInfomation().getCommApiVers();
            // Devices reporting comm API version 220 or higher supply their own default name;
            // older ones get the fixed fallback constant.
            if (mCommApiVers >= 220) {
                mRoomNames[11] = mDsdDev.getDeviceInfomation().getDefaultFriendlyName();
            }
            else {
                mRoomNames[11] = FRIENDLYNAME_COCOONDEFAULT;
            }
        }

        // The wheel calls onUpdate listeners through onInvalidate, and the picker reports
        // selections through onChanged.
        mRoomNameWheelView.setWheelValues(mRoomNames);
        mRoomNameWheelView.setOnUpdateListener(this);
        mWheelPicker = (WheelPicker)findViewById(R.id.wheel_picker);
        mWheelPicker.setOnChangedListener(this);

        LogUtil.OUT();
    }

    @Override
    public void storeAppData() {
        // do nothing
    }

    /**
     * Unregisters mCallback and dismisses progress. onError also calls this before showing the
     * connection error.
     */
    @Override
    protected void release() {
        mService.unregisterCallback(mCallback);
        mProgress.dismiss();
    }

    /**
     * Rebuilt after each name fetch and each wheel change. The existing-name hint is shown only
     * when the screen is entered from the boot flow, and the edit field is reset to
     * mEditingFriendlyName each time.
     */
    protected void createViewComponent() {

        TextViewEx existedName = (TextViewEx)findViewById(R.id.existed_text_name);
        existedName.setText(R.string.S07_message_existed_name);
        FontUtil.setTypefaceRoman(existedName);
        Setting.EnFromPage from = (Setting.EnFromPage) getTag();

        switch(from) {
        case ENFROMPAGE_BOOTFLOW:
            existedName.setVisibility(View.VISIBLE);
            break;
        default:
            existedName.setVisibility(View.GONE);
            break;
        }

        TextViewEx text_name = (TextViewEx)findViewById(R.id.text_name);
        text_name.setText(R.string.H02_name);
        FontUtil.setTypefaceRoman(text_name);

        EditTextEx edit_name = (EditTextEx)findViewById(R.id.edit_name);
        edit_name.setText(mEditingFriendlyName);
        edit_name.setOnEditorActionListener(this);
        FontUtil.setTypefaceRoman(edit_name);

    }

    protected void update() {
        EditTextEx edit_name = (EditTextEx)findViewById(R.id.edit_name);
        String newName = edit_name.getText().toString();
        // An empty field cancels: the keyboard closes and the view goes back without contacting
        // the device.
        if (newName == null || newName.isEmpty()) {
            hideKeyBoard();
            showPreviousView();
            return;
        }

        if (newName.length() > MAX_LENGTH) {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P06_message,
                    R.string.P06_ok);
            mActivity.showDialog(dialog);
            return;
        }

        //Include a two-byte character by storing the result of Friendly Name.
        //Name change If not only single-byte characters
        if (!StringUtil.isOnlyHalf(newName)) {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext(),R.string.P05_message, R.string.P05_ok);
            mActivity.showDialog(dialog);
            return;
        }

        // An unchanged name skips the network call and navigates at once; a changed name waits for
        // onSuccess to navigate. mFriendlyName must already have been set by onGetFriendlyName.
        if (!mFriendlyName.equals(newName)) {
            mProgress.doShow();
            mService.setFriendlyName(newName);
        } else {
            hideKeyBoard();
            Setting.EnFromPage fromPage = (Setting.EnFromPage) getTag();
            switch(fromPage) {
                case ENFROMPAGE_BOOTFLOW:
                case ENFROMPAGE_BOOTFIRST:
                    showNextView(Setting.SetttingViews.VIEW_NONE);
                    break;
            }
            showPreviousView();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Keyboard Done runs the same length and half-width checks as update, but only closes the
        // keyboard and never sends the name. Returning true consumes the action in every branch.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String newName = ((EditTextEx)findViewById(R.id.edit_name)).getText().toString();

            if (newName.length() > MAX_LENGTH) {
                CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P06_message,
                        R.string.P06_ok);
                mActivity.showDialog(dialog);
            } else if (!StringUtil.isOnlyHalf(newName)) {
                //Include a two-byte character by storing the result of Friendly Name.
                //Name change If not only single-byte characters
                CommonAlertDialog dialog = new CommonAlertDialog(getContext(),R.string.P05_message, R.string.P05_ok);
                mActivity.showDialog(dialog);
            } else {
                hideKeyBoard();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onChanged(CharSequence[] oldValue, CharSequence[] newValue) {
        // Only the first element of the new selection is used as the editing name.
        mEditingFriendlyName = newValue[0].toString();
        createViewComponent();
    }

    @Override
    public void onInvalidate() {
        if (null != mWheelPicker) {
            mWheelPicker.invalidate();
        }
    }

    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onSuccess(String resp) throws RemoteException {
            super.onSuccess(resp);
            // Navigation waits 1000 ms after success and runs only if the done button started this
            // exchange.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                	//Since the button is being held down keyboard is being hidden operation override
                    if (mDoneButtonPress) {
                	mDoneButtonPress = false;
                    mProgress.hide();
                    hideKeyBoard();
                    Setting.EnFromPage fromPage = (Setting.EnFromPage) getTag();
                    switch(fromPage) {
                        case ENFROMPAGE_BOOTFLOW:
                        case ENFROMPAGE_BOOTFIRST:
                            showNextView(Setting.SetttingViews.VIEW_NONE);
                            break;
                        }
                    showPreviousView();
                    }
                }
            }, 1000);
        }

        @Override
        public void onError() throws RemoteException {
            super.onError();
            // Any error hides progress, unregisters through release and hands off to the
            // activity's connection-error handling.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mProgress.hide();
                    release();
                    mActivity.showConnectionError();
                }
            });
        }

        @Override
        public void onGetFriendlyName(final String friendlyName) throws RemoteException {
            super.onGetFriendlyName(friendlyName);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mProgress.hide();
                    mFriendlyName = friendlyName;

                    CharSequence[] mRoomNames = mRoomNameWheelView.getmValues();
                    // The array is one element shorter, for the case where the reported name
                    // matches a preset and the list drops its first entry.
                    CharSequence[] mNewRoomNames = new CharSequence[mRoomNames.length - 1];
                    boolean flg = false;
                    int currentValue = 0;
                    // For values {x, a, b, c} and the name b: entry 0 is overwritten with b on
                    // each non-match, the match at index 2 copies out {a, b, c} and sets current
                    // value 1, which is b. With no match, entry 0 holds the reported name and the
                    // full list is kept.
                    for (CharSequence comp : mRoomNames) {
                        boolean equals = friendlyName.equals(comp);
                        if (equals) {
                            flg = true;
                            for (int i = 0; i < mNewRoomNames.length; i++) {
                                mNewRoomNames[i] = mRoomNames[i + 1];
                            }
                            mRoomNameWheelView.setCurrentValue(currentValue - 1);
                        } else {
                            mRoomNames[0] = friendlyName;
                        }
                        currentValue++;
                    }

                    if (flg == true) {
                        mRoomNameWheelView.setWheelValues(mNewRoomNames);
                    } else {
                        mRoomNameWheelView.setWheelValues(mRoomNames);
                    }
                    onInvalidate();

                    // The name fields are first built here, once the current name has arrived.
                    createViewComponent();

                }
            });
        }
    };
}
