/*
 * Defines the SetIradio1Name command. Reply parsing captures only the "value" element's text,
 * writing it into the inherited resValue field, and then hands each element to the base handler.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetIradio1Name extends ApiCommand{

    public SetIradio1Name() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio1Name";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
