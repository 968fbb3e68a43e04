/*
 * Sets up the SetDHCPStatus command with apiType and controlCmd. During reply parsing, it stores
 * each "value" element's text in the inherited resValue before the base handler runs.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetDHCPStatus extends ApiCommand{
    
    public SetDHCPStatus() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetDHCPStatus";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
