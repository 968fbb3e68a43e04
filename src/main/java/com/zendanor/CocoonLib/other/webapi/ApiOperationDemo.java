/*
 * Simulates the web API on the device: post answers each command in a CommandArray from canned XML
 * text files instead of a network request, then reports back through the HttpEventListener path.
 * ReadXml loads each reply, cached by command name. ReplaceElement then patches it from state kept
 * across posts: the polling type, the current input source, the station title, and edited
 * GetSIStatus and GetMVStatus replies. Set commands change that state, so later Get commands
 * report the new values. The joined replies are wrapped by XmlFormat.addCommonTags and handed to
 * onSuccess, which parses them into the array and calls the listener, all while holding mLock.
 */
package com.zendanor.CocoonLib.other.webapi;

import android.content.Context;
import android.content.res.Resources;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FileUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.other.http.HttpEventListener;
import com.zendanor.CocoonLib.other.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class ApiOperationDemo extends CommandArray implements HttpEventListener {
	/**
	 * Created eagerly at class load; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static ApiOperationDemo instance = new ApiOperationDemo();

	private ApiOperationDemo() {
	}

	public static ApiOperationDemo getInstance() {
		return instance;
	}

	/**
	 * post sets both fields before it calls onSuccess, which reads them to parse the reply and
	 * notify.
	 */
	protected ApiOperation.OnApiOperationResult mListener;
	private Object mLock = new Object();
	protected CommandArray mCmds;
	/**
	 * Keeps the last polling type other than NONE given to post, starting at H01.
	 */
	private PollingType mPollingType = PollingType.H01;

	/**
	 * Current input source and station title persist across posts; Set commands change them and
	 * GetNetStatus reads them.
	 */
	private String mInputSrc = "IRADIO";
	private String mStationTitle = "Blues Radio";
	
	/**
	 * Reply cache keyed by command name; entries written by UpdateXml replace the file text, so
	 * edits last for the life of the singleton.
	 */
	private Map<String, String> mCmdResultXml = new HashMap<String, String>();
	private Map<String, String> mHomeScreenInputSrc = new HashMap<String, String>();
	private Map<String, String> mInputSrcToName = new HashMap<String, String>();
	
	/**
	 * Each map is filled only while empty, so the resource lookups run once per map.
	 */
	protected void createDummyItems(Context context){
		if (mInputSrcToName.isEmpty()){
			Resources r = context.getResources();
			mInputSrcToName.put("IDEVICE", r.getString(R.string.I17_dock));
			mInputSrcToName.put("USB", r.getString(R.string.I18_usb));
			mInputSrcToName.put("AUX", r.getString(R.string.H01_source_aux));
			mInputSrcToName.put("IRADIO", r.getString(R.string.I15_internet_radio));
			mInputSrcToName.put("IRADIO1", r.getString(R.string.I11_preset_1));
			mInputSrcToName.put("IRADIO2", r.getString(R.string.I11_preset_2));
			mInputSrcToName.put("IRADIO3", r.getString(R.string.I11_preset_3));
			mInputSrcToName.put("IRADIO4", r.getString(R.string.I11_preset_4));
			mInputSrcToName.put("IRADIO5", r.getString(R.string.I11_preset_5));
			mInputSrcToName.put("IRADIO6", r.getString(R.string.I11_preset_6));
			mInputSrcToName.put("SERVER", r.getString(R.string.M01_source_medialibrary));
			mInputSrcToName.put(InputSource.Type.LOCALCONTENTS.getString(), r.getString(R.string.H01_source_localcontents));
		}
		if (mHomeScreenInputSrc.isEmpty()){
			Resources r = context.getResources();
			mHomeScreenInputSrc.put("IDEVICE", r.getString(R.string.H01_source_dock));
			mHomeScreenInputSrc.put("USB", r.getString(R.string.H01_source_usb));
			mHomeScreenInputSrc.put("AUX", r.getString(R.string.H01_source_aux));
			mHomeScreenInputSrc.put("IRADIO", r.getString(R.string.H01_source_internetradio));
			mHomeScreenInputSrc.put("IRADIO1", r.getString(R.string.H01_source_preset1));
			mHomeScreenInputSrc.put("IRADIO2", r.getString(R.string.H01_source_preset2));
			mHomeScreenInputSrc.put("IRADIO3", r.getString(R.string.H01_source_preset3));
			mHomeScreenInputSrc.put("IRADIO4", r.getString(R.string.H01_source_preset4));
			mHomeScreenInputSrc.put("IRADIO5", r.getString(R.string.H01_source_preset5));
			mHomeScreenInputSrc.put("IRADIO6", r.getString(R.string.H01_source_preset6));
			mHomeScreenInputSrc.put("SERVER", r.getString(R.string.H01_source_medialibrary));
			mHomeScreenInputSrc.put(InputSource.Type.LOCALCONTENTS.getString(), r.getString(R.string.H01_source_localcontents));
		}
	}
	
	/**
	 * A cached entry wins over the file. Otherwise "GetMVStatus" reads GetMVStatus.txt, while any
	 * name starting with "Set", such as "SetMasterVolume", reads SetCommand.txt and is then cached
	 * under its own name.
	 */
	protected String ReadXml(Context context, String name) {
		createDummyItems(context);
		
		String result;
		if (mCmdResultXml.containsKey(name)){
			result = mCmdResultXml.get(name);
		} else {
			String fileName = name + ".txt";
			if (name.startsWith("Set")){
				fileName = "SetCommand.txt";
			}
			result = FileUtil.getFileString(context, fileName);
			mCmdResultXml.put(name, result);
		}
		return result;
	}
	
	protected void UpdateXml(Context context, String name, String xml){
		mCmdResultXml.put(name, xml);
	}

	/**
	 * Replaces the text between the first opening tag preceded by indent and the first closing tag
	 * followed by indent. If either is missing or they are out of order, xml is returned
	 * unchanged. For example, "<value>x</value>" with name "value", indent "" and value "y" gives
	 * "<value>y</value>".
	 */
	private String ReplaceElement(String xml, String name, String indent, String value){
		String toFind = indent + "<" + name + ">";
		int index0 = xml.indexOf(toFind);
		
		toFind = "</" + name + ">" + indent;
		int index1 = xml.indexOf(toFind);
		
		if ((index0 >= 0) && (index1 >= 0) && (index0 < index1)){
			xml = xml.substring(0, index0 + (indent + "<" + name + ">").length()) + value + xml.substring(index1);
		}
		return xml;
	}
	protected String ReplaceElement(String xml, String name, String value){
		return ReplaceElement(xml, name, "", value);		
	}
	/**
	 * The line marker wraps the element, so lineIndex 2 and name "szline" match
	 * "<!--2--><szline>...</szline><!--2-->".
	 */
	protected String ReplaceElement(String xml, String name, int lineIndex, String value){
		return ReplaceElement(xml, name, "<!--" + String.valueOf(lineIndex) + "-->", value);
	}

	/**
	 * Runs synchronously, so the listener is called before post returns.
	 */
	public void post(Context context, ApiOperation.OnApiOperationResult listener,
			CommandArray cmds, PollingType type) {
		LogUtil.v("do post");

		synchronized (mLock) {
			mCmds = cmds;
			mListener = listener;

			// NONE leaves the earlier polling type in force.
			if(type != PollingType.NONE){
				mPollingType = type;
			}

			HttpResult result = new HttpResult();
			for (ApiCommand cmd : cmds.getCmds()) {
				String xml = ReadXml(context, cmd.controlCmd);
				if (cmd.controlCmd.equals("GetFriendlyName")) {
					xml = ReplaceElement(xml, "value", context.getString(R.string.demo_friendly_name));
				}
				if (cmd.controlCmd.equals("GetNetStatus")) {
					if ((mPollingType == PollingType.I13) || (mPollingType == PollingType.I13_01) || (mPollingType == PollingType.I15) || (mPollingType == PollingType.I15_01)){
						xml = ReplaceElement(xml, "playstatus", "Play");
					} else {
						xml = ReplaceElement(xml, "playstatus", "Stop");
					}
					
					// I11 forces the internet radio source and rewrites the cached GetSIStatus
					// reply, which a later GetSIStatus in this or a following post returns.
					if (mPollingType == PollingType.I11){
						mInputSrc = "IRADIO";
						String xmltmp = ReadXml(context, "GetSIStatus");
						xmltmp = ReplaceElement(xmltmp, "function", mInputSrc);
						xmltmp = ReplaceElement(xmltmp, "name", mInputSrcToName.get(mInputSrc));
						UpdateXml(context, "GetSIStatus", xmltmp);
					}
					if ((mPollingType == PollingType.M01) || (mPollingType == PollingType.M02) || (mPollingType == PollingType.M03)){
					}

					if (mInputSrc.startsWith("IRADIO")){
						xml = ReplaceElement(xml, "szline", 2, mStationTitle);
					}
				}
				if (cmd.controlCmd.equals("GetSIStatus")) {
					// Home-screen polling types show the home-screen label for the source instead
					// of the name stored in the cached reply.
					if ((mPollingType == PollingType.H01) || (mPollingType == PollingType.H01_01)){
						xml = ReplaceElement(xml, "name", mHomeScreenInputSrc.get(mInputSrc));
					}
				}
				// The volume parameter goes into both volume and dispvalue of the cached
				// GetMVStatus reply. The Set command still returns its own SetCommand text.
				if (cmd.controlCmd.startsWith("SetMasterVolume")) {
					String xmltmp = ReadXml(context, "GetMVStatus");
					xmltmp = ReplaceElement(xmltmp, "volume", cmd.parameter);
					xmltmp = ReplaceElement(xmltmp, "dispvalue", cmd.parameter);
					UpdateXml(context, "GetMVStatus", xmltmp);
				}
				// Records the new source and rewrites the cached GetSIStatus function and name for
				// it.
				if (cmd.controlCmd.startsWith("SetInputSource")) {
					mInputSrc = cmd.parameter;
					String xmltmp = ReadXml(context, "GetSIStatus");
					xmltmp = ReplaceElement(xmltmp, "function", cmd.parameter);
					xmltmp = ReplaceElement(xmltmp, "name", mInputSrcToName.get(cmd.parameter));
					UpdateXml(context, "GetSIStatus", xmltmp);
				}
				if (cmd.controlCmd.startsWith("SetVtunerTitle")) {
					mStationTitle = cmd.parameter;
				}

				// A null reply adds nothing to the combined body.
				if (xml != null) {
					result.xml += xml;
				}
			}

			result.xml = XmlFormat.addCommonTags(result.xml);

			onSuccess(result);
		}
	}

	@Override
	public void onSuccess(HttpResult result) {
		LogUtil.v("do onSuccess" + result.xml);
		// Parses the combined reply into the posted commands; isError then decides whether the
		// listener gets the filled array or onError.
		mCmds.parseCmd(result.xml);
		if (mCmds.isError()) {
			mListener.onError();
		} else {
			mListener.onSuccess(mCmds);
		}
	}

	@Override
	public void onError(HttpResult result) {
		// post never calls this; it only forwards the failure to the listener.
		LogUtil.v("do onError");
		mListener.onError();
	}

}
