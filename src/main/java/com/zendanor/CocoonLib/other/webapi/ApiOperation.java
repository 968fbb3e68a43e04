package com.zendanor.CocoonLib.other.webapi;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.other.http.HttpController;
import com.zendanor.CocoonLib.other.http.HttpEventListener;
import com.zendanor.CocoonLib.other.http.HttpResult;

/**
 * Single shared instance. Only one command set and listener are held at a time, and each post
 * replaces them.
 */
public class ApiOperation extends CommandArray implements HttpEventListener {

	private static ApiOperation instance = new ApiOperation();

	public interface OnApiOperationResult {
		/**
		 * <h1>通信に成功した場合のイベント</h1> 機  能 : 通信に成功した場合のイベント
		 *
		 * @param cmds
		 *            コマンド配列
		 */
		public void onSuccess(CommandArray cmds);

		/**
		 * <h1>通信に失敗した場合のイベント</h1> 機  能 : 通信に失敗した場合のイベント
		 */
		public void onError();
	}

	final protected String UTF_8 = "UTF-8";
	protected HttpController mControl = new HttpController(); // WebAPI コントローラ
	protected OnApiOperationResult mListener; // 結果通知リスナ

	protected CommandArray mCmds; // コマンド配列

	private Object mLock = new Object();// ロック

	/**
	 * <h1>コンストラクタ</h1>
	 */
	private ApiOperation() {
	}

	/**
	 * <h1>インスタンス取得</h1> 機  能 : インスタンス取得
	 * 
	 * @return ApiOperation
	 */
	public static ApiOperation getInstance() {
		return instance;
	}

	public void postNoRetry(String addr, final OnApiOperationResult listener,
			CommandArray cmds) {
		// Retry 0 means a single attempt.
		post(addr, listener, cmds, 0);
	}

	/**
	 * <h1>通信（コマンド送信）</h1> 機  能 : 通信（コマンド送信）
	 * 
	 * @param addr
	 *            送信先アドレス 例) 192.168.0.1
	 * @param listener
	 *            結果受取リスナ
	 * @param cmds
	 *            コマンド配列
	 */
	public void post(String addr, final OnApiOperationResult listener,
			CommandArray cmds) {
		// Retry 1 means up to two attempts.
		post(addr, listener, cmds, 1);
	}

	/**
	 * <h1>通信（コマンド送信）</h1> 機  能 : 通信（コマンド送信）
	 * 
	 * @param addr
	 *            送信先アドレス 例) 192.168.0.1
	 * @param listener
	 *            結果受取リスナ
	 * @param cmds
	 *            コマンド配列
	 */
	public void post(String addr, final OnApiOperationResult listener,
			CommandArray cmds, PollingType type) {
		cmds.setPollingType(type);

		post(addr, listener, cmds, 1);
	}

	/**
	 * <h1>通信（コマンド送信）</h1> 機  能 : 通信（コマンド送信）
	 * 
	 * @param addr
	 *            送信先アドレス 例) 192.168.0.1
	 * @param listener
	 *            結果受取リスナ
	 * @param cmds
	 *            コマンド配列
	 * @param retry
	 *            通信失敗時のリトライ回数 0:リトライしない(ポーリング用)
	 */
	protected void post(String addr, final OnApiOperationResult listener,
			CommandArray cmds, int retry) {
		LogUtil.v("do post");
		// The lock covers the whole synchronous HTTP exchange, including the callback. Concurrent
		// posts are serialized, and mCmds and mListener seen in onSuccess and onError belong to
		// this call. Network I/O runs on the calling thread.
		synchronized (mLock) {
			mCmds = cmds;

			mControl.setListener(this);

			mListener = listener;

			// Request XML フォーマット作成
			StringBuffer xmlBuf = new StringBuffer();
			for (ApiCommand cmd : cmds.getCmds()) {
				xmlBuf.append(cmd.commandXml());
			}
			// All commands go out in one request, wrapped in the common tags.
			String changeXml = XmlFormat.addCommonTags(xmlBuf.toString());

			// コマンド送信
			mControl.post(addr, changeXml, retry);
		}

	}

	@Override
	public void onSuccess(HttpResult result) {
		LogUtil.v("do onSuccess" + result.xml);

		mCmds.parseCmd(result.xml);

		// The error state after parsing, not the HTTP status, decides which callback runs.
		if (mCmds.isError()) {
			mListener.onError();
		} else {
			mListener.onSuccess(mCmds);
		}
	}

	@Override
	public void onError(HttpResult result) {
		LogUtil.v("do onError");
		// HTTP failure details are not passed on to the listener.
		mListener.onError();
	}
}
