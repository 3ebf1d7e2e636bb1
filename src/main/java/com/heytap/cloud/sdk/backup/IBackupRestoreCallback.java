/*
 * Defines the one-method Binder callback a backup client implements so the service can push
 * progress to it, with the same Stub and proxy layout as IBackupRestore. The service holds each
 * callback as a proxy from asInterface, and BaseBackupService.onProcess2 calls onProcess on it.
 * The proxy parcels op, app and the optional Bundle, and the client's Stub.onTransact reads them
 * in the same order and returns the boolean as an int.
 */
package com.heytap.cloud.sdk.backup;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 回调接口
 */
public interface IBackupRestoreCallback extends IInterface {
    /**
     * Token checked by enforceInterface on the receiving side; the proxy and the stub must agree
     * on it.
     */
    public static final java.lang.String DESCRIPTOR = "com.heytap.cloud.sdk.backup.IBackupRestoreCallback";

    /**
     * @param op 备份/恢复
     * @param app 模块
     * @param processInfo 进度 Bundle
     */
    public boolean onProcess(java.lang.String op, java.lang.String app, Bundle processInfo) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IBackupRestoreCallback {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.heytap.cloud.sdk.backup.IBackupRestoreCallback interface,
         * generating a proxy if needed.
         */
        public static IBackupRestoreCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A callback living in the same process is used directly rather than through a proxy.
            if ((iin != null && (iin instanceof IBackupRestoreCallback))) {
                return (IBackupRestoreCallback) iin;
            }
            return new BackupRestoreCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IBackupRestoreCallback getDefaultImpl() {
            return BackupRestoreCallbackProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(IBackupRestoreCallback impl) {
            // Any call after a default is set throws; before that, a null impl returns false.
            if (BackupRestoreCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                BackupRestoreCallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * The only call code; onTransact and the proxy must both use it.
         */
        public static final int TRANSACTION_onProcess = FIRST_CALL_TRANSACTION + 0;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IBackupRestoreCallback.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProcess: {
                    data.enforceInterface(IBackupRestoreCallback.DESCRIPTOR);
                    String __arg0;
                    __arg0 = data.readString();
                    String __arg1;
                    __arg1 = data.readString();
                    Bundle _arg2;
                    // 0 means the sender passed a null Bundle; BaseBackupService.onProcess2
                    // replaces null with an empty Bundle before it sends.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    boolean _result = this.onProcess(__arg0, __arg1, _arg2);
                    reply.writeNoException();
                    // The result returns as 1 or 0; BaseBackupService.onProcess2 does not use it.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class BackupRestoreCallbackProxy implements IBackupRestoreCallback {
            public IBinder remote;

            public BackupRestoreCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean onProcess(java.lang.String op, java.lang.String
                    app, Bundle processInfo) throws RemoteException {
                boolean remoteRet = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(op);
                    data.writeString(app);
                    if ((processInfo != null)) {
                        data.writeInt(1);
                        processInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocking call: the service's broadcast loop waits for each client's
                    // onProcess in turn while it holds the service lock.
                    boolean status = this.remote.transact(Stub.TRANSACTION_onProcess, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        remoteRet = getDefaultImpl().onProcess(op, app, processInfo);
                        return remoteRet;
                    }
                    reply.readException();
                    remoteRet = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return remoteRet;
            }

            /**
             * Shared fallback for every callback proxy in this process, set at most once through
             * Stub.setDefaultImpl.
             */
            public static IBackupRestoreCallback defaultImpl;
        }
    }
}
