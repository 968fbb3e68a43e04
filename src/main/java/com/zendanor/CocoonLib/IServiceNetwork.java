/*
 * Carries thirty-nine one-way requests between processes over Android Binder, covering display,
 * language, input, network, clock, tuner, volume, name, sleep, power and standby settings plus
 * callback registration. Stub is the receiving side: its onTransact checks the interface token,
 * reads the arguments back from the Parcel in the order the proxy wrote them, and calls the
 * matching abstract method. Proxy is the sending side: each method writes the token and its
 * arguments, then issues a FLAG_ONEWAY transact with no reply parcel, so no call waits for or
 * returns a result. asInterface chooses between the local Stub and a new Proxy. A process-wide
 * default implementation, installable once, is replayed a call whenever transact returns false,
 * and Default supplies a no-op implementation of every method.
 */
package com.zendanor.CocoonLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Vtuner;

/**
 * Every method returns void and declares RemoteException, so any implementation, local or proxied,
 * can be called the same way by client code.
 */
public interface IServiceNetwork extends IInterface
{
    /**
     * Abstract receiving side: an implementer subclasses Stub, supplies the interface methods, and
     * hands the instance out as an IBinder; remote calls then arrive through onTransact.
     */
    public static abstract class Stub extends Binder implements IServiceNetwork
    {
        /**
         * The descriptor identifies this interface on the binder.
         */
        private static final String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceNetwork";
        /**
         * Transaction codes are the wire identity of each call, and sender and receiver must agree
         * on every number, because a peer with different numbering would run the wrong method or
         * none. Numbering starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION, which is the
         * lowest code available for user calls.
         */
        static final int TRANSACTION_getDispSetting = 1;
        static final int TRANSACTION_setDisplaySetting = 2;
        static final int TRANSACTION_getLanguage = 3;
        static final int TRANSACTION_setLangSetting = 4;
        static final int TRANSACTION_getSIStatus = 5;
        static final int TRANSACTION_setInputSource = 6;
        static final int TRANSACTION_getNetStatus = 7;
        static final int TRANSACTION_setNetControl = 8;
        static final int TRANSACTION_getNetworkSetting = 9;
        static final int TRANSACTION_setNetworkSetting = 10;
        static final int TRANSACTION_getSourceName = 11;
        static final int TRANSACTION_setSourceName = 12;
        static final int TRANSACTION_getClockStatus = 13;
        static final int TRANSACTION_setClock = 14;
        static final int TRANSACTION_setVtuner = 15;
        static final int TRANSACTION_getMVStatus = 16;
        static final int TRANSACTION_setMasterVolume = 17;
        static final int TRANSACTION_getVolLimStatus = 18;
        static final int TRANSACTION_setVolLimit = 19;
        static final int TRANSACTION_getStartVolStatus = 20;
        static final int TRANSACTION_setStartVolume = 21;
        static final int TRANSACTION_getVolLimitAndStartVol = 22;
        static final int TRANSACTION_setVolLimitAndStartVol = 23;
        static final int TRANSACTION_getFriendlyName = 24;
        static final int TRANSACTION_setFriendlyName = 25;
        static final int TRANSACTION_getSleepStatus = 26;
        static final int TRANSACTION_setSleepTimer = 27;
        static final int TRANSACTION_getBatStatus = 28;
        static final int TRANSACTION_getColorStatus = 29;
        static final int TRANSACTION_getIRadioStatus = 30;
        static final int TRANSACTION_getPowerStatus = 31;
        static final int TRANSACTION_setPower = 32;
        /**
         * This is the only code whose arguments include a boolean, sent as an int after the power
         * string.
         */
        static final int TRANSACTION_setPowerAndNetworkControl = 33;
        static final int TRANSACTION_getNetworkControl = 34;
        static final int TRANSACTION_setNetworkControl = 35;
        static final int TRANSACTION_getAutoStandby = 36;
        static final int TRANSACTION_setAutoStandby = 37;
        /**
         * Codes 38 and 39 are the only ones carrying a binder object instead of strings or
         * parcelables.
         */
        static final int TRANSACTION_registerCallback = 38;
        static final int TRANSACTION_unregisterCallback = 39;

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface, called in
            // the same process, return it, so asInterface can skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Entry point for clients: turns an IBinder obtained elsewhere into an IServiceNetwork
         * they can call.
         */
        public static IServiceNetwork asInterface(IBinder obj)
        {
            // A null binder yields null rather than a Proxy around nothing, so callers must check
            // the result before use.
            if (obj == null)
            {
                return null;
            }
            // In the process that owns the Stub this returns the object attached in the
            // constructor, so calls go straight to the implementation with no parceling and run on
            // the caller's own thread. For a binder from another process it returns null and
            // control falls through to the Proxy branch.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IServiceNetwork))
            {
                return (IServiceNetwork) iin;
            }
            // A new Proxy is made on each call; proxies hold nothing but the binder, so several
            // may wrap the same remote object without conflict.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // The Stub is itself the Binder, so it returns itself; Proxy returns its remote binder
            // instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // For remote callers this runs on a binder thread, so implementations must tolerate
            // calls from threads other than the main one. Each handled case checks the token,
            // reads arguments in exactly the order the matching proxy method wrote them, calls the
            // implementation and returns true. No case writes to reply, which fits the proxies
            // sending FLAG_ONEWAY with a null reply parcel.
            switch (code)
            {
                // INTERFACE_TRANSACTION is the framework's own descriptor query; answering with
                // DESCRIPTOR lets getInterfaceDescriptor on a remote binder report this
                // interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    // Returning true tells the framework the code was recognised and handled.
                    return true;
                case TRANSACTION_getDispSetting:
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // if it differs from DESCRIPTOR, so a parcel built for another interface never
                    // reaches an implementation method. It must come before any argument read
                    // because the token sits first in the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // Getter codes carry nothing after the token; the getter is called only for
                    // its effect, since it returns void and reply stays empty.
                    getDispSetting();
                    return true;
                case TRANSACTION_setDisplaySetting:
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the proxy wrote null, so implementations of
                    // every String setter here must accept a null argument.
                    setDisplaySetting(data.readString());
                    return true;
                case TRANSACTION_getLanguage:
                    data.enforceInterface(DESCRIPTOR);
                    getLanguage();
                    return true;
                case TRANSACTION_setLangSetting:
                    data.enforceInterface(DESCRIPTOR);
                    setLangSetting(data.readString());
                    return true;
                case TRANSACTION_getSIStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getSIStatus();
                    return true;
                case TRANSACTION_setInputSource:
                    data.enforceInterface(DESCRIPTOR);
                    setInputSource(data.readString());
                    return true;
                case TRANSACTION_getNetStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getNetStatus();
                    return true;
                case TRANSACTION_setNetControl:
                    data.enforceInterface(DESCRIPTOR);
                    setNetControl(data.readString());
                    return true;
                case TRANSACTION_getNetworkSetting:
                    data.enforceInterface(DESCRIPTOR);
                    getNetworkSetting();
                    return true;
                case TRANSACTION_setNetworkSetting:
                    data.enforceInterface(DESCRIPTOR);
                    // Nullable parcelable: the proxy writes 1 followed by the object's fields, or
                    // a lone 0 for null. Here 0 maps back to null and any nonzero int makes
                    // Network.CREATOR read the fields that follow; for example token, 1, fields
                    // yields a Network, while token, 0 yields null and nothing more is read.
                    setNetworkSetting(0 != data.readInt() ? Network.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_getSourceName:
                    data.enforceInterface(DESCRIPTOR);
                    getSourceName();
                    return true;
                case TRANSACTION_setSourceName:
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag convention as setNetworkSetting, rebuilt through
                    // SourceName.CREATOR; what CREATOR reads must line up with what
                    // SourceName.writeToParcel wrote on the sending side.
                    setSourceName(0 != data.readInt() ? SourceName.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_getClockStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getClockStatus();
                    return true;
                case TRANSACTION_setClock:
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag handling for Clock: a 0 flag passes null to setClock, anything
                    // else parses a Clock from the remaining bytes.
                    setClock(0 != data.readInt() ? Clock.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_setVtuner:
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag handling for Vtuner; the flag is read before the object, so
                    // skipping it would misread the first field as the flag.
                    setVtuner(0 != data.readInt() ? Vtuner.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_getMVStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getMVStatus();
                    return true;
                case TRANSACTION_setMasterVolume:
                    data.enforceInterface(DESCRIPTOR);
                    setMasterVolume(data.readString());
                    return true;
                case TRANSACTION_getVolLimStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getVolLimStatus();
                    return true;
                case TRANSACTION_setVolLimit:
                    data.enforceInterface(DESCRIPTOR);
                    setVolLimit(data.readString());
                    return true;
                case TRANSACTION_getStartVolStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getStartVolStatus();
                    return true;
                case TRANSACTION_setStartVolume:
                    data.enforceInterface(DESCRIPTOR);
                    setStartVolume(data.readString());
                    return true;
                case TRANSACTION_getVolLimitAndStartVol:
                    data.enforceInterface(DESCRIPTOR);
                    getVolLimitAndStartVol();
                    return true;
                case TRANSACTION_setVolLimitAndStartVol:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString becomes
                    // volLimit and the second startVol, mirroring the proxy's write order;
                    // swapping the writes on either side would silently exchange the two values.
                    setVolLimitAndStartVol(data.readString(), data.readString());
                    return true;
                case TRANSACTION_getFriendlyName:
                    data.enforceInterface(DESCRIPTOR);
                    getFriendlyName();
                    return true;
                case TRANSACTION_setFriendlyName:
                    data.enforceInterface(DESCRIPTOR);
                    setFriendlyName(data.readString());
                    return true;
                case TRANSACTION_getSleepStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getSleepStatus();
                    return true;
                case TRANSACTION_setSleepTimer:
                    data.enforceInterface(DESCRIPTOR);
                    setSleepTimer(data.readString());
                    return true;
                case TRANSACTION_getBatStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getBatStatus();
                    return true;
                case TRANSACTION_getColorStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getColorStatus();
                    return true;
                case TRANSACTION_getIRadioStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getIRadioStatus();
                    return true;
                case TRANSACTION_getPowerStatus:
                    data.enforceInterface(DESCRIPTOR);
                    getPowerStatus();
                    return true;
                case TRANSACTION_setPower:
                    data.enforceInterface(DESCRIPTOR);
                    setPower(data.readString());
                    return true;
                case TRANSACTION_setPowerAndNetworkControl:
                    data.enforceInterface(DESCRIPTOR);
                    // The power string is read before the int, matching the proxy, and any nonzero
                    // int counts as true, so the proxy's 1 or 0 round-trips exactly.
                    setPowerAndNetworkControl(data.readString(), 0 != data.readInt());
                    return true;
                case TRANSACTION_getNetworkControl:
                    data.enforceInterface(DESCRIPTOR);
                    getNetworkControl();
                    return true;
                case TRANSACTION_setNetworkControl:
                    data.enforceInterface(DESCRIPTOR);
                    setNetworkControl(data.readString());
                    return true;
                case TRANSACTION_getAutoStandby:
                    data.enforceInterface(DESCRIPTOR);
                    getAutoStandby();
                    return true;
                case TRANSACTION_setAutoStandby:
                    data.enforceInterface(DESCRIPTOR);
                    setAutoStandby(data.readString());
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the proxy wrote, and
                    // IServiceNetworkCallback.Stub.asInterface turns it into an object the
                    // implementation can call back on later.
                    registerCallback(IServiceNetworkCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the binder exactly as registerCallback does, so registration and
                    // removal both see the callback through the same conversion.
                    unregisterCallback(IServiceNetworkCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceNetwork
        {
            /**
             * Process-wide fallback shared by every Proxy instance; in the shown code it is
             * written only through setDefaultImpl and read through getDefaultImpl.
             */
            public static IServiceNetwork sDefaultImpl;
            /**
             * The binder every call is sent to; asBinder returns it so that this proxy can itself
             * be written into another parcel.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                // Answers from the local constant without asking the remote side, unlike
                // IBinder.getInterfaceDescriptor on mRemote.
                return DESCRIPTOR;
            }

            @Override
            public void getDispSetting() throws RemoteException
            {
                boolean _status;
                // Parcel.obtain takes a parcel from a shared pool; the finally block returns it
                // with recycle even when transact throws, and the parcel must not be used after
                // that.
                Parcel _data = Parcel.obtain();
                try
                {
                    // The token must be written first because enforceInterface on the receiving
                    // side reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes transact return once the parcel is handed off, without
                    // waiting for the implementation to run, which is why the reply parcel is null
                    // and the caller gets nothing back.
                    _status = mRemote.transact(TRANSACTION_getDispSetting, _data, null, FLAG_ONEWAY);
                    // The result of transact picks the path: true ends the call, while false with
                    // a default implementation installed replays the same call on that
                    // implementation in this process. With no default installed, a false result is
                    // dropped without notice.
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getDispSetting();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setDisplaySetting(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One string follows the token, and the receiving case reads it back with a
                    // single readString before calling setDisplaySetting.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setDisplaySetting, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setDisplaySetting(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getLanguage() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Like every getter here, the parcel holds only the token; nothing after it is
                    // read on the receiving side.
                    _status = mRemote.transact(TRANSACTION_getLanguage, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getLanguage();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setLangSetting(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null value is written as a null string and arrives as null, so no check is
                    // done here.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setLangSetting, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setLangSetting(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getSIStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getSIStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getSIStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setInputSource(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    // Uses code 6; the receiving case calls setInputSource with the single string
                    // read after the token.
                    _status = mRemote.transact(TRANSACTION_setInputSource, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setInputSource(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getNetStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getNetStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getNetStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setNetControl(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    // setNetControl uses code 8 and is a separate transaction from
                    // setNetworkControl at code 35, although both send one string.
                    _status = mRemote.transact(TRANSACTION_setNetControl, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setNetControl(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getNetworkSetting() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getNetworkSetting, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getNetworkSetting();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setNetworkSetting(Network value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag before the object: 1 then value's own fields, or 0 alone for
                    // null. writeToParcel gets flags 0, meaning the object is written as an
                    // argument and not as a return value.
                    if (value != null)
                    {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _status = mRemote.transact(TRANSACTION_setNetworkSetting, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    // On fallback the caller's own Network instance, not a parcelled copy, goes to
                    // the default implementation, so changes it makes to that object are visible
                    // to the caller.
                    IServiceNetwork.Stub.getDefaultImpl().setNetworkSetting(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getSourceName() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getSourceName, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getSourceName();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setSourceName(SourceName value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence flag as setNetworkSetting; the receiving case needs the 1 or 0
                    // to decide whether SourceName.CREATOR runs.
                    if (value != null)
                    {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _status = mRemote.transact(TRANSACTION_setSourceName, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setSourceName(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getClockStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getClockStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getClockStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setClock(Clock value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag scheme for Clock; a null clock sends only the 0 and no fields.
                    if (value != null)
                    {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _status = mRemote.transact(TRANSACTION_setClock, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setClock(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setVtuner(Vtuner value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag scheme for Vtuner; the object's fields follow the 1 directly, with
                    // nothing between them.
                    if (value != null)
                    {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    _status = mRemote.transact(TRANSACTION_setVtuner, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setVtuner(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getMVStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getMVStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getMVStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setMasterVolume(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The volume travels as a String, not a number, so no parsing or range check
                    // happens on this side; that is left to the implementation.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setMasterVolume, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setMasterVolume(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getVolLimStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getVolLimStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getVolLimStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setVolLimit(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The limit is sent as a String with no validation here, like setMasterVolume.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setVolLimit, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setVolLimit(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getStartVolStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getStartVolStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getStartVolStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setStartVolume(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent independently of setVolLimit; the combined setVolLimitAndStartVol
                    // carries both values in one transaction instead.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setStartVolume, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setStartVolume(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getVolLimitAndStartVol() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getVolLimitAndStartVol, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getVolLimitAndStartVol();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setVolLimitAndStartVol(String volLimit, String startVol) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order is part of the wire format: volLimit first, startVol second,
                    // matching the two readString calls on the receiving side.
                    _data.writeString(volLimit);
                    _data.writeString(startVol);
                    _status = mRemote.transact(TRANSACTION_setVolLimitAndStartVol, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setVolLimitAndStartVol(volLimit, startVol);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getFriendlyName() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getFriendlyName, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getFriendlyName();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setFriendlyName(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Any string, including an empty one or null, is sent as given; no length or
                    // content check is done here.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setFriendlyName, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setFriendlyName(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getSleepStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getSleepStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getSleepStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setSleepTimer(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The timer value is a String with no check on this side; its meaning is up to
                    // the implementation.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setSleepTimer, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setSleepTimer(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getBatStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getBatStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getBatStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getColorStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getColorStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getColorStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getIRadioStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getIRadioStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getIRadioStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getPowerStatus() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getPowerStatus, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getPowerStatus();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setPower(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 32 sends only the power string; setPowerAndNetworkControl at code 33
                    // adds the boolean in the same transaction.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setPower, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setPower(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setPowerAndNetworkControl(String power, boolean networkControl) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(power);
                    // Parcels here have no separate boolean write; true becomes 1 and false 0, and
                    // the receiver treats any nonzero int as true.
                    _data.writeInt(true == networkControl ? 1 : 0);
                    _status = mRemote.transact(TRANSACTION_setPowerAndNetworkControl, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    // The fallback receives the original boolean directly, so the 1 or 0 encoding
                    // only matters on the binder path.
                    IServiceNetwork.Stub.getDefaultImpl().setPowerAndNetworkControl(power, networkControl);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getNetworkControl() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getNetworkControl, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getNetworkControl();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setNetworkControl(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 35; distinct from setNetControl at code 8 even though the parcel layout
                    // of token then one string is identical.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setNetworkControl, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setNetworkControl(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void getAutoStandby() throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_getAutoStandby, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().getAutoStandby();
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void setAutoStandby(String value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One string after the token, read back by the receiving case for
                    // setAutoStandby.
                    _data.writeString(value);
                    _status = mRemote.transact(TRANSACTION_setAutoStandby, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().setAutoStandby(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IServiceNetworkCallback value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback's binder is sent, not the object; value.asBinder() supplies
                    // what the receiver can call back on, and a null value is written as a null
                    // binder instead of calling asBinder on null.
                    _data.writeStrongBinder(value != null ? value.asBinder() : null);
                    _status = mRemote.transact(TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    // The fallback gets the callback object itself, with no binder conversion,
                    // because the default implementation runs in this process.
                    IServiceNetwork.Stub.getDefaultImpl().registerCallback(value);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IServiceNetworkCallback value) throws RemoteException
            {
                boolean _status;
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder that registerCallback would send for this value, so
                    // both calls identify the callback by that binder.
                    _data.writeStrongBinder(value != null ? value.asBinder() : null);
                    _status = mRemote.transact(TRANSACTION_unregisterCallback, _data, null, FLAG_ONEWAY);
                    if (_status || IServiceNetwork.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    IServiceNetwork.Stub.getDefaultImpl().unregisterCallback(value);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }

        /**
         * Returns the fallback every Proxy consults when transact returns false, or null when none
         * has been set.
         */
        public static IServiceNetwork getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * One-shot installer for the fallback. With nothing installed, a non-null impl is stored
         * and true returned, while null returns false and leaves the slot empty; once anything is
         * installed, every later call throws, even with a null argument. For example, setting X
         * returns true, and a second call with Y throws IllegalStateException with X still in
         * place.
         */
        public static boolean setDefaultImpl(IServiceNetwork impl)
        {
            if (Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            else if (impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    /**
     * Declarations are in alphabetical order, which differs from the numbering in Stub; wire codes
     * come only from the TRANSACTION_ constants, never from position here.
     */
    void getAutoStandby() throws RemoteException;

    void getBatStatus() throws RemoteException;

    void getClockStatus() throws RemoteException;

    void getColorStatus() throws RemoteException;

    /**
     * Declared void like every getter here: through a Proxy it is a one-way request that gives the
     * caller no value.
     */
    void getDispSetting() throws RemoteException;

    void getFriendlyName() throws RemoteException;

    void getIRadioStatus() throws RemoteException;

    void getLanguage() throws RemoteException;

    void getMVStatus() throws RemoteException;

    void getNetStatus() throws RemoteException;

    void getNetworkControl() throws RemoteException;

    void getNetworkSetting() throws RemoteException;

    void getPowerStatus() throws RemoteException;

    void getSIStatus() throws RemoteException;

    void getSleepStatus() throws RemoteException;

    void getSourceName() throws RemoteException;

    void getStartVolStatus() throws RemoteException;

    void getVolLimStatus() throws RemoteException;

    void getVolLimitAndStartVol() throws RemoteException;

    /**
     * The callback is the only argument type here that hands the implementation a binder to call;
     * since register and unregister are both one-way, the caller cannot tell when either has taken
     * effect.
     */
    void registerCallback(IServiceNetworkCallback value) throws RemoteException;

    void setAutoStandby(String value) throws RemoteException;

    /**
     * clock may be null; the proxy encodes that with a 0 flag and the receiver passes null on to
     * the implementation.
     */
    void setClock(Clock clock) throws RemoteException;

    void setDisplaySetting(String value) throws RemoteException;

    void setFriendlyName(String value) throws RemoteException;

    void setInputSource(String value) throws RemoteException;

    void setLangSetting(String value) throws RemoteException;

    void setMasterVolume(String value) throws RemoteException;

    void setNetControl(String value) throws RemoteException;

    void setNetworkControl(String value) throws RemoteException;

    void setNetworkSetting(Network network) throws RemoteException;

    void setPower(String value) throws RemoteException;

    /**
     * The boolean rides as an int after the power string, so both sides must keep that order.
     */
    void setPowerAndNetworkControl(String power, boolean networkControl) throws RemoteException;

    void setSleepTimer(String value) throws RemoteException;

    void setSourceName(SourceName sourceName) throws RemoteException;

    void setStartVolume(String value) throws RemoteException;

    void setVolLimit(String value) throws RemoteException;

    /**
     * volLimit is written and read before startVol; the parameter order here is the order on the
     * wire.
     */
    void setVolLimitAndStartVol(String volLimit, String startVol) throws RemoteException;

    void setVtuner(Vtuner vtuner) throws RemoteException;

    void unregisterCallback(IServiceNetworkCallback value) throws RemoteException;

    /**
     * No-op implementation: every method returns at once without doing anything, so it can be
     * installed with setDefaultImpl or used where an IServiceNetwork is needed but no service is
     * present.
     */
    public static class Default implements IServiceNetwork
    {
        @Override
        public void getDispSetting() throws RemoteException
        {}

        @Override
        public void setDisplaySetting(String value) throws RemoteException
        {}

        @Override
        public void getLanguage() throws RemoteException
        {}

        @Override
        public void setLangSetting(String value) throws RemoteException
        {}

        @Override
        public void getSIStatus() throws RemoteException
        {}

        @Override
        public void setInputSource(String value) throws RemoteException
        {}

        @Override
        public void getNetStatus() throws RemoteException
        {}

        @Override
        public void setNetControl(String value) throws RemoteException
        {}

        @Override
        public void getNetworkSetting() throws RemoteException
        {}

        @Override
        public void setNetworkSetting(Network network) throws RemoteException
        {}

        @Override
        public void getSourceName() throws RemoteException
        {}

        @Override
        public void setSourceName(SourceName sourceName) throws RemoteException
        {}

        @Override
        public void getClockStatus() throws RemoteException
        {}

        @Override
        public void setClock(Clock clock) throws RemoteException
        {}

        @Override
        public void setVtuner(Vtuner vtuner) throws RemoteException
        {}

        @Override
        public void getMVStatus() throws RemoteException
        {}

        @Override
        public void setMasterVolume(String value) throws RemoteException
        {}

        @Override
        public void getVolLimStatus() throws RemoteException
        {}

        @Override
        public void setVolLimit(String value) throws RemoteException
        {}

        @Override
        public void getStartVolStatus() throws RemoteException
        {}

        @Override
        public void setStartVolume(String value) throws RemoteException
        {}

        @Override
        public void getVolLimitAndStartVol() throws RemoteException
        {}

        @Override
        public void setVolLimitAndStartVol(String volLimit, String startVol) throws RemoteException
        {}

        @Override
        public void getFriendlyName() throws RemoteException
        {}

        @Override
        public void setFriendlyName(String value) throws RemoteException
        {}

        @Override
        public void getSleepStatus() throws RemoteException
        {}

        @Override
        public void setSleepTimer(String value) throws RemoteException
        {}

        @Override
        public void getBatStatus() throws RemoteException
        {}

        @Override
        public void getColorStatus() throws RemoteException
        {}

        @Override
        public void getIRadioStatus() throws RemoteException
        {}

        @Override
        public void getPowerStatus() throws RemoteException
        {}

        @Override
        public void setPower(String value) throws RemoteException
        {}

        @Override
        public void setPowerAndNetworkControl(String power, boolean networkControl) throws RemoteException
        {}

        @Override
        public void getNetworkControl() throws RemoteException
        {}

        @Override
        public void setNetworkControl(String value) throws RemoteException
        {}

        @Override
        public void getAutoStandby() throws RemoteException
        {}

        @Override
        public void setAutoStandby(String value) throws RemoteException
        {}

        /**
         * Ignores the callback, so nothing registered through Default will ever be called.
         */
        @Override
        public void registerCallback(IServiceNetworkCallback value) throws RemoteException
        {}

        @Override
        public void unregisterCallback(IServiceNetworkCallback value) throws RemoteException
        {}

        @Override
        public IBinder asBinder()
        {
            // Default is not backed by any Binder, so code that parcels asBinder() of this object
            // sends a null binder.
            return null;
        }
    }
}
