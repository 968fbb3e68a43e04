/*
 * Defines a one-way Binder callback with three events. One reports a lost server identified by a
 * string; the other two report a playback status change and an obtained playback status, each
 * carrying a Bundle that may be null. Stub.asInterface gives the local object in the same process
 * and a Proxy otherwise. The Proxy writes the token and arguments and sends a one-way transaction,
 * and Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * matching method. A default implementation, which can be set once, takes over when a Proxy
 * transaction reports failure.
 */
package com.zendanor.CocoonLib;

public interface IServiceDLNACallback2 extends android.os.IInterface
{
    abstract static class Stub extends android.os.Binder
            implements com.zendanor.CocoonLib.IServiceDLNACallback2
    {
        /**
         * Must match the token the sender writes; it differs from the other callback interface's
         * descriptor, so a binder of one type fails enforceInterface when called as the other.
         */
        private static final java.lang.String DESCRIPTOR = "com.zendanor.CocoonLib.IServiceDLNACallback2";
        /**
         * Codes 1 to 3 are shared with the Proxy below, so both sides need the same numbering.
         */
        static final int TRANSACTION_onServerLost = 1;
        static final int TRANSACTION_onPlaybackStatusChange = 2;
        static final int TRANSACTION_onPlaybackStatusObtained = 3;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the other callback: null gives null, a local implementation is returned
         * directly, and a remote binder is wrapped in a Proxy.
         */
        public static com.zendanor.CocoonLib.IServiceDLNACallback2 asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.zendanor.CocoonLib.IServiceDLNACallback2))) {
                return ((com.zendanor.CocoonLib.IServiceDLNACallback2) iin);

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
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);

                    return true;
                }

                case TRANSACTION_onServerLost:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read back exactly as the Proxy wrote it with writeString; a
                    // null udn comes back as null.
                    final java.lang.String _arg0 = data.readString();
                    this.onServerLost(_arg0);
                    return true;
                }
                case TRANSACTION_onPlaybackStatusChange:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final android.os.Bundle _arg0;
                    // The Proxy writes 1 before a Bundle and 0 for null, so this int must be read
                    // before the Bundle; after a 0 no Bundle data follows and the method receives
                    // null.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onPlaybackStatusChange(_arg0);
                    return true;
                }
                case TRANSACTION_onPlaybackStatusObtained:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onPlaybackStatusObtained(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.zendanor.CocoonLib.IServiceDLNACallback2
        {
            /**
             * A single default shared by all Proxy instances of this interface, set only through
             * setDefaultImpl.
             */
            public static com.zendanor.CocoonLib.IServiceDLNACallback2 sDefaultImpl;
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
            public void onServerLost(java.lang.String udn) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments follow the token in the order onTransact reads them; writing them
                    // in any other order would make the receiver misread the Parcel.
                    _data.writeString(udn);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onServerLost, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onServerLost(udn);
                            return;
                        }
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPlaybackStatusChange(android.os.Bundle changeset) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 marker lets null travel: a non-null changeset is written after 1,
                    // and a null one becomes a bare 0.
                    if ((changeset != null)) {
                        _data.writeInt(1);
                        changeset.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Sent one-way with no reply Parcel, so the sender does not wait for the
                    // receiver; a false result falls back to the default implementation, and the
                    // event is silently dropped if none is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPlaybackStatusChange, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onPlaybackStatusChange(changeset);
                            return;
                        }
                    }
                }
                finally {
                    // Recycled in finally so the Parcel returns to the pool after both a normal
                    // return and an exception.
                    _data.recycle();
                }
            }

            @Override
            public void onPlaybackStatusObtained(android.os.Bundle status) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((status != null)) {
                        _data.writeInt(1);
                        status.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPlaybackStatusObtained, _data, null, FLAG_ONEWAY);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onPlaybackStatusObtained(status);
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
         * Accepts one non-null implementation, which is never replaced afterwards; a null argument
         * before that returns false, and any call after one is stored throws
         * IllegalStateException.
         */
        public static boolean setDefaultImpl(com.zendanor.CocoonLib.IServiceDLNACallback2 impl)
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

        public static com.zendanor.CocoonLib.IServiceDLNACallback2 getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    public void onServerLost(String udn) throws android.os.RemoteException;

    public void onPlaybackStatusChange(android.os.Bundle changeset) throws android.os.RemoteException;

    public void onPlaybackStatusObtained(android.os.Bundle status) throws android.os.RemoteException;

    /**
     * Ignores every event and returns null from asBinder, so it has no binder to hand to another
     * process.
     */
    public static class Default implements com.zendanor.CocoonLib.IServiceDLNACallback2
    {
        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }

        @Override
        public void onServerLost(java.lang.String udn) throws android.os.RemoteException
        {
        }

        @Override
        public void onPlaybackStatusChange(android.os.Bundle changeset) throws android.os.RemoteException
        {
        }

        @Override
        public void onPlaybackStatusObtained(android.os.Bundle status) throws android.os.RemoteException
        {
        }

    }
}
