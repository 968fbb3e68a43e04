package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.DeviceInformation;

import java.io.Serializable;

/**
 * Volumeの情報管理用クラス
 * @see com.zendanor.CocoonLib.constant.Commands.GET_VOLUME
 */
public class Volume implements Serializable, Parcelable {

    /**
     * Volume Parcelable用定数
     * シリアライズ化されたObjectを読み込んでVolumeクラスへキャストして返します。
     */
    public static final Parcelable.Creator<Volume> CREATOR
    = new Parcelable.Creator<Volume>() {
        public Volume createFromParcel(Parcel in) {
            // Reads back the whole object that writeToParcel wrote with writeSerializable, so the
            // two must stay paired.
            return (Volume) in.readSerializable();
        }

        public Volume[] newArray(int size) {
            return new Volume[size];
        }
    };

    /** Mute */
    public static final String OFF = "OFF";
    public static final String ON = "ON";
    /**
     * LAST and DEC can be stored as the volume string. getVolumeNum returns 0 for them.
     */
    public static final String LAST = "LAST";
    public static final String DEC = "DEC";

    //属性定義
    /** ステータス */
    private String mStatus;

    /** 音量 */
    private String mVolume;

    /**
     * ToatalVolumeへの表示格納用 0~99 TODO
     */
    private String mDispValue;

    /**
     * フォーマットに合わせてPercentか0~99 やりとりされるか判定がつかないのでStringで保持
     * @see StatusReceiver#onVolumeStatusReceived
     */
    private String mDispType;

    /** 音量リミッター */
    private Integer mLimitControl;

    /** 音量リミッター 音量 */
    private String mLimitValue;

    //メソッド
    /**
     * ステータスを返します。
     * @return ステータス
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * ステータスをtrue,falseで評価
     * @return ステータスがONであるか
     */
    public boolean isStatus() {
        // Only the exact uppercase "ON" is true. Null gives false.
        return ON.equals(mStatus);
    }

    /**
     * ステータスを設定します。
     * @param str ステータス
     */
    public void setStatus(String str) {
        this.mStatus = str;
    }

    /**
     * ステータスを設定します。
     * bool値で設定可能
     * @param isOn ステータスがonであるか
     */
    public void setStatus(boolean isOn) {
        mStatus = isOn ? ON : OFF;
    }

    /**
     * 音量を返します。
     * @return String 音量
     */
    public String getVolume() {
        return mVolume;
    }

    /**
     * 音量を数値で返します。
     * @return Integerとしての音量
     * @attention 失敗時には0を返す
     */
    public int getVolumeNum() {
        int toReturn = 0;
        try {
            // Null or non-numeric text such as "LAST" gives 0, which cannot be told apart from a
            // real zero.
            toReturn = Integer.parseInt(mVolume);
        } catch (Exception e) {
        }

        return  toReturn ;
    }
        /**
     * 音量を設定します。制御コマンド用
     * @param str String 音量または「LAST」などの文字列
     */
    public void setVolume(String str) {
        this.mVolume = str;
    }

    /**
     * Total 音量算出用のVolueを取得します。
     * @return Total 音量算出用のVolueを
     */
    public String getDispValue() {
        return mDispValue;
    }

    /**
     * ToatalVolumeへの表示格納用 0~99 TODO
     * @return ToatalVolumeへの表示格納用 0~99 TODO
     */
    public int getDispVolumeNum() {
        int toReturn = 0;
        try {
            // Null or non-numeric text gives 0, the same as a real zero.
            toReturn = Integer.parseInt(mDispValue);
        } catch (Exception e) {
        }

        return  toReturn ;
    }
    /**
     * ToatalVolumeへの表示格納用 0~99 値の保持
     * @param str String 音量
     */
    public void setDispValue(String str) {
        this.mDispValue = str;
    }

    /**
     * {@link #mDispType mDispType} を取得します。
     * @return {@link #mDispType mDispType}
     */
    public String getDispType() {
        return mDispType;
    }

    /**
     * {@link #mDispType mDispType} を設定します。
     * @param dispType {@link #mDispType mDispType}
     */
    public void setDispType(String dispType) {
        this.mDispType = dispType;
    }

    /**
     * {@link #mLimitControl mLimitControl} を取得します。
     * @return {@link #mLimitControl mLimitControl}
     */
    public Integer getLimitControl() {
        return mLimitControl;
    }

    /**
     * {@link #mLimitControl mLimitControl} を設定します。
     * @param limitControl {@link #mLimitControl mLimitControl}
     */
    public void setLimitControl(Integer limitControl) {
        // May be null. Callers that unbox it must check first.
        this.mLimitControl = limitControl;
    }

    /**
     * {@link #mLimitValue mLimitValue} を取得します。
     * @return {@link #mLimitValue mLimitValue}
     */
    public String getLimitValue() {
        return mLimitValue;
    }

    /**
     * 音量リミッター値を数値で取得します。
     * 数値でない場合は機器情報の最大音量を返し、
     * 機器情報が取得できない場合は接続エラーを表示して0を返す。
     * @param activity アクティビティ
     * @param activityName イベント送信に使うアクティビティ名
     * @return 音量リミッターの値
     */
    public int getLimitValueNum(ActivityEx activity, String activityName) {
        int toReturn = 0;
        try {
            // If parsing fails, the current device's max volume is returned instead. This lookup
            // happens only on failure, so a numeric limit never touches the device manager.
            toReturn = Integer.parseInt(mLimitValue);
        } catch (Exception e) {
            //最大値を返して抜ける
            DSDDevice currentDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if (currentDevice != null) {
                DeviceInformation info = currentDevice.getDeviceInfomation();
                if (info != null) {
                    return info.getMaxVolume();
                }
            }

            //一点エラーダイアログを表示
            GaUtil.doSendEvent(activity, "Connection Error (Activity Name)", activityName, "", 0L);
            // Runs only when no device or device information is available. activity must be
            // non-null on this path, and the method then returns 0.
            activity.showConnectionError();
        }

        return toReturn;
    }
    /**
     * {@link #mLimitValue mLimitValue} を設定します。
     * @param limitValue {@link #mLimitValue mLimitValue}
     */
    public void setLimitValue(String limitValue) {
        this.mLimitValue = limitValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
