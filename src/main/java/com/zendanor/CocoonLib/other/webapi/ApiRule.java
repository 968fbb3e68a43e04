/*
 * Declares callbacks for parsed element starts and ends, and command XML output.
 */
package com.zendanor.CocoonLib.other.webapi;

public abstract class ApiRule implements ApiConstants {

	public abstract void xmlDidStartElement(String key);

	public abstract void xmlDidEndElement(String key, String value);

	public abstract String commandXml();
}
