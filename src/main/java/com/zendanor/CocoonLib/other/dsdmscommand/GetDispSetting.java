/*
 * Turns the numeric "value" of a GetDispSetting response into the string of the matching
 * Display.Type and keeps it for getValue.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.Display;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetDispSetting extends ApiCommand{
	private final String kTagValue = "value";
	
	private String value;

    public GetDispSetting(){
    	super();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetDispSetting";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
        if(kTagValue.equals(elementName)){
			// Any exception from parsing or from the lookup is caught, and value keeps its earlier
			// result, which is null on a fresh command.
			try{
				value = Display.Type.getObject(Integer.parseInt(elementText)).getString();
			}catch(Exception e){
			}
        }

        super.xmlDidEndElement(elementName, elementText);
    }

    public String getValue() {
		return value;
	}
}
