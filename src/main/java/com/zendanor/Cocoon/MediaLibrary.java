/*
 * Hosts the media library as one activity whose screens are layouts swapped into one frame. After
 * the service bind completes, the Servers tab is activated and TransitionManager, which holds this
 * activity as its owner, builds the server list as the root. startScreen and restoreScreen inflate
 * a layout and hand any Screen the shared ActivityControllerImpl, whose nav-bar setters only
 * change NavBarController state until updateNavigationBar pushes it to the bar. NowPlayingWatcher
 * callbacks are registered on bind and resume and dropped on pause; status updates show or hide
 * the Now Playing right button, and tapping it asks for the input source, whose answer picks the
 * activity to launch. A launched activity returning RESULT_INPUT_SOURCE_CHANGED finishes this one.
 */
package com.zendanor.Cocoon;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendanor.Cocoon.medialibrary.TransitionManager;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.util.AsyncThumbnailLoader;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.NowPlayingWatcher;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.TabBar;

/**
 * Hosts the media-server screens, starting from the server list. A screen is one layout swapped
 * into screen_root through TransitionManager, and it drives the shared navigation and tab bars
 * through ActivityController.
 */
public class MediaLibrary extends ActivityEx implements TabBar.OnTabClickListener,
        TransitionManager.Owner, View.OnClickListener {
    /**
     * Shared by startPlaybackActivity and by the activities launched from onSIStatusObtained, so
     * onActivityResult treats a result from any of them the same way.
     */
    private static final int REQUEST_MEDIALIBRARY_PLAYBACK = 256;

    /**
     * Loaded once in onCreate and reused each time a screen calls setLeftButtonToHome.
     */
    private Drawable mDrawableIconHome;

    /**
     * A constant true, so onKeyDown always checks for the add-playlist back-key case.
     */
    private static final boolean ENABLE_HARDKEYS = true;

    /**
     * A colour resource id. It is applied to the right button only while the watcher reports
     * STATUS_PLAYING and the button is in Now Playing mode.
     */
    private static final int TEXT_COLOR_NOW_PLAYING = R.color.tab_bule;

    private ViewGroup mScreenRoot;
    private FrameLayout mExtraTabBar;
    /**
     * Null until the first screen is inflated. initScreen uses null to decide whether to build the
     * root. inflateScreenView sets it back to null before inflating, so a failed inflate leaves no
     * current screen.
     */
    private View mCurrentScreen;
    /**
     * Shown by setUILockState(true) before another activity is launched. doOnResume hides it, and
     * so does every screen change.
     */
    private View mScreenLockView;

    private NavigationBar mNavBar;
    /**
     * Holds the nav bar's title, buttons and listener as plain fields. The bar sees changes only
     * after updateNavigationBar.
     */
    private NavBarController mNavBarController;
    private TabBar mTabBar;
    /**
     * Set by the current screen. While it is non-null it receives every tab click, and
     * onTabClick's default handling is skipped.
     */
    private TabBar.OnTabClickListener mOnTabClickListener;
    private Handler mHandler;

    private CommonProgressDialog mProgress;
    /**
     * Both are created at field initialisation, so they exist before onCreate. TransitionManager
     * is given this activity as its owner.
     */
    private ActivityControllerImpl mController = new ActivityControllerImpl();
    private TransitionManager mTransitionManager = new TransitionManager(this);

    /**
     * Last visibility derived from the watcher: false only for STATUS_OTHER. It is kept even while
     * the right button is something else, so setRightButtonToNowPlaying can apply it later.
     */
    private boolean mNowPlayingVisible = false;
    /**
     * Set by a Now Playing tap and cleared after onSIStatusObtained handles it, so input-source
     * results that no tap asked for are ignored.
     */
    private boolean mNowPlayingButtonPressed = false;
    private NowPlayingWatcher mNowPlayingWatcher;
    /**
     * True only after setRightButtonToNowPlaying. Every other right-button setter clears it. It
     * selects the branch in onRightButtonClick and decides whether status updates touch the bar.
     */
    private boolean mRightButtonIsNowPlaying = false;

    /**
     * HOME broadcast for quick navigation.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is only logged. Any receipt of this action ends the whole media library,
            // not just the current screen.
            if (intent.getAction().equals("ACTION_gotoHome")) {
                LogUtil.d("<J.Doe> ACTION_gotoHome was recieved. intent val: "
                        + intent.getIntExtra("ACTION_gotoHome", 0));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawableIconHome = IconState.getIconHome( getApplicationContext() );

        mHandler = new Handler();
        // The Handler is created on the thread running onCreate, so work posted to it, including
        // the watcher's and the error dialog's, runs on the UI thread.
        mNowPlayingWatcher = new NowPlayingWatcher(this, mHandler);

        // The frame (navigation bar, screen_root, tab bar: Home, Playlists, Servers) is the same as
        // the local-contents one.
        setContentView(R.layout.localcontents);

        mNavBar =  (NavigationBar) findViewById(R.id.navigation_bar);
        mNavBar.initialize();
        mNavBarController = new NavBarController();

        mTabBar =  (TabBar) findViewById(R.id.tabbar);
        // Tab clicks come back to onTabClick, which forwards them to a screen's listener when one
        // is set.
        mTabBar.setOnTabClickListener(this);

        mScreenRoot = (ViewGroup) findViewById( R.id.screen_root );
        mExtraTabBar = (FrameLayout) findViewById(R.id.extra_tabbar);
        mScreenLockView = findViewById(R.id.screen_lock);
        // Setting a click listener makes the lock view clickable, so while it is visible it
        // consumes the touches it receives.
        mScreenLockView.setOnClickListener( this );

        mProgress = new CommonProgressDialog(this);
        mProgress.setProgressStyle( ProgressDialog.STYLE_SPINNER );

        // Register broadcast receiver for Home navigation.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_gotoHome");
        // Registered here and unregistered only in onDestroy, so the Home broadcast is handled
        // even while this activity is paused behind a playback activity.
        registerReceiver( mReceiver, filter );
    }

    @Override
    public void onBindCompleted()
    {
        super.onBindCompleted();

        // Screens are built here rather than in onCreate because registerCallbacks and the
        // controller's service accessors use mService, which is available only after binding.
        initScreen();
    }
    
    private void initScreen()
    {
        // Only the first bind builds the root server list. Later binds keep the current screen and
        // just re-register the callbacks. The server list itself reopens the last server.
        if( mCurrentScreen == null )
        {
            // The tab is set before newRoot, so the Servers tab is already active when the server
            // list appears.
            mTabBar.setActiveTab(ActivityController.TAB_BUTTON_SERVERS);
            mTransitionManager.newRoot( R.layout.medialibrary_serverlist, null );
        }
        
        registerCallbacks();
    }
    
    @Override
    public void doOnResume() {
        // Clears the lock set before a playback or source activity was launched, once the user
        // returns here.
        mController.setUILockState( false );
        
        // Before the bind completes, onBindCompleted does the registration instead, so callbacks
        // are not registered with the service twice.
        if( isBindCompleted() ) {
            registerCallbacks();
        }
    }
    
    @Override
    public void doOnPause() {
        // Status callbacks are active only while this activity is in the foreground. doOnResume or
        // onBindCompleted adds them back.
        unregisterCallbacks(true);
    }
    
    @Override
    protected void onDestroy() {
        AsyncThumbnailLoader.destroy();
        // Dismissed, not hidden, because the dialog is reused across hideProgress calls and is
        // released only here.
        mProgress.dismiss();

        super.onDestroy();

        unregisterReceiver(mReceiver);   // Unregister the Home navigation receiver.
    }

    /**
     * ActivityEx's registerDLNAPlayback is kept: it registers only while the last input source is
     * the server, which is the source this activity plays to.
     */
    private void registerCallbacks() {
        mNowPlayingWatcher.registerCallbacks(mService, mNowPlayingListener);
        registerDLNAPlayback();
    }
    
    private void unregisterCallbacks(boolean unregisterService) {
        mNowPlayingWatcher.unregisterCallbacks(mService,  unregisterService);
        unregisterDLNAPlayback();
    }
    
    /**
     * The old screen, the extra tab bar and the lock view are torn down, and both bars are made
     * visible, before the new screen's initialize runs. That order lets a screen hide a bar or
     * inflate the extra tab bar during initialize without the reset undoing it.
     */
    private void inflateScreenView(int layoutId, Bundle params, TransitionManager.State state) {
        mScreenRoot.removeAllViews();
        mCurrentScreen = null;
        mController.destroyLayoutInExtraTabBar();
        mScreenLockView.setVisibility(View.GONE);
        mController.setNavigationBarVisible(true);
        mController.setTabBarVisible(true);
        // attachToRoot is false, so screen_root supplies the layout params and the view is added
        // explicitly below.
        View view = getLayoutInflater().inflate(layoutId, mScreenRoot, false);
        if( view != null ) {
            mScreenRoot.addView(view);
            // A layout that does not implement Screen is still shown, but it gets no controller,
            // params or state.
            if( view instanceof Screen ) {
                ((Screen)view).initialize(mController, params, state);
            }
            mCurrentScreen = view;
        }        
    }

    /**
     * Returns null when no screen is shown or the shown layout is not a Screen.
     */
    public TransitionManager.State getCurrentScreenState() {
        if( mCurrentScreen != null && mCurrentScreen instanceof Screen )
            return ((Screen)mCurrentScreen).getCurrentState();
        return null;
    }
    /**
     * A state's screen kind is a layout id. Inflating that layout with the saved state lets the
     * screen rebuild where it left off. A null state leaves the current screen in place.
     */
    public void restoreScreen(TransitionManager.State xstate, Bundle params) {
        if( xstate != null )
            inflateScreenView(xstate.getScreenKind(), params, xstate);
    }
    
    /**
     * A null state tells the screen it is starting fresh.
     */
    public void startScreen(int layoutId, Bundle params) {
        inflateScreenView(layoutId, params, null);
    }

    public void finishActivity() {
        mController.finishActivity();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under this request code, any other result just returns. The UI lock is cleared by
        // doOnResume either way.
        switch(requestCode) {
        case REQUEST_MEDIALIBRARY_PLAYBACK:
            if( RESULT_INPUT_SOURCE_CHANGED == resultCode ) {
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Every setter returns this so calls can be chained. Nav-bar setters change only
     * NavBarController fields and need updateNavigationBar to show. Bar visibility and tab setters
     * act on the views at once.
     */
    private class ActivityControllerImpl implements ActivityController {
    
        public ActivityControllerImpl(){}
        
        public ActivityController setTitle(CharSequence title) {
            mNavBarController.setTitle(title);
            return this;
        }
    
        public ActivityController setTitle(int stringId) {
            mNavBarController.setTitle(stringId);
            return this;
        }
        
        public ActivityController setOnNavigationBarButtonClickListener(OnNavigationBarButtonClickListener listener) {
            mNavBarController.setOnNavigationBarButtonClickListener(listener);
            return this;
        }
        
        public ActivityController setLeftButtonVisible(boolean visible) {
            mNavBarController.setLeftButtonVisible(visible);
            return this;
        }
        
        public ActivityController setLeftButtonToBack() {
            mNavBarController.setLeftButton(R.string.M01_back);
            return this;
        }
        
        /**
         * Only the drawable is replaced. The left button's previous text id is kept.
         */
        public ActivityController setLeftButtonToHome() {
            mNavBarController.setLeftButton( mDrawableIconHome );
            return this;
        }
    
        /**
         * Each right-button setter other than setRightButtonToNowPlaying clears the Now Playing
         * flag, so a later tap goes to the screen's listener instead of the watcher.
         */
        public ActivityController setRightButtonVisible(boolean visible) {
            mNavBarController.setRightButtonVisible(visible);
            MediaLibrary.this.mRightButtonIsNowPlaying = false;
            return this;
        }
        
        public ActivityController setRightButton(int stringId) {
            mNavBarController.setRightButton(stringId);
            mNavBarController.setRightButtonTextColorToDefault();
            MediaLibrary.this.mRightButtonIsNowPlaying = false;
            return this;
        }
        
        public ActivityController setRightButton(Drawable image) {
            mNavBarController.setRightButton(image);
            MediaLibrary.this.mRightButtonIsNowPlaying = false;
            return this;
        }
    
        /**
         * Visibility follows the last watcher status; for example, after STATUS_OTHER the button
         * stays invisible until a different status arrives. The text colour is left as it was
         * until the next status update sets it.
         */
        public ActivityController setRightButtonToNowPlaying() {
            mNavBarController.setRightButton(R.string.M01_now_playing);
            mNavBarController.setRightButtonVisible(mNowPlayingVisible);
            MediaLibrary.this.mRightButtonIsNowPlaying = true;
            return this;
        }
        
        public ActivityController setNavigationBarVisible(boolean visible) {
            mNavBar.setVisibility(visible ? View.VISIBLE : View.GONE);        
            return this;
        }
        
        /**
         * Nothing set through the nav-bar setters reaches the bar until this passes the controller
         * to it.
         */
        public ActivityController updateNavigationBar() {
            mNavBar.setView( mNavBarController );
            return this;
        }
        
        public ActivityController setActiveTab(int tabId) {
            mTabBar.setActiveTab(tabId);        
            return this;
        }
    
        public ActivityController setTabButtonEnabled(int tabId, boolean enabled) {
            mTabBar.setTabEnabled(tabId, enabled);        
            return this;
        }
    
        /**
         * Passing null restores the default handling in onTabClick.
         */
        public ActivityController setOnTabButtonClickListener(TabBar.OnTabClickListener listener) {
            mOnTabClickListener = listener;        
            return this;
        }
    
        public ActivityController setTabBarVisible(boolean visible) {
            mTabBar.setVisibility(visible ? View.VISIBLE : View.GONE);        
            return this;
        }
    
        public TransitionManager getTransitionManager() {
            return mTransitionManager;
        }
    
        /**
         * The screen is locked before the launch, so taps cannot reach the current screen while
         * the playback activity starts. The extra asks for a back button on the left.
         */
        public void startPlaybackActivity() {
            setUILockState(true);
    
            Intent intent = new Intent(getApplicationContext(), MediaLibraryPlayback.class);
            intent.putExtra(MediaLibraryPlayback.EXTRA_LEFT_BUTTON_BACK, true);
            startActivityForResult(intent, REQUEST_MEDIALIBRARY_PLAYBACK);
        }

        public void finishActivity() {
            MediaLibrary.this.finish();
        }

        /**
         * One dialog is shared by all screens, so a second showProgress only replaces the message.
         */
        public void showProgress(String msg) {
            mProgress.setMessage( msg );
            mProgress.doShow();
        }
        
        public void showProgress(int msgId) {
            mProgress.setMessage( getString(msgId) );
            mProgress.doShow();
        }
        
        public void hideProgress() {
            mProgress.hide();
        }

        public void setUILockState(boolean lock) {
            mScreenLockView.setVisibility(lock ? View.VISIBLE : View.GONE);
        }
        
        /**
         * Each call adds another view to the extra tab bar. destroyLayoutInExtraTabBar removes
         * them all, and inflateScreenView calls it on every screen change.
         */
        public View inflateLayoutInExtraTabBar(int layoutId) {
            View result = LayoutInflater.from( getApplicationContext() ).inflate( layoutId, mExtraTabBar, false );
            if( result != null ) {
                mExtraTabBar.addView( result );
                mExtraTabBar.setVisibility( View.VISIBLE );
            }
            return result;
        }
        public void destroyLayoutInExtraTabBar() {
            mExtraTabBar.setVisibility( View.GONE );
            mExtraTabBar.removeAllViews();
        }
        
        public boolean isDemoMode() {
            return mService.isDemoMode();
        }
    
        public Handler getUIThreadHandler() {
            return mHandler;
        }

        /**
         * The height of the default display, in pixels.
         */
        public int getDisplayHeight() {
            return getWindowManager().getDefaultDisplay().getHeight();
        }
        
        public ServiceAdapter getServiceAdapter() {
            return mService;
        }

        public void showAlertDialog(CommonAlertDialog alertDialog) {
            showDialog( alertDialog );
        }
    
    }
    
    /**
     * A plain state holder. The title is either a resource id or text; setting one clears the
     * other, to 0 or null. Visibility fields hold View constants. Because View.VISIBLE is 0, a
     * button that was never set reports visible with text id 0.
     */
    private class NavBarController implements NavigationBar.Controller {
        private int mTitleResId;
        private CharSequence mTitleVar = null;
        private Integer mRightButtonTextColorId;
        private int mLeftButtonVisible;
        private int mLeftButtonText;
        private Drawable mLeftButtonDrawable;
        private int mRightButtonVisible;
        private int mRightButtonText;
        private Drawable mRightButtonDrawable;

        private OnNavigationBarButtonClickListener mNavBarButtonClickListener;
        
        public NavBarController() {}
        
        public int getTitleTextId() {
            return mTitleResId;
        }
        public CharSequence getTitleText() {
            return mTitleVar;
        }
        
        public void setTitle(int resId) {
            mTitleResId = resId;
            mTitleVar = null;
        }
        public void setTitle(CharSequence text) {
            mTitleVar = text;
            mTitleResId = 0;
        }
        
        public Integer getLeftTextColorId() {
            return null;
        }
        public Integer getLeftTextColor() {
            return null;
        }
        
        public int getLeftButtonVisibility() {
            return mLeftButtonVisible;
        }
        public int getLeftButtonTextId() {
            return mLeftButtonText;
        }
        public Drawable getLeftButtonImage() {
            return mLeftButtonDrawable;
        }
        
        public void onLeftButtonClick() {
            onClick(OnNavigationBarButtonClickListener.BUTTON_LEFT);
        }
        
        /**
         * false maps to INVISIBLE, not GONE, so a hidden button still takes up its space.
         */
        public void setLeftButtonVisible(boolean visible) {
            setLeftButtonVisible(visible ? View.VISIBLE : View.INVISIBLE);
        }
        public void setLeftButtonVisible(int visible) {
            mLeftButtonVisible = visible;
        }
        
        /**
         * A text id clears any drawable. Setting a drawable keeps the old text id.
         */
        public void setLeftButton(int resId) {
            setLeftButtonVisible(View.VISIBLE);
            mLeftButtonText = resId;
            mLeftButtonDrawable = null;
        }
        public void setLeftButton(Drawable image) {
            setLeftButtonVisible(View.VISIBLE);
            mLeftButtonDrawable = image;
        }
        
        public Integer getRightTextColorId() {
            return mRightButtonTextColorId;
        }
    
        public Integer getRightTextColor() {
            return null;
        }
        
        public int getRightButtonVisibility() {
            return mRightButtonVisible;
        }
        public int getRightButtonTextId() {
            return mRightButtonText;
        }
        public Drawable getRightButtonImage() {
            return mRightButtonDrawable;
        }
        
        /**
         * In Now Playing mode the screen's listener is not called. The tap only asks the watcher
         * for the input source, and the answer arrives in onSIStatusObtained.
         */
        public void onRightButtonClick() {
            if( mRightButtonIsNowPlaying ) {
                mNowPlayingButtonPressed = true;
                mNowPlayingWatcher.requestGetSIStatus(mService);
            } else {
                onClick(OnNavigationBarButtonClickListener.BUTTON_RIGHT);
            }
        }
        
        public void setRightButtonVisible(boolean visible) {
            setRightButtonVisible(visible ? View.VISIBLE : View.INVISIBLE);
        }
        public void setRightButtonVisible(int visible) {
            mRightButtonVisible = visible;
        }
        
        public void setRightButton(int resId) {
            setRightButtonVisible(View.VISIBLE);
            mRightButtonText = resId;
            mRightButtonDrawable = null;
        }
        public void setRightButton(Drawable image) {
            setRightButtonVisible(View.VISIBLE);
            mRightButtonDrawable = image;
        }
    
        /**
         * Boxed so that null can mean the default colour, as set by
         * setRightButtonTextColorToDefault.
         */
        public void setRightButtonTextColorId(int c) {
            mRightButtonTextColorId = c;
        }
    
        public void setRightButtonTextColorToDefault() {
            mRightButtonTextColorId = null;
        }
    
        /**
         * With no listener set, the click is dropped.
         */
        private void onClick(int buttonId) {
            if( mNavBarButtonClickListener != null )
                mNavBarButtonClickListener.onClick(buttonId);
        }
    
        public void setOnNavigationBarButtonClickListener(OnNavigationBarButtonClickListener listener) {
            mNavBarButtonClickListener = listener;
        }
    
        public void initialize() {
        }
        public void storeAppData(){
        }
    }
    
    /**
     * Implemented by the root view of a screen layout. initialize gets a null state for a new
     * screen, or the saved state on restore. getCurrentState supplies the snapshot used by
     * getCurrentScreenState and the back-key check.
     */
    public interface Screen {
        public void initialize(ActivityController controller, Bundle params, TransitionManager.State state);
        public TransitionManager.State getCurrentState();
    }
    
    /**
     * The tab ids passed to TabBar. With no screen listener, only TAB_BUTTON_HOME does more than
     * mark itself active: it finishes the activity.
     */
    public interface ActivityController {
        public static final int TAB_BUTTON_HOME = 0;
        public static final int TAB_BUTTON_PLAYLISTS = 1;
        public static final int TAB_BUTTON_SERVERS = 2;
        
        ActivityController setTitle(CharSequence title);
        ActivityController setTitle(int stringId);
        ActivityController setOnNavigationBarButtonClickListener(OnNavigationBarButtonClickListener listener);
        ActivityController setLeftButtonVisible(boolean visible);
        ActivityController setLeftButtonToBack();
        ActivityController setLeftButtonToHome();
        ActivityController setRightButtonVisible(boolean visible);
        ActivityController setRightButton(int stringId);
        ActivityController setRightButton(Drawable image);
        ActivityController setRightButtonToNowPlaying();
        ActivityController setNavigationBarVisible(boolean visible);
        ActivityController updateNavigationBar();
        
        ActivityController setActiveTab(int tabId);
        ActivityController setTabButtonEnabled(int tabId, boolean enabled);
        ActivityController setOnTabButtonClickListener(TabBar.OnTabClickListener listener);
        ActivityController setTabBarVisible(boolean visible);
        
        TransitionManager getTransitionManager();
        void startPlaybackActivity();
        void finishActivity();
        
        void showProgress(String msg);
        void showProgress(int msgId);
        void hideProgress();

        void setUILockState(boolean lock);
        
        View inflateLayoutInExtraTabBar(int layoutId);
        void destroyLayoutInExtraTabBar();
        
        boolean isDemoMode();
        Handler getUIThreadHandler();
        int getDisplayHeight();
        ServiceAdapter getServiceAdapter();
        void showAlertDialog(CommonAlertDialog alertDialog);
    }
    
    public interface OnNavigationBarButtonClickListener {
        public static final int BUTTON_LEFT = 0;
        public static final int BUTTON_RIGHT = 1;
    
        public void onClick(int buttonId);
    }
    
    public static class ScreenCommon {
        /**
         * The caller's bundle is emptied, then filled from the saved state, then overlaid with
         * xparams, so xparams wins per key. For example, a state holding page=2 plus xparams
         * page=5 gives page=5. A state that is not a StateBase adds nothing.
         */
        public static void processInitParams(Bundle params, Bundle xparams, TransitionManager.State state) {
            params.clear();
            if( state != null && state instanceof TransitionManager.StateBase ) {
                params.putAll( ((TransitionManager.StateBase)state).mBundle );
            }
            if( xparams != null)
            	params.putAll(xparams);
        }
    }
    
    public void onTabClick(TabBar tabBar, int tabId) {
        // Clicks from any other TabBar are ignored.
        if(tabBar != mTabBar) return;
        if( mOnTabClickListener != null ) {
            mOnTabClickListener.onTabClick(tabBar, tabId);
        } else {
            // Without a screen listener, Playlists and Servers only become the active tab and no
            // screen changes.
            tabBar.setActiveTab(tabId);
            switch(tabId) {
            case ActivityController.TAB_BUTTON_HOME:
                mController.finishActivity();
                break;
            default:
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the add-playlist screen is current, the back key goes back to the playlist top
        // and is consumed. Other keys and all other screens pass keys on.
        if (ENABLE_HARDKEYS && keyCode == KeyEvent.KEYCODE_BACK && mCurrentScreen instanceof Screen) {
            Screen screen = (Screen) mCurrentScreen;
            TransitionManager.State state = screen.getCurrentState();
            if (state != null && state.getScreenKind() == R.layout.medialibrary_add_playlist) {
                // Returning true keeps the key from reaching super.onKeyDown.
                mController.getTransitionManager().backTo(R.layout.medialibrary_playlist_top);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left nav button and goes to the screen's listener with
        // BUTTON_LEFT. With no listener set, back does nothing.
        mNavBarController.onLeftButtonClick();
    }

    public void onClick(View v) {
        // Taps on the lock view arrive here, and no action is taken on them.
        if( v.getId() == mScreenLockView.getId() ) {
        }
    }
    
    /**
     * STATUS_ERROR unregisters both callbacks before the error is shown. The dialog is posted to
     * the handler created in onCreate, so it runs on the UI thread.
     */
    private NowPlayingWatcher.OnPlayingStatusChangeListener mNowPlayingListener = new NowPlayingWatcher.OnPlayingStatusChangeListener() {
        public void onPlayingStatusChange(int status) {
            LogUtil.IN("status=" + status);
            // Connection error
            if( status == NowPlayingWatcher.STATUS_ERROR ) {
                mNowPlayingWatcher.unregisterCallbacks(mService, true);
                unregisterDLNAPlayback();
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        showConnectionError();
                    }
                });
                return;
            }
            // STATUS_OTHER: stopped or unknown
            mNowPlayingVisible = (NowPlayingWatcher.STATUS_OTHER != status);
            // mNowPlayingVisible is updated above even when the right button shows something else.
            // For example, STATUS_PLAYING makes the button visible in the highlight colour, any
            // other non-OTHER status makes it visible in the default colour, and STATUS_OTHER
            // makes it invisible.
            if( mRightButtonIsNowPlaying ) {
                mNavBarController.setRightButtonVisible( mNowPlayingVisible );
                if( NowPlayingWatcher.STATUS_PLAYING == status )
                    mNavBarController.setRightButtonTextColorId( TEXT_COLOR_NOW_PLAYING );
                else
                    mNavBarController.setRightButtonTextColorToDefault();
                mController.updateNavigationBar();
            }
        }
        
        public void onSIStatusObtained(InputSource.Type type) {
            LogUtil.IN("type=" + type.getString());
            if( mNowPlayingButtonPressed ) {
                // In demo mode the input source is ignored and playback always opens.
                if( mController.isDemoMode() ) {
                    mController.startPlaybackActivity();
                } else {
                    // The screen is locked before the switch because most branches launch another
                    // activity. AUX finishes this activity instead.
                    mController.setUILockState(true);
                    Intent intent = null;
                    switch( type ) {
                    case IDEVICE:
                        intent = new Intent(MediaLibrary.this, Dock.class);
                        intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
                        break;
                    case SERVER:
                        mController.startPlaybackActivity();
                        break;
                    case QPLAY:
                        mController.startPlaybackActivity();
                        break;
                    case AIRPLAY:
                        intent = new Intent(MediaLibrary.this, AirPlay.class);
                        intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true); 
                        break;
                    case USB:
                        intent = new Intent(MediaLibrary.this, Usb.class);
                        intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
                        break;
                    case AUX:
                        finish();
                        break;
                    // Each numbered radio type is passed on as it is, so Iradio receives the exact
                    // station slot.
                    case IRADIO1:
                    case IRADIO2:
                    case IRADIO3:
                    case IRADIO4:
                    case IRADIO5:
                    case IRADIO6:
                        intent = new Intent(MediaLibrary.this, Iradio.class);
                        intent.putExtra(Iradio.EXTRA_IRADIO, type);
                        intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
                        break;
                    // The plain IRADIO type is passed explicitly as InputSource.Type.IRADIO.
                    case IRADIO:
                        intent = new Intent(MediaLibrary.this, Iradio.class);
                        intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO);
                        intent.putExtra(Iradio.EXTRA_LEFT_BUTTON_BACK, true);
                        break;
                    default:
                    }
                    // Only the branches that build an intent start here. SERVER, QPLAY and demo
                    // mode go through startPlaybackActivity, which uses the same request code. The
                    // enter animation plays with no exit animation.
                    if( intent != null ) {
                        startActivityForResult(intent, REQUEST_MEDIALIBRARY_PLAYBACK);
                        overridePendingTransition(R.anim.screen_enter, 0);
                    }
                }
                // Cleared for every type, so each tap is handled at most once.
                mNowPlayingButtonPressed = false;
            }
        }
    };

}
