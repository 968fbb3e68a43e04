/*
 * Shows the legal notice screen in the settings flow. initialize fills one text view with the text
 * of Legal.txt, read through FileUtil. The only active control is the back button, which plays a
 * click sound and returns to the previous settings view.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.SoundEffect;
import com.zendanor.Cocoon.util.FileUtil;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.TextViewEx;

/**
 * レイアウトのクラス
 */
public class Legal extends Setting.SetttingViewBase {
  /** タイトルバーテキスト */
  private static final int TITLEBAR_TITLE = R.string.S19_legal;

  public Legal(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The sound player is made here because onLeftButtonClick plays it before going back.
    mSoundEffect = new SoundEffect(context);
  }

  @Override
  public void initialize() {
    LogUtil.IN();

    TextViewEx legal = (TextViewEx) findViewById(R.id.legal);
    legal.setText(FileUtil.getFileString(getContext(), "Legal.txt"));
    // Clearing the ellipsize mode lets the whole legal text show rather than being cut off with an
    // ellipsis.
    legal.setEllipsize(null);
    FontUtil.setTypefaceRoman(legal);

    LogUtil.OUT();
  }

  @Override
  protected void release() {
  }

  @Override
  public int getTitleTextId() {
    // The screen view is reported to analytics whenever the title id is asked for, not in
    // initialize.
    GaUtil.doSendView(getContext(), "Legal");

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

  @Override
  public void onLeftButtonClick() {
    mSoundEffect.setSoundEffect();
    showPreviousView();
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
}
