package com.zendanor.CocoonLib.other.http;

/**
 * <h1>結果通知リスナ</h1>
 * 機  能 : HTTP結果通知リスナ
 *
 */
public interface HttpEventListener {
	
    /**
     * <h1>結果通知(OK)</h1>
     * 機  能 : 結果通知(OK)
     *
     * @param result HTTP結果情報
     */
    public void onSuccess(HttpResult result);
    
    /**
     * <h1>結果通知（NG）</h1>
     * 機  能 : 結果通知(NG)
     *
     * @param result HTTP結果情報
     */
    public void onError(HttpResult result);
    
}
