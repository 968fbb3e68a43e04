/*
 * Edits which weekdays an alarm repeats on, stored as a bit field in the AlarmBean passed as this
 * view's tag. initialize lists the day names from a string array through a RepeatAdapter built on
 * that alarm. onItemClick toggles one day: it flips the adapter's mIsSelect entry for the tapped
 * position, adds or subtracts that day's bit in getRepeat(), and redraws the list. getPosToWeek
 * turns a list position into the day's bit. Each tap writes straight into the bean, and back only
 * leaves the view.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.RepeatAdapter;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;

/**
 * 【アラーム】 - 【リピート】
 */
public class AlarmRepeat extends Alarm.AlarmViewBase implements AdapterView.OnItemClickListener {

    // ========================================================================================
    // Private Constant Value
    // ========================================================================================

    private static final int TITLEBAR_TITLE = R.string.T11_repeat;

    // ========================================================================================
    // Private Variable Value
    // ========================================================================================

    private ListView mRepeatListView;

    /**
     * Its mIsSelect map is read and written by onItemClick, which treats it as the record of which
     * days are set.
     */
    private RepeatAdapter mRepeatAdapter;

    private AlarmBean mAlarm;

    // ========================================================================================
    // コンストラクタ
    // ========================================================================================

    public AlarmRepeat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ========================================================================================
    // Public Method
    // ========================================================================================
    // ----------------------------------------------------------------------------------------
    // @see com.zendanor.Cocoon.Alarm.AlarmViewBase
    // ----------------------------------------------------------------------------------------

    @Override
    public void initialize() {
        LogUtil.IN();

        Object tag = getTag();
        // A missing or non-AlarmBean tag sends the view back before any list is built.
        if (tag == null || !(tag instanceof AlarmBean)) {
            showPreviousView();
            return;
        }

        // 編集対象のアラーム取得
        mAlarm = (AlarmBean)tag;

        mRepeatListView = (ListView)findViewById(R.id.repeat_listview);
        // A cache color hint of 0 is transparent, so scrolling shows no solid background behind
        // the rows.
        mRepeatListView.setCacheColorHint(0);
        mRepeatListView.setAlwaysDrawnWithCacheEnabled(true);
        mRepeatListView.setOnItemClickListener(this);

        // 表示文字列を取得
        String[] weeksName = getResources().getStringArray(R.array.T11_weeks_name);

        // アダプタ取得
        mRepeatAdapter = new RepeatAdapter(mRepeatListView.getContext(), mAlarm, R.layout.listitem, weeksName);

        // リスト表示
        mRepeatListView.setAdapter(mRepeatAdapter);

        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
        // 何もしない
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
        GaUtil.doSendView(getContext(), "Alarm Repeat");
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
        // Nothing needs saving here, because onItemClick has already written each change into
        // mAlarm.
        showPreviousView();
        LogUtil.OUT();
    }

    @Override
    public void onRightButtonClick() {
        // 何もしない
    }

    // ----------------------------------------------------------------------------------------
    // implements OnItemClickListener
    // ----------------------------------------------------------------------------------------

    /* (非 Javadoc)
     * [onItemClick] Listの要素をクリック際のイベント処理
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return void
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.IN();
        mSoundEffect.setSoundEffect();

        int code = getPosToWeek(position);
        // Adding or subtracting the bit gives the right total only while mIsSelect matches
        // getRepeat(). For example, with repeat 9 and Thursday (8) marked selected, a tap
        // subtracts 8 and leaves 1, and a second tap adds 8 back to make 9.
        if (mRepeatAdapter.mIsSelect.get(position)) {
            // 選択解除
            mRepeatAdapter.mIsSelect.put(position, false);
            code = mAlarm.getRepeat() - code;
            // setRepeat receives the new total right away in both branches, so there is no
            // separate save step.
            mAlarm.setRepeat(code);
        } else {
            mRepeatAdapter.mIsSelect.put(position, true);
            code = mAlarm.getRepeat() + code;
            mAlarm.setRepeat(code);
        }

        // リスト更新
        mRepeatAdapter.notifyDataSetChanged();

        LogUtil.OUT();
    }

    // ========================================================================================
    // Protected Method
    // ========================================================================================
    // ----------------------------------------------------------------------------------------
    // @see com.zendanor.Cocoon.Alarm.AlarmViewBase
    // ----------------------------------------------------------------------------------------

    @Override
    protected void release() {
        // 何もしない
    }

    @Override
    protected void notifyRemoveView() {
        // 何もしない
    }

    @Override
    public void doOnPause() {
    }

    /**
     * リストの位置に対応する曜日のビット値を返します。
     * @param position
     * @return int
     */
    protected int getPosToWeek(int position) {
        // Positions 0 to 6 map to WEEK_MON to WEEK_SUN, which is 1 << position; for example,
        // position 3 gives WEEK_THU (8). Any other position throws, so the list must hold
        // exactly seven items.
        int result;

        switch(position) {
            case 0:
                result = AlarmBean.WEEK_MON;
                break;
            case 1:
                result = AlarmBean.WEEK_TUE;
                break;
            case 2:
                result = AlarmBean.WEEK_WED;
                break;
            case 3:
                result = AlarmBean.WEEK_THU;
                break;
            case 4:
                result = AlarmBean.WEEK_FRI;
                break;
            case 5:
                result = AlarmBean.WEEK_SAT;
                break;
            case 6:
                result = AlarmBean.WEEK_SUN;
                break;
            default:
                throw new RuntimeException("AlarmRepeat#getPosToWeek " + position);
        }
        return result;
    }
}
