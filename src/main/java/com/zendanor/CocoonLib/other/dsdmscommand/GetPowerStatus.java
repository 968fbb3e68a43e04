/*
 * Keeps the "status" text of a GetPowerStatus response exactly as received, without comparing it
 * to the integer constants.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetPowerStatus extends ApiCommand{
	private final String kTagStatus = "status";

	/**
	 * These are integer power states of -1, 0 and 1; status is a String and is not converted to
	 * these values here.
	 */
	public static final int PowerOff = -1;
	public static final int StandBy = 0;
	public static final int PowerOn = 1;

	private String status;
	
    public GetPowerStatus(){
    	super();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetPowerStatus";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
        if(kTagStatus.equals(elementName)){
			status = elementText;
        }

        super.xmlDidEndElement(elementName, elementText);
    }

	public String getStatus() {
		return status;
	}
}
