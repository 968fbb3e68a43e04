/*
 * Builds a Volume object from a volume-limit response. Each closing status, volume, disptype or
 * dispvalue element is validated and written into mVolume, which getVolume hands out once parsing
 * is done. Numeric values depend on the current device from DSDDeviceManager: without that device
 * or its device information, they are never stored.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetVolLimStatus  extends ApiCommand{
    private Volume mVolume = new Volume();
    // xml tag
    private final String kTagStatus = "status";
    private final String kTagVolume = "volume";
    private final String kTagDisptype = "disptype";
    private final String kTagDispvalue = "dispvalue";
    /**
     * Any disptype other than this exact, case-sensitive text is ignored.
     */
    private String DISPTYPE_VALUE = "ABSOLUTE";
    
    public GetVolLimStatus() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetVolLimStatus";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {
        if (kTagStatus.equals(element) == true) {
            // Status is mapped to ON or OFF only for "0" or "1"; other values leave the previous
            // status untouched.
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
                // A non-numeric value keeps volumeValue at 0. With a maxVolume of 0 or more it
                // still passes the check, and the unparsed text is stored.
                volumeValue = Integer.parseInt(resValue);
            } catch (NumberFormatException exception) {
                LogUtil.d("NumberFormatException: " + "\"" + resValue + "\"");
            }
            
            DSDDevice currentDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if (null != currentDevice) {
                DeviceInformation deviceInfomation = currentDevice.getDeviceInfomation();
                if (null != deviceInfomation) {
                    int maxVolume = deviceInfomation.getMaxVolume();
                    // The range is inclusive: if maxVolume were 40, "40" is kept and "41" is
                    // skipped. The string itself, not volumeValue, goes into mVolume.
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
                    // The display value is held to the same 0 to maxVolume range as the volume.
                    if ((dispvalueValue >= 0) && (dispvalueValue <= maxVolume)) {
                        mVolume.setDispValue(resValue);
                    }
                }
            }
        }
        // The base handler sees every element after this class's own handling.
        super.xmlDidEndElement(element, resValue);
    }

    public Volume getVolume() {
        return mVolume;
    }
}
