/*
 * Gives log-only defaults for all three function callbacks, so a subclass can override just the
 * ones it needs; each default writes a verbose log line and ignores its arguments.
 */
package com.zendanor.CocoonLib;

import android.os.RemoteException;

import com.zendanor.Cocoon.util.LogUtil;

public abstract class IServiceFunctionCallbackStub extends IServiceFunctionCallback.Stub {
    @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
    public void onAlarmSwitchStateChange(int state, boolean isSuccess) throws RemoteException {
        LogUtil.v("do onAlarmSwitchStateChange");
    }

    @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
    public void onGetDeviceInfoSuccess(boolean isSuccess) throws RemoteException {
        LogUtil.v("do onGetDeviceInfoSuccess");
    }

    @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
    public void onGetDeviceInfoError() throws RemoteException {
        LogUtil.v("do onGetDeviceInfoError");
    }
}
