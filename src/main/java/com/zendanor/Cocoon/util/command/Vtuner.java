/*
 * Holds the station title, stream URL and MIME type used to start an internet radio station; each
 * is set on its own and stays null until set. Parcelable is built on Java serialization:
 * writeToParcel writes the whole object with writeSerializable and CREATOR reads it back with a
 * cast, so every field added later must itself be serializable.
 */
package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * インターネットラジオ局の再生指定(SetVtunerTitle / SetVtunerURL / SetVtunerMimeType)用クラス
 * A null field is not sent.
 */
public class Vtuner implements Serializable,Parcelable{
    private static final long serialVersionUID = 1L;

    /**
     * Vtuner Parcelable用定数
     * シリアライズ化されたObjectを読み込んでVtunerクラスへキャストして返します。
     */
    public static final Parcelable.Creator<Vtuner> CREATOR
    = new Parcelable.Creator<Vtuner>() {
        public Vtuner createFromParcel(Parcel in) {
            // Works only at a parcel position written by writeToParcel; any other serialized
            // object makes the cast throw ClassCastException.
            return (Vtuner) in.readSerializable();
        }

        public Vtuner[] newArray(int size) {
            return new Vtuner[size];
        }
    };

    /** 局名 */
    private String mTitle;
    /** ストリームURL */
    private String mUrl;
    /** MIMEタイプ (MP3/AAC/WMA) */
    private String mMimeType;

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }
    public void setUrl(String url) {
        // Stored as given, with no check of the URL's format.
        this.mUrl = url;
    }

    public String getMimeType() {
        return mMimeType;
    }
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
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
