package com.zendanor.CocoonLib.other.webapi;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.other.http.HttpController;
import com.zendanor.CocoonLib.other.http.HttpEventListener;
import com.zendanor.CocoonLib.other.http.HttpResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single shared instance. Posts run on pool threads and always make a single attempt, with retry
 * 0.
 */
public class ApiOperationAsync extends CommandArray implements HttpEventListener {

	private static ApiOperationAsync instance = new ApiOperationAsync();

	final protected String UTF_8 = "UTF-8";
	protected HttpController mControl = new HttpController(); // WebAPI
																// コントローラ
	protected ApiOperation.OnApiOperationResult mListener; // 結果通知リスナ

	/**
	 * Posts run one at a time, in the order they were made. Further posts wait in the queue.
	 */
	protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/**
	 * <h1>コンストラクタ</h1>
	 */
	private ApiOperationAsync() {
	}

	/**
	 * <h1>インスタンス取得</h1> 機  能 : インスタンス取得
	 * 
	 * @return ApiOperationAsync
	 */
	public static ApiOperationAsync getInstance() {
		return instance;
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
	public void post(String addr, final ApiOperation.OnApiOperationResult listener, CommandArray cmds) {
		LogUtil.v("do post");
		final ApiOperationAsync owner = this;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mControl.setListener(owner);

				mListener = listener;

				// Request XML フォーマット作成
				StringBuffer xmlBuf = new StringBuffer();
				for (ApiCommand cmd : cmds.getCmds()) {
					xmlBuf.append(cmd.commandXml());
				}
				String changeXml = XmlFormat.addCommonTags(xmlBuf.toString());

				// コマンド送信
				mControl.post(addr, changeXml, 0);

			}
		});
	}

	@Override
	public void onSuccess(HttpResult result) {
	}

	@Override
	public void onError(HttpResult result) {
	}
}
