/*
 * Reads a whole text file bundled in the app's assets into a String, decoding it as UTF-8, and
 * logs and returns null if opening or reading fails.
 */
package com.zendanor.Cocoon.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/*
	 * assets に同梱したテキストファイルを読み込む
	 *
	 * @param	context
	 * @param	name	assets 内のファイル名 (例: "Legal.txt")
	 * @return	String	ファイルの内容 (UTF-8)。読み込めなかった場合は null
	 */
	public static String getFileString(Context context, String name) {

		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// Decoding only after all bytes are gathered keeps a multi-byte character split across
			// two 4096-byte reads intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e("FileUtil#getFileString " + name + " : " + e);
			return null;
		} finally {
			// in stays null when open threw, so only an opened stream is closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
