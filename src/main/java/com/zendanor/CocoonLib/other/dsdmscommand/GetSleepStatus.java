/*
 * Fills a Sleep from a GetSleepStatus response, keeping the status only when it is "0" or "1" and
 * the sleep time only when it is two digits from 01 to 90.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.Sleep;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

import java.util.regex.Pattern;

public class GetSleepStatus extends ApiCommand {

	private final String kTagStatus = "status";
	private final String kTagTime = "time";
	
	private Sleep mSleep;
	
	public GetSleepStatus(){
		super();
		mSleep = new Sleep();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetSleepStatus";
	}
	
    @Override
    public void xmlDidEndElement(String elementName, String elementText){
    	if(kTagStatus.equals(elementName)){
    		if(elementText.equals("0") || elementText.equals("1")){
    			mSleep.setStatus(elementText);
    		}
    	}else if(kTagTime.equals(elementName)){
    		// Exactly two digits are required, so "05" passes but "5" and "120" fail; after that,
    		// "00" and "91" fall outside the 1 to 90 range, while "90" is kept.
    		if(Pattern.compile("\\d{2}").matcher(elementText).matches()){
    			int time = Integer.parseInt(elementText);
    			if(time > 0 && time < 91){
    				mSleep.setTime(elementText);
    			}
    		}
    	}
    	
        super.xmlDidEndElement(elementName, elementText);
    }
    
	public Sleep getSleep() {
		return mSleep;
	}
}
