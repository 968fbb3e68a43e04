/*
 * Collects a SourceName from a response by counting the "name" elements as the parser closes them.
 * Each non-null value advances mIdx, and its position picks which setter receives the text. The
 * caller reads the filled object through getSourceName after parsing.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetSourceName extends ApiCommand{
    /**
     * Starts at 0 and is never reset, so the first name element matches no case and only moves the
     * counter to 1.
     */
    private int mIdx;
    private SourceName mSourceName = new SourceName();
    // xml tag
    private final String kTagName = "name";

    public GetSourceName() {
        apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetSourceName";
    }

    @Override
    public void xmlDidEndElement(String element, String resValue) {
        if (kTagName.equals(element) == true) 
        {
            if ( resValue != null && resValue != null ) {
                // Position 9 and anything above 10 match no case, so those names are counted but
                // dropped; the tenth name goes to setAux.
                switch (mIdx) {
                case 1:
                    mSourceName.setiDevice( resValue );
                    break;
                case 2:
                    mSourceName.setiRadio1( resValue );
                    break;
                case 3:
                    mSourceName.setiRadio2( resValue );
                    break;
                case 4:
                    mSourceName.setiRadio3( resValue );
                    break;
                case 5:
                    mSourceName.setiRadio4( resValue );
                    break;
                case 6:
                    mSourceName.setiRadio5( resValue );
                    break;                    
                case 7:
                    mSourceName.setiRadio6( resValue );
                    break;
                case 8:
                    mSourceName.setUsb( resValue );
                    break;
                case 10:
                    mSourceName.setAux( resValue );
                    break;
                }
                mIdx++;
            }
            
        }

        super.xmlDidEndElement(element, resValue);
    }

    public SourceName getSourceName () {
        return mSourceName;
    }
}
