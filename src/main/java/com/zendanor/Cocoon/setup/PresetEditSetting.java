/*
 * Renames or deletes one saved radio station preset. The station arrives as the view's tag, and
 * initialize fills the name field from it. Back and the keyboard's Done both run update, which
 * checks the new name, writes it to the LocalData radio station provider when it differs, and
 * returns to the previous view. The delete button removes the station's row and goes back.
 */
package com.zendanor.Cocoon.setup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.StringUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.provider.LocalData;

/**
 * レイアウトのクラス
 */
public class PresetEditSetting extends Setting.SetttingViewBase implements TextView.OnEditorActionListener {
  /** タイトルバーテキスト */
  private static final int TITLEBAR_TITLE = R.string.S17_3_edit_preset;

  /** MAX TEXTSIZE */
  private static final int MAX_LENGTH = 63;

  /** イベントリスナー */
  private PresetEditEventListener mListener = new PresetEditEventListener();

  /** RadioStationItem */
  private RadioStationItem mStationItem;

  public PresetEditSetting(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize() {
    LogUtil.IN();

    // Without a RadioStationItem tag there is nothing to edit, so the view goes straight back and
    // mStationItem stays unset.
    Object tag = getTag();
    if (tag == null || !(tag instanceof RadioStationItem)) {
      LogUtil.d("RadioStationItem is null");
      showPreviousView();
      return;
    }

    mStationItem = (RadioStationItem) tag;

    TextViewEx text = (TextViewEx) findViewById(R.id.text_name);
    text.setText(R.string.I12_2_name);
    FontUtil.setTypefaceRoman(text);

    EditTextEx edit = (EditTextEx) findViewById(R.id.edit_name);
    edit.setText(mStationItem.getName());
    edit.setOnEditorActionListener(this);
    FontUtil.setTypefaceRoman(edit);

    ButtonEx delete = (ButtonEx) findViewById(R.id.delete_preset);
    delete.setText(R.string.I12_2_delete);
    delete.setVisibility(View.VISIBLE);
    delete.setOnClickListener(mListener);
    FontUtil.setTypefaceRoman(delete);

    showKeyBoard(edit);

    LogUtil.OUT();
  }

  @Override
  protected void release() {
  }

  @Override
  public int getTitleTextId() {
    return TITLEBAR_TITLE;
  }

  @Override
  public CharSequence getTitleText() {
    return null;
  }

  @Override
  public int getLeftButtonTextId() {
    return R.string.navigation_bar_back;
  }

  @Override
  public int getLeftButtonVisibility() {
    return View.VISIBLE;
  }

  @Override
  public int getRightButtonTextId() {
    return 0;
  }

  @Override
  public int getRightButtonVisibility() {
    return View.INVISIBLE;
  }

  /**
   * Back saves: update either stores the name and leaves, or keeps the screen open behind a dialog
   * when the name is rejected.
   */
  @Override
  public void onLeftButtonClick() {
    update();
  }

  @Override
  public void onRightButtonClick() {
  }

  @Override
  public void storeAppData() {
  }

  @Override
  public void doOnResume() {
  }

  @Override
  public void doOnPause() {
  }

  /**
   * 更新.
   */
  protected void update() {
    EditTextEx edit = (EditTextEx) findViewById(R.id.edit_name);
    String text = edit.getText().toString();
    // An empty name acts as cancel: the stored name is left unchanged and the view closes.
    if (text == null || text.isEmpty()) {
      hideKeyBoard();
      showPreviousView();
      return;
    }

    // The limit is MAX_LENGTH, 63 characters. A 63-character name passes; 64 shows the P06 dialog
    // and keeps the user on the screen to correct it.
    if (text.length() > MAX_LENGTH) {
      CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P06_message, R.string.P06_ok);
      mActivity.showDialog(dialog);
      return;
    }
    // Next the text must pass StringUtil.isOnlyHalf, otherwise the P05 dialog is shown and nothing
    // is saved.
    if (!StringUtil.isOnlyHalf(text)) {
      CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
      mActivity.showDialog(dialog);
      return;
    }

    Uri uri = LocalData.RadioStation.CONTENT_URI;
    String[] projection = {"station_id"};

    String selection = "station_id=?";
    String[] selectionArgs = {mStationItem.getStationId()};

    // The query only checks that the station's row exists. The update runs only when the name
    // changed and a matching row was found, so an unchanged name writes nothing.
    Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);

    if (!text.equals(mStationItem.getName())) {
      ContentValues value = new ContentValues();
      value.put("name", text);
      if (cursor.moveToFirst()) {
        getContext().getContentResolver().update(uri, value, selection, selectionArgs);
      }
    }

    // The cursor is closed on every path past the query, whether or not an update ran.
    cursor.close();

    hideKeyBoard();
    showPreviousView();
  }

  /**
   * 削除.
   */
  protected void delete() {
    Uri uri = LocalData.RadioStation.CONTENT_URI;
    String[] projection = {"station_id"};

    String selection = "station_id=?";
    String[] selectionArgs = {mStationItem.getStationId()};

    Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);

    // The delete uses the same station_id selection as the query and runs only when a matching row
    // was found; otherwise nothing changes.
    if (cursor.moveToFirst()) {
      getContext().getContentResolver().delete(uri, selection, selectionArgs);
    }

    cursor.close();
  }

  /**
   * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView,
   *      int, android.view.KeyEvent)
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only Done saves and consumes the action. Any other action returns false so default handling
    // still runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      update();
      return true;
    }

    return false;
  }

  /**
   * イベントリスナー
   */
  class PresetEditEventListener implements View.OnClickListener {
    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
      // Deletion takes effect at once, with no confirmation, and then the view closes the keyboard
      // and goes back.
      mSoundEffect.setSoundEffect();
      delete();
      hideKeyBoard();
      showPreviousView();
    }

  }

}
