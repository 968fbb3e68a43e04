/*
 * Application object that loads two native libraries when the class loads and creates a DSDDevice
 * at start-up. It keeps a locale chosen through changeLanguage applied across configuration
 * changes. It also tracks activities through weak references so they can all be finished together.
 */
package com.zendanor.Cocoon;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MyApplication extends Application {
    static {
		System.loadLibrary("icu4c");
		System.loadLibrary("dandm");
    }
    protected Handler mHandler = new Handler();
    protected Locale mLocale;
    /**
     * Weak references, so the list never keeps an activity alive; cleared entries stay in it until
     * finishAll empties the list.
     */
    protected ArrayList<WeakReference<ActivityEx>> mStack = new ArrayList<WeakReference<ActivityEx>>();

    /** 
     *	配置发生变化时自动调用的方法
     *
     *	@param	newConfig     新的设置
     *	@return		无
     *
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Acts only after changeLanguage has set a locale, writing it into the incoming
        // configuration so a system change does not undo the chosen language.
        if (mLocale != null) {
            newConfig.locale = mLocale;
            Locale.setDefault(mLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /** 
     *	应用程序创建时调用的方法
     *
     *	@param	无
     *	@return 无
     *
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("TEST"+"Entering the application");

        new DSDDevice();
    }
    
    /** 
     *	栈空间操作，添加Activity
     *
     *	@param	activity     被添加的Activity对象
     *	@return 无
     *
     */
    public void add(ActivityEx activity) {
        // An earlier entry of the same class is removed so the activity moves to the end; only the
        // first match is removed, and cleared references never match.
        int position = -1;
        for (int i = 0; i < mStack.size(); i++) {
            String className = activity.getClass().getName();
            ActivityEx activityEx = mStack.get(i).get();
            if (activityEx != null && className.equals(activityEx.getClass().getName())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            mStack.remove(position);
        }

        mStack.add(new WeakReference<ActivityEx>(activity));
    }

    /** 
     *	栈空间操作，清除所有的activity
     *
     *	@param	无
     *	@return	无
     *
     */
    public void finishAll() {
        // Finishes each live activity in list order, then empties the list, which also drops
        // cleared references.
        for (int i = 0; i < mStack.size(); i++) {
            ActivityEx activity = mStack.get(i).get();
            if (activity != null) {
                activity.finish();
            }
        }
        mStack.clear();
    }
    /** 
     *	栈空间信息，栈中是否为空
     *
     *	@param	无
     *	@return	栈是否为空
     *		TRUE	栈非空
     *		FALSE   栈为空
     *
     */
    public boolean isStackActivity() {
        // Cleared references count as entries, so a true result does not prove that a live
        // activity remains.
        if (mStack.isEmpty()) { 
            return false;
        } else {
        return true;
        }
    }
    
    /** 
     *	语言设置
     *
     *	@param	language            语言
     *	@param	country             国家
     *	@return     无
     *
     */
    public void changeLanguage(String language, String country) {
        // The locale is kept so onConfigurationChanged can reapply it; a fresh Configuration
        // carrying only this locale is applied to the base resources.
        mLocale = new Locale(language, country);
        
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        getBaseContext().getResources().updateConfiguration(config, metrics);
    }
}
