package com.zendanor.Cocoon.util;

public class StringUtil {

	/*
	 * 文字列が半角英数字・半角記号だけで構成されているか
	 * 
	 * @param	String
	 * @return	boolean	半角英数字・半角記号 -> true 全角含む -> false
	 */
	public static boolean isOnlyHalf(String str) {

		// Printable ASCII only, space through tilde. Null or empty gives false.
		if(str != null){
			return str.matches("^[\\u0020-\\u007E]+$");
		}
		
		return false;
	
	}
	
}
