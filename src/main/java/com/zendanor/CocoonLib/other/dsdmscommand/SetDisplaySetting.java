/*
 * Configures the SetDisplaySetting command. The only reply element it handles itself is "value",
 * whose text is copied into resValue, and the base handler still receives every element
 * afterwards.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetDisplaySetting extends ApiCommand{

    public SetDisplaySetting() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetDisplaySetting";
    }
    
    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
