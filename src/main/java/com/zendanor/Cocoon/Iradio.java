/*
 * Hosts the internet-radio screens inside one activity: a single content area shows one inflated
 * view at a time, and the inner ViewChanger keeps a stack of earlier views and their tags so Back
 * can return to them. When the service bind completes, intent extras pick the first view, which is
 * preset playback, station playback or, failing both, the station list. Tab clicks, the back key
 * and calls from the views then move through the stack, and reaching None finishes the activity.
 * Every view receives the same sound effect, service, parent activity and one shared station
 * stack. Sources other than internet radio open as separate activities, and an
 * input-source-changed result from them closes this one too.
 */
package com.zendanor.Cocoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendanor.Cocoon.iradio.data.ParseData;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.CocoonLib.other.http.HttpController;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class Iradio extends ActivityEx implements TabBar.OnTabClickListener {
    public static final String EXTRA_IRADIO = "EXTRA_IRADIO";
    public static final String EXTRA_IRADIO_NOW_PLAYING = "EXTRA_IRADIO_NOW_PLAYING";
    public static final String EXTRA_LEFT_BUTTON_BACK = "EXTRA_LEFT_BUTTON_BACK";
    public static final int TAB_BUTTON_HOME = 0;
    public static final int TAB_BUTTON_STATION_LIST = 1;
    public static final int TAB_BUTTON_FAVORITES = 2;

    protected LinearLayoutEx mProgressBar;

    private NavigationBar mTitlebar;
    private LinearLayoutEx mContent;
    private TabBar mTabBar;
    /**
     * Created at field initialisation, so its constructor's None sentinel is already on the stack
     * before onCreate runs.
     */
    private ViewChanger mViewChanger = new ViewChanger();
    private IradioViewBase mCurrentView;
    private LayoutInflater mFactory;
    private SoundEffect mSoundEffect;
    /**
     * Both flags are reset at each entry point and exposed through isNowPlaying() and
     * isLeftBtnBack(); mIsLeftBtnBack starts true so it holds even before the bind completes.
     */
    private boolean mIsNowPlaying;
    private boolean mIsLeftBtnBack = true;
    private static final int REQUEST_PLAYBACK = 256;
    /**
     * The same object as Iradio.this; showView hands it to every inflated view as its parent.
     */
    private Iradio mThis = this;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iradio);

        mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
        mTitlebar.initialize();
        mContent = (LinearLayoutEx) findViewById(R.id.iradio_content);
        mFactory = getLayoutInflater();
        mTabBar = (TabBar) findViewById(R.id.iradio_tabbar);
        mTabBar.setOnTabClickListener(this);
        mTabBar.setVisibility(View.VISIBLE);
        // One SoundEffect, built on the application context, is shared by every view that showView
        // inflates.
        mSoundEffect = new SoundEffect(getApplicationContext());
    }

    @Override
    public void onBindCompleted() {
        super.onBindCompleted();

        // Defaults that apply when the intent carries no extras or an input source not handled by
        // the switch below.
        mIsLeftBtnBack = true;
        mIsNowPlaying = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            InputSource.Type inputSource = (InputSource.Type) bundle.getSerializable(EXTRA_IRADIO);
            // A missing now-playing extra counts as true, and this value is applied only to the
            // six preset sources.
            boolean nowPlaying = bundle.getBoolean(EXTRA_IRADIO_NOW_PLAYING, true);
            switch (inputSource) {
            case IRADIO1:
            case IRADIO2:
            case IRADIO3:
            case IRADIO4:
            case IRADIO5:
            case IRADIO6:
                mIsNowPlaying = nowPlaying;
                mIsLeftBtnBack = bundle.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
                // The input source itself becomes the view tag, so the preset playback view
                // receives which preset was requested; return skips the station-list fallback.
                mViewChanger.showNextView(IradioViews.PresetPlayback, inputSource);
                return;
            case IRADIO:
                mIsNowPlaying = true;
                mIsLeftBtnBack = bundle.getBoolean(EXTRA_LEFT_BUTTON_BACK, false);
                mViewChanger.showNextView(IradioViews.StationPlayback);
                return;
            default:
            }
        }
        // Reached with no extras or any other source; the station list tab is marked active here,
        // and showView marks it again through updateTabBarVisibility.
        mTabBar.setActiveTab(Iradio.TAB_BUTTON_STATION_LIST);
        mViewChanger.showNextView(IradioViews.StationList);
    }

    @Override
    public void doOnResume() {
        // Calls are forwarded only once a view exists: after the bind, and while the changer is
        // not at None, its value before the first view and after closing.
        if (isBindCompleted()) {
            IradioViews view = mViewChanger.getCurrent();
            if (view != null && view != IradioViews.None) {
                mCurrentView.doOnResume();
            }
        }
    }

    @Override
    public void doOnPause() {
        // Same guard as doOnResume, so a pause never reaches a view before one has been shown.
        if (isBindCompleted()) {
            IradioViews view = mViewChanger.getCurrent();
            if (view != null && view != IradioViews.None) {
                mCurrentView.doOnPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the view stack instead of leaving the activity, and the key is consumed. The
        // activity finishes when the stack unwinds to None, or at once before the first view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentView == null) {
                finish();
            } else {
                mCurrentView.showPreviousView();
            }
            return true;
        }
        return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void showProgress() {
        // mProgressBar is assigned only here, so hideProgress and isProgressShowing need
        // showProgress to have run at least once.
        mProgressBar = (LinearLayoutEx) findViewById(R.id.iradio_progress_bar);
        mProgressBar.setVisibility(LinearLayoutEx.VISIBLE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(LinearLayoutEx.GONE);
    }

    public boolean isProgressShowing() {
        return mProgressBar.getVisibility() == LinearLayoutEx.VISIBLE;
    }

    public void showPlayback(InputSource inputSource) {
        // Both flags start cleared; only the two radio branches set them, while branches that open
        // another activity pass the back flag in the intent instead.
        mIsLeftBtnBack = true;
        mIsNowPlaying = false;

        Intent intent = null;
        // The input source's function value is mapped to its Type to choose the branch.
        InputSource.Type type = InputSource.Type.getObject(inputSource.getFunction());
        switch (type) {
        case IRADIO1:
        case IRADIO2:
        case IRADIO3:
        case IRADIO4:
        case IRADIO5:
        case IRADIO6:
            mIsLeftBtnBack = true;
            mIsNowPlaying = true;
            // Radio sources stay in this activity: the current view plays its sound, releases, and
            // pushes the playback view with the preset type as its tag.
            mCurrentView.showNextView(IradioViews.PresetPlayback, type);
            break;
        case IRADIO:
            mIsLeftBtnBack = true;
            mIsNowPlaying = true;
            mCurrentView.showNextView(IradioViews.StationPlayback);
            break;
        case AIRPLAY:
            intent = new Intent(getApplicationContext(), AirPlay.class);
            intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
            break;
        case AUX:
            // AUX opens no screen here, so the activity simply closes.
            finish();
            break;
        case IDEVICE:
            intent = new Intent(getApplicationContext(), Dock.class);
            intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
            break;
        case USB:
            intent = new Intent(getApplicationContext(), Usb.class);
            intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
            break;
        case SERVER:
            intent = new Intent(getApplicationContext(), MediaLibraryPlayback.class);
            // This target reads the back flag under its own key, which differs from
            // EXTRA_LEFT_BUTTON_BACK.
            intent.putExtra(MediaLibraryPlayback.EXTRA_LEFT_BUTTON_BACK, true);
            break;
        case QPLAY:
            intent = new Intent(getApplicationContext(), MediaLibraryPlayback.class);
            intent.putExtra(MediaLibraryPlayback.EXTRA_LEFT_BUTTON_BACK, true);
            break;
        // Unlisted types leave intent null, so nothing is opened.
        default:
            break;
        }

        if (intent != null) {
            // Started for a result so that onActivityResult can close this activity when the
            // playback screen reports an input-source change.
            startActivityForResult(intent, REQUEST_PLAYBACK);
            overridePendingTransition(R.anim.screen_enter, 0);
        }
    }

    public void showNextPlayback(IradioViews views) {
        showNextPlayback(views, null);
    }

    public void showNextPlayback(IradioViews views, Object tag) {
        // Unlike showPlayback's radio branches, this marks the next view as not now-playing; the
        // tag passes unchanged through the current view's showNextView.
        mIsLeftBtnBack = true;
        mIsNowPlaying = false;

        mCurrentView.showNextView(views, tag);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch (requestCode){
        case REQUEST_PLAYBACK:
            // A playback activity that reports an input-source change closes this one as well; any
            // other result keeps it open.
            if( RESULT_INPUT_SOURCE_CHANGED == resultCode ){
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        
    }

    public boolean isNowPlaying() {
        return mIsNowPlaying;
    }

    public boolean isLeftBtnBack() {
        return mIsLeftBtnBack;
    }
    
    /** 
     *	底部选项卡点击事件
     *
     *	@param	bar         底部选项卡控件
     *	@param	button      被点击选项下标
     *	@return		无
     *
     */
    @Override
    public void onTabClick(TabBar bar, int button) {
        switch (button) {
        case TAB_BUTTON_HOME:
            // IRADIO DIALOG CLOSE
            mViewChanger.showNextView(IradioViews.None);
            break;
        case TAB_BUTTON_STATION_LIST:
            // Pressing the already active tab does nothing, so no duplicate entry is pushed;
            // switching tabs does push, so Back from Favorites returns to the station list.
            if (bar.getActiveTab() != Iradio.TAB_BUTTON_STATION_LIST) {
                mViewChanger.showNextView(IradioViews.StationList);
            }
            break;
        case TAB_BUTTON_FAVORITES:
            if (bar.getActiveTab() != Iradio.TAB_BUTTON_FAVORITES) {
                mViewChanger.showNextView(IradioViews.Favorites);
            }
            break;
        }
        bar.setActiveTab(button);
    }

    /** 
     *	返回主页
     *
     *	@param	无
     *	@return		无
     *
     */
    public void gotoHome() {
        // Same close path as the Home tab; the null tag means no input-source-changed result is
        // set.
        mViewChanger.showNextView(IradioViews.None);
    }

//----------------------------------------------------------------------
// IRADIO VIEWS CHANGE CLASS
//----------------------------------------------------------------------
    /**
     * 视图切换类，通过堆栈的方式，切换视图
     * 同时需要保存当前界面的输入参数
     * Class of switching View By Stack,
     * Meanwhile needs to remember the Input parameters of current screen
     */
    class ViewChanger {
        /**
         * Each entry pairs the view that was current before a forward move with the tag passed for
         * that move.
         */
        private Stack<StackData> mStack = new Stack<StackData>();
        private IradioViews mCurrent = IradioViews.None;
        /**
         * One station stack for the whole activity, handed to every inflated view, so its contents
         * survive view swaps.
         */
        private Stack<ParseData> mStationStack = new Stack<ParseData>();
        
        private class StackData {
            public Object tag;
            public IradioViews view;

            public StackData(IradioViews view, Object tag) {
                this.tag = tag;
                this.view = view;
            }
        }

        protected ViewChanger() {
            // Sentinel kept beneath the first real entry, so showPreviousView can still peek a tag
            // after popping the entry for the first view.
            mStack.push(new StackData(IradioViews.None, null));
        }

        protected void close() {
            mStack.clear();
        }

        protected IradioViews getCurrent() {
            return mCurrent;
        }

        protected void showPreviousView() {
            // Trace: showNextView(StationList, null) pushes (None, null), then
            // showNextView(StationPlayback, t) pushes (StationList, t). Back pops (StationList, t)
            // and peeks (None, null), so StationList is rebuilt with null, the tag it was first
            // shown with, while t belonged to the playback view. A second Back pops None and
            // closes.
            IradioViews next = IradioViews.None;
            Object obj = null;
            if (!mStack.empty()) {
                // The leaving view stores its data before it is replaced; on an empty stack this
                // is skipped and the None fallback closes the activity.
                mCurrentView.storeAppData();
                next = mStack.pop().view;
                if (!mStack.empty()) {
                    obj = mStack.peek().tag;
                }
            }
            showView(next, obj);
        }

        protected void showNextView(IradioViews next) {
            showNextView(next, null);
        }

        protected void showNextView(IradioViews next, Object obj) {
            // The entry records the view to return to, while the tag stored beside it belongs to
            // the new view; showPreviousView peeks it once the entry above has been popped.
            mStack.push(new StackData(mCurrent, obj));
            showView(next, obj);
        }

        protected void showView(IradioViews next, Object obj) {
            // None is never inflated, because its getId throws; it clears everything and finishes,
            // and sets the input-source-changed result only when the tag is Boolean true.
            if (next == IradioViews.None) {
                // IRADIO DIALOG CLOSE
                mContent.removeAllViews();
                mStack.clear();
                mCurrent = IradioViews.None;
                if (obj instanceof Boolean) {
                    if ((Boolean) obj) {
                        setResult(RESULT_INPUT_SOURCE_CHANGED);
                    }
                }

                finish();
            } else {
                updateTabBarVisibility(next);

                if (mCurrentView != null) {
                    // The old view is released before removal; when the change started in a view's
                    // own showNextView or showPreviousView, that method has already called
                    // release.
                    mCurrentView.release();
                }
                mContent.removeAllViews();
                // Inflated with mContent as parent but not attached, so its layout params come
                // from mContent; addView attaches it after setup.
                mCurrentView = (IradioViewBase) mFactory.inflate(next.getId(), mContent, false);
                // The station stack and tag are set before initializes, which calls initialize(),
                // so initialize can read them; the view changer is set afterwards, so initialize
                // cannot navigate or update the navigation bar through it.
                mCurrentView.setStationStack(mStationStack);
                mCurrentView.setTag(obj);
                mCurrentView.initializes(mSoundEffect, Iradio.this.mService, mThis);
                mCurrentView.setViewChanger(this);
                mTitlebar.setView(mCurrentView);
                mContent.addView(mCurrentView);
                // mCurrent changes only after the new view is in place, so the next push records
                // this view as the one to return to.
                mCurrent = next;
            }
        }

        public void updateNavigationBar(NavigationBar.Controller controller) {
            mTitlebar.setView(controller);
        }

        public void updateTabBarVisibility(IradioViews next) {
            // Playback views hide the tab bar, and the list views also sync the active tab; Root
            // and FavoritesEdit show the bar without changing the active tab, and None never
            // reaches this method.
            switch (next) {
            case StationPlayback:
            case PresetPlayback:
                mTabBar.setVisibility(TabBar.GONE);
                break;
            case StationList:
                mTabBar.setActiveTab(TAB_BUTTON_STATION_LIST);
                mTabBar.setVisibility(TabBar.VISIBLE);
                break;
            case Favorites:
                mTabBar.setActiveTab(TAB_BUTTON_FAVORITES);
                mTabBar.setVisibility(TabBar.VISIBLE);
                break;
            default:
                mTabBar.setVisibility(TabBar.VISIBLE);
                break;
            }
        }
    }

//----------------------------------------------------------------------
// IRADIO VIEWS
//----------------------------------------------------------------------
    /**
     *	枚举，记录当前显示的iRadio界面视图
     */
    public enum IradioViews {
        /**
         * Each constant returns the layout inflated for it; None has no layout and throws, because
         * showView handles None before it inflates anything.
         */
        Root {
            @Override
            public int getId() {
                return R.layout.iradio_root;
            }
        },
        PresetPlayback {
            @Override
            public int getId() {
                return R.layout.iradio_preset_playback;
            }
        },
        StationList {
            @Override
            public int getId() {
                return R.layout.iradio_station_list;
            }
        },
        StationPlayback {
            @Override
            public int getId() {
                return R.layout.iradio_station_playback;
            }
        },
        Favorites {
            @Override
            public int getId() {
                return R.layout.iradio_favorites;
            }
        },
        FavoritesEdit {
            @Override
            public int getId() {
                return R.layout.iradio_favorites_edit;
            }
        },
        None {
            @Override
            public int getId() {
                throw new RuntimeException("Error IradioViews.None#getId()");
            }
        };

        public abstract int getId();
    }

    /**
     *	视图模板类，包含通用的一些方法，例如显示下一个视图等
     */
    public static abstract class IradioViewBase extends LinearLayoutEx implements NavigationBar.Controller {
        /**
         * Created only by the AttributeSet constructor, which is the one layout inflation uses, so
         * views built by showView have it.
         */
        protected CommonProgressDialog mProgress;
        protected SoundEffect mSoundEffect;
        protected ServiceAdapter mService;
        protected Iradio mParent;
        protected Stack<ParseData> mStationStack;
        
        /**
         * Created on the thread that constructs the view, the UI thread during inflation in
         * showView; worker threads post their UI updates through it.
         */
        protected Handler mHandler = new Handler();
        /**
         * Held weakly so a view does not keep the changer alive; the navigation methods skip the
         * call once it has been cleared.
         */
        protected WeakReference<ViewChanger> mViewChanger;

        public IradioViewBase(Context context, AttributeSet attrs) {
            super(context, attrs);

            mProgress = new CommonProgressDialog(context);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage(context.getString(R.string.S01_loading));
        }

        public IradioViewBase(Context context) {
            super(context);
        }

        private void setViewChanger(ViewChanger viewChanger) {
            mViewChanger = new WeakReference<ViewChanger>(viewChanger);
        }

        private void setStationStack(Stack<ParseData> stack) {
            mStationStack = stack;
        }

        /**
         * Fields are assigned before initialize() is called, so subclasses can use the sound
         * effect, service and parent there.
         */
        private void initializes(SoundEffect soundeffect, ServiceAdapter service, Iradio mThis) {
            mSoundEffect = soundeffect;
            mService = service;
            mParent = mThis;
            initialize();
        }

        @Override
        public Integer getLeftTextColor() {
            return null;
        }

        @Override
        public Integer getRightTextColor() {
            return null;
        }

        @Override
        public Integer getLeftTextColorId() {
            return null;
        }

        @Override
        public Integer getRightTextColorId() {
            return null;
        }

        public abstract void doOnResume();

        public abstract void doOnPause();

        protected abstract void release();

        public void showNextView(IradioViews views, Object tag) {
            // The sound plays and release() runs even when the changer is gone; in that case no
            // view change follows.
            ViewChanger viewChanger = mViewChanger.get();
            mSoundEffect.setSoundEffect();
            release();

            if (viewChanger != null) {
                viewChanger.showNextView(views, tag);
            }
        }

        public void showNextView(IradioViews views) {
            showNextView(views, null);
        }

        public void showPreviousView() {
            ViewChanger viewChanger = mViewChanger.get();
            mSoundEffect.setSoundEffect();
            release();

            if (viewChanger != null) {
                viewChanger.showPreviousView();
            }
        }

        protected void updateNavigationBar() {
            ViewChanger viewChanger = mViewChanger.get();
            // Hands this view to the title bar as its controller, just as showView does right
            // after inflating.
            viewChanger.updateNavigationBar(this);
        }

        public void createConverArt(final String converartUrl, final String proxyServer, final int proxyPort) {
            // A non-null URL is fetched on a new thread; a null URL skips the fetch and goes
            // straight to the default art, still posted through the handler.
            if (converartUrl != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = HttpController.fetch(converartUrl, proxyServer, proxyPort);
                        // Runs on the worker thread; onGetConverArt moves the UI work onto the
                        // handler.
                        onGetConverArt(bitmap);
                    }
                }).start();
            } else {
                onGetConverArt(null);
            }
        }

        public void onGetConverArt(final Bitmap bitmap) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageViewEx imageCoverArt = (ImageViewEx) findViewById(R.id.coverart_image);
                        if (bitmap != null) {
                            BitmapDrawable bd = new BitmapDrawable(bitmap);
                            // The art is sized as a 250 dp square in pixels: at density 2.0 that
                            // is (int)(250 * 2.0) = 500, and at 1.5 it is 375.
                            float density = getContext().getResources().getDisplayMetrics().density;
                            int size = (int) (250 * density);
                            imageCoverArt.getLayoutParams().height = size;
                            imageCoverArt.getLayoutParams().width = size;
                            imageCoverArt.setImageDrawable(bd);
                        } else {
                            // A null bitmap, including the case where no URL was given, shows the
                            // skin's default radio icon.
                            imageCoverArt.setImageResourceSkin(R.drawable.icon_defaultiradio);
                        }

                        imageCoverArt.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        protected void showKeyBoard(final EditTextEx editText) {
            // Runs on the handler 150 ms later; toggleSoftInput is followed by showSoftInput aimed
            // at the given field.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    inputmanger.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 150);
        }

        protected void hideKeyBoard() {
            InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses this view's window token, so it acts on the window this view is attached to.
            inputmanger.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }
}
