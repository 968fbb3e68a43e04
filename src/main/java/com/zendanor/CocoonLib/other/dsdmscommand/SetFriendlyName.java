/*
 * Prepares SetFriendlyName with its apiType and controlCmd. While the reply is parsed, the closing
 * "value" element's text replaces resValue, and all elements are then passed on to the base
 * handler.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetFriendlyName extends ApiCommand{
    
    public SetFriendlyName() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetFriendlyName";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
    
}
