/*
 * Reads the battery level from a GetBatStatus response and keeps it only when the current device
 * is known to support a battery. The raw text is converted through BatteryLevel.find and stored as
 * that level's XML string.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.constant.BatteryLevel;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetBatStatus extends ApiCommand {

    private final String kTagValue = "value";

    private String value;

    public GetBatStatus() {
        super();
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetBatStatus";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText) {
        if(kTagValue.equals(elementName)){
            DSDDevice connectedDevice = DSDDeviceManager.Instance()
                    .getCurrentDevice();
            // With no current device, no device information or no battery support, value keeps
            // what it had, which is null unless setValue was called.
            if(connectedDevice != null && connectedDevice.getDeviceInfomation() != null
                    && connectedDevice.getDeviceInfomation().isBatterySupport()){
                // Any exception from the lookup, such as text that matches no level, is swallowed
                // and value stays unchanged.
                try{
                    value = BatteryLevel.find(elementText).getXmlString();
                }catch(Exception e){
                }
            }

        }
        super.xmlDidEndElement(elementName, elementText);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
