/*
 * Static getters and setters, each storing one value under a fixed key in the private "app_config"
 * preferences file. Strings read back as null and booleans as false when never written. Setters
 * use apply(), which updates the in-memory copy at once and writes to disk in the background, so a
 * getter called right after a setter sees the new value. The control item list is the one
 * structured value: it is stored as a count plus one set of keys per index, and it is the only
 * part cleared in bulk.
 */
package com.zendanor.Cocoon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zendanor.Cocoon.home.ControlItem;
import com.zendanor.Cocoon.home.ControlItem.Display;
import com.zendanor.Cocoon.home.ControlItem.Type;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {
	/**
	 * Public so that other code can open the same preferences file.
	 */
	public static final String FILE_NAME = "app_config";

	/**
	 * The stored data is keyed by these literal strings, so changing any of them leaves existing
	 * values behind under the old key.
	 */
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_LAST_UDN = "last_udn";
	private static final String KEY_LAST_IP = "last_ip";
	private static final String KEY_LAST_DEVINFO_XML = "last_devinfo_xml";
	private static final String KEY_APPSOUND = "appsound";


	private static final String KEY_ITEM_SIZE = "item_size";
	private static final String KEY_ITEM_VISIBLE = "item_visible";
	private static final String KEY_ITEM_TYPE = "item_type";
	private static final String KEY_ITEM_NAME = "item_name";

	private static final String KEY_HAD_ADDED_INTERNET_RADIO_PRESETS = "has_addes_internet_radio_presets";
	private static final String KEY_HAS_ADDED_LOCAL_CONTENTS = "has_added_local_contents";

	private static final String KEY_FIRMWAREUPDATENOTIFICATIONDISPSKIPFLAG = "firmwareUpdate_notification_display_skip";
	private static final String KEY_FIRMWAREUPDATENOTIFICATIONCLOSEFLAG = "firmwareUpdate_notification_close";

	private static final String KEY_LAST_CONNECTED_MUSIC_SERVER_UDN = "last_connected_music_server_udn";

	public static void setLanguage(Context context, String language) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(KEY_LANGUAGE, language);
		edit.apply();
	}

	/**
	 * Returns null until setLanguage has stored a value.
	 */
	public static String getLanguage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LANGUAGE, null);
	}

	public static void setLastUDN(Context context, String udn) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(KEY_LAST_UDN, udn);
		edit.apply();
	}

	public static String getLastUDN(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LAST_UDN, null);
	}

	public static void setLastIP(Context context, String lastIP) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(KEY_LAST_IP, lastIP);
		edit.apply();
	}

	public static String getLastIP(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LAST_IP, null);
	}

	public static void setDeviceInfomation(Context context, String deviceInfoXML) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(KEY_LAST_DEVINFO_XML, deviceInfoXML);
		edit.apply();
	}

	public static String getDeviceInfomation(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LAST_DEVINFO_XML, null);
	}

	public static void setAppSounds(Context context, boolean appsound) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_APPSOUND, appsound);
		edit.apply();
	}

	public static boolean getAppSounds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Sound defaults to off when never set.
		return prefs.getBoolean(KEY_APPSOUND, false);
	}


	/**
	 * The count goes under item_size, and item i goes under item_type+i, item_visible+i and
	 * item_name+i; for example, two items write item_type0 and item_type1. Enum constants are
	 * stored by name(), so renaming a Type or Display constant breaks reading older data. Writing
	 * a shorter list leaves the higher-index keys in the file, but getControlItems reads only up
	 * to the stored count.
	 */
	public static void setControlItems(Context context, List<ControlItem> items) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();

		edit.putInt(KEY_ITEM_SIZE, items.size());
		for(int i=0;i<items.size();i++) {
			edit.putString(KEY_ITEM_TYPE+i, items.get(i).type.name());
			edit.putString(KEY_ITEM_VISIBLE+i, items.get(i).display.name());
			edit.putString(KEY_ITEM_NAME+i, items.get(i).dispName);
		}
		edit.apply();
	}

	/**
	 * With no stored count the list is empty. A missing per-index key falls back to Type.Aux,
	 * Display.VISIBLE or a null name. Type.valueOf and Display.valueOf throw
	 * IllegalArgumentException if a stored name no longer matches a constant.
	 */
	public static List<ControlItem> getControlItems(Context context) {
		List<ControlItem> items = new ArrayList<ControlItem>();
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		int itemSize = prefs.getInt(KEY_ITEM_SIZE, 0);
		for(int i=0;i<itemSize;i++) {
			Type type = Type.valueOf(prefs.getString(KEY_ITEM_TYPE+i, Type.Aux.name()));
			Display display = Display.valueOf(prefs.getString(KEY_ITEM_VISIBLE+i, Display.VISIBLE.name()));
			String name = prefs.getString(KEY_ITEM_NAME+i, null);
			items.add(new ControlItem(type,display,name));
		}
		return items;
	}

	/**
	 * Removing item_size is enough for getControlItems to return an empty list. Removing the
	 * local-contents flag also makes getHasAddedLocalContentsItem read false again.
	 */
	public static void clearControlItems(Context context) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.remove(KEY_ITEM_SIZE);
		edit.remove(KEY_ITEM_TYPE);
		edit.remove(KEY_ITEM_VISIBLE);
		edit.remove(KEY_ITEM_NAME);
		edit.remove(KEY_HAS_ADDED_LOCAL_CONTENTS);
		// commit() writes synchronously and reports failure by returning false; only then is
		// apply() called.
		if(!edit.commit()) {
			edit.apply();
		}
	}

	public static void setFirmwareUpdateNotificationDispSkipFlag(Context context, boolean skip) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_FIRMWAREUPDATENOTIFICATIONDISPSKIPFLAG, skip);
		edit.apply();
	}

	/**
	 * Defaults to false, meaning the notification is not skipped.
	 */
	public static boolean getFirmwareUpdateNotificationDispSkipFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_FIRMWAREUPDATENOTIFICATIONDISPSKIPFLAG, false);
	}

	public static void setFirmwareUpdateNotificationCloseFlag(Context context, boolean close) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_FIRMWAREUPDATENOTIFICATIONCLOSEFLAG, close);
		edit.apply();
	}

	/**
	 * Defaults to false until setFirmwareUpdateNotificationCloseFlag stores true.
	 */
	public static boolean getFirmwareUpdateNotificationCloseFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_FIRMWAREUPDATENOTIFICATIONCLOSEFLAG, false);
	}

	/**
	 * Defaults to false, and it also reads false again after clearControlItems.
	 */
	public static boolean getHasAddedLocalContentsItem(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_HAS_ADDED_LOCAL_CONTENTS, false);
	}

	public static void setHasAddedLocalContentsItem(Context context, boolean hasAdded) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_HAS_ADDED_LOCAL_CONTENTS, hasAdded);
		edit.apply();
	}

	/**
	 * Defaults to false when the preset flag was never written.
	 */
	public static boolean getHasAddedInternetPresetsItem(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_HAD_ADDED_INTERNET_RADIO_PRESETS, false);
	}

	public static void setHasAddedInternetPresetsItem(Context context, boolean hasAdded) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(KEY_HAD_ADDED_INTERNET_RADIO_PRESETS, hasAdded);
		edit.apply();
	}

	/**
	 * Returns null when no music server has been recorded.
	 */
	public static String getLastConnectedMusicServerUdn(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_CONNECTED_MUSIC_SERVER_UDN, null);
	}

	public static void setLastConnectedMusicServerUdn(Context context, String udn) {
		Editor edit = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(KEY_LAST_CONNECTED_MUSIC_SERVER_UDN, udn);
		edit.apply();
	}

}
