package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class SetProxyPort extends ApiCommand{

    public SetProxyPort() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_CTRL_TGT;
        controlCmd = ApiConstants.kCmdSetProxyPort;
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {

        // Stores the reply's value element in the inherited resValue; every element still goes
        // on to the base class.
        if ("value".equals(element) == true) {
            this.resValue = resValue;
        }
        
        super.xmlDidEndElement(element, resValue);
    }
}
