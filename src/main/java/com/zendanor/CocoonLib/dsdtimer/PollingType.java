/*
 * Lists the polling command sets that Polling dispatches on, with NONE meaning no set is selected.
 * It is parcelled by writing the constant as a Serializable.
 */
package com.zendanor.CocoonLib.dsdtimer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public enum PollingType implements Serializable, Parcelable
{
	H01,
	H01_01,

	I05,
	I06,
	I06_01,
	I11,
	I14,
	I13,
	I13_01,
	I15,
	I15_01,
	
	M01,
	M02,
	M03,
	M04,
	M05,
	M09,
	
	I17,
	I17_01,
	I18,
	I18_01,
	
	T01,

	S06,

	NONE;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Enum serialization restores the same constant, so the cast in createFromParcel yields
		// the original value.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<PollingType> CREATOR = new Parcelable.Creator<PollingType>()
	{
		@Override
		public PollingType createFromParcel(Parcel source)
		{
			return (PollingType) source.readSerializable();
		}

		@Override
		public PollingType[] newArray(int size)
		{
			return new PollingType[size];
		}
	};
}
