/*
 * Works out the color status from a GetColorStatus response, based on the current device. A device
 * with color support reports its own value, and a device without it is given "1" whatever the
 * response says.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetColorStatus extends ApiCommand {

    private final String kTagStatus = "status";

    private String status;

    public GetColorStatus() {
        super();
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetColorStatus";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText) {
        if (kTagStatus.equals(elementName)) {
            DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
            // With no current device the element is ignored and status keeps its prior value.
            if (device != null) {
                if (device.getDeviceInfomation().isDeviceColorSupport()) {
                    // Only "0" and "1" are accepted here; other text leaves status unchanged.
                    if (elementText.equals("0") || elementText.equals("1")) {
                        status = elementText;
                    }
                } else {
                    status = "1";
                }
            }
        }
        super.xmlDidEndElement(elementName, elementText);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
