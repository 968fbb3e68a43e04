/*
 * Fills a NetControl from a GetNetStatus response, checking each field against a fixed set of
 * allowed texts before storing it. Play status, mode and channel flag are matched against the
 * arrays through check, while art, repeat, random, netp and mute use inline comparisons. szline is
 * stored without any check. Text outside an allowed set is dropped, so the NetControl keeps its
 * earlier value for that field.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetNetStatus extends ApiCommand{
	private static final String kTagPlaystatus = "playstatus";
	private static final String kTagMode = "mode";
	private static final String kTagChflag = "chflag";
	private static final String kTagSzline = "szline";
	private static final String kTagArt = "art";
	private static final String kTagRep = "rep";
	private static final String kTagRan = "ran";
	private static final String kTagNetp = "netp";
	private static final String kTagMute = "mute";
	
	/**
	 * Allowed playstatus texts; matching is exact and case-sensitive, so "play" is rejected.
	 */
	private static final String[] NetStatus_Playstatus_Response = {"Play", "Pause", "Stop"};
	private static final String[] NetStatus_Mode_Response = {"PlayView", "Browse", "Edit"};
	/**
	 * Allowed chflag texts; upper- and lower-case letters are separate entries, so "s" and "S" are
	 * both accepted but "b" is not.
	 */
	private static final String[] NetStatus_Chflag_Response = {"s", "d", "p", "i", "q", "B", "D", "E", "F", "S"};
	
	private NetControl mNetControl;

    public GetNetStatus(){
    	super();
    	mNetControl = new NetControl();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetNetStatus";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
    	if(kTagPlaystatus.equals(elementName)){
    		if(check(NetStatus_Playstatus_Response, elementText)){
        		mNetControl.setPlayStatus(elementText);
    		}
    	}else if(kTagMode.equals(elementName)){
    		if(check(NetStatus_Mode_Response, elementText)){
        		mNetControl.setMode(elementText);
    		}
    	}else if(kTagChflag.equals(elementName)){
    		if(check(NetStatus_Chflag_Response, elementText)){
    			mNetControl.setChFlag(elementText);
    		}
    	}else if(kTagSzline.equals(elementName)){
    		// Taken as is, including empty text.
    		mNetControl.setSzLine(elementText);
    	}else if(kTagArt.equals(elementName)){
    		if(elementText.equals("0") || elementText.equals("1")){
    			mNetControl.setArt(elementText);
    		}
    	}else if(kTagRep.equals(elementName)){
    		if(elementText.equals("Off") || elementText.equals("All") || elementText.equals("One")){
    			mNetControl.setRep(elementText);
    		}
    	}else if(kTagRan.equals(elementName)){
    		if(elementText.equals("Off") || elementText.equals("On")){
    			mNetControl.setRan(elementText);
    		}
    	}else if(kTagNetp.equals(elementName)){
    		if(elementText.equals("0") || elementText.equals("1")){
    			mNetControl.setNetp(elementText);
    		}
    	}else if(kTagMute.equals(elementName)){
    		if(elementText.equals("Off") || elementText.equals("On")){
    			mNetControl.setMute(elementText);
    		}
    	}
    	
        super.xmlDidEndElement(elementName, elementText);
    }
    
    /**
     * Does a linear search of list for an exact equals match and returns false for an empty list;
     * value must not be null, because equals is called on it.
     */
    private boolean check(String[] list, String value){
    	for(int i = 0; i < list.length; i++){
    		if(value.equals(list[i])){
    			return true;
    		}
    	}
    	return false;
    }
    
	public NetControl getNetControl() {
		return mNetControl;
	}
	
}
