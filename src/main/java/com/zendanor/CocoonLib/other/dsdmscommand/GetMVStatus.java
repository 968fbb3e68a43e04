/*
 * Fills a Volume from a GetMVStatus response. The volume, display value and limit value are parsed
 * as integers and kept only when they lie between 0 and the current device's maximum volume. The
 * display type is kept only when it is "ABSOLUTE", and the limit control only when it is "0" or
 * "1". The bounds are read from DSDDeviceManager at parse time, so with no current device or no
 * device information none of the three numeric fields is set.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetMVStatus extends ApiCommand {

    private final String kTagVolume = "volume";
    private final String kTagDispvalue = "dispvalue";
    private final String kTagDisptype = "disptype";
    private final String kTagLimitcontrol = "limitcontrol";
    private final String kTagLimitvalue = "limitvalue";

    private Volume mVolume;

    /**
     * This is the only display type accepted; any other disptype text is discarded.
     */
    private String DISPTYPE_VALUE = "ABSOLUTE";

    public GetMVStatus() {
        super();
        mVolume = new Volume();
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetMVStatus";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText) {
        if (kTagVolume.equals(elementName)) {
            // Text that fails to parse is logged and leaves iVolume at 0, which then passes the
            // range check, so the raw text is still stored when device information is present.
            int iVolume = 0;
            try {
                iVolume = Integer.parseInt(elementText);
            } catch (NumberFormatException e) {
                LogUtil.d("NumberFormatException: \"" + elementText + "\"");
            }
            DeviceInformation devinfo = null;
            DSDDevice connectedDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if(connectedDevice != null){
                devinfo = connectedDevice.getDeviceInfomation(); 
                if(devinfo != null){
                    // Both ends are inclusive: with a maximum of 98, "98" is kept and "99" is
                    // dropped.
                    if(iVolume >= 0 && iVolume <= devinfo.getMaxVolume()){
                        mVolume.setVolume(elementText);
                    }
                }
            }
        } else if (kTagDispvalue.equals(elementName)) {
            int iDispvalue = 0;
            try {
                iDispvalue = Integer.parseInt(elementText);
            } catch (NumberFormatException e) {
                LogUtil.d("NumberFormatException: \"" + elementText + "\"");
            }
            DeviceInformation devinfo = null;
            DSDDevice connectedDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if(connectedDevice != null){
                devinfo = connectedDevice.getDeviceInfomation(); 
                if(devinfo != null){
                    // Checked against the same maximum volume as the volume itself.
                    if(iDispvalue >= 0 && iDispvalue <= devinfo.getMaxVolume()){
                        mVolume.setDispValue(elementText);
                    }
                }
            }
        } else if (kTagDisptype.equals(elementName)) {
            if (DISPTYPE_VALUE.equals(elementText)) {
                mVolume.setDispType(elementText);
            }
        } else if (kTagLimitcontrol.equals(elementName)) {
            if (elementText.equals("0") || elementText.equals("1")) {
                // This parse cannot fail, because the text is already known to be "0" or "1".
                mVolume.setLimitControl(Integer.parseInt(elementText));
            }
        } else if (kTagLimitvalue.equals(elementName)) {
            int iLimitvalue = 0;
            try {
                iLimitvalue = Integer.parseInt(elementText);
            } catch (NumberFormatException e) {
                LogUtil.d("NumberFormatException: \"" + elementText + "\"");
            }
            DeviceInformation devinfo = null;
            DSDDevice connectedDevice = DSDDeviceManager.Instance().getCurrentDevice();
            if(connectedDevice != null){
                devinfo = connectedDevice.getDeviceInfomation(); 
                if(devinfo != null){
                    // Uses the same inclusive range, from 0 to the maximum volume, as the volume
                    // and the display value.
                    if(iLimitvalue >= 0 && iLimitvalue <= devinfo.getMaxVolume()){
                        mVolume.setLimitValue(elementText);
                    }
                }
            }
        }
        super.xmlDidEndElement(elementName, elementText);
    }

    public Volume getVolume() {
        return mVolume;
    }
}
