/*
 * Declares a binder callback with three one-way notifications: an alarm switch state change with a
 * success flag, device info success and device info error. A caller gets an implementation through
 * Stub.asInterface, which returns a same-process Stub directly and otherwise wraps the remote
 * binder in a Proxy. Each Proxy method packs the interface token and its arguments into a Parcel
 * and sends it with the method's transaction code. On the receiving side, Stub.onTransact checks
 * the token, reads the arguments back in the same order and calls the subclass's method. When the
 * remote side reports a transaction as unhandled, the Proxy passes the call to a process-wide
 * default implementation, which can be set only once.
 */
package com.zendanor.CocoonLib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceFunctionCallback extends IInterface {
    void onAlarmSwitchStateChange(int state, boolean isSuccess) throws RemoteException;

    void onGetDeviceInfoError() throws RemoteException;

    void onGetDeviceInfoSuccess(boolean isSuccess) throws RemoteException;

    public static abstract class Stub extends Binder implements IServiceFunctionCallback {
        /**
         * Proxy writes this token into every call and onTransact checks it with enforceInterface,
         * so both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceFunctionCallback";
        /**
         * Each code ties a Proxy method to an onTransact case; the numbers do not follow
         * declaration order (success is 2, error is 3), and changing one breaks any peer that
         * still uses the old value.
         */
        static final int TRANSACTION_onAlarmSwitchStateChange = 1;
        static final int TRANSACTION_onGetDeviceInfoError = 3;
        static final int TRANSACTION_onGetDeviceInfoSuccess = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface in the same process returns the Stub itself instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local object of this interface is cast and returned; any
         * other binder, including one whose local interface has another type, is wrapped in a new
         * Proxy.
         */
        public static IServiceFunctionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IServiceFunctionCallback)) ? new Proxy(iBinder) : (IServiceFunctionCallback) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onAlarmSwitchStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the write order in Proxy: the state int first, then the flag as
                    // an int where any nonzero value counts as true.
                    onAlarmSwitchStateChange(data.readInt(), data.readInt() != 0);
                    // No reply is written because every Proxy call is sent with FLAG_ONEWAY and
                    // passes a null reply parcel.
                    return true;
                case TRANSACTION_onGetDeviceInfoSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onGetDeviceInfoSuccess(data.readInt() != 0);
                    return true;
                case TRANSACTION_onGetDeviceInfoError:
                    data.enforceInterface(DESCRIPTOR);
                    onGetDeviceInfoError();
                    return true;
                // A descriptor query is answered with the descriptor string and is not checked
                // with enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IServiceFunctionCallback {
            /**
             * Shared by all proxies in the process and set through Stub.setDefaultImpl.
             */
            public static IServiceFunctionCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
            public void onAlarmSwitchStateChange(int state, boolean isSuccess) throws RemoteException {
                // The parcel comes from Android's pool and is recycled in finally, so it is
                // returned even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // The flag goes as 1 or 0 after the state, matching the two reads in
                    // onTransact.
                    data.writeInt(isSuccess ? 1 : 0);
                    // One-way call; fall back to the default implementation if the transaction was not handled
                    boolean handled = this.mRemote.transact(TRANSACTION_onAlarmSwitchStateChange, data, null, IBinder.FLAG_ONEWAY);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAlarmSwitchStateChange(state, isSuccess);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
            public void onGetDeviceInfoSuccess(boolean isSuccess) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccess ? 1 : 0);
                    // With FLAG_ONEWAY, transact returns without waiting for the receiver to run
                    // the method.
                    boolean handled = this.mRemote.transact(TRANSACTION_onGetDeviceInfoSuccess, data, null, IBinder.FLAG_ONEWAY);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetDeviceInfoSuccess(isSuccess);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
            public void onGetDeviceInfoError() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, because this notification has no
                    // arguments.
                    boolean handled = this.mRemote.transact(TRANSACTION_onGetDeviceInfoError, data, null, IBinder.FLAG_ONEWAY);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetDeviceInfoError();
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Returns the same descriptor that the Stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public static IServiceFunctionCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns false for null while nothing is set and true on the first non-null value; once a
         * value is set, any further call throws, even one that passes null.
         */
        public static boolean setDefaultImpl(IServiceFunctionCallback iServiceFunctionCallback) {
            if (Proxy.sDefaultImpl == null) {
                if (iServiceFunctionCallback != null) {
                    Proxy.sDefaultImpl = iServiceFunctionCallback;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it is not tied to any binder; it suits
     * setDefaultImpl.
     */
    public static class Default implements IServiceFunctionCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
        public void onAlarmSwitchStateChange(int state, boolean isSuccess) throws RemoteException {
        }

        @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
        public void onGetDeviceInfoError() throws RemoteException {
        }

        @Override // com.zendanor.CocoonLib.IServiceFunctionCallback
        public void onGetDeviceInfoSuccess(boolean isSuccess) throws RemoteException {
        }
    }
}
