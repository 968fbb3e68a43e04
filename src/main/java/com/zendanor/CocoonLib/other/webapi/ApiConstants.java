/*
 * Shared constants for the device web API: XML tag names for responses and requests, command name
 * strings, and a delay value. It also holds three enums giving numeric codes for API type,
 * response type and command id. Fields in an interface are implicitly public static final, and
 * nested enums are implicitly static.
 */
package com.zendanor.CocoonLib.other.webapi;

/**
 * ApiCommand reads two of the response tags below. cmd ends a block in parseXml(XmlPullParser),
 * compared ignoring case, while err is matched exactly in xmlCheckErrorTag.
 */
public interface ApiConstants {

	/** XMLタグ cmd */
	public static final String kDMApiResTagCmd = "cmd";
	/** XMLタグ rx */
	public static final String kDMApiResTagRx = "rx";
	/** XMLタグ list */
	public static final String kDMApiResTagList = "list";
	/** XMLタグ value */
	public static final String kDMApiResTagValue = "value";
	/** XMLタグ err */
	public static final String kDMApiResTagErr = "err";

	public static final String kDMApiResValueOk = "OK";

	/** XMLタグ cmd */
	public static final String kDMApiReqTagCmd = "cmd";
	/** XMLタグ tx */
	public static final String kDMApiReqTagTx = "tx";
	/** XMLタグ value */
	public static final String kDMApiReqTagValue = "value";

	/**
	 * The request tags are separate constants from the response tags even where the strings match
	 * ("cmd", "value"), so changing one side leaves the other as it is.
	 */
	public static final String kDMApiReqTagControl = "control";

	/**
	 * ApiCommand.equals(String) compares controlCmd with String.equals, so a name matched against
	 * these must agree exactly, case included.
	 */
	public static final String kCmdGetPowerStatus = "GetPowerStatus";
	public static final String kCmdGetStartVolStatus = "GetStartVolStatus";
	public static final String kCmdGetBatStatus = "GetBatStatus";
	public static final String kCmdGetAutoStandby = "GetAutoStandby";
	public static final String kCmdGetIRadioStatus = "GetIRadioStatus";
	public static final String kCmdGetMVStatus = "GetMVStatus";
	public static final String kCmdGetSIStatus = "GetSIStatus";

	public static final String kCmdSetMasterVolume = "SetMasterVolume";
	public static final String kCmdSetStartVolume = "SetStartVolume";
	public static final String kCmdSetInputSource = "SetInputSource";

	public static final String kCmdSetPower = "SetPower";

	public static final String kCmdGetFriendlyName = "GetFriendlyName";
	public static final String kCmdSetFriendlyName = "SetFriendlyName";

	public static final String kCmdDeviceInformation = "DeviceInformation";
	public static final String kCmdGetNetworkSetting = "GetNetworkSetting";

	public static final String kCmdGetLanguage = "GetLanguage";
	public static final String kCmdSetLangSetting = "SetLangSetting";

	public static final String kCmdSetNetControl = "SetNetControl";

	public static final String kCmdGetSourceName = "GetSourceName";
	public static final String kCmdSetIdeviceName = "SetIdeviceName";
	public static final String kCmdSetIradio1Name = "SetIradio1Name";
	public static final String kCmdSetIradio2Name = "SetIradio2Name";
	public static final String kCmdSetIradio3Name = "SetIradio3Name";
	public static final String kCmdSetIradio4Name = "SetIradio4Name";
	public static final String kCmdSetIradio5Name = "SetIradio5Name";
	public static final String kCmdSetIradio6Name = "SetIradio6Name";
	public static final String kCmdSetIradioName = "SetIradioName";
	public static final String kCmdSetAuxName = "SetAuxName";
	public static final String kCmdSetUsbName = "SetUsbName";

	public static final String kCmdGetClockStatus = "GetClockStatus";
	public static final String kCmdSetClockTimeMode = "SetClockTimeMode";
	public static final String kCmdSetClockManual = "SetClockManual";
	public static final String kCmdSetClockTimeZone = "SetClockTimeZone";
	public static final String kCmdSetClockSummer = "SetClockSummer";

	public static final String kCmdGetDispSetting = "GetDispSetting";
	public static final String kCmdSetDisplaySetting = "SetDisplaySetting";
	public static final String kCmdGetColorStatus = "GetColorStatus";

	public static final String kCmdGetSleepStatus = "GetSleepStatus";
	public static final String kCmdSetSleepTimer = "SetSleepTimer";
	public static final String kCmdSetAutoStandby = "SetAutoStandby";

	public static final String kCmdGetNetworkControl = "GetNetworkControl";
	public static final String kCmdSetNetworkControl = "SetNetworkControl";
	public static final String kCmdSetProxyStatus = "SetProxyStatus";
	public static final String kCmdSetProxyName = "SetProxyName";
	public static final String kCmdSetProxyAddress = "SetProxyAddress";
	public static final String kCmdSetProxyPort = "SetProxyPort";

	public static final String kCmdGetNetStatus = "GetNetStatus";
	public static final String kCmdSetDHCPStatus = "SetDHCPStatus";
	public static final String kCmdSetIPAddress = "SetIPAddress";
	public static final String kCmdSetSubnetMask = "SetSubnetMask";
	public static final String kCmdSetGateway = "SetGateway";
	public static final String kCmdSetPrimaryDNS = "SetPrimaryDNS";
	public static final String kCmdSetSecondaryDNS = "SetSecondaryDNS";

	public static final String kCmdSetServerName = "SetServerName";
	public static final String kCmdSetVolLimit = "SetVolLimit";
	public static final String kCmdGetVolLimStatus = "GetVolLimStatus";

	public static final String kCmdSetVtunerURL = "SetVtunerURL";
	public static final String kCmdSetVtunerMimeType = "SetVtunerMimeType";
	public static final String kCmdSetVtunerTitle = "SetVtunerTitle";

	/**
	 * A time in milliseconds, per its name; 1000 is one second.
	 */
	public static final int COMMAND_DELAY_MS = 1000;

	/**
	 * Each constant overrides getValue with its own code, 1 to 3, which differs from its ordinal,
	 * 0 to 2; use getValue wherever the numeric code matters. ApiCommand.commandXml builds XML for
	 * the first two and returns null for WEB_API_TYPE_DEV_INFO.
	 */
	enum WEB_API_TYPE {

		WEB_API_TYPE_CTRL_TGT {
			@Override
			public int getValue() {
				return 1;
			}
		},
		WEB_API_TYPE_RESP_STS {
			@Override
			public int getValue() {
				return 2;
			}
		},
		WEB_API_TYPE_DEV_INFO {
			@Override
			public int getValue() {
				return 3;
			}
		};

		/**
		 * Abstract, so every constant must supply a body; a new constant without one fails to
		 * compile.
		 */
		public abstract int getValue();
	};

	/**
	 * Has no getValue, so only ordinals 0 to 4 tell these apart numerically, and reordering them
	 * changes those numbers.
	 */
	enum WEB_API_RESPONSE_TYPE {
		WEB_API_RESPONSE_TYPE_OK, WEB_API_RESPONSE_TYPE_ERR_1, WEB_API_RESPONSE_TYPE_ERR_2, WEB_API_RESPONSE_TYPE_ERR_3, WEB_API_RESPONSE_TYPE_UNKNOWN,
	};

	/**
	 * WEB_API_CMD_ID_1 returns 1 and WEB_API_CMD_ID_2 returns 2. ApiCommand's constructor sets
	 * cmdId to WEB_API_CMD_ID_1. commandXml uses the cmd format for that id and the amx format for
	 * any other.
	 */
	enum WEB_API_CMD_ID {
		WEB_API_CMD_ID_1 {
			@Override
			public int getValue() {
				return 1;
			}
		},
		WEB_API_CMD_ID_2 {
			@Override
			public int getValue() {
				return 2;
			}
		};

		public abstract int getValue();
	};

}
