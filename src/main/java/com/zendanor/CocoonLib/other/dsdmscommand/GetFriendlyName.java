/*
 * Keeps the text of the "value" element in a GetFriendlyName response, unchanged, for getValue.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetFriendlyName extends ApiCommand {

    private static final String kTagValue = "value";

    private String value;

    public GetFriendlyName() {
        super();
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetFriendlyName";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText) {
        if (kTagValue.equals(elementName)) {
            // Nothing is validated, so empty text is stored as an empty name, and a later "value"
            // element overwrites an earlier one.
            value = elementText;
        }

        super.xmlDidEndElement(elementName, value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
