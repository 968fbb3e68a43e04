/*
 * Maps the "value" text of a GetLanguage response through Language.Type.getXMLObject and keeps
 * that type's XML string.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetLanguage extends ApiCommand{
	private static final String kTagValue = "value";
	
	private String value;

    public GetLanguage(){
        super();
    	apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetLanguage";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
        if(kTagValue.equals(elementName)){
			// Exceptions from the lookup are swallowed, so text that cannot be mapped only shows
			// up as value staying null or at its earlier result.
			try{
				value = Language.Type.getXMLObject(elementText).getXMLString();
			}catch(Exception e){
			}
        }

        super.xmlDidEndElement(elementName, elementText);
    }

	public String getValue() {
		return value;
	}
}
