/*
 * Lets a client call a fixed set of service functions, whether the service runs in the client's
 * process or in another one. asInterface returns the service object itself when it shares the
 * caller's process; otherwise it wraps the binder in a Proxy. Each Proxy method writes the
 * interface token, then a 1/0 presence flag before each nullable Parcelable, then the argument,
 * sends it all under one transaction code and blocks for the reply. It then rethrows any reported
 * exception and reads the result. Stub.onTransact reverses this: it matches the code, checks the
 * token, rebuilds the argument, calls the abstract method and writes the result back, so both
 * halves must agree on code, order and flags.
 */
package com.zendanor.CocoonLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.service.ContentInfo;

import java.util.List;

/**
 * Binder interface for the app functions of DSDController: device selection, demo mode,
 * polling and the cached last status values. All calls are two-way.
 */
public interface IServiceFunction extends IInterface
{
    /**
     * Service-side base class; DSDController.AppInterface extends it.
     */
    public static abstract class Stub extends Binder implements IServiceFunction
    {
        /**
         * Token written by every Proxy call and checked by enforceInterface; it is the
         * interface's class name, as the bind action in DSDController.onBind is.
         */
        private static final String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceFunction";
        /**
         * Wire codes shared by Proxy and onTransact. Keep the numbering stable.
         */
        static final int TRANSACTION_selectedCurrentDevice = 1;
        static final int TRANSACTION_getCurrentDevice = 2;
        static final int TRANSACTION_getDeviceInfomation = 3;
        static final int TRANSACTION_getDevices = 4;
        static final int TRANSACTION_setDemoMode = 5;
        static final int TRANSACTION_isDemoMode = 6;
        static final int TRANSACTION_registerCallback = 7;
        static final int TRANSACTION_unregisterCallback = 8;
        static final int TRANSACTION_requestStartPolling = 9;
        static final int TRANSACTION_requestStopPolling = 10;
        static final int TRANSACTION_requestReStartPolling = 11;
        static final int TRANSACTION_getLastMV = 12;
        static final int TRANSACTION_getLastSIStatus = 13;
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. A new code must stay at
         * or below IBinder.LAST_CALL_TRANSACTION and needs a case in onTransact and a method in
         * Proxy.
         */
        static final int TRANSACTION_getPlayContentInfo = 14;

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it in the same process. Without it every caller would get a Proxy,
            // and every call would be parceled even in-process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that parcels every call.
         */
        public static IServiceFunction asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in this process that was
            // registered under the same descriptor. Calls then go straight to the implementation,
            // so arguments and results are the caller's own objects rather than parcel copies, and
            // a change made by one side is seen by the other.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IServiceFunction))
            {
                return (IServiceFunction) iin;
            }
            // A new Proxy is built on every call, so two lookups of the same binder give distinct
            // objects. To tell whether they are the same service, compare their asBinder() values,
            // not the Proxy objects.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // The stub object is itself the Binder that incoming transactions arrive at.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Arguments are read in the order the matching Proxy method wrote them. Two-way
            // calls answer with writeNoException and then the result, if any.
            switch (code)
            {
                // Answers the framework's descriptor query with the same token clients write, so
                // the other side can learn which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_selectedCurrentDevice:
                {
                    // Reads the token that Proxy wrote first and throws SecurityException when it
                    // differs from DESCRIPTOR. A parcel meant for another interface is therefore
                    // never decoded as this call's arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // 0 means the caller passed null and no DSDDevice body follows. Any other
                    // value means the body comes next and is rebuilt by its CREATOR.
                    DSDDevice _arg0 = 0 != data.readInt() ? DSDDevice.CREATOR.createFromParcel(data) : null;
                    selectedCurrentDevice(_arg0);
                    // Reached only when the implementation returns normally. If it throws, this
                    // marker is never written, and the caller's readException is where any
                    // exception reported by the framework comes back.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    DSDDevice _result = getCurrentDevice();
                    reply.writeNoException();
                    // A null device goes back as a single 0, which Proxy turns into null.
                    // Otherwise the reply holds 1 followed by the device.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // method result; some Parcelables use this to release resources they hold.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getDeviceInfomation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints; any nonzero value reads as true, and Proxy only
                    // ever sends 1 or 0.
                    boolean _arg0 = 0 != data.readInt();
                    // Nothing comes back beyond the no-exception marker; the caller waits only
                    // until the request has been handed to the implementation.
                    getDeviceInfomation(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDevices:
                {
                    data.enforceInterface(DESCRIPTOR);
                    List<DSDDevice> _result = getDevices();
                    reply.writeNoException();
                    // writeTypedList writes the element count, then each element behind its own
                    // 1/0 flag. A null list is written as -1, which Proxy's createTypedArrayList
                    // turns back into null; an empty list stays empty.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setDemoMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = 0 != data.readInt();
                    setDemoMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDemoMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDemoMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder gives null when the caller sent no callback, and
                    // asInterface then returns null as well. Otherwise the callback is either a
                    // Proxy or, within one process, the caller's own object.
                    IServiceFunctionCallback _arg0 = IServiceFunctionCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A new Proxy is made for each transaction, so the object received here is not
                    // the same Java object registerCallback received for the same callback. Only
                    // the binder returned by asBinder() identifies it across the two calls.
                    IServiceFunctionCallback _arg0 = IServiceFunctionCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestStartPolling:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // PollingType is nullable on the wire, like DSDDevice; a 0 flag hands null to
                    // requestStartPolling.
                    PollingType _arg0 = 0 != data.readInt() ? PollingType.CREATOR.createFromParcel(data) : null;
                    requestStartPolling(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestStopPolling:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The parcel holds only the token and the reply holds no result, yet the call
                    // is still two-way, so the caller blocks until requestStopPolling has returned
                    // here.
                    requestStopPolling();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestReStartPolling:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = requestReStartPolling();
                    reply.writeNoException();
                    // The boolean result follows the no-exception marker as 1 or 0. This matches
                    // the order in Proxy, which calls readException and then readInt.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLastMV:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Volume _result = getLastMV();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getLastSIStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    InputSource _result = getLastSIStatus();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPlayContentInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ContentInfo _result = getPlayContentInfo();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    // Codes not listed here, such as the framework's ping or dump, go to Binder's
                    // default handling, which returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side half, used when the service lives in another process.
         */
        private static class Proxy implements IServiceFunction
        {
            /**
             * The binder every call is sent through; set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped remote binder rather than this object, so linkToDeath or
                // identity checks work on the binder the calls actually go to.
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                // Not part of the interface; reports the token this Proxy writes.
                return DESCRIPTOR;
            }

            @Override
            public void selectedCurrentDevice(DSDDevice device) throws RemoteException
            {
                // Parcels come from a shared pool; the finally block returns both of them whether
                // the transaction succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The token must be written first, because enforceInterface in onTransact
                    // reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        _data.writeInt(1);
                        // Flag 0 marks an ordinary argument write; it differs from the
                        // return-value flag onTransact uses for results.
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call: the current thread waits until
                    // the service has run selectedCurrentDevice and replied.
                    mRemote.transact(TRANSACTION_selectedCurrentDevice, _data, _reply, 0);
                    // Rethrows any exception the service reported. Without this step, a failed
                    // call would look like a success to the caller.
                    _reply.readException();
                }
                finally
                {
                    // Recycled only after every read is done, since a recycled parcel may be
                    // handed out again and refilled.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DSDDevice getCurrentDevice() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentDevice, _data, _reply, 0);
                    _reply.readException();
                    // The flag must be read before the body. A 0 means the service returned null
                    // and nothing else follows in the reply.
                    return 0 != _reply.readInt() ? DSDDevice.CREATOR.createFromParcel(_reply) : null;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceInfomation(boolean isOnlyDispInfo) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only 1 or 0 is sent; onTransact treats any nonzero value as true.
                    _data.writeInt(isOnlyDispInfo ? 1 : 0);
                    mRemote.transact(TRANSACTION_getDeviceInfomation, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DSDDevice> getDevices() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDevices, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the count and the elements onTransact wrote. It
                    // returns null when the count is -1, and an empty list when the count is 0.
                    return _reply.createTypedArrayList(DSDDevice.CREATOR);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDemoMode(boolean demoFlag) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(demoFlag ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDemoMode, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDemoMode() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isDemoMode, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the 1/0 that onTransact wrote after the no-exception marker.
                    return 0 != _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IServiceFunctionCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which asInterface on the service
                    // side turns back into null.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IServiceFunctionCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestStartPolling(PollingType type) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (type != null) {
                        _data.writeInt(1);
                        // Written after the 1 marker with flag 0, the same order in which
                        // onTransact reads it back.
                        type.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_requestStartPolling, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestStopPolling() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_requestStopPolling, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean requestReStartPolling() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_requestReStartPolling, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has confirmed success; reading it first would
                    // take the exception header as the result.
                    return 0 != _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Volume getLastMV() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLastMV, _data, _reply, 0);
                    _reply.readException();
                    // The same presence pattern as getCurrentDevice: a 0 gives null, and a 1 is
                    // followed by the Volume body.
                    return 0 != _reply.readInt() ? Volume.CREATOR.createFromParcel(_reply) : null;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public InputSource getLastSIStatus() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLastSIStatus, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt() ? InputSource.CREATOR.createFromParcel(_reply) : null;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ContentInfo getPlayContentInfo() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPlayContentInfo, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt() ? ContentInfo.CREATOR.createFromParcel(_reply) : null;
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
     * device may be null; Proxy then sends a 0 flag and the implementation receives null.
     */
    void selectedCurrentDevice(DSDDevice device) throws RemoteException;

    /**
     * May return null, which crosses as a single 0 and comes back as null.
     */
    DSDDevice getCurrentDevice() throws RemoteException;

    /**
     * The result comes through IServiceFunctionCallback.onGetDeviceInfoSuccess / onGetDeviceInfoError.
     */
    void getDeviceInfomation(boolean isOnlyDispInfo) throws RemoteException;

    /**
     * May return null or an empty list, and either one comes back as it was returned.
     */
    List<DSDDevice> getDevices() throws RemoteException;

    void setDemoMode(boolean demoFlag) throws RemoteException;

    boolean isDemoMode() throws RemoteException;

    /**
     * cb may be null; it then crosses as a null binder and reaches the implementation as null.
     */
    void registerCallback(IServiceFunctionCallback cb) throws RemoteException;

    void unregisterCallback(IServiceFunctionCallback cb) throws RemoteException;

    /**
     * type may be null; it then crosses as a 0 flag and reaches the implementation as null.
     */
    void requestStartPolling(PollingType type) throws RemoteException;

    void requestStopPolling() throws RemoteException;

    boolean requestReStartPolling() throws RemoteException;

    /**
     * This getter and the two below may return null; each result is preceded by a 1/0 presence
     * flag in the reply.
     */
    Volume getLastMV() throws RemoteException;

    InputSource getLastSIStatus() throws RemoteException;

    ContentInfo getPlayContentInfo() throws RemoteException;
}
