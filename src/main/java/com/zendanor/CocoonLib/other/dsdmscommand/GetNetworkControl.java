/*
 * Fills a NetworkControl from a GetNetworkControl response: the "status" text is stored unchanged
 * and "hassetflag" becomes a boolean.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.NetworkControl;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetNetworkControl extends ApiCommand{
	private final String kTagStatus = "status";
	private final String kTagHassetFlag = "hassetflag";

	private NetworkControl mNetworkControl;

    public GetNetworkControl(){
    	super();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetNetworkControl";

        // Created once in the constructor, so getNetworkControl returns the same object for the
        // life of the command.
        mNetworkControl = new NetworkControl();
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
        if(kTagStatus.equals(elementName)){
        	mNetworkControl.setStatus(elementText);
        }else if(kTagHassetFlag.equals(elementName)){
        	// Only the exact text "1" gives true; "0", "true", empty text or anything else gives
        	// false.
        	boolean hassetflag = elementText.equals("1");
        	mNetworkControl.setHassetflag(hassetflag);
        }

        super.xmlDidEndElement(elementName, elementText);
    }

	public NetworkControl getNetworkControl() {
		return mNetworkControl;
	}
}
