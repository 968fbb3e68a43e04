package com.zendanor.CocoonLib;

import android.os.RemoteException;

import com.zendanor.Cocoon.util.LogUtil;

/**
 * Call back interface (stub).<br>
 *
 * Developer please inherit this class and Override method of the desired
 * events.<br>
 */
public abstract class IServiceDLNACallbackStub extends IServiceDLNACallback.Stub
{
    // IServiceDLNACallback

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onMultiHitDevice()
     */
    @Override
    public void onMultiHitDevice() throws RemoteException
    {
        // The default reaction to every event is only a verbose log line. Override the events that
        // need real handling; remote calls reach these methods on a binder thread, not the UI
        // thread.
        LogUtil.v("do onMultiHitDevice");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onOneHitDevice()
     */
    @Override
    public void onOneHitDevice() throws RemoteException
    {
        LogUtil.v("do onOneHitDevice");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onLastOneHitDevice()
     */
    @Override
    public void onLastOneHitDevice() throws RemoteException
    {
        LogUtil.v("do onLastOneHitDevice");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onNoHitDevice()
     */
    @Override
    public void onNoHitDevice() throws RemoteException
    {
        LogUtil.v("do onNoHitDevice");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onAddDevice()
     */
    @Override
    public void onAddDevice() throws RemoteException
    {
        LogUtil.v("do onAddDevice");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onRemoveDevice()
     */
    @Override
    public void onRemoveDevice() throws RemoteException
    {
        LogUtil.v("do onRemoveDevice");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback#onRefreshComplete()
     */
    @Override
    public void onRefreshComplete() throws RemoteException
    {
        LogUtil.v("do onRefreshComplete");
    }

}
