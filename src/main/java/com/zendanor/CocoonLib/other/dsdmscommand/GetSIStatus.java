/*
 * Fills an InputSource from a GetSIStatus response, copying the "function" and "name" texts into
 * it unchanged; getInputSource returns that single object, created in the constructor.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetSIStatus extends ApiCommand {
	private final String kTagFunction = "function";
	private final String kTagName = "name";

	private InputSource mInputSource;
	
	public GetSIStatus(){
		super();
		mInputSource = new InputSource();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "GetSIStatus";
	}
	
    @Override
    public void xmlDidEndElement(String elementName, String elementText){
    	// Neither field is validated, so empty or unexpected text is stored as is, and a later
    	// element with the same name overwrites an earlier one.
    	if(kTagFunction.equals(elementName)){
    		mInputSource.setFunction(elementText);
    	}else if(kTagName.equals(elementName)){
    		mInputSource.setName(elementText);
    	}
        super.xmlDidEndElement(elementName, elementText);
    }

	public InputSource getInputSource() {
		return mInputSource;
	}
}
