/*
 * A four-tab bar whose icons and label colors come from skin keys looked up through SkinOperation.
 * The constructors read, by position, each tab's icon key, active icon key and label from the
 * TabBar styleable, plus two label color keys. onFinishInflate finds the tab button views, gives
 * them those attributes and sets itself as their click listener. updateTabs repaints every tab
 * from mActiveTab; it runs after inflation, on setActiveTab and on each skin change. A click is
 * turned into a tab constant and passed to the OnTabClickListener, which decides whether to call
 * setActiveTab.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends RelativeLayoutEx implements View.OnClickListener {

    /**
     * ATTR_SRCS, ATTR_SRCS_AC and ATTR_TEXTS are matched by position. Tab i takes its icon key
     * from ATTR_SRCS[i], its active icon key from ATTR_SRCS_AC[i] and its label from
     * ATTR_TEXTS[i], all as indices into the TabBar styleable.
     */
    private static final int ATTR_SRCS_AC[] = { 1, 3, 5, 7 };

    public static final int TAB_BUTTON_1 = 0;
    public static final int TAB_BUTTON_2 = 1;
    public static final int TAB_BUTTON_3 = 2;
    public static final int TAB_BUTTON_4 = 3;
    /** Invalid */
    public static final int TAB_BUTTON_INVALID = Integer.MAX_VALUE;


    /**
     * Interface definition for a callback to be invoked
     * when a view is clicked.
     */
    public interface OnTabClickListener{
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         * @param tabButtonId Id with regard to the clicked tab
         */
        void onTabClick(TabBar v, int tabButtonId);
    }

    /**
     * The order of this map sets the order in which onFinishInflate looks for buttons, and so the
     * order of mTabButtons.
     */
    private static final int INDEX_ID_MAP[] = {
        R.id.tabbar_button_1, R.id.tabbar_button_2, R.id.tabbar_button_3, R.id.tabbar_button_4,
    };



    private OnTabClickListener mOnTabClickListener = null;
    private SkinOperation mOperation;
    private String mSkinKeyTextColor;
    private String mSkinKeyTextColorActive;

    /**
     * Per-button state built in onFinishInflate. mIcon and mText are found inside the button under
     * the shared ids icon and text.
     */
    private class Views {
        String mSkinKeyIcon;
        String mSkinKeyIconActive;
        ViewGroup mButton;
        ImageView mIcon;
        TextView mText;
    }

    /**
     * Raw attribute values for one tab, read in the constructor before any child view exists, and
     * copied into Views once the children have been inflated.
     */
    private class ViewAttributes {
        String mSkinKeyIcon;
        String mSkinKeyIconActive;
        String mText;
    }

    private Views[] mTabButtons;
    private ViewAttributes[] mViewAttrs;

    /**
     * TAB_BUTTON_INVALID never equals an array position, so until setActiveTab is called every tab
     * is drawn inactive.
     */
    private int mActiveTab = TAB_BUTTON_INVALID;


    /**
     * This constructor reads no attributes, so mOperation and mViewAttrs stay null;
     * onFinishInflate then leaves the labels unset before calling updateTabs.
     */
    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomProperties(context, attrs);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperties(context, attrs);
    }

    private void getCustomProperties(Context context, AttributeSet attrs) {
        LogUtil.IN();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabBar);
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        // Indices 12 and 13 hold the normal and active label color keys. The active key may be
        // absent, and updateTabs then falls back to the normal color.
        mSkinKeyTextColor = a.getString(12);
        mSkinKeyTextColorActive = a.getString(13);
        LogUtil.d(LogUtil.formatObject("mSkinKeyTextColor", mSkinKeyTextColor));
        LogUtil.d(LogUtil.formatObject("mSkinKeyTextColorActive", mSkinKeyTextColorActive));

        List<ViewAttributes> viewAttrs = new ArrayList<ViewAttributes>();
        // This always builds four entries, one for each index triple, whether or not the layout
        // contains that many buttons.
        for (int i = 0; i < ATTR_SRCS.length; i++) {
            ViewAttributes attr = new ViewAttributes();
            attr.mSkinKeyIcon = a.getString(ATTR_SRCS[i]);
            attr.mSkinKeyIconActive = a.getString(ATTR_SRCS_AC[i]);
            attr.mText = a.getString(ATTR_TEXTS[i]);
            viewAttrs.add(attr);
        }
        mViewAttrs = viewAttrs.toArray(new ViewAttributes[0]);

        a.recycle();
    }

    private static final int ATTR_SRCS[] = { 0, 2, 4, 6 };

    private static final int ATTR_TEXTS[] = { 8, 9, 10, 11 };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.IN();

        List<Views> views = new ArrayList<Views>();
        for (int id : INDEX_ID_MAP) {
            ViewGroup button = (ViewGroup) findViewById(id);
            if (button != null) {
                Views v = new Views();
                v.mButton = button;
                v.mIcon = (ImageView) button.findViewById(R.id.icon);
                v.mText = (TextView) button.findViewById(R.id.text);

                if (mViewAttrs != null) {
                    // Attributes go to buttons in the order the buttons are found, not by their
                    // ids. If only buttons 1, 3 and 4 exist, they receive entries 0, 1 and 2.
                    int index = views.size();

                    v.mSkinKeyIcon = mViewAttrs[index].mSkinKeyIcon;
                    v.mSkinKeyIconActive = mViewAttrs[index].mSkinKeyIconActive;
                    v.mText.setText(mViewAttrs[index].mText);
                }
                views.add(v);

                // set click callback
                button.setOnClickListener(this);
            }
        }

        mTabButtons = views.toArray(new Views[0]);

        updateTabs();
        LogUtil.OUT();
    }

    @Override
    public void onClick(View v) {
        LogUtil.IN();
        // Clicks on views that are not one of the four tab ids map to TAB_BUTTON_INVALID and reach
        // no listener. The log line records the id either way.
        int tabButtonId = getIndexFromId(v.getId());
        if (TAB_BUTTON_INVALID != tabButtonId) {
            if (mOnTabClickListener != null) {
                mOnTabClickListener.onTabClick(this, tabButtonId);
            }

        }
        LogUtil.d(LogUtil.formatInt("tabButtonId", tabButtonId));

        LogUtil.OUT();
    }

    private static int getIndexFromId(int id) {
        int tabButtonId;
        switch (id) {
        case R.id.tabbar_button_1:
            tabButtonId = TAB_BUTTON_1;
            break;
        case R.id.tabbar_button_2:
            tabButtonId = TAB_BUTTON_2;
            break;
        case R.id.tabbar_button_3:
            tabButtonId = TAB_BUTTON_3;
            break;
        case R.id.tabbar_button_4:
            tabButtonId = TAB_BUTTON_4;
            break;
        default:
            tabButtonId = TAB_BUTTON_INVALID;
        }
        return tabButtonId;
    }

    /**
     * Set a callback to be invoked when this view is clicked.
     *
     * @param l listener to notify on tab clicks
     */
    public void setOnTabClickListener(OnTabClickListener l) {
        mOnTabClickListener = l;
    }

    /**
     * set active tab button
     */
    public void setActiveTab(int index) {
        // The index is not checked. A value outside the buttons, such as TAB_BUTTON_INVALID,
        // leaves every tab drawn inactive.
        mActiveTab = index;
        updateTabs();
    }

    /**
     * get active tab button
     */
    public int getActiveTab(){
        return mActiveTab;
    }

    private void updateTabs() {
        final int fontColor = mOperation.getColor(mSkinKeyTextColor);
        // Without an active color key, the active tab uses the same color as the others and is
        // marked only by its icon.
        final int fontColorAc = (mSkinKeyTextColorActive != null) ? mOperation.getColor(mSkinKeyTextColorActive) : fontColor;
        for (int i = 0; i < mTabButtons.length; i++) {
            Views view = mTabButtons[i];
            final boolean isActive = (i == mActiveTab);
            // -1 marks that no key was set; only a positive id from getResourceId replaces the
            // icon, so otherwise the icon keeps whatever it showed before.
            int resId = -1;
            if (isActive && view.mSkinKeyIconActive != null) {
                resId = mOperation.getResourceId(view.mSkinKeyIconActive);
            }
            else if (view.mSkinKeyIcon != null) {
                resId = mOperation.getResourceId(view.mSkinKeyIcon);
            }

            if (resId > 0) {
                view.mIcon.setImageResource(resId);
            }

            // a disabled tab is shown only while it is active
            if (!view.mButton.isEnabled()) {
                // Only disabled tabs have their visibility changed here; enabled tabs keep the
                // visibility set by setTabEnabled or by the layout.
                view.mButton.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
            }
            view.mText.setTextColor(isActive ? fontColorAc : fontColor);
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Icons and colors are resolved again through SkinOperation so that they reflect the new
        // skin.
        updateTabs();
    }

    /**
     * set the button to be enabled / disabled
     */
    public void setTabEnabled(int index, boolean enabled) {
        // Indices past the number of found buttons are silently ignored.
        if (mTabButtons.length > index) {
            View view = mTabButtons[index].mButton;
            view.setEnabled(enabled);
            // This is the same visibility rule updateTabs applies, so a tab disabled while active
            // stays visible until another tab becomes active.
            view.setVisibility((enabled || index == mActiveTab) ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
