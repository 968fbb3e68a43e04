/*
 * Holds the device clock settings as strings: the automatic or manual mode, summer time, the
 * manual time and the time zone. The boolean getters accept either a numeric or a word form of a
 * setting, while the boolean setters always store the word form. The object is sent through a
 * Parcel by Java serialization of the whole instance.
 */
package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.TimeZone;

public class Clock implements Serializable, Parcelable {

	private String mMode;
	private String mSummer;
	private String mClockManual;
	private String mTimeZone;

	/**
	 * Index 0 holds the numeric form and index 1 the word form; the ON and OFF arrays below use
	 * the same layout.
	 */
	private static final String[] AUTO = new String[] { "0", "AUTO" };
	private static final String[] MANUAL = new String[] { "1", "MANUAL" };
	
	private static final String[] OFF = new String[] { "0", "OFF" };
	private static final String[] ON = new String[] { "1", "ON" };
	
	// ---------------------
	// ## モード(自動/手動切替)
	// ---------------------

	public String getMode() {
		return mMode;
	}
	
	/**
	 * A null or unrecognised mode returns false.
	 */
	public boolean isAuto() {
		
		if( AUTO[0].equals(mMode) || AUTO[1].equals(mMode)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setMode(String mode) {
		mMode = mode;
	}
	
	public void setMode(boolean isAuto) {
		if( isAuto ) {
			// After this setter, getMode returns "AUTO" or "MANUAL", never "0" or "1".
			mMode = AUTO[1];
		} else {
			mMode = MANUAL[1];
		}
	}
	
	// -----------------
	// ## サマータイム設定
	// -----------------
	
	public String getSummer() {
		return mSummer;
	}
	
	public void setSummer(String summer) {
		mSummer = summer;
	}
	
	public void setSummer(boolean summerFlag) {
		if( summerFlag ) {
			mSummer = ON[1];
		} else {
			mSummer = OFF[1];
		}
	}
	
	public boolean isSummer() {
		if( ON[0].equals(mSummer) || ON[1].equals(mSummer)) {
			return true;
		} else {
			return false;
		}
	}
	
	// ----------------
	// ## クロック(手動)
	// ----------------
	public String getClockManual() {
		return mClockManual;
	}
	
	public void setClockManual(String clockManual) {
		mClockManual = clockManual;
	}
	
	public int getClockHour() {
		
		int hour = 0;

		try {
			// Reads the first two characters as the hour, so "0930" gives 9. A null, too-short or
			// non-numeric value gives 0 because the exception is swallowed.
			hour = Integer.parseInt(mClockManual.substring(0, 2));
		} catch( Exception e ) {
		}
		
		return hour;
	}
	
	public int getClockMin() {
		
		int min = 0;
		
		try {
			// Reads characters 2 and 3 as the minutes, so "0930" gives 30; bad input gives 0.
			min = Integer.parseInt(mClockManual.substring(2, 4));
		} catch( Exception e ) {
		}
		
		return min;
	}
	
	// -------------------
	// ## タイムゾーン設定
	// -------------------
	
	public String getTimeZone() {
		return mTimeZone;
	}
	
	public void setTimeZone(String timeZone) {
		mTimeZone = timeZone;
	}

	public String getTimeZoneValue() {
		
		String value = null;
		
		// Uses the raw offset of the default zone, which excludes daylight saving, converted from
		// milliseconds to hours. The double division keeps half hours, so +5:30 becomes 5.5.
		double offset = TimeZone.getDefault().getRawOffset() / (1000.0 * 60 * 60);
		
		// Each band is one hour wide, with codes running from "38" at +12 to "62" at -12. For
		// example, +9.0 is at least 8.5 and gives "41", +5.5 gives "44", and -5.0 is above -5.5
		// and gives "55". Offsets below -12 return null.
		if( offset >= 11.5 ) {
			value = "38";
		} else if( offset >= 10.5 ) {
			value = "39";
		} else if( offset >= 9.5 ) {
			value = "40";
		} else if( offset >= 8.5 ) {
			value = "41";
		} else if( offset >= 7.5 ) {
			value = "42";
		} else if( offset >= 6.5 ) {
			value = "43";
		} else if( offset >= 5.5 ) {
			value = "44";
		} else if( offset >= 4.5 ) {
			value = "45";
		} else if( offset >= 3.5 ) {
			value = "46";
		} else if( offset >= 2.5 ) {
			value = "47";
		} else if( offset >= 1.5 ) {
			value = "48";
		} else if( offset >= 0.5 ) {
			value = "49";
		} else if( offset > -0.5 ) {
			value = "50";
		} else if( offset > -1.5 ) {
			value = "51";
		} else if( offset > -2.5 ) {
			value = "52";
		} else if( offset > -3.5 ) {
			value = "53";
		} else if( offset > -4.5 ) {
			value = "54";
		} else if( offset > -5.5 ) {
			value = "55";
		} else if( offset > -6.5 ) {
			value = "56";
		} else if( offset > -7.5 ) {
			value = "57";
		} else if( offset > -8.5 ) {
			value = "58";
		} else if( offset > -9.5 ) {
			value = "59";
		} else if( offset > -10.5 ) {
			value = "60";
		} else if( offset > -11.5 ) {
			value = "61";
		} else if( offset >= -12.0 ) {
			value = "62";
		}
		
		return value;
	}
	
	// for Parcelable interface
	public int describeContents() { return 0; }
	/**
	 * The whole object is written as one Serializable, and CREATOR reads it back with a cast.
	 */
	public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }
	
	public static final Parcelable.Creator<Clock> CREATOR = new Parcelable.Creator<Clock>() {
		public Clock createFromParcel(Parcel in) {
			return (Clock)in.readSerializable();
		}
		public Clock[] newArray(int size) {
			return new Clock[size];
		}
	};
}
