/*
 * Delivers status values and command outcomes to a listener, whether that listener is in the
 * sender's process or in another one. asInterface returns the listener itself when it shares the
 * process; otherwise it wraps the binder in a Proxy. Each Proxy method writes the token, a 1/0
 * flag before any nullable Parcelable, and the argument, then sends it under a fixed code. Every
 * on* call is sent with FLAG_ONEWAY, so the sender neither waits nor hears of failures inside the
 * listener. useSetCmd and isAvailableGetCmd both block for a reply, and only isAvailableGetCmd
 * returns a value. Stub.onTransact reverses each encoding and calls the matching abstract method.
 */
package com.zendanor.CocoonLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zendanor.Cocoon.util.command.AutoStandby;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.util.command.NetworkControl;
import com.zendanor.Cocoon.util.command.Sleep;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;

/**
 * Binder callback for the replies of IServiceNetwork. DSDController broadcasts every device reply
 * through it, and Polling and the screens use it as a filter that holds back a Get for a while
 * after the matching Set (useSetCmd / isAvailableGetCmd).
 *
 * The on* notifications are one-way; useSetCmd and isAvailableGetCmd are two-way.
 */
public interface IServiceNetworkCallback extends IInterface
{
    /**
     * Receiving side; IServiceNetworkCallbackStub extends it.
     */
    public static abstract class Stub extends Binder implements IServiceNetworkCallback
    {
        /**
         * Token written by every Proxy call and checked by enforceInterface; it is the
         * interface's class name, as the bind action in DSDController.onBind is.
         */
        private static final String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceNetworkCallback";
        /**
         * Wire codes shared by Proxy and onTransact. Keep the numbering stable.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onGetDispSetting = 3;
        static final int TRANSACTION_onGetLanguage = 4;
        static final int TRANSACTION_onGetSIStatus = 5;
        static final int TRANSACTION_onGetNetStatus = 6;
        static final int TRANSACTION_onGetNetworkSetting = 7;
        static final int TRANSACTION_onGetSourceName = 8;
        static final int TRANSACTION_onGetClockStatus = 9;
        static final int TRANSACTION_onGetMVStatus = 10;
        static final int TRANSACTION_onGetVolLimStatus = 11;
        static final int TRANSACTION_onGetStartVolStatus = 12;
        static final int TRANSACTION_onGetFriendlyName = 13;
        static final int TRANSACTION_onGetSleepStatus = 14;
        static final int TRANSACTION_onGetBatStatus = 15;
        static final int TRANSACTION_onGetColorStatus = 16;
        static final int TRANSACTION_onGetIRadioStatus = 17;
        static final int TRANSACTION_onRemainSleepTime = 18;
        static final int TRANSACTION_onGetPowerStatus = 19;
        static final int TRANSACTION_onGetNetworkControl = 20;
        static final int TRANSACTION_onGetAutoStandby = 21;
        static final int TRANSACTION_useSetCmd = 22;
        /**
         * Only this code and useSetCmd expect a reply; every lower code is a one-way notification.
         */
        static final int TRANSACTION_isAvailableGetCmd = 23;

        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface find this listener in-process.
            // A listener in the sender's own process is then called directly and synchronously
            // instead of through a one-way transaction.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that parcels every call.
         */
        public static IServiceNetworkCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // Non-null only for a Binder in this process registered under the same descriptor. In
            // that case the on* calls run on the caller's thread and return only when the listener
            // finishes, because FLAG_ONEWAY applies only to calls that go through Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IServiceNetworkCallback))
            {
                return (IServiceNetworkCallback) iin;
            }
            // A new Proxy is built on every call, so the same listener can arrive as different
            // objects; compare listeners through asBinder() rather than by object identity.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // The stub object is itself the Binder that transactions for this listener arrive at.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Arguments are read in the order the matching Proxy method wrote them. Two-way
            // calls answer with writeNoException and then the result, if any.
            switch (code)
            {
                // Answers the framework's descriptor query with the same token that Proxy writes.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                {
                    // One-way handlers check the token just as two-way ones do, but write nothing
                    // to reply, because no reply is sent back for a one-way transaction.
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the sender wrote null, so resData may be null
                    // here and in every String callback below.
                    String _arg0 = data.readString();
                    onSuccess(_arg0);
                    return true;
                }
                case TRANSACTION_onError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The parcel holds only the token, so the handler has nothing further to read.
                    onError();
                    return true;
                }
                case TRANSACTION_onGetDispSetting:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetDispSetting(_arg0);
                    return true;
                }
                case TRANSACTION_onGetLanguage:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetLanguage(_arg0);
                    return true;
                }
                case TRANSACTION_onGetSIStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // 0 means the sender passed null and nothing follows; otherwise the
                    // InputSource body is rebuilt by its CREATOR. Every Parcelable callback below
                    // uses the same layout.
                    InputSource _arg0 = 0 != data.readInt() ? InputSource.CREATOR.createFromParcel(data) : null;
                    onGetSIStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetNetStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    NetControl _arg0 = 0 != data.readInt() ? NetControl.CREATOR.createFromParcel(data) : null;
                    onGetNetStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetNetworkSetting:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Network _arg0 = 0 != data.readInt() ? Network.CREATOR.createFromParcel(data) : null;
                    onGetNetworkSetting(_arg0);
                    return true;
                }
                case TRANSACTION_onGetSourceName:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // SourceName is read behind its own flag; if the flag and the body were read
                    // in a different order than Proxy wrote them, the data would be misread.
                    SourceName _arg0 = 0 != data.readInt() ? SourceName.CREATOR.createFromParcel(data) : null;
                    onGetSourceName(_arg0);
                    return true;
                }
                case TRANSACTION_onGetClockStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Clock _arg0 = 0 != data.readInt() ? Clock.CREATOR.createFromParcel(data) : null;
                    onGetClockStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetMVStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // onGetMVStatus, onGetVolLimStatus and onGetStartVolStatus share the Volume
                    // layout, and only the transaction code tells them apart. Mixing up the codes
                    // would deliver a value to the wrong handler without any error.
                    Volume _arg0 = 0 != data.readInt() ? Volume.CREATOR.createFromParcel(data) : null;
                    onGetMVStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetVolLimStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Volume _arg0 = 0 != data.readInt() ? Volume.CREATOR.createFromParcel(data) : null;
                    onGetVolLimStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetStartVolStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Volume _arg0 = 0 != data.readInt() ? Volume.CREATOR.createFromParcel(data) : null;
                    onGetStartVolStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetFriendlyName:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetFriendlyName(_arg0);
                    return true;
                }
                case TRANSACTION_onGetSleepStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Sleep _arg0 = 0 != data.readInt() ? Sleep.CREATOR.createFromParcel(data) : null;
                    onGetSleepStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetBatStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetBatStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetColorStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetColorStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetIRadioStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetIRadioStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onRemainSleepTime:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A plain int with no presence flag, so the value can never be null; Proxy
                    // writes it the same way.
                    int _arg0 = data.readInt();
                    onRemainSleepTime(_arg0);
                    return true;
                }
                case TRANSACTION_onGetPowerStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onGetPowerStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onGetNetworkControl:
                {
                    data.enforceInterface(DESCRIPTOR);
                    NetworkControl _arg0 = 0 != data.readInt() ? NetworkControl.CREATOR.createFromParcel(data) : null;
                    onGetNetworkControl(_arg0);
                    return true;
                }
                case TRANSACTION_onGetAutoStandby:
                {
                    data.enforceInterface(DESCRIPTOR);
                    AutoStandby _arg0 = 0 != data.readInt() ? AutoStandby.CREATOR.createFromParcel(data) : null;
                    onGetAutoStandby(_arg0);
                    return true;
                }
                case TRANSACTION_useSetCmd:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Nullable like the other Parcelables; a 0 flag hands null to useSetCmd.
                    WaitCommand _arg0 = 0 != data.readInt() ? WaitCommand.CREATOR.createFromParcel(data) : null;
                    useSetCmd(_arg0);
                    // Needed because this call is two-way: the sender's readException expects this
                    // marker before it returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAvailableGetCmd:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same WaitCommand layout as useSetCmd, so the listener sees the
                    // command in the same form in both calls.
                    WaitCommand _arg0 = 0 != data.readInt() ? WaitCommand.CREATOR.createFromParcel(data) : null;
                    boolean _result = isAvailableGetCmd(_arg0);
                    reply.writeNoException();
                    // The result is written after the marker as 1 or 0, matching Proxy, which
                    // calls readException and then readInt.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's default handling, which returns false
                    // for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side half, used when the service lives in another process.
         */
        private static class Proxy implements IServiceNetworkCallback
        {
            /**
             * The listener's binder, set once in the constructor; every call is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped binder, so linkToDeath or identity checks act on the
                // listener's real binder.
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                // Not part of the interface; reports the token this Proxy writes.
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(String resData) throws RemoteException
            {
                // Only a data parcel is obtained, because a one-way call has no reply to read and
                // passes null instead.
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    // FLAG_ONEWAY returns as soon as the transaction is queued, without waiting
                    // for onSuccess to run. A failure inside the listener never reaches this
                    // point, though a dead binder can still raise RemoteException here.
                    mRemote.transact(TRANSACTION_onSuccess, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way calls to the same binder are delivered one at a time in the order
                    // they were sent, so onError reaches the listener after any notification this
                    // sender queued earlier.
                    mRemote.transact(TRANSACTION_onError, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetDispSetting(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetDispSetting, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetLanguage(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetLanguage, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetSIStatus(InputSource input) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is written before the body because onTransact reads the flag first
                    // to decide whether a body follows.
                    if (input != null) {
                        _data.writeInt(1);
                        input.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetSIStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetNetStatus(NetControl net) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (net != null) {
                        _data.writeInt(1);
                        net.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetNetStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetNetworkSetting(Network network) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (network != null) {
                        _data.writeInt(1);
                        network.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetNetworkSetting, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetSourceName(SourceName sourceName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sourceName != null) {
                        _data.writeInt(1);
                        sourceName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetSourceName, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetClockStatus(Clock clock) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (clock != null) {
                        _data.writeInt(1);
                        clock.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetClockStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetMVStatus(Volume volume) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 is an ordinary argument write; the receiver rebuilds a new Volume
                    // from these bytes.
                    if (volume != null) {
                        _data.writeInt(1);
                        volume.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetMVStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetVolLimStatus(Volume volume) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onGetMVStatus; only TRANSACTION_onGetVolLimStatus makes the
                    // receiver route it to the limit handler.
                    if (volume != null) {
                        _data.writeInt(1);
                        volume.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetVolLimStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetStartVolStatus(Volume volume) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (volume != null) {
                        _data.writeInt(1);
                        volume.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetStartVolStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetFriendlyName(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the null arrives unchanged through readString.
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetFriendlyName, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetSleepStatus(Sleep sleep) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sleep != null) {
                        _data.writeInt(1);
                        sleep.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetSleepStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetBatStatus(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetBatStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetColorStatus(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetColorStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetIRadioStatus(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetIRadioStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onRemainSleepTime(int time) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written raw, with no presence flag, so that it matches the single readInt in
                    // onTransact.
                    _data.writeInt(time);
                    mRemote.transact(TRANSACTION_onRemainSleepTime, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetPowerStatus(String resData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resData);
                    mRemote.transact(TRANSACTION_onGetPowerStatus, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetNetworkControl(NetworkControl networkControl) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (networkControl != null) {
                        _data.writeInt(1);
                        networkControl.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetNetworkControl, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onGetAutoStandby(AutoStandby autoStandby) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (autoStandby != null) {
                        _data.writeInt(1);
                        autoStandby.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onGetAutoStandby, _data, null, FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void useSetCmd(WaitCommand cmd) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                // Unlike the on* methods, this one obtains a reply parcel, because it waits for
                // the listener to answer.
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cmd != null) {
                        _data.writeInt(1);
                        // The WaitCommand follows a 1 so the listener can rebuild it; a null
                        // command is sent as 0 and the listener receives null.
                        cmd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this block until the listener has handled cmd and replied, so
                    // the record is in place when this method returns.
                    mRemote.transact(TRANSACTION_useSetCmd, _data, _reply, 0);
                    // Rethrows any exception the listener reported; useSetCmd has no other result
                    // to read.
                    _reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAvailableGetCmd(WaitCommand cmd) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cmd != null) {
                        _data.writeInt(1);
                        cmd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_isAvailableGetCmd, _data, _reply, 0);
                    // Must come before readInt; reading the result first would take the exception
                    // header as the answer.
                    _reply.readException();
                    // Nonzero means the Get may go ahead; onTransact writes only 1 or 0.
                    return 0 != _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A Set command finished; resData is its control command name.
     */
    void onSuccess(String resData) throws RemoteException;

    /**
     * Carries no argument, so the listener learns only that a failure occurred.
     */
    void onError() throws RemoteException;

    /**
     * resData may be null, as in every String callback of this interface.
     */
    void onGetDispSetting(String resData) throws RemoteException;

    void onGetLanguage(String resData) throws RemoteException;

    /**
     * input may be null when the sender passed null; the same holds for each Parcelable argument
     * below.
     */
    void onGetSIStatus(InputSource input) throws RemoteException;

    void onGetNetStatus(NetControl net) throws RemoteException;

    void onGetNetworkSetting(Network network) throws RemoteException;

    void onGetSourceName(SourceName sourceName) throws RemoteException;

    void onGetClockStatus(Clock clock) throws RemoteException;

    /**
     * This method shares the Volume type with the two below, so the method that receives a Volume
     * is the only sign of which value it is.
     */
    void onGetMVStatus(Volume volume) throws RemoteException;

    /**
     * volume may be null; a 0 flag on the wire becomes null here.
     */
    void onGetVolLimStatus(Volume volume) throws RemoteException;

    void onGetStartVolStatus(Volume volume) throws RemoteException;

    void onGetFriendlyName(String resData) throws RemoteException;

    void onGetSleepStatus(Sleep sleep) throws RemoteException;

    void onGetBatStatus(String resData) throws RemoteException;

    void onGetColorStatus(String resData) throws RemoteException;

    void onGetIRadioStatus(String resData) throws RemoteException;

    /**
     * Remaining sleep-timer minutes from polling; 0 when the timer is off.
     */
    void onRemainSleepTime(int time) throws RemoteException;

    void onGetPowerStatus(String resData) throws RemoteException;

    /**
     * networkControl may be null; the sender's null crosses as a 0 flag.
     */
    void onGetNetworkControl(NetworkControl networkControl) throws RemoteException;

    void onGetAutoStandby(AutoStandby autoStandby) throws RemoteException;

    /**
     * Records that a Set command touching cmd was just sent. Two-way, so the record is in place
     * before the Set command goes out.
     */
    void useSetCmd(WaitCommand cmd) throws RemoteException;

    /**
     * Whether a Get for cmd may be sent now (Polling and the screens ask before each Get).
     * Two-way, since it returns a result.
     */
    boolean isAvailableGetCmd(WaitCommand cmd) throws RemoteException;
}
