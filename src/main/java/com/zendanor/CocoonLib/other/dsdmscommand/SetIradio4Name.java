/*
 * Prepares the SetIradio4Name command. While parsing the reply, it saves the text of any closing
 * "value" element in the inherited resValue, then defers to the base class handler.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetIradio4Name extends ApiCommand{

    public SetIradio4Name() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetIradio4Name";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }

}
