/*
 * Shows the stored alarms for editing once the source names have come back from mService.
 * initialize shows a progress dialog, registers mNetCallback and asks for the source name.
 * onGetSourceName then builds the done button and an AlarmEditAdapter over the alarms. onError
 * hides the dialog, tears the screen down through release and shows a connection error. mAdapter
 * is the state these steps share: it stays null until the reply arrives and release clears it
 * again, and doOnResume refreshes it only while it is set. The done button leads to ALARM_TOP,
 * while the back button steps back one view.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.AlarmEditAdapter;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.List;

public class AlarmEdit extends Alarm.AlarmViewBase implements View.OnClickListener {

    // ========================================================================================
    // Private Constant Value
    // ========================================================================================

    private static final int TITLEBAR_TITLE = R.string.T03_alarm;

    // ========================================================================================
    // Private Member Value
    // ========================================================================================

    private AlarmEditAdapter mAdapter;

    /**
     * Receives the service replies for this screen. Both callbacks post their work to mHandler, so
     * that the dialog and view changes run on the handler's thread rather than on the thread that
     * delivered the call.
     */
    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {

        @Override
        public void onError() throws RemoteException {
            super.onError();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    // release unregisters this callback, dismisses the dialog and nulls mAdapter,
                    // so a later doOnResume skips the refresh.
                    release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onGetSourceName(final SourceName value) throws RemoteException {
            super.onGetSourceName(value);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();

                    // 完了ボタン
                    ButtonEx done = (ButtonEx)findViewById(R.id.done_btn);
                    // The done button is set up and made visible only here, after the reply, and
                    // its clicks go to onClick of this view.
                    done.setText(R.string.T03_done);
                    done.setOnClickListener(AlarmEdit.this);
                    done.setVisibility(View.VISIBLE);
                    FontUtil.setTypefaceBd(done);

                    // The alarm list is read fresh from AlarmBean.Query on each reply and handed
                    // to the adapter together with this view and the SourceName value just
                    // received.
                    List<AlarmBean> list = AlarmBean.Query.getAlarm(getContext());
                    mAdapter = new AlarmEditAdapter(getContext(), list, AlarmEdit.this, value);

                    // リスト
                    ListView listview = (ListView)findViewById(R.id.alarm_eidt_listview);
                    listview.setAdapter(mAdapter);
                    // A cache color hint of 0 is transparent, so the list paints no solid
                    // background behind its rows while scrolling.
                    listview.setCacheColorHint(0);
                    listview.setAlwaysDrawnWithCacheEnabled(true);
                }
            });
        }
    };

    // ========================================================================================
    // コンストラクタ
    // ========================================================================================

    public AlarmEdit(Context context) {
        super(context);
    }

    public AlarmEdit(Context context, AttributeSet attrs) {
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

        // プログレスダイアログ表示
        mProgress.doShow();

        // コールバック登録
        mService.registerCallback(mNetCallback);
        mService.registerResitctCmdFilter(mNetCallback);
        // Both registrations come before getSourceName so that mNetCallback is listening when the
        // reply comes. The progress dialog shown above is hidden again by whichever callback runs.
        mService.getSourceName();

        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
        if (mAdapter != null) {
            // mAdapter is null before the first source-name reply and after release, so a resume
            // in either state does nothing.
            mAdapter.updateAlarm();
        }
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
        // Each request for the title id also calls GaUtil.doSendView with "Alarm Edit".
        GaUtil.doSendView(getContext(), "Alarm Edit");
        return TITLEBAR_TITLE;
    }

    @Override
    public int getRightButtonVisibility() {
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
        showPreviousView();
    }

    @Override
    public void onRightButtonClick() {
        // 何もしない
    }

    // ========================================================================================
    // Listener
    // ========================================================================================
    // ----------------------------------------------------------------------------------------
    // OnClickListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        LogUtil.IN();
        // This is reached from the done button. It goes to ALARM_TOP through showAsPreviousView
        // instead of stepping back one view as the left button does.
        showAsPreviousView(Alarm.AlarmViews.ALARM_TOP);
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
        // コールバック削除
        mService.unregisterCallback(mNetCallback);

        // プログレスダイアログを閉じる
        mProgress.dismiss();

        // Clearing mAdapter keeps doOnResume a no-op until a new source-name reply builds another
        // adapter.
        mAdapter = null;
    }

    @Override
    protected void notifyRemoveView() {
    }

    @Override
    public void doOnPause() {
    }
}
