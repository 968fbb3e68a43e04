package com.zendanor.Cocoon;

/**
 * Callback for when the service binding completes. Iradio builds its first view here.
 */
public interface OnBindService {
    /** 
     *	服务绑定完成时的回调函数
     *
     *	@param	无
     *	@return 无
     *
     */
    public void onBindCompleted();
}
