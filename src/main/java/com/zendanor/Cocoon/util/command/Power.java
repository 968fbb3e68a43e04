package com.zendanor.Cocoon.util.command;

/**
 * Powerパラメータ定数管理クラス
 * @see com.zendanor.CocoonLib.constant.Commands#SET_POWER
 */
public class Power {
	/** ON */
	public static final String ON = "ON";
	/** OFF */
	public static final String OFF = "OFF";
	/** スタンバイ */
	public static final String STANDBY = "STANDBY";
}
