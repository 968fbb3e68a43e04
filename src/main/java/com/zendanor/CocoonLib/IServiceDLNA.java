/*
 * Carries the DLNA service's calls across a Binder boundary. A client turns a binder into an
 * IServiceDLNA with Stub.asInterface. Each call then either runs directly on a same-process Stub
 * subclass, or Proxy writes it into a Parcel under a fixed transaction code. On the service side,
 * Stub.onTransact checks the interface token, reads the arguments back in the same order, invokes
 * the abstract method and writes a reply: an exception header followed by any result. DESCRIPTOR,
 * the codes and each method's argument order are the contract both halves share, so a change on
 * one side must be mirrored on the other.
 */
package com.zendanor.CocoonLib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for device search, media server browsing and playback control of
 * DSDController. Results come back through IServiceDLNACallback / IServiceDLNACallback2.
 * All calls are two-way.
 */
public interface IServiceDLNA extends IInterface
{
    /**
     * Service-side base class; DSDController.DLNAInterface extends it.
     */
    public static abstract class Stub extends Binder implements IServiceDLNA
    {
        /**
         * Token written by every Proxy call and checked by enforceInterface; it is the
         * interface's class name, as the bind action in DSDController.onBind is.
         */
        private static final String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceDLNA";
        /**
         * Wire codes shared by Proxy and onTransact. Keep the numbering stable.
         */
        static final int TRANSACTION_registerCallback = 1;
        /**
         * Codes run from 1, the value of IBinder.FIRST_CALL_TRANSACTION, upward, inside the range
         * the framework leaves for user calls. A new method takes the next free number on both
         * sides. Renumbering would make a client and service built apart dispatch to the wrong
         * method.
         */
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_deviceSearch = 3;
        static final int TRANSACTION_refreshDeviceList = 4;
        static final int TRANSACTION_registerCallback2 = 5;
        static final int TRANSACTION_unregisterCallback2 = 6;
        static final int TRANSACTION_refreshServerList = 7;
        static final int TRANSACTION_startGetContentList = 8;
        static final int TRANSACTION_startSearchContentList = 9;
        static final int TRANSACTION_cancelContentListOperation = 10;
        static final int TRANSACTION_cancelAllContentListOperation = 11;
        static final int TRANSACTION_requestPlaybackStatus = 12;
        static final int TRANSACTION_registerPlaybackNotificationEvents = 13;
        static final int TRANSACTION_unregisterPlaybackNotificationEvents = 14;
        static final int TRANSACTION_executePlaybackCommand = 15;
        static final int TRANSACTION_viewHomeFinish = 16;
        /**
         * The highest code; onTransact passes any number not listed here to Binder's default
         * handling.
         */
        static final int TRANSACTION_isPlaybackControlling = 17;

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when client and service share a process, so in-process callers
            // skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that parcels every call.
         */
        public static IServiceDLNA asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // queryLocalInterface only finds an object attached under a matching descriptor, so a
            // binder from another process yields null and falls to the Proxy branch.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IServiceDLNA))
            {
                // The caller then holds the service object itself: calls are plain Java calls on
                // the caller's own thread, with no parcels and no transport failures.
                return (IServiceDLNA) iin;
            }
            // A fresh Proxy is made on each call; it holds nothing beyond the binder, so callers
            // may keep or drop it freely.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // Stub and Proxy both hand back the binder that identifies the service, so asBinder()
            // gives the same identity on either side.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Arguments are read in the order the matching Proxy method wrote them. Two-way
            // calls answer with writeNoException and then the result, if any.
            switch (code)
            {
                // The framework's descriptor query is answered without enforceInterface, because
                // that request carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException when it is not DESCRIPTOR, so a parcel meant for another
                    // interface never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder sent by the caller comes back through asInterface as null, so
                    // the implementation must accept a null callback.
                    IServiceDLNACallback _arg0 = IServiceDLNACallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    // The Proxy's readException expects this header at the front of the reply. If
                    // the method throws instead, Binder writes the exception into the reply, and
                    // the caller receives that exception.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IServiceDLNACallback _arg0 = IServiceDLNACallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deviceSearch:
                {
                    data.enforceInterface(DESCRIPTOR);
                    deviceSearch();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshDeviceList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Like deviceSearch, this call carries only the token in and only the header
                    // out.
                    refreshDeviceList();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback2:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same handling as the first callback type, but rebuilt with
                    // IServiceDLNACallback2's own asInterface. The separate codes let the service
                    // tell the two registrations apart.
                    IServiceDLNACallback2 _arg0 = IServiceDLNACallback2.Stub.asInterface(data.readStrongBinder());
                    registerCallback2(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback2:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IServiceDLNACallback2 _arg0 = IServiceDLNACallback2.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback2(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshServerList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    refreshServerList();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startGetContentList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The three strings are read in the Proxy's order: udn, objectId, criteria. A
                    // null written by the caller is read back as null.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // The int result is written only after writeNoException, matching the Proxy,
                    // which reads the header before the value.
                    int _result = startGetContentList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startSearchContentList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _result = startSearchContentList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelContentListOperation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The id crosses as a raw int with no checking here; any range rules belong to
                    // the implementation.
                    int _arg0 = data.readInt();
                    cancelContentListOperation(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAllContentListOperation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAllContentListOperation();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestPlaybackStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    requestPlaybackStatus();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerPlaybackNotificationEvents:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArray rebuilds the array that writeStringArray wrote, a null
                    // array included.
                    String[] _arg0 = data.createStringArray();
                    // Booleans travel as an int: any nonzero value counts as true, and the Proxy
                    // writes only 1 or 0.
                    boolean _arg1 = 0 != data.readInt();
                    registerPlaybackNotificationEvents(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPlaybackNotificationEvents:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    boolean _arg1 = 0 != data.readInt();
                    unregisterPlaybackNotificationEvents(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executePlaybackCommand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int flags whether a Bundle follows; with 0 nothing more is read
                    // and the implementation receives null.
                    Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                    executePlaybackCommand(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_viewHomeFinish:
                {
                    data.enforceInterface(DESCRIPTOR);
                    viewHomeFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaybackControlling:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPlaybackControlling();
                    reply.writeNoException();
                    // The boolean result is encoded as 1 or 0 for the Proxy's readInt.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not listed go to Binder, which handles its own framework codes and
                    // returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side half, used when the service lives in another process.
         */
        private static class Proxy implements IServiceDLNA
        {
            /**
             * The service's binder: every method transacts through it, and asBinder returns it
             * unchanged.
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

            /**
             * Returns the same token the service checks, without a remote call.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(IServiceDLNACallback cb) throws RemoteException
            {
                // Both parcels come from the framework's pool and go back in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The token must come before any argument, since enforceInterface on the
                    // service reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder rather than failing here.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flags 0 makes the call two-way: this thread blocks until the service's
                    // onTransact returns. A dead service process surfaces as a RemoteException.
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // readException rethrows on this thread any exception the service wrote into
                    // the reply, so service-side failures reach the caller as ordinary exceptions.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IServiceDLNACallback cb) throws RemoteException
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
            public void deviceSearch() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, and the service reads nothing beyond it.
                    mRemote.transact(TRANSACTION_deviceSearch, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshDeviceList() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_refreshDeviceList, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback2(IServiceDLNACallback2 cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallback2, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback2(IServiceDLNACallback2 cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistration sends the callback's binder exactly as registration does; the
                    // service rebuilds a callback object from it.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback2, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshServerList() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_refreshServerList, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startGetContentList(String udn, String objectId, String criteria) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order of these writes is the wire format. Swapping two of them would
                    // hand the service objectId as udn with no error, since all three are strings.
                    _data.writeString(udn);
                    _data.writeString(objectId);
                    _data.writeString(criteria);
                    mRemote.transact(TRANSACTION_startGetContentList, _data, _reply, 0);
                    _reply.readException();
                    // The result can only be read after readException has consumed the header; if
                    // the service threw, this line is never reached.
                    return _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startSearchContentList(String udn, String objectId, String criteria) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(udn);
                    _data.writeString(objectId);
                    _data.writeString(criteria);
                    mRemote.transact(TRANSACTION_startSearchContentList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelContentListOperation(int taskId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a plain int and read back by readInt in onTransact.
                    _data.writeInt(taskId);
                    mRemote.transact(TRANSACTION_cancelContentListOperation, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelAllContentListOperation() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelAllContentListOperation, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestPlaybackStatus() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_requestPlaybackStatus, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerPlaybackNotificationEvents(String[] events, boolean interval) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array goes first and the flag second, mirroring the reads in onTransact.
                    _data.writeStringArray(events);
                    // true becomes 1 and false 0; onTransact treats any nonzero value as true.
                    _data.writeInt(interval ? 1 : 0);
                    mRemote.transact(TRANSACTION_registerPlaybackNotificationEvents, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterPlaybackNotificationEvents(String[] events, boolean interval) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(events);
                    _data.writeInt(interval ? 1 : 0);
                    mRemote.transact(TRANSACTION_unregisterPlaybackNotificationEvents, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void executePlaybackCommand(Bundle request) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A presence flag comes before the contents. Writing the Bundle without the
                    // leading int would make the service read the Bundle's first word as the flag.
                    if (request != null) {
                        _data.writeInt(1);
                        // Flags 0 asks for no special write behaviour; the service rebuilds the
                        // Bundle through Bundle.CREATOR.
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_executePlaybackCommand, _data, _reply, 0);
                    // Only the exception header comes back; there is no result to read.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void viewHomeFinish() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_viewHomeFinish, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaybackControlling() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isPlaybackControlling, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, matching the 1 or 0 written by onTransact.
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
     * Through a Proxy, each method here may throw RemoteException when the service process is
     * gone. Through a local Stub, the call goes straight to the implementation.
     */
    void registerCallback(IServiceDLNACallback cb) throws RemoteException;

    /**
     * Takes the same callback type as registerCallback, and it crosses as a binder the same way.
     */
    void unregisterCallback(IServiceDLNACallback cb) throws RemoteException;

    void deviceSearch() throws RemoteException;

    void refreshDeviceList() throws RemoteException;

    void registerCallback2(IServiceDLNACallback2 cb) throws RemoteException;

    void unregisterCallback2(IServiceDLNACallback2 cb) throws RemoteException;

    void refreshServerList() throws RemoteException;

    /**
     * Returns the token of the started request.
     */
    int startGetContentList(String udn, String objectId, String criteria) throws RemoteException;

    /**
     * Returns the token of the started request.
     */
    int startSearchContentList(String udn, String objectId, String criteria) throws RemoteException;

    void cancelContentListOperation(int taskId) throws RemoteException;

    void cancelAllContentListOperation() throws RemoteException;

    void requestPlaybackStatus() throws RemoteException;

    /**
     * events may be null on the wire, and interval crosses as an int flag.
     */
    void registerPlaybackNotificationEvents(String[] events, boolean interval) throws RemoteException;

    void unregisterPlaybackNotificationEvents(String[] events, boolean interval) throws RemoteException;

    /**
     * A null request is allowed and reaches the implementation as null.
     */
    void executePlaybackCommand(Bundle request) throws RemoteException;

    void viewHomeFinish() throws RemoteException;

    /**
     * Besides the two start calls, the only method that returns a value; it crosses as an int.
     */
    boolean isPlaybackControlling() throws RemoteException;
}
