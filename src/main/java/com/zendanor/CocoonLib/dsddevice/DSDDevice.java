/*
 * Holds what is known about one discovered network device: identity, addresses, capability flags
 * and, once parsed, its detailed device information. That information is parsed lazily from XML by
 * createDeviceInfomation, which caches the result and overwrites the model name with the parsed
 * one. getDeviceInfomation retries using the XML stored by an earlier call. Parcelling goes
 * through Java serialization: writeToParcel writes the whole object as one Serializable and
 * CREATOR reads it back, so every non-transient field must itself be serializable for a parcel
 * write to succeed.
 */
package com.zendanor.CocoonLib.dsddevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.DeviceInformation;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParserException;

public class DSDDevice implements Serializable, Parcelable {
	private String mUdn;
	private String mFriendlyName;
	private int mModelType;
	private String mModelName;
	private int mInducing;
	private int mControlJudge;
	private int mZoneCount;
	private boolean mHasBdRemoteCode;
	private boolean mHasNetPreset;
	private String mIpAddress;
	private String mMacAddress;
	private boolean mIsAlive;

	private String mLocation;
	private String mProtocolSupport;

	private boolean mIsAvailableSeek;
	private boolean mIsAvailablePause;

    /**
     * Raw XML stored from the first non-null argument given while nothing is cached;
     * getDeviceInfomation passes it back in to retry parsing.
     */
    private String mDeviceInfoXml;
    private DeviceInformation mDevInfo = null;

	private boolean mIsDemoDevice;

	/**
	 * Null until assigned; the getter hands out this array itself rather than a copy, so callers
	 * changing it change this device.
	 */
	private boolean[] mIsAvailableVolume = null;

	private boolean mIsExpired = false;
	private int mPriority = 0;

	/**
	 * Reads back the object that writeToParcel wrote whole; the cast expects a serialized
	 * DSDDevice at the parcel's current position and throws ClassCastException for any other type.
	 */
	public static final Parcelable.Creator<DSDDevice> CREATOR = new Parcelable.Creator<DSDDevice>() {
		@Override
		public DSDDevice createFromParcel(Parcel source) {
			DSDDevice device = (DSDDevice)source.readSerializable();
			return device;
		}

		@Override
		public DSDDevice[] newArray(int size) {
			return new DSDDevice[size];
		}
	};

	public DSDDevice() {
	}

    /**
     * Seek and pause start as available and protocol support as an empty string; model type, zone
     * count, the other flags and priority keep Java defaults of 0 or false.
     */
    public DSDDevice(String udn, String friendlyName, String modelName, String ipAddress, String macAddress, String location, boolean is_alive) {
		mUdn = udn;
		mFriendlyName = friendlyName;
		mModelName = modelName;
		mIsAlive = is_alive;
		mIpAddress = ipAddress;
		mMacAddress = macAddress;
		mLocation = location;
		mProtocolSupport = "";
		mIsAvailableSeek=true;
		mIsAvailablePause=true;
    }

    /**
     * Parses until one parse succeeds: after that, later calls return the cached result and ignore
     * the XML they are given. With nothing cached, a null argument or XML that fails to parse
     * returns null.
     */
    public DeviceInformation createDeviceInfomation(String deviceInfoXml){
    	if(mDevInfo == null && deviceInfoXml != null){
			mDeviceInfoXml = deviceInfoXml;

            try {

            	// Assigned before parsing; a parse error clears it again, so nothing partly filled
            	// is cached and the XML is parsed again on the next call.
            	mDevInfo = new DeviceInformation();
            	mDevInfo.parseXml(new StringReader(mDeviceInfoXml));

            	// Replaces the model name given to the constructor with the one read from the
            	// parsed XML.
            	mModelName = mDevInfo.getModelName();

            	LogUtil.v(mDevInfo.description());

            } catch (XmlPullParserException e) {
                e.printStackTrace();
                mDevInfo = null;
            } catch (IOException e) {
                e.printStackTrace();
                mDevInfo = null;
            }
    	}
    	return mDevInfo;
    }

    public DeviceInformation getDeviceInfomation(){
    	// Passes the stored XML back in, so this returns the cached result if there is one, null
    	// if no XML was ever given, or the result of a fresh parse attempt after an earlier
    	// failure.
    	return this.createDeviceInfomation(mDeviceInfoXml);
    }

	public String getUdn() {
		return mUdn;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	public int getModelType() {
		return mModelType;
	}

	public String getModelName() {
		return mModelName;
	}

	public int getInducing() {
		return mInducing;
	}

	public int getControlJudge() {
		return mControlJudge;
	}

	public boolean ismIsAlive() {
		return mIsAlive;
	}

	public int getZoneCount() {
		return mZoneCount;
	}

	public boolean ismHasBdRemoteCode() {
		return mHasBdRemoteCode;
	}

	public boolean ismHasNetPreset() {
		return mHasNetPreset;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public String getProtocolSupport() {
		return mProtocolSupport;
	}

	public boolean ismIsAvailableSeek() {
		return mIsAvailableSeek;
	}

	public boolean ismIsAvailablePause() {
		return mIsAvailablePause;
	}

	public boolean[] getIsAvailableVolume() {
		return mIsAvailableVolume;
	}

	public boolean ismIsExpired() {
		return mIsExpired;
	}

	public int getPriority() {
		return mPriority;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public boolean isDemoDevice() {
		return mIsDemoDevice;
	}
	public void setDemoDevice(boolean isDemoDevice) {
		this.mIsDemoDevice = isDemoDevice;
	}

	public String description() {
		StringBuffer sb = new StringBuffer();
		// Device information is included only after a successful parse.
		if(mDevInfo != null){
			sb.append(mDevInfo.description());
		}
		// getFields lists only public fields, including inherited interface constants; a field
		// that is not a String, or holds null, throws inside the try and is skipped silently.
		for(Field field : this.getClass().getFields()){
			try {
				String target = (String)field.get(this);
				sb.append(field.getName() + " = " + target.toString() + "\n");
			} catch (Exception e) {}
		}
		return sb.toString();
	}

    @Override
	public int describeContents() {
		// Zero declares that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serializes the whole object in one piece, cached device information and raw XML
		// included; CREATOR must read it back the same way.
		dest.writeSerializable(this);
	}
}
