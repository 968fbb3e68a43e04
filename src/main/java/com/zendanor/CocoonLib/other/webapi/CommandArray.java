/*
 * Holds an ordered list of ApiCommand objects sent together, parses one combined XML reply into
 * them, and answers lookups and error checks over them; it also carries a polling type that starts
 * at NONE.
 */
package com.zendanor.CocoonLib.other.webapi;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommandArray implements ApiConstants{

	private static final int COMMAND_MAX = 10;

	private List<ApiCommand> mCmds = new ArrayList<ApiCommand>();
	
	private PollingType mPollingType = PollingType.NONE;

	/**
	 * Appends only while the size is at most COMMAND_MAX; once the list is larger, the command is
	 * dropped and false returned.
	 */
	public boolean addCommands(ApiCommand cmd) {
		if (mCmds.size() <= COMMAND_MAX) {
			mCmds.add(cmd);
			return true;
		}
		return false;
	}

	public List<ApiCommand> parseCmd(String data) {
		LogUtil.v("do parseCmd ");

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			StringReader sr = new StringReader(data);
			parser.setInput(sr);

			// All commands read from one pull parser in list order, so each parseXml call
			// continues where the previous one stopped. A failing command is logged and the loop
			// moves on; a factory or setInput failure leaves every command unparsed.
			for (ApiCommand cmd : mCmds) {
				try {
					cmd.parseXml(parser);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		return mCmds;
	}

	public List<ApiCommand> getCmds() {
		return mCmds;
	}

	public boolean isFindCmd(String cmd) {
		for (ApiCommand apiCommand : mCmds) {
			if (apiCommand.equals(cmd)) {
				return true;
			}
		}
		return false;
	}

	public ApiCommand findCmd(String cmd) {
		for (ApiCommand apiCommand : mCmds) {
			if (apiCommand.equals(cmd)) {
				return apiCommand;
			}
		}
		// Throws instead of returning null when no command matches.
		throw new RuntimeException("Error CommandArray#findCmd " + cmd);
	}

	public boolean isError() {
		// True as soon as any command holds a response error.
		for (ApiCommand apiCommand : mCmds) {
			if (apiCommand.getResError() != null) {
				return true;
			}
		}
		return false;
	}

	public PollingType getPollingType(){
		return mPollingType;
	}

	public void setPollingType(PollingType type){
		mPollingType = type;
	}
}
