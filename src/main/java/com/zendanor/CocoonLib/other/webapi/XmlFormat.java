package com.zendanor.CocoonLib.other.webapi;

public class XmlFormat {

	/**
	 * Wraps the body in the XML declaration and a <tx> root. body is inserted verbatim and must
	 * already hold well-formed cmd elements.
	 */
	public static String addCommonTags(String body) {
		StringBuffer fmt = new StringBuffer();
		fmt.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
		fmt.append("<tx>\n");
		fmt.append(body);
		fmt.append("</tx>");

		return fmt.toString();
	}

	/**
	 * control and value are inserted unescaped, so they must already be XML-safe.
	 */
	public static String getCtrlTargetDataCmdFmt(ApiConstants.WEB_API_CMD_ID id, String control, String value){
		StringBuffer fmt = new StringBuffer();
		fmt.append("  ");
		fmt.append("<cmd id=\"" + id.getValue() + "\">\n");
		fmt.append("    <control>" + control + "</control>\n");
		fmt.append("    <value>"+ value + "</value>\n");
		fmt.append("</cmd>\n");

		return fmt.toString();

	}

	/**
	 * value is pre-built inner XML; it should end with a newline so </cmd> starts its own line.
	 */
	public static String getCtrlTargetDataAmxFmt(ApiConstants.WEB_API_CMD_ID id, String value){
		StringBuffer fmt = new StringBuffer();
		fmt.append("  ");
		fmt.append("<cmd id=\"" + id.getValue() + "\">\n");
		fmt.append(value);
		fmt.append("</cmd>\n");

		return fmt.toString();

	}

	/**
	 * body is raw inner XML, placed between the cmd tags as given.
	 */
	public static String getReqStatusDataCmdFmt(ApiConstants.WEB_API_CMD_ID id, String body){
		StringBuffer fmt = new StringBuffer();
		fmt.append("  ");
		fmt.append("<cmd id=\"" + id.getValue() + "\">\n");
		fmt.append(body);
		fmt.append("</cmd>\n");
		return fmt.toString();

	}

	public static String getReqStatusDataAmxFmt(ApiConstants.WEB_API_CMD_ID id, String body){
		StringBuffer fmt = new StringBuffer();
		fmt.append("  ");
		fmt.append("<cmd id=\"" + id.getValue() + "\">\n");
		fmt.append(body);
		fmt.append("</cmd>\n");
		return fmt.toString();

	}
}
