/*
 * Fills a Clock from a GetClockStatus response, taking the mode, manual time and summer flag only
 * when their text passes a format check. Text that fails is dropped, and the Clock keeps its
 * earlier value for that field.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetClockStatus extends ApiCommand {

	private final String kTagStatus = "status";
	private final String kTagTime = "time";
	private final String kTagSummer = "summer";
	
	private Clock mClock;
	
	public GetClockStatus(){
		super();
		mClock = new Clock();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetClockStatus";
	}
	
    @Override
    public void xmlDidEndElement(String elementName, String elementText){
    	if(kTagStatus.equals(elementName)){
    		// Only "0" or "1" is stored; any other mode text is ignored.
    		if(elementText.equals("0") || elementText.equals("1")){
    			mClock.setMode(elementText);
    		}
    	}else if(kTagTime.equals(elementName)){
			// The time must be four characters that read as a number below 2360, so "0930" is kept
			// while "930" (three characters) and "2400" are dropped.
			if(elementText.length() == 4
					&& Integer.parseInt(elementText) >= 0
					&& Integer.parseInt(elementText) < 2360){
				mClock.setClockManual(elementText);
			}
    	}else if(kTagSummer.equals(elementName)){
    		if(elementText.equals("0") || elementText.equals("1")){
	    		mClock.setSummer(elementText);
    		}
    	}
    	
        super.xmlDidEndElement(elementName, elementText);
    }
    
	public Clock getClock() {
		return mClock;
	}

}
