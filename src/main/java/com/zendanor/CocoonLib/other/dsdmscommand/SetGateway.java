/*
 * Defines the SetGateway command. During reply parsing, it saves the text of the "value" element
 * into the inherited resValue field; other elements are left to the base class.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetGateway extends ApiCommand{
    public SetGateway() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetGateway";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
