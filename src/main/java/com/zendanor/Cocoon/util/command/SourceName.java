/*
 * Holds the display name of each input source, so callers can label a source from its
 * InputSource.Type through getSourceString. Three names (AirPlay, Internet Radio, Media Library)
 * are fixed in final fields, and the other nine come in through setters and stay null until set.
 * The object travels between Android components by serializing itself whole into a Parcel and
 * being cast back in CREATOR.
 */
package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * SourceNameの情報管理クラス
 *
 */
public class SourceName implements Serializable, Parcelable {

    /**
     * These number the twelve sources 0 to 11 in the same order as the cases of getSourceString,
     * from AirPlay through to the server.
     */
    public static final int IDX_AIR_PLAY = 0;
    public static final int IDX_IDEVICE  = 1;
    public static final int IDX_IRADIO1  = 2;
    public static final int IDX_IRADIO2  = 3;
    public static final int IDX_IRADIO3  = 4;
    public static final int IDX_IRADIO4  = 5;
    public static final int IDX_IRADIO5  = 6;
    public static final int IDX_IRADIO6  = 7;
    public static final int IDX_USB      = 8;
    public static final int IDX_IRADIO   = 9;
    public static final int IDX_AUX      = 10;
    public static final int IDX_SERVER   = 11;

    /**
     * SourceNameのParcelable用定数
     * Object化されたデータ（シリアライズ化したデータ）をSourceNameオブジェクトに変換します。
     */
    public static final Parcelable.Creator<SourceName> CREATOR
    = new Parcelable.Creator<SourceName>() {
        public SourceName createFromParcel(Parcel in) {
            // Expects exactly the object that writeToParcel serialized; anything else fails the
            // cast.
            return (SourceName) in.readSerializable();
        }

        public SourceName[] newArray(int size) {
            return new SourceName[size];
        }
    };

    // TODO : 名前どうするか
    /** AirPlay */
    private final String airPlay = "AirPlay";
    /** iDevice */
    private String iDevice;
    /** iRadio1～6 */
    private String iRadio1;
    /**
     * Like iRadio1, these hold whatever the setters last stored and are null on a fresh instance.
     */
    private String iRadio2;
    private String iRadio3;
    private String iRadio4;
    private String iRadio5;
    private String iRadio6;
    /** Internet Radio */
    private final String iRadio = "Internet Radio";
    /** USB */
    private String usb;
    /** AUX */
    private String aux;
    /** SERVER */
    private final String server = "Media Library";

    /**
     * iDeviceの設定名を取得します。
     *
     * @return String iDeviceの設定名
     */
    public String getiDevice() {
        return iDevice;
    }

    /**
     * iDeviceの設定名を設定します。
     *
     * @param str
     *            String iDeviceの設定名
     */
    public void setiDevice(String str) {
        this.iDevice = str;
    }

    /**
     * iRadio1の設定名を取得します。
     *
     * @return String iRadio1の設定名
     */
    public String getiRadio1() {
        return iRadio1;
    }

    /**
     * Stores the value as given, with no check for null or empty, so getSourceString may return
     * null for this slot.
     */
    public void setiRadio1(String str) {
        this.iRadio1 = str;
    }

    public String getiRadio2() {
        return iRadio2;
    }
    public void setiRadio2(String str) {
        this.iRadio2 = str;
    }

    public String getiRadio3() {
        return iRadio3;
    }
    public void setiRadio3(String str) {
        this.iRadio3 = str;
    }

    public String getiRadio4() {
        return iRadio4;
    }
    public void setiRadio4(String str) {
        this.iRadio4 = str;
    }
    public String getiRadio5() {
        return iRadio5;
    }
    public void setiRadio5(String str) {
        this.iRadio5 = str;
    }
    public String getiRadio6() {
        return iRadio6;
    }
    public void setiRadio6(String str) {
        this.iRadio6 = str;
    }

    /**
     * USBの設定名を取得します。
     *
     * @return String USBの設定名
     */
    public String getUsb() {
        return this.usb;
    }

    /**
     * USBの設定名を設定します。
     *
     * @param str
     *            String USBの設定名
     */
    public void setUsb(String str) {
        this.usb = str;
    }

    /**
     * AUXの設定名を取得します。
     *
     * @return String AUXの設定名
     */
    public String getAux() {
        return this.aux;
    }

    /**
     * AUXの設定名を設定します。
     *
     * @param str
     *            String AUXの設定名
     */
    public void setAux(String str) {
        this.aux = str;
    }

    //以下DescribeContents, writeToParcelまで Parcelable用メソッド
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel へ書き込みを行います。
     * 管理クラスをシリアライズ化して書き込みます。
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, including the fixed names, through Java serialization instead of
        // field by field.
        dest.writeSerializable(this);
    }

    /**
     * 入力ソースから該当するSourceNameを取り出します。
     * @param type
     */
    public String getSourceString(InputSource.Type type){
    	// Switching on an enum dereferences it, so a null type throws NullPointerException instead
    	// of reaching the default branch.
    	switch(type){

	    	case AIRPLAY:
	            return getAirPlay();

	        case IDEVICE:
	            return getiDevice();

	        case IRADIO1:
	        	return getiRadio1();

	        case IRADIO2:
	        	return getiRadio2();

	        case IRADIO3:
	            return getiRadio3();

	        case IRADIO4:
	        	return getiRadio4();

	        case IRADIO5:
	        	return getiRadio5();

	        case IRADIO6:
	        	return getiRadio6();

	        case USB:
	            return getUsb();

	        case IRADIO:
	            return getiRadio();

	        case AUX:
	            return getAux();

	        case SERVER:
	            return getServer();

	        // Any Type constant without a case here yields null, the same as an unset name, so
	        // callers cannot tell the two apart.
	        default:
	        	return null;
    	}
    }

    /**
     * @return AirPlayの設定名
     */
    public String getAirPlay() {
        // This is a fixed label that no setter changes.
        return airPlay;
    }

    /**
     * @return SERVERの設定名
     */
    public String getServer() {
        return server;
    }

    /**
     * This returns the fixed Internet Radio label, which is separate from the six numbered iRadio
     * slots.
     */
    public String getiRadio() {
        return iRadio;
    }

}
