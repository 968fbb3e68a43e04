/*
 * Turns a start-volume response into a Volume object. As each element closes, status, volume,
 * disptype and dispvalue are checked and copied into mVolume, and getVolume returns the object
 * after parsing. Volume and dispvalue are stored only when a current device with device
 * information is available, because that device's maximum volume bounds them.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetStartVolStatus extends ApiCommand{
    private Volume mVolume = new Volume();
    // xml tag
    private final String kTagStatus = "status";
    private final String kTagVolume = "volume";
    private final String kTagDisptype = "disptype";
    private final String kTagDispvalue = "dispvalue";
    /**
     * Only this exact display type is stored; any other disptype text leaves the field unset.
     */
    private String DISPTYPE_VALUE = "ABSOLUTE";
    
    public GetStartVolStatus() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetStartVolStatus";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {
        if (kTagStatus.equals(element) == true) {
            // "0" maps to OFF and "1" to ON; any other status text is ignored.
            if (resValue.equals("0") || resValue.equals("1")) {
                if(resValue.equals("0")){
                    mVolume.setStatus("OFF");
                }else{
                    mVolume.setStatus("ON");
                }
            }
        } else if (kTagVolume.equals(element) == true) {
            int volumeValue = 0;

            try {
                // If parsing fails, the value stays 0. That passes the range check below whenever
                // maxVolume is not negative, so the raw text is still stored.
                volumeValue = Integer.parseInt(resValue);
            } catch (NumberFormatException exception) {
                LogUtil.d("NumberFormatException: " + "\"" + resValue + "\"");
            }
            
            DSDDevice currentDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if (null != currentDevice) {
                DeviceInformation deviceInfomation = currentDevice.getDeviceInfomation();
                if (null != deviceInfomation) {
                    int maxVolume = deviceInfomation.getMaxVolume();
                    // The bound is inclusive at both ends: with maxVolume 60, "0" and "60" are
                    // stored, while "-1" and "61" are dropped. The stored value is the original
                    // string, not the parsed number.
                    if ((volumeValue >= 0) && (volumeValue <= maxVolume)) {
                        mVolume.setVolume(resValue);
                    }
                }
            }
        }else if(kTagDisptype.equals(element) == true) {
            if(DISPTYPE_VALUE.equals(resValue)){
                mVolume.setDispType(resValue);
            }
        }else if(kTagDispvalue.equals(element) == true) {
            int dispvalueValue = 0;

            try {
                dispvalueValue = Integer.parseInt(resValue);
            } catch (NumberFormatException exception) {
                LogUtil.d("NumberFormatException: " + "\"" + resValue + "\"");
            }
            
            DSDDevice currentDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if (null != currentDevice) {
                DeviceInformation deviceInfomation = currentDevice.getDeviceInfomation();
                if (null != deviceInfomation) {
                    int maxVolume = deviceInfomation.getMaxVolume();
                    // Display values share the volume bound, so a dispvalue above maxVolume is
                    // dropped the same way.
                    if ((dispvalueValue >= 0) && (dispvalueValue <= maxVolume)) {
                        mVolume.setDispValue(resValue);
                    }
                }
            }
        }
        // Every element, whether handled here or not, is passed on to the base class handler
        // afterwards.
        super.xmlDidEndElement(element, resValue);
    }

    public Volume getVolume() {
        return mVolume;
    }
}
