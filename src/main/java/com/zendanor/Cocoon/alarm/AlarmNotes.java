/*
 * Edits the free-text note of one AlarmBean, which is passed in as this view's tag. initialize
 * fills the edit field with the current note, puts the cursor at its end and then asks for the
 * soft keyboard. The back button copies the text into the alarm through saveValue and then leaves,
 * and release closes the keyboard. The note is written only on the back button, not on pause or
 * release.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.TextViewEx;

/**
 * 【アラーム】 - 【/ノート】
 */
public class AlarmNotes extends Alarm.AlarmViewBase {

    // ========================================================================================
    // Private Constant Value
    // ========================================================================================

    private static final int TITLEBAR_TITLE = R.string.T13_reminder;

    // ========================================================================================
    // Private Variable Value
    // ========================================================================================

    private AlarmBean mAlarm;

    /**
     * Set in initialize and read by saveValue and release, so both of those depend on initialize
     * having got past the tag check.
     */
    private EditText mDataEdit;

    // ========================================================================================
    // コンストラクタ
    // ========================================================================================

    public AlarmNotes(Context context) {
        super(context);
    }

    public AlarmNotes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ========================================================================================
    // Public Method
    // ========================================================================================
    // ----------------------------------------------------------------------------------------
    // Overrider method
    // ----------------------------------------------------------------------------------------

    @Override
    public void initialize() {
        LogUtil.IN();

        Object tag = getTag();
        // Without an AlarmBean tag there is nothing to edit, so the view steps back at once and
        // leaves mAlarm and mDataEdit unset.
        if (tag == null || !(tag instanceof AlarmBean)) {
            showPreviousView();
            return;
        }

        // 編集対象のアラーム取得
        mAlarm = (AlarmBean)tag;

        // 編集テキスト
        mDataEdit = (EditText)findViewById(R.id.data_edit);
        FontUtil.setTypefaceRoman(mDataEdit);

        // テキストセット
        String notes = mAlarm.getNote();
        mDataEdit.setText(notes);

        if (notes != null) {
            // The cursor goes after the last character; for example, a 5-character note gets
            // selection 5. A null note leaves the field empty and sets no selection.
            mDataEdit.setSelection(notes.length());
        }

        // ノート表示
        TextViewEx textView = (TextViewEx)findViewById(R.id.note_text);
        FontUtil.setTypefaceRoman(textView);
        textView.setText(R.string.T13_alarm_note);

        // キーボードを強制的に出す
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs later through mHandler, after initialize has returned. The field takes
                // focus, any keyboard on its window is hidden, and then showSoftInput asks for the
                // keyboard against mDataEdit.
                mDataEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDataEdit.getWindowToken(), 0);
                imm.showSoftInput(mDataEdit, 0);
            }
        });

        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
    }

    @Override
    public void storeAppData() {

    }

    @Override
    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    @Override
    public int getRightButtonTextId() {
        // 何もしない
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        // 何もしない
        return null;
    }

    @Override
    public int getTitleTextId() {
        GaUtil.doSendView(getContext(), "Alarm/Nap Reminder");
        return TITLEBAR_TITLE;
    }

    @Override
    public int getRightButtonVisibility() {
        // 非表示
        return View.INVISIBLE;
    }

    @Override
    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    public Drawable getRightButtonImage() {
        // 何もしない
        return null;
    }

    @Override
    public void onLeftButtonClick() {
        LogUtil.IN();
        // saveValue runs before showPreviousView so that the typed text is in mAlarm before this
        // view goes away.
        saveValue();
        showPreviousView();
        LogUtil.OUT();
    }

    @Override
    public void onRightButtonClick() {
        // 何もしない
    }

    // ========================================================================================
    // Protected Method
    // ========================================================================================
    // ----------------------------------------------------------------------------------------
    // Overrider method
    // ----------------------------------------------------------------------------------------

    @Override
    protected void notifyRemoveView() {
        // 何もしない
    }

    @Override
    protected void release() {
        // キーボードを閉じる
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened in initialize, using the edit field's window token.
        imm.hideSoftInputFromWindow(mDataEdit.getWindowToken(), 0);
    }

    @Override
    public void doOnPause() {
    }

    /**
     * 編集内容を保存します.
     */
    public void saveValue() {
        // The whole field text is copied, so clearing the field stores an empty string rather than
        // null. The value goes only into mAlarm, the bean that was passed as the tag.
        String value = mDataEdit.getText().toString();
        mAlarm.setNote(value);
    }
}
