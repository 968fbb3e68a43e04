/*
 * Sends HTTP requests to a device at a given address and hands each outcome to the one listener
 * registered with setListener. It also downloads an image into a Bitmap. post and
 * getDeviceInfomation build a URL on port 4001 and call execute in a retry loop. execute opens a
 * fresh connection on each attempt, sends an optional body, and records a status plus the response
 * text on HTTP 200. fetch, loadImageFromUrl and copy are static and share no state with that
 * listener path.
 */
package com.zendanor.CocoonLib.other.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendanor.Cocoon.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * <h1>HTTP通信処理</h1> 機  能 : HTTP通信処理
 *
 */
public class HttpController {

	/**
	 * <h1>HTTPリクエストメソッド</h1> 機  能 : HTTPリクエストメソッド
	 *
	 */
	public enum Method {
		/**
		 * execute and fetch pass name() as the request method, so each constant name must be a
		 * valid HTTP method token.
		 */
		POST, GET
	};

	/** Read Timeout時間(ms) */
	private static final int READ_TIMEOUT = 10 * 1000;
	/**
	 * Used by fetch for both its connect and its read timeout, 20 seconds each.
	 */
	private static final int READ_FETCH_TIMEOUT = 20 * 1000;
	/** Connection Timeout時間(ms) */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	/**
	 * Buffer size in bytes for both buffered streams in loadImageFromUrl.
	 */
	private static final int BUFFER_IO_SIZE = 8000;

	/** HTTP結果通知リスナ */
	protected HttpEventListener mListener = null;

	public HttpController() {
		LogUtil.v("do HttpController");
	}

	/**
	 * <h1>結果通知リスナ登録</h1> 機  能 : 結果通知リスナ登録
	 *
	 * @param listener
	 *            結果通知リスナ
	 */
	public void setListener(HttpEventListener listener) {
		mListener = listener;
	}

	/**
	 * Downloads the resource with GET and decodes it. Returns null when the URL is malformed, when
	 * any I/O step fails, or when the bytes are not a decodable image. A null or empty proxy
	 * address connects directly; otherwise the request goes through an HTTP proxy at
	 * proxyServerAddr:proxyServerPort, with the host resolved here by name.
	 */
	public static Bitmap fetch(String urlString, String proxyServerAddr, int proxyServerPort) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);

			if (proxyServerAddr == null || proxyServerAddr.isEmpty()) {
				urlConnection = (HttpURLConnection) url.openConnection();
			} else {
				InetAddress addr = InetAddress.getByName(proxyServerAddr);
				InetSocketAddress sockAddr = new InetSocketAddress(addr, proxyServerPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
				urlConnection = (HttpURLConnection) url.openConnection(proxy);
			}

			urlConnection.setConnectTimeout(READ_FETCH_TIMEOUT);
			urlConnection.setReadTimeout(READ_FETCH_TIMEOUT);
			urlConnection.setRequestMethod(Method.GET.name());

			urlConnection.connect();

			return loadImageFromUrl(urlConnection.getInputStream()); // Bitmap取得

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return null;
	}

	private static Bitmap loadImageFromUrl(InputStream is) {
		Bitmap bm = null;

		try {
			BufferedInputStream bis = new BufferedInputStream(is, BUFFER_IO_SIZE);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos, BUFFER_IO_SIZE);

			copy(bis, bos); // bis から bos（baos）へデータをコピーする

			// Without this flush, up to BUFFER_IO_SIZE trailing bytes still held in bos would be
			// missing from baos.
			bos.flush(); // バッファをすべて出力

			byte[] byteArray = baos.toByteArray();

			// BitmapFactory returns null for data it cannot decode, and fetch passes that null on.
			bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length); // byteArrayからBitmapを作成
		} catch (IOException e) {
			bm = null;
		}

		return bm;
	}

	/**
	 * Copies until read reports end of stream with -1. For example, a 1000-byte stream takes four
	 * reads of 256, 256, 256 and 232 bytes.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		final byte[] buf = new byte[256];

		while (true) {
			// バッファにデータを読み込む→bufに取得したbyte数がreadに入る
			int read = is.read(buf);

			if (read < 0) {
				break;
			}
			// バッファからデータを書き込む
			os.write(buf, 0, read); 
		}
	}

	public void getDeviceInfomation(String addr, int retry) {
		LogUtil.v("do getDeviceInfomation");

		// Total attempts are retry + 1. With retry 1, a failed first attempt decrements it to 0,
		// and a failed second attempt reaches onError. A success ends the loop at once.
		while (true) {
			String url = "http://" + addr + ":4001/goform/formDeviceInformation.xml";

			HttpResult result = execute(Method.GET, url, null);

			if (mListener != null) {
				if (result.status == HttpResult.ResultStatus.Success) {
					mListener.onSuccess(result);
					break;
				} else {
					if (retry <= 0) {
						mListener.onError(result);
						break;
					}
				}
			}
			LogUtil.v("error retry " + retry);
			retry--;
		}
	}

	/**
	 * <h1>postコマンド送信</h1> 機  能 : postコマンド送信
	 *
	 * @param addr
	 *            送信先アドレス 例) 192.168.0.1
	 * @param value
	 *            送信パラメータ
	 * @param retry
	 *            リトライ回数
	 */
	public void post(String addr, String value, int retry) {
		LogUtil.v("do post");

		while (true) {
			String url = "http://" + addr + ":4001/goform/formAppCommand.xml";

			HttpResult result = execute(Method.POST, url, value);

			if (mListener != null) {
				if (result.status == HttpResult.ResultStatus.Success) {
					mListener.onSuccess(result);
					break;
				} else {
					if (retry <= 0) {
						mListener.onError(result);
						break;
					}
				}
			}
			LogUtil.v("error retry " + retry);
			retry--;
		}
	}

	/**
	 * <h1>HTTP処理実行</h1> 機  能 : HTTP処理実行
	 *
	 * @param method
	 *            HTTPメソッド
	 * @param url
	 *            HTTP URL
	 * @param value
	 *            送信パラメータ
	 * @return HTTP結果情報
	 */
	protected HttpResult execute(Method method, String url, String value) {
		LogUtil.v("do execute(" + method.name() + ", " + url + ", " + value + ")");

		HttpResult result = new HttpResult();

		result.method = method;

		HttpURLConnection conn = null;

		try {
			// 接続HTTP URL生成
			LogUtil.v("init E");
			URL target = new URL(url);

			// 接続先毎にインスタンス生成
			conn = (HttpURLConnection) target.openConnection();

			conn.setRequestMethod(method.name());

			// タイムアウト設定
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			// 出力モード
			conn.setDoOutput(true);

			// Content-TypeはXML、文字コードはUTF-8
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			
			// KeepAliveを無効にする
			conn.setRequestProperty("Connection", "close");
			
			// 圧縮なしで受信する
			conn.setRequestProperty("Accept-Encoding", "identity");
			
			LogUtil.v("init X");

			LogUtil.v("connection E");

			// Writing the body through getOutputStream opens the connection, so connect() is
			// called only when there is no body.
			if (value != null) {
				// テキストデータとして出力
				PrintWriter pw = new PrintWriter(conn.getOutputStream());
				pw.print(value);
				pw.close();
			} else {
				// 通信開始
				conn.connect();
			}
			LogUtil.v("connection X");

			LogUtil.v("response E");
			// This call sends the request if needed and blocks until the status line arrives or
			// the read timeout expires.
			int responseCode = conn.getResponseCode();
			LogUtil.v("response X");

			// Only 200 counts as success. For example, 204 or 404 gives ResponseCodeNg, and xml
			// keeps the empty string set by HttpResult.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				LogUtil.v("convert E");
				result.xml = convertString(conn.getInputStream());
				LogUtil.v("convert X");
				result.status = HttpResult.ResultStatus.Success;
			} else {
				result.status = HttpResult.ResultStatus.ResponseCodeNg;
			}
		} catch (SocketTimeoutException s) {
			// This clause must come before the Exception clause because SocketTimeoutException is
			// also an Exception. A timeout on either connect or read lands here.
			result.status = HttpResult.ResultStatus.TimeOut;
			s.printStackTrace();
		} catch (Exception e) {
			result.status = HttpResult.ResultStatus.Unknown;
			e.printStackTrace();
		} finally {
			// 接続解放
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;

	}

	/**
	 *
	 * <h1>InputStreamからStringへ変換</h1> 機  能 : InputStreamからStringへ変換
	 *
	 * @param inStream  InputStream
	 * @return 変換後String
	 * @throws IOException
	 */
	public String convertString(InputStream inStream) throws IOException {

		// Decodes as UTF-8 in 1024-character blocks until read returns -1; an empty stream yields
		// an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
		StringBuilder sb = new StringBuilder();

		char[] buffer = new char[1024];
		int numChars = 0;
		while ((numChars = reader.read(buffer)) >= 0) {
			sb.append(buffer, 0, numChars);
		}

		return sb.toString();

	}
}
