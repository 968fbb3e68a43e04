/*
 * Fills a Network from a GetNetworkSetting response, mapping each closing element to one Network
 * field. The dhcp and proxy flags become booleans, and the address and DNS fields are stored as
 * text without checks. The proxy name is kept only when it is under 256 characters, and the port
 * only when it is an integer from 0 to 65535.
 */
package com.zendanor.CocoonLib.other.dsdmscommand;

import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

public class GetNetworkSetting extends ApiCommand {

	private final String kTagDhcp = "dhcp";
	private final String kTagIpaddress = "ipaddress";
	private final String kTagSubnet = "subnet";
	private final String kTagGateway = "gateway";
	private final String kTagPdns = "pdns";
	private final String kTagSdns = "sdns";
	private final String kTagProxy = "proxy";
	private final String kTagProxyaddress = "proxyaddress";
	private final String kTagProxyname = "proxyname";
	private final String kTagPort = "port";

	private Network mNetwork;

    public GetNetworkSetting(){
    	super();
    	mNetwork = new Network();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
        controlCmd = "GetNetworkSetting";
    }

    @Override
    public void xmlDidEndElement(String elementName, String elementText){
        if(kTagDhcp.equals(elementName)){
        	// True only for the exact text "1"; any other value, including "true", gives false.
        	boolean dhcp = elementText.equals("1");
        	mNetwork.setDhcp(dhcp);
        }else if(kTagIpaddress.equals(elementName)){
        	mNetwork.setIpaddress(elementText);
        }else if(kTagSubnet.equals(elementName)){
        	mNetwork.setSubnet(elementText);
        }else if(kTagGateway.equals(elementName)){
        	mNetwork.setGateway(elementText);
        }else if(kTagPdns.equals(elementName)){
        	mNetwork.setPdns(elementText);
        }else if(kTagSdns.equals(elementName)){
        	mNetwork.setSdns(elementText);
        }else if(kTagProxy.equals(elementName)){
        	boolean proxy = elementText.equals("1");
        	mNetwork.setProxy(proxy);
        }else if(kTagProxyaddress.equals(elementName)){
        	mNetwork.setProxyaddress(elementText);
        }else if(kTagProxyname.equals(elementName)){
        	// A name of 255 characters is kept, and one of 256 is dropped.
        	if(elementText.length() < 256){
        		mNetwork.setProxyname(elementText);
        	}
        }else if(kTagPort.equals(elementName)){
        	// A port such as "8080" passes; "65536" and "-1" fail the range check, and non-numeric
        	// text is dropped through the swallowed parse exception.
        	try{
	        	if(Integer.parseInt(elementText) >= 0
	        			&& Integer.parseInt(elementText) < 65536){
	        		mNetwork.setPort(elementText);
	       	 	}
        	}catch(Exception e){
        	}
        }

        super.xmlDidEndElement(elementName, elementText);
    }

	public Network getNetwork() {
		return mNetwork;
	}
}
