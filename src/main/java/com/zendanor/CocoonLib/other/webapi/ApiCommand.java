/*
 * Base for web API commands. It turns a command's type, id, control name and parameter into a
 * request XML fragment. It reads response XML with a pull parser, calling xmlDidStartElement and
 * xmlDidEndElement for each tag. The base end-tag handler only copies the text of an err tag into
 * resError. The setParameter variants and setAddressParam turn numbers into zero-padded strings
 * before commandXml reads parameter.
 */
package com.zendanor.CocoonLib.other.webapi;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.other.webapi.ApiConstants.WEB_API_CMD_ID;
import com.zendanor.CocoonLib.other.webapi.ApiConstants.WEB_API_TYPE;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class ApiCommand extends ApiRule {

	protected WEB_API_TYPE apiType;
	protected WEB_API_CMD_ID cmdId;
	protected String controlCmd;

	protected String parameter;
	protected String resValue;
	protected String resError;
	protected String amxCmd;

	public ApiCommand() {
		if(cmdId == null) {
			cmdId = WEB_API_CMD_ID.WEB_API_CMD_ID_1;
		}
	}

	@Override
	public String commandXml() {

		String retDat = null;

		// apiType must be set first, because switching on a null enum throws NullPointerException.
		// WEB_API_CMD_ID_1 selects the cmd format and any other id selects the amx format.
		// WEB_API_TYPE_DEV_INFO returns null.
		switch (apiType) {

		case WEB_API_TYPE_CTRL_TGT:
			if (cmdId == WEB_API_CMD_ID.WEB_API_CMD_ID_1) {
				retDat = XmlFormat.getCtrlTargetDataCmdFmt(cmdId, controlCmd,
						parameter);
			} else {
				retDat = XmlFormat.getCtrlTargetDataAmxFmt(cmdId, parameter);
			}
			break;

		case WEB_API_TYPE_RESP_STS:
			if (cmdId == WEB_API_CMD_ID.WEB_API_CMD_ID_1) {
				retDat = XmlFormat.getReqStatusDataCmdFmt(cmdId, controlCmd);
			} else {
				retDat = XmlFormat.getReqStatusDataAmxFmt(cmdId, parameter);
			}
			break;
		default:
			retDat = null;
			break;
		}

		return retDat;
	}

	@Override
	public void xmlDidStartElement(String eleName) {

	}

	@Override
	public void xmlDidEndElement(String elementName, String value) {

		xmlCheckErrorTag(elementName, value);

	}

	public void parseXml(Reader xml) throws XmlPullParserException, IOException {

		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(xml);

		int eventType = parser.next();

		StringBuffer bw = new StringBuffer();

		// Text is gathered across TEXT events and cleared at every tag, so each end tag gets only
		// the text since the previous tag. For <cmd><err>1</err></cmd>, err gets "1" and cmd gets
		// "".
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.END_TAG:
				xmlDidEndElement(parser.getName(), bw.toString());
				bw.delete(0, bw.length());
				break;
			case XmlPullParser.TEXT:
				bw.append(parser.getText());
				break;
			case XmlPullParser.START_TAG:
				xmlDidStartElement(parser.getName());
				bw.delete(0, bw.length());
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Reads from a parser already inside a larger document and returns right after the first
	 * closing cmd tag, compared ignoring case. The parser is left there for the next block.
	 */
	public void parseXml(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		int eventType = parser.next();

		StringBuffer bw = new StringBuffer();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.END_TAG:
				xmlDidEndElement(parser.getName(), bw.toString());
				bw.delete(0, bw.length());

				if(ApiConstants.kDMApiResTagCmd.equalsIgnoreCase(parser.getName())) {
					return;
				}
				break;
			case XmlPullParser.TEXT:
				bw.append(parser.getText());
				break;
			case XmlPullParser.START_TAG:
				xmlDidStartElement(parser.getName());
				bw.delete(0, bw.length());
				break;
			}

			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				LogUtil.d("<K.Sato> value = " + bw.toString());
				throw e;
			}
		}

	}

	/**
	 * Matched case-sensitively; when several err tags appear, the text of the last one is kept.
	 */
	public void xmlCheckErrorTag(String elementName, String value) {
		if (ApiConstants.kDMApiResTagErr.equals(elementName)) {
			resError = value;
		}
	}

	/**
	 * Overloads Object.equals rather than overriding it; controlCmd must be non-null.
	 */
	public boolean equals(String controlCmd) {
		return this.controlCmd.equals(controlCmd);
	}

	public String description() {
		StringBuffer buf = new StringBuffer();
		for (Field fld : this.getClass().getFields()) {
			buf.append(fld.getName() + " = " + fld.toGenericString());
		}
		return buf.toString();
	}

	public void setParameter(String str) {
		parameter = str;
	}

	public void setParameter(String format, int val) {
		// Pads to at least three digits: 5 becomes "005", while 1234 stays "1234".
		parameter = String.format("%03d", val);
	}

	/**
	 * parameter is reset first, so a non-numeric value or an unusable format leaves it empty. With
	 * "%03d" and "7" it becomes "007".
	 */
	public void setParameter(String fmt, String value) {

		parameter = "";
		try {
			parameter = String.format(fmt, Integer.parseInt(value));
		} catch (Exception ex) {			
		}
	}

	public void setAddressParam(String address) {
		parameter = "";

		try {
			String[] ips = address.split("\\.");
			if (ips != null && ips.length == 4) {
				StringBuffer buf = new StringBuffer();
				for (String ipStr : ips) {
					buf.append(String.format("%03d", Integer.parseInt(ipStr)));
				}
				parameter = buf.toString();
			}
		} catch (Exception ex) {			
		}

		if (parameter.length() < 12) {
			// Eleven spaces followed by "0".
			parameter = String.format("%12d", 0);
		}
	}

	public WEB_API_TYPE getApiType() {
		return apiType;
	}

	public WEB_API_CMD_ID getCmdId() {
		return cmdId;
	}

	public String getControlCmd() {
		return controlCmd;
	}

	public String getParameter() {
		return parameter;
	}

	public String getAmxCmd() {
		return amxCmd;
	}

	public String getResValue() {
		return resValue;
	}

	public String getResError() {
		return resError;
	}


}
