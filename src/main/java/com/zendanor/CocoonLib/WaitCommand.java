/*
 * Names the commands whose results are awaited, covering the device status getters and the DLNA
 * play, stop, seek, mute and volume actions, and lets them cross a binder as Parcelables. Each
 * constant is written as its name and restored with valueOf, so renaming a constant breaks any
 * peer that still sends the old name, while reordering does not matter.
 */
package com.zendanor.CocoonLib;

import android.os.Parcel;
import android.os.Parcelable;

public enum WaitCommand implements Parcelable {
    Error,
    GetDispSetting,
    GetLanguage,
    GetSIStatus,
    GetNetStatus,
    GetNetworkSetting,
    GetSourceName,
    GetClockStatus,
    GetMVStatus,
    GetVolLimStatus,
    GetStartVolStatus,
    GetFriendlyName,
    GetSleepStatus,
    GetBatStatus,
    GetColorStatus,
    GetIRadioStatus,
    GetPowerStatus,
    GetNetworkControl,
    GetAutoStandby,
    DLNA_Play,
    DLNA_Stop,
    DLNA_Seek,
    DLNA_Mute,
    DLNA_SetVolume;

    public static final Parcelable.Creator<WaitCommand> CREATOR = new Parcelable.Creator<WaitCommand>() {
        @Override // android.os.Parcelable.Creator
        public WaitCommand createFromParcel(Parcel source) {
            // An unknown name makes valueOf throw IllegalArgumentException, and a null string
            // makes it throw NullPointerException.
            return WaitCommand.valueOf(source.readString());
        }

        @Override // android.os.Parcelable.Creator
        public WaitCommand[] newArray(int size) {
            return new WaitCommand[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Written by name so that createFromParcel can restore it with valueOf
        dest.writeString(name());
    }
}
