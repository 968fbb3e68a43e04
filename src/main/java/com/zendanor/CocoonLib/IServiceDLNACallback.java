/*
 * Defines a one-way Binder callback with seven events that carry no arguments, together with the
 * code that carries those events between processes. A sender gets an instance through
 * Stub.asInterface. That call returns the receiver's own object when it lives in the same process,
 * and otherwise a Proxy that writes the interface token and sends a one-way transaction with a
 * fixed code. On the receiving side, Stub.onTransact checks the token and maps the code back to
 * the matching method, which a subclass implements. If a Proxy's transaction reports failure, the
 * call goes instead to a process-wide fallback, which can be set once through setDefaultImpl.
 */
package com.zendanor.CocoonLib;

public interface IServiceDLNACallback extends android.os.IInterface
{
    abstract static class Stub extends android.os.Binder
            implements com.zendanor.CocoonLib.IServiceDLNACallback
    {
        /**
         * Every Proxy call writes this token first and onTransact checks it, so both ends must use
         * the same string or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceDLNACallback";
        /**
         * Codes 1 to 7 are the wire contract between Proxy and onTransact; renumbering or
         * reordering one side alone delivers an event to the wrong method in the other process.
         */
        static final int TRANSACTION_onMultiHitDevice = 1;
        static final int TRANSACTION_onOneHitDevice = 2;
        static final int TRANSACTION_onLastOneHitDevice = 3;
        static final int TRANSACTION_onNoHitDevice = 4;
        static final int TRANSACTION_onAddDevice = 5;
        static final int TRANSACTION_onRemoveDevice = 6;
        static final int TRANSACTION_onRefreshComplete = 7;

        public Stub()
        {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object, which is what lets asInterface skip the Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static com.zendanor.CocoonLib.IServiceDLNACallback asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a Proxy wrapped around nothing.
            if ((obj == null)) {
                return null;
            }

            // In the same process the binder itself holds the implementation, so calls go straight
            // to it without parceling; from another process queryLocalInterface gives null and the
            // remote binder is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.zendanor.CocoonLib.IServiceDLNACallback))) {
                return ((com.zendanor.CocoonLib.IServiceDLNACallback) iin);

            }
            return new Proxy(obj);

        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException
        {
            switch (code)
            {
                // This is the standard Binder query for the interface name; answering with the
                // descriptor lets callers check what this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                // Each event case first reads and checks the interface token, then calls the
                // method with no arguments; nothing is written to reply, since the Proxy sends
                // these calls one-way with no reply Parcel.
                case TRANSACTION_onMultiHitDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onMultiHitDevice();
                    return true;
                }
                case TRANSACTION_onOneHitDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onOneHitDevice();
                    return true;
                }
                case TRANSACTION_onLastOneHitDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onLastOneHitDevice();
                    return true;
                }
                case TRANSACTION_onNoHitDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNoHitDevice();
                    return true;
                }
                case TRANSACTION_onAddDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAddDevice();
                    return true;
                }
                case TRANSACTION_onRemoveDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRemoveDevice();
                    return true;
                }
                case TRANSACTION_onRefreshComplete:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRefreshComplete();
                    return true;
                }
            }
            // Codes not listed here go to Binder, which handles its own system codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.zendanor.CocoonLib.IServiceDLNACallback
        {
            /**
             * Shared by every Proxy of this interface and written only through
             * Stub.setDefaultImpl.
             */
            public static com.zendanor.CocoonLib.IServiceDLNACallback sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onMultiHitDevice() throws android.os.RemoteException
            {
                // Every Proxy method follows the same path: take a pooled Parcel, write the token,
                // send it with FLAG_ONEWAY and a null reply so the sender does not wait for the
                // receiver, and recycle the Parcel in finally so it returns to the pool even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMultiHitDevice, _data, null, FLAG_ONEWAY);
                    // A false result from transact means the code was not handled; the call then
                    // goes to the default implementation if one is set, and otherwise it is
                    // dropped without any error.
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onMultiHitDevice();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onOneHitDevice() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onOneHitDevice, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onOneHitDevice();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLastOneHitDevice() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLastOneHitDevice, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onLastOneHitDevice();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onNoHitDevice() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onNoHitDevice, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onNoHitDevice();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAddDevice() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAddDevice, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onAddDevice();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRemoveDevice() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRemoveDevice, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onRemoveDevice();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRefreshComplete() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRefreshComplete, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onRefreshComplete();
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

        }

        /**
         * Can be set only once. With nothing stored, a non-null impl is stored and true is
         * returned, and a null impl returns false; once something is stored, any later call
         * throws, even with null. Example: setDefaultImpl(null) gives false, then
         * setDefaultImpl(a) gives true, then setDefaultImpl(b) throws IllegalStateException.
         */
        public static boolean setDefaultImpl(com.zendanor.CocoonLib.IServiceDLNACallback impl)
        {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            else if (Proxy.sDefaultImpl != null){
                throw new java.lang.IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static com.zendanor.CocoonLib.IServiceDLNACallback getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    public void onMultiHitDevice() throws android.os.RemoteException;

    public void onOneHitDevice() throws android.os.RemoteException;

    public void onLastOneHitDevice() throws android.os.RemoteException;

    public void onNoHitDevice() throws android.os.RemoteException;

    public void onAddDevice() throws android.os.RemoteException;

    public void onRemoveDevice() throws android.os.RemoteException;

    public void onRefreshComplete() throws android.os.RemoteException;

    /**
     * Does nothing on every event and has no binder behind it, because asBinder returns null; it
     * can serve where an object is required but no events need handling, such as the argument to
     * setDefaultImpl.
     */
    public static class Default implements com.zendanor.CocoonLib.IServiceDLNACallback
    {
        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }

        @Override
        public void onMultiHitDevice() throws android.os.RemoteException
        {
        }

        @Override
        public void onOneHitDevice() throws android.os.RemoteException
        {
        }

        @Override
        public void onLastOneHitDevice() throws android.os.RemoteException
        {
        }

        @Override
        public void onNoHitDevice() throws android.os.RemoteException
        {
        }

        @Override
        public void onAddDevice() throws android.os.RemoteException
        {
        }

        @Override
        public void onRemoveDevice() throws android.os.RemoteException
        {
        }

        @Override
        public void onRefreshComplete() throws android.os.RemoteException
        {
        }

    }
}
