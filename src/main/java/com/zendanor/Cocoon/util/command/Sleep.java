package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.CocoonLib.constant.SleepTimes;

import java.io.Serializable;

/**
 * Sleepの詳細情報取得結果管理用クラス
 * @see com.zendanor.CocoonLib.constant.Commands.GET_SLEEP
 */
public class Sleep implements Serializable,Parcelable{

    /**
     * Sleep Parcelable用定数
     * シリアライズ化されたObjectを読み込んでSleepクラスへキャストして返します。
     */
    public static final Parcelable.Creator<Sleep> CREATOR
    = new Parcelable.Creator<Sleep>() {
        public Sleep createFromParcel(Parcel in) {
            // Reads back the whole object that writeToParcel wrote with writeSerializable, so the
            // two must stay paired.
            return (Sleep) in.readSerializable();
        }

        public Sleep[] newArray(int size) {
            return new Sleep[size];
        }
    };

    //属性定義
    /** ステータス */
    private String mStatus;

    /** 時間 */
    private String mTime;

    //メソッド
    /**
     * Sleepのステータスを取得します。
     * @return String 再生状態 "OFF"or"Time" 実際は$MOREInfoの値
     */
    public String getStatus() {
        return mStatus;
    }
    /**
     * SleepがOFFであるか確認します。
     * TODO 0の時と、逆の時があるんだけど大丈夫?
     * @return 現在Sleepがオフか
     */
    public boolean isOff() {
        // A case-sensitive comparison against the SleepTimes value. A null status gives false.
        return SleepTimes.Time_OFF.getString().equals(mStatus);
    }

    /**
     * Sleepのステータスを設定します。
     * 実際に渡されてくるのは$MOREInfoのStatus
     * @param status String
     */
    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * 時間を取得します。
     * $MOREInfoのTimeの取得
     * @return int 時間（分）
     */
    public int getTime() {
    	try {
    		// This getter has a side effect. If mTime is null or non-numeric, the status is
    		// overwritten with Power.OFF and 0 is returned, so calling it can change what
    		// getStatus and isOff report.
    		return Integer.parseInt(mTime);
		} catch (Exception e) {
			mStatus = Power.OFF;
			return 0;
		}
    }

    /**
     * Sleep時間を設定します。
     * @param time String 時間
     */
    public void setTime(String time) {
        this.mTime = time;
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
