/*
 * Resolves drawables and colors for the current skin by passing names or ids to a SkinDB instance,
 * with colors turned into values through the context's resources. The skin is an int code stored
 * under "skin" in the private "skin_option" preferences file. The constructor applies the stored
 * code once, and afterwards this object reacts to writes of that key by switching the SkinDB mode
 * and then calling an optional listener.
 */
package com.zendanor.Cocoon.skindb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.ColorStateList;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class SkinOperation implements OnSharedPreferenceChangeListener{
	
	public static final String SKIN_OPTION = "skin_option";
	public static final String KEY_SKIN = "skin";
	
	private SkinDB mSkinDB = null;
	private SharedPreferences mPreferences = null;
	private OnSkinChangedListener mOnSkinChangedlistener = null;
	private Context mContext = null;
	
	public SkinOperation(Context context) {
		mSkinDB = SkinDB.getInstance(context);
		mPreferences = context.getSharedPreferences(SKIN_OPTION, Context.MODE_PRIVATE);
		// SharedPreferences holds change listeners only weakly, so this object must stay
		// referenced to keep receiving skin changes.
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		mContext = context;
		
		// A missing key reads as skin code 0.
		int skinCode = mPreferences.getInt(KEY_SKIN, 0);
		mSkinDB.changeSkinMode(skinCode);
	}
	
	public int getResourceId(String resourceName) {
		return mSkinDB.getDrawableId(resourceName);
	}
	
	public int getResourceId(int resourceId) {
		return mSkinDB.getDrawableId(resourceId);
	}
	
	public String findResourceName(int drawableId){
		return mSkinDB.findResourceName(drawableId);
	}
	
	@SuppressWarnings("deprecation")
	public int getColor(String resourceName) {
		// SkinDB maps the name to a color resource id for the active skin, and Resources turns
		// that id into the packed color value.
		return mContext.getResources().getColor(mSkinDB.getColorId(resourceName));
	}
	
	@SuppressWarnings("deprecation")
	public int getColor(int resourceId) {
		return mContext.getResources().getColor(mSkinDB.getColorId(resourceId));
	}
	
	public String findColorName(int color) {
		return mSkinDB.findColorName(color);
	}
	
	@SuppressWarnings("deprecation")
	public ColorStateList getColorStateList(String resourceName) {
		return mContext.getResources().getColorStateList(mSkinDB.getColorId(resourceName));
	}
	
	@SuppressWarnings("deprecation")
	public ColorStateList getColorStateList(int resourceId) {
		return mContext.getResources().getColorStateList(mSkinDB.getColorId(resourceId));
	}
	
	public StateListDrawable getStateListDrawable(Context context, String normal, String pressed,
			String disabled, String disabledPressed) {
		return mSkinDB.getStateListDrawable(context, normal, pressed, disabled, disabledPressed);
	}
	
	public StateListDrawable getStateListDrawable(Context context, String normal, String pressed) {
		// The two disabled states are passed as null, and SkinDB decides how the drawable handles
		// them.
		return mSkinDB.getStateListDrawable(context, normal, pressed, null, null);
	}
	
	public LayerDrawable getLayerDrawable(Context context, String background, String adorn) {
		return mSkinDB.getLayerDrawable(context, background, adorn);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Other keys in the file are ignored.
		if(KEY_SKIN.equals(key)) {
			// The same default as the constructor applies, so removing the key switches back to
			// code 0.
			int skinCode = sharedPreferences.getInt(key, 0);
			mSkinDB.changeSkinMode(skinCode);
			// The mode is changed before the callback, so a listener that re-reads resources
			// already gets the new skin.
			if(mOnSkinChangedlistener != null) {
				mOnSkinChangedlistener.onSkinChanged();
			}
		}
	}
	
	/**
	 * Only one listener is kept: a new call replaces the old one, and null turns notification off.
	 */
	public void setOnSkinChangedListener(OnSkinChangedListener onSkinChangedlistener) {
		mOnSkinChangedlistener = onSkinChangedlistener;
	}
	
	public interface OnSkinChangedListener{
		void onSkinChanged();
	}

}
