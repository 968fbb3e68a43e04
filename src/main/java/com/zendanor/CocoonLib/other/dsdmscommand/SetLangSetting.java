/*
 * Configures the SetLangSetting command and records the reply's "value" text in the inherited
 * resValue field. It then calls the base handler for that element and for every other element.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetLangSetting extends ApiCommand{
    public SetLangSetting() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = "SetLangSetting";
    }
    
    @Override
    public void xmlDidEndElement(String element, String resValue) {

        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
