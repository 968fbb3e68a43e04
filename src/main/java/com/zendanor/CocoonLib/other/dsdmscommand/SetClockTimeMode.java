/*
 * Sets the API type and command name for SetClockTimeMode, then records the reply's "value" text
 * in resValue. If several value elements close, the last one is kept.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetClockTimeMode extends ApiCommand{
    
    public SetClockTimeMode() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetClockTimeMode";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
