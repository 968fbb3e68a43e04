/*
 * Base for network callbacks that supplies a log-only default for every result handler and keeps
 * one timestamp per WaitCommand. useSetCmd records when a set was used for a command, and
 * isAvailableGetCmd reports whether at least GET_CMD_AVAILABLE_DELAY has passed since then. The
 * map mLastTimeUseSetCmd is the per-instance state that these two methods share. Subclasses
 * override the handlers whose results they use.
 */
package com.zendanor.CocoonLib;

import android.os.RemoteException;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.AutoStandby;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.util.command.NetworkControl;
import com.zendanor.Cocoon.util.command.Sleep;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;

import java.util.HashMap;
import java.util.Map;

public abstract class IServiceNetworkCallbackStub extends IServiceNetworkCallback.Stub {
    /**
     * Measured in milliseconds, because it is compared with a difference of
     * System.currentTimeMillis values.
     */
    public static final long GET_CMD_AVAILABLE_DELAY = 1000;
    /**
     * Maps each command to its last set time in milliseconds; a later put for the same key
     * replaces the earlier time, and nothing in this class removes entries.
     */
    protected Map<WaitCommand, Long> mLastTimeUseSetCmd = new HashMap();

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void useSetCmd(WaitCommand cmd) {
        long now = System.currentTimeMillis();
        // A new set for a command restarts its delay window from this moment.
        this.mLastTimeUseSetCmd.put(cmd, Long.valueOf(now));
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public boolean isAvailableGetCmd(WaitCommand cmd) {
        // A command that has never been set is always available.
        if (this.mLastTimeUseSetCmd.containsKey(cmd)) {
            long now = System.currentTimeMillis();
            Long last = this.mLastTimeUseSetCmd.get(cmd);
            // Example: a set at 10,000 ms and a query at 10,400 gives 400 < 1000, so false; a
            // query at 11,000 gives exactly 1000, so true; if the clock moves backward the
            // difference is negative and the result stays false.
            return now - last.longValue() >= GET_CMD_AVAILABLE_DELAY;
        }
        return true;
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onSuccess(String resData) throws RemoteException {
        LogUtil.v("do onSuccess");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onError() throws RemoteException {
        LogUtil.v("do onError");
    }

    /**
     * The onGet handlers receive either a raw response string or a parsed command object; each
     * default drops it after logging a fixed message.
     */
    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetDispSetting(String resData) throws RemoteException {
        LogUtil.v("do onGetDispSetting");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetLanguage(String resData) throws RemoteException {
        LogUtil.v("do onGetLanguage");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetSIStatus(InputSource input) throws RemoteException {
        LogUtil.v("do onGetSIStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetNetStatus(NetControl net) throws RemoteException {
        LogUtil.v("do onGetNetStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetNetworkSetting(final Network network) throws RemoteException {
        LogUtil.v("do onGetNetworkSetting");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetSourceName(SourceName sourceName) throws RemoteException {
        LogUtil.v("do onGetSourceName");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetClockStatus(Clock clock) throws RemoteException {
        LogUtil.v("do onGetClockStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetMVStatus(Volume volume) throws RemoteException {
        LogUtil.v("do onGetMVStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetVolLimStatus(Volume volume) throws RemoteException {
        LogUtil.v("do onGetVolLimStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetStartVolStatus(Volume volume) throws RemoteException {
        LogUtil.v("do onGetStartVolStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetFriendlyName(String resData) throws RemoteException {
        LogUtil.v("do onGetFriendlyName");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetSleepStatus(Sleep sleep) throws RemoteException {
        LogUtil.v("do onGetSleepStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetBatStatus(String resData) throws RemoteException {
        LogUtil.v("do onGetBatStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetColorStatus(String resData) throws RemoteException {
        LogUtil.v("do onGetColorStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetIRadioStatus(String resData) throws RemoteException {
        LogUtil.v("do onGetIRadioStatus");
    }

    /**
     * The remaining sleep time arrives as a plain int and is ignored here.
     */
    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onRemainSleepTime(int time) throws RemoteException {
        LogUtil.v("do onRemainSleepTime");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetPowerStatus(String resData) throws RemoteException {
        LogUtil.v("do onGetPowerStatus");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetNetworkControl(NetworkControl networkControl) throws RemoteException {
        LogUtil.v("do onGetNetworkControl");
    }

    @Override // com.zendanor.CocoonLib.IServiceNetworkCallback
    public void onGetAutoStandby(AutoStandby autoStandby) throws RemoteException {
        LogUtil.v("do onAutoStandby");
    }
}
