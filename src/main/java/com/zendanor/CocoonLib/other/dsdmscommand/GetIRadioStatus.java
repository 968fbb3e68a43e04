/*
 * Keeps the "status" value of a GetIRadioStatus response only when it is "0" or "1". The parser
 * never stores other text, so status holds one of those two values or null, unless setStatus is
 * used.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetIRadioStatus extends ApiCommand {

    private final String kTagStatus = "status";

    private String status;

    public GetIRadioStatus() {
        super();
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetIRadioStatus";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText) {
        if (kTagStatus.equals(elementName)) {
            if (elementText.equals("0") || elementText.equals("1")) {
                status = elementText;
            }
        }
        // Every element, matched or not, is passed on to the base class after the local handling.
        super.xmlDidEndElement(elementName, elementText);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
