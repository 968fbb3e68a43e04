/*
 * Builds request URLs for the radio server by appending an encrypted mac value, a language code
 * and a format version to a base URL. A single shared instance holds three things: the device MAC
 * address passed to getInstance, the language taken from the default locale, and the mac value.
 * setMacValue derives the mac value from a server token and saves it to private SharedPreferences.
 * setRequestParameters must run before either getRequestUrl method, or StringBuilder appends
 * "null" for the unset fields.
 */
package com.zendanor.Cocoon.iradio.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.Cocoon.iradio.blowfish.BlowFishAlg;
import com.zendanor.Cocoon.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Creates {@link java.net.URL URL} for internet radio requests
 */
public class UrlBuilder {
    private String mMac;
    private HashMap<String,String> mLanguageMap;
    /**
     * Maps two-letter locale codes to the three-letter codes sent to the server; for example "de"
     * becomes "ger", where Locale.getISO3Language would give "deu".
     */
    private String[][] mLanguageCodeTable = new String[][] {
            {"nl", "dut"},
            {"fr", "fre"},
            {"de", "ger"},
            {"nb", "nor"},
            {"zh", "chi"}};
    private static UrlBuilder instance;

    private static final String URL_BUILDER_PREFERENCES = "UrlBuilderPrefs";
    /**
     * Serves both as the URL parameter prefix and as the SharedPreferences key for the stored mac
     * value.
     */
    private static final String MAC = "&mac=";
    private static final String FVER_3 = "&fver=3";
    private static final String FVER_ANDR1 = "&fver=1.754333";
    private static final String LANGUAGE = "&dlang=";
    private String langValue;
    private String macValue;

    private UrlBuilder() {
        mMac = "";
        mLanguageMap = new HashMap<String, String>();

        mLanguageMap.clear();
        for (int i = 0; i < mLanguageCodeTable.length; i++) {
            mLanguageMap.put(mLanguageCodeTable[i][0], mLanguageCodeTable[i][1]);
        }
    }

    /**
     * getInstance
     * @param str MAC address
     * @return UrlBuilder
     */
    public static UrlBuilder getInstance(String str) {
        if (instance == null) {
            instance = new UrlBuilder();
        }

        // Every call overwrites the MAC address, even on an existing instance, and that address is
        // what later setMacValue calls use.
        instance.setMacAddress(str);
        return instance;
    }
    /**
     * Sets language value and loads the stored MAC value
     * @param context Context
     */
    public void setRequestParameters(Context context){
        setLangValue(context);

        SharedPreferences prefs = context.getSharedPreferences(URL_BUILDER_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string when no value has been saved yet.
        macValue = prefs.getString(MAC, "");
    }
    /**
     * Gets MAC value
     * @return String
     */
    public String getMacValue() {
        return macValue;
    }
    /**
     * Creates request URL
     * @param url String
     * @return request URL
     */
    public String getRequestUrlAndr(String url){
        LogUtil.v("url: " + url);

        StringBuilder requestUrl = new StringBuilder(url);
        // Example result: url + "&mac=" + macValue + "&dlang=eng&fver=1.754333";
        // getRequestUrlFVer3 differs only in ending with "&fver=3".
        requestUrl.append(MAC).append(macValue);
        requestUrl.append(LANGUAGE).append(langValue);
        requestUrl.append(FVER_ANDR1);

        return requestUrl.toString();
    }
    /**
     * Creates request URL and sets format version
     * @param url String
     * @return request URL
     */
    public String getRequestUrlFVer3(String url)
    {
        LogUtil.v("url: " + url);

        StringBuilder requestUrl = new StringBuilder(url);
        requestUrl.append(MAC ).append(macValue );
        requestUrl.append(LANGUAGE).append(langValue);
        requestUrl.append(FVER_3);

        return requestUrl.toString();
    }
    /**
     * Sets MAC value
     * @param str MAC
     * @param context Context
     */
    public void setMacValue(Context context, String str) {
        LogUtil.v("token: " + str);

        String token = str;
        LogUtil.v("Encrypted token: " + token);

        String finalToken = null;
        try {
            // The token is decrypted, prefixed with the MAC address from getInstance, and
            // encrypted again with the same key and IV; the result is the mac value sent with
            // requests.
            String clearText = BlowFishAlg.decodeBlowfish("BLOWFISH_KEY_PLACEHOLDER", "BLOWFISH_IV_PLACEHOLDER", token);

            String mac = mMac;
            LogUtil.v("mac adress: " + mac);

            clearText = mac + clearText;

            finalToken = BlowFishAlg.encodeBlowfish("BLOWFISH_KEY_PLACEHOLDER", "BLOWFISH_IV_PLACEHOLDER", clearText);
            LogUtil.v("Encrypted combined string: " + finalToken);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If decryption or encryption throws, finalToken stays null, so null is both kept here and
        // saved.
        macValue = finalToken;

        SharedPreferences prefs = context.getSharedPreferences(URL_BUILDER_PREFERENCES, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        prefs.edit().putString(MAC, macValue).commit();
    }
    /**
     * Sets MAC address
     * @param str MAC address
     */
    private void setMacAddress(String str) {
        mMac = str;
    }

    /**
     * Language
     * @param context Context
    */
    public void setLangValue(Context context) {
        String lang = getCurrentLanguageCode();
        // "eng" is used only when no language code can be found.
        langValue = (lang == null) ? "eng" : lang;
    }

    private String getCurrentLanguageCode() {
        String ret = null;
        Locale locale = Locale.getDefault();

        if (locale != null) {
            // Languages outside the table fall back to the ISO 639-2 code from Locale, for example
            // "ja" gives "jpn".
            ret = mLanguageMap.get(locale.getLanguage());
            if (ret == null) {
                ret = locale.getISO3Language();
            }
        }
        return ret;
    }
}
