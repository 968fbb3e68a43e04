/*
 * Collects the auto standby status from a GetAutoStandby response: a closing "status" element has
 * its text copied into the AutoStandby holder without any check.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.AutoStandby;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetAutoStandby extends ApiCommand{
	private final String kTagStatus = "status";

	private AutoStandby mAutoStandby;

    public GetAutoStandby(){
    	super();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetAutoStandby";

        // The holder is created once here, so getAutoStandby returns the same object for the life
        // of the command.
        mAutoStandby = new AutoStandby();
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
        if(kTagStatus.equals(elementName)){
        	mAutoStandby.setStatus(elementText);
        }

        super.xmlDidEndElement(elementName, elementText);
    }

	public AutoStandby getAutoStandby() {
		return mAutoStandby;
	}
}
