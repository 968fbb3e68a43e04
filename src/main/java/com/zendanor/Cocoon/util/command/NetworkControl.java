/*
 * Holds a status string and a flag for whether net control is supported, and moves between Android
 * components by writing the whole object into a Parcel with Java serialization and casting it back
 * in CREATOR.
 */
package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Netcontrolの情報管理用クラス
 * @see com.zendanor.CocoonLib.constant.Commands.GET_NETCONTROL
 */
public class NetworkControl implements Serializable,Parcelable{
    /**
     * Pinned so that the serialized form written by writeToParcel still reads back after
     * compatible field changes, since the Parcel round trip relies on Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are candidate status values; setStatus stores any string and does not check it against
     * them.
     */
    public static final String ON = "ON";
    public static final String OFF = "OFF";
    /**
     * NetworkControl Parcelable用定数
     * シリアライズ化されたObjectを読み込んでNetworkControlクラスへキャストして返します。
     */
    public static final Parcelable.Creator<NetworkControl> CREATOR
    = new Parcelable.Creator<NetworkControl>() {
        public NetworkControl createFromParcel(Parcel in) {
            // Reads back the object that writeToParcel stored; the cast throws ClassCastException
            // if the Parcel holds another serializable type at this position.
            return (NetworkControl) in.readSerializable();
        }

        public NetworkControl[] newArray(int size) {
            return new NetworkControl[size];
        }
    };

    /** 状態 */
    private String mStatus;
    /** Netコントロールの対応の有無 */
    private boolean mHassetflag;

    /**
     * ステータスを返します。
     * @return String VALUEパラメータ
     */
    public String getStatus() {
        return mStatus;
    }
    /**
     * ステータスを設定します。
     * @param str String VALUEパラメータ
     */
    public void setStatus(String str) {
        this.mStatus = str;
    }

    public boolean isHassetflag() {
        return mHassetflag;
    }
    public void setHassetflag(boolean hassetflag) {
        this.mHassetflag = hassetflag;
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
        dest.writeSerializable(this);
    }
}
