/*
 * Lets the user pick the station an alarm plays, either from the three preset slots that the
 * service reports or from the favorites kept in the app. initialize checks the AlarmBean tag,
 * shows a progress dialog and requests the source names. onGetSourceName then inflates headers and
 * one arrow row per preset and per favorite, tagging each row with a Tag or a RadioStationItem.
 * PresetEventListener, which all rows share, reads that tag, writes the source type (and, for
 * favorites, the station ID) into the alarm and steps back two views.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.iradio.IradioRoot;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.List;

public class AlarmPreset extends Alarm.AlarmViewBase {

    // ========================================================================================
    // Private Constant Value
    // ========================================================================================

    private static final int TITLEBAR_TITLE = R.string.T10_select_preset;

    // ========================================================================================
    // Private Variable Value
    // ========================================================================================

    /** 編集対象のアラーム */
    private AlarmBean mAlarm;

    /**
     * mInflater and mItems are set only in onGetSourceName, so createTextArrowView and createTitle
     * must not run before the first reply.
     */
    private LayoutInflater mInflater;

    private LinearLayoutEx mItems;

    /**
     * One listener instance serves every row and tells the rows apart only by their tags.
     */
    private PresetEventListener mListener = new PresetEventListener();

    /**
     * Both callbacks post their work to mHandler so that the dialog and views are touched on the
     * handler's thread.
     */
    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

        @Override
        public void onError() throws RemoteException {
            super.onError();

            mHandler.post(new Runnable() {
                public void run() {
                    mProgress.hide();
                    // release unregisters mCallback and dismisses the dialog before the parent
                    // shows its connection error.
                    release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onGetSourceName(final SourceName value) throws RemoteException {
            super.onGetSourceName(value);

            mHandler.post(new Runnable() {
                public void run() {
                    mProgress.hide();

                    // Rows are appended to mItems in this order: presets header, three presets,
                    // favorites header, favorites.
                    mInflater = LayoutInflater.from(getContext());
                    mItems    = (LinearLayoutEx)findViewById(R.id.setup_items);

                    // プリセット
                    createTitle(mItems, getContext().getString(R.string.S17_3_preset));
                    // Each preset row carries a Tag with its slot type and name. A slot whose name
                    // is null still gets a row, but createTextArrowView hides that row with GONE.
                    createTextArrowView(mItems, value.getiRadio1(), new Tag(InputSource.Type.IRADIO1, value.getiRadio1()), true);
                    createTextArrowView(mItems, value.getiRadio2(), new Tag(InputSource.Type.IRADIO2, value.getiRadio2()), true);
                    createTextArrowView(mItems, value.getiRadio3(), new Tag(InputSource.Type.IRADIO3, value.getiRadio3()), true);

                    // お気に入り
                    List<RadioStationItem> list = IradioRoot.Query.getPresetOnApp(getContext());
                    // The favorites header is added only when at least one favorite exists, so an
                    // empty list leaves just the preset section.
                    if (list.size() > 0) {
                        createTitle(mItems, getContext().getString(R.string.T10_favorites));
                    }

                    for (RadioStationItem item : list) {
                        // Favorite rows carry the RadioStationItem itself as their tag, which
                        // sends their clicks to clickPresetOnApp rather than clickPreset.
                        createTextArrowView(mItems, item.getName(), item, true);
                    }
                }
            });
        }
    };

    // ========================================================================================
    // コンストラクタ
    // ========================================================================================

    public AlarmPreset(Context context, AttributeSet attrs) {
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
        // Without an AlarmBean to edit, the view steps back before registering anything, so no
        // callback or dialog is left open.
        if (tag == null || !(tag instanceof AlarmBean)) {
            showPreviousView();
            return;
        }

        // 編集対象のアラーム取得
        mAlarm = (AlarmBean)tag;

        mProgress.doShow();

        // コールバック登録
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        // Registration comes before getSourceName so that the reply has a listener. The dialog
        // shown above is hidden by either callback.
        mService.getSourceName();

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
        GaUtil.doSendView(getContext(), "Alarm/Nap Select Preset");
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
    protected void release() {
        // コールバック削除
        mService.unregisterCallback(mCallback);

        // プログレスダイアログを閉じる
        mProgress.dismiss();
    }

    @Override
    protected void notifyRemoveView() {
        // 何もしない
    }

    /**
     * テキストと遷移矢印を表示する
     * @param parent
     * @param title
     * @param tag
     * @param enable
     */
    protected View createTextArrowView(ViewGroup parent, String title, Object tag, boolean enable) {
        // The row is inflated with attachToRoot false and added by hand at the end, after its tag,
        // listener and texts have been set.
        View item = mInflater.inflate(R.layout.setup_item_text_arrow, parent, false);

        // Tag設定
        item.setTag(tag);
        item.setOnClickListener(mListener);

        // タイトル
        TextViewEx titleText = (TextViewEx)item.findViewById(R.id.text);
        // A null title gives an empty row set to GONE. The row still holds its tag and listener,
        // but it takes no space and isn't shown.
        if (title == null) {
            titleText.setText("");
            item.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        FontUtil.setTypefaceRoman(titleText);

        // オプションテキスト
        TextViewEx optionText = (TextViewEx)item.findViewById(R.id.text_option);
        FontUtil.setTypefaceRoman(optionText);

        // Every call in this class passes true, so the option text is always kept.
        if (!enable) {
            optionText.setVisibility(View.GONE);
        }

        parent.addView(item);
        return item;
    }

    /**
     * タイトルを表示
     * @param parent
     * @param title
     */
    protected void createTitle(ViewGroup parent, String title) {
        // Needs mInflater from onGetSourceName. A null title shows as an empty header rather than
        // being skipped.
        View view = mInflater.inflate(R.layout.setup_text_title, parent, false);

        // テキスト
        TextViewEx text = (TextViewEx)view.findViewById(R.id.text_title);
        FontUtil.setTypefaceBd(text);
        if (title == null) {
            text.setText("");
        } else {
            text.setText(title);
        }
        parent.addView(view);
    }

    @Override
    public void doOnPause() {
    }

    // ========================================================================================
    // Protected Member class
    // ========================================================================================

    /**
     * 下位ビュークリック時のイベントリスナクラス.
     */
    class PresetEventListener implements View.OnClickListener {

         /**
          * Both handlers run on every click, but each checks the tag's type first. A Tag row is
          * therefore handled only by clickPreset and a RadioStationItem row only by
          * clickPresetOnApp, and a row with any other tag does nothing.
          */
         public void onClick(View v) {
             clickPreset(v);
             clickPresetOnApp(v);
        }

         private void clickPreset(View v) {
             Object tag = v.getTag();
             if (tag instanceof Tag) {
                 Tag  presetTag = (Tag)tag;
                 // IRADIO1 to IRADIO6 map to TYPE_PRESET1 to 6. Only the first three get rows
                 // here, and any other type leaves the source type unchanged but still navigates
                 // back.
                 switch (presetTag.mType) {
                 case IRADIO1:
                     mAlarm.setSourceType(AlarmBean.TYPE_PRESET1);
                     break;
                 case IRADIO2:
                     mAlarm.setSourceType(AlarmBean.TYPE_PRESET2);
                     break;
                 case IRADIO3:
                     mAlarm.setSourceType(AlarmBean.TYPE_PRESET3);
                     break;
                 case IRADIO4:
                     mAlarm.setSourceType(AlarmBean.TYPE_PRESET4);
                     break;
                 case IRADIO5:
                     mAlarm.setSourceType(AlarmBean.TYPE_PRESET5);
                     break;
                 case IRADIO6:
                     mAlarm.setSourceType(AlarmBean.TYPE_PRESET6);
                     break;
                 default:
                     break;
                 }

                 // 二つ戻る
                 showPreviousView();
                 showPreviousView();
             }
         }

         private void clickPresetOnApp(View v) {
             Object tag = v.getTag();
             if (tag instanceof RadioStationItem) {
                 // Every favorite uses TYPE_IRADIO and is told apart only by the iRadio ID set
                 // next.
                 mAlarm.setSourceType(AlarmBean.TYPE_IRADIO);

                 RadioStationItem station = (RadioStationItem)tag;
                 mAlarm.setIRadioID(station.getId());

                 // 二つ戻る
                 showPreviousView();
                 showPreviousView();
             }
         }
    }

    /**
     * Tag用クラス
     */
    public class Tag {
        /**
         * Read directly as presetTag.mType by the listener; mValue holds the preset name shown in
         * the row.
         */
        private InputSource.Type mType;
        private String mValue;

        public Tag(InputSource.Type type, String value) {
            mType  = type;
            mValue = value;
        }
        public InputSource.Type getType() {
            return mType;
        }
        public void setType(InputSource.Type type) {
            mType = type;
        }
        public String getValue() {
            return mValue;
        }
        public void setValue(String value) {
            mValue = value;
        }
    }
}
