/*
 * Holds one auto standby status string and lets it travel in a Parcel or Bundle. Parcelable is
 * built on Java serialization: writeToParcel writes the whole object with writeSerializable and
 * CREATOR reads it back with a cast, so every field added later must itself be serializable to
 * survive the trip.
 */
package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * AutoStandbyの情報管理用クラス
 * @see com.zendanor.CocoonLib.other.dsdmscommand.GetAutoStandby
 */
public class AutoStandby implements Serializable,Parcelable{
    private static final long serialVersionUID = 1L;

    /**
     * AutoStandby Parcelable用定数
     * シリアライズ化されたObjectを読み込んでAutoStandbyクラスへキャストして返します。
     */
    public static final Parcelable.Creator<AutoStandby> CREATOR
    = new Parcelable.Creator<AutoStandby>() {
        public AutoStandby createFromParcel(Parcel in) {
            // The cast holds only because writeToParcel wrote this object with writeSerializable;
            // any other serialized object at this parcel position throws ClassCastException.
            return (AutoStandby) in.readSerializable();
        }

        public AutoStandby[] newArray(int size) {
            return new AutoStandby[size];
        }
    };

    /** 状態 */
    private String mStatus;

    /**
     * ステータスを返します。
     * @return String statusパラメータ ("1"でオン)
     */
    public String getStatus() {
        // Null until setStatus is called; no value check is made.
        return mStatus;
    }
    /**
     * ステータスを設定します。
     * @param str String statusパラメータ
     */
    public void setStatus(String str) {
        this.mStatus = str;
    }

    //以下DescribeContents, writeToParcelまで Parcelable用メソッド
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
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
