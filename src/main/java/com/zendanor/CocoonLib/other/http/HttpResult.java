package com.zendanor.CocoonLib.other.http;

/**
 * <h1>HTTP結果情報</h1> 機  能 : HTTP結果情報
 *
 */
public class HttpResult {
	/** result status */
	public static enum ResultStatus {
		/** HTTP成功 */
		Success,
		/** タイムアウト */
		TimeOut,
		/** Response Code NG(200以外) */
		ResponseCodeNg,
		/** Exception発生 */
		Unknown
	};

	/** HTTPリクエストメソッド */
	public HttpController.Method method;
	/** XML */
	public String xml;
	/** result status */
	public HttpResult.ResultStatus status;

	/**
	 * <h1>HttpResult</h1>
	 * 機  能 : 内部変数（result status）初期化
	 */
	public HttpResult() {
		// Defaults are POST, an empty (non-null) xml and Unknown status, kept until execute sets
		// them.
		method = HttpController.Method.POST;
		
		xml = "";

		status = HttpResult.ResultStatus.Unknown;
	}
	
}
