/*
 * Defines the Binder contract between the backup service and its client in the usual AIDL shape. A
 * client wraps the service's IBinder with Stub.asInterface: in the same process it gets the Stub
 * itself, otherwise a BackupRestoreProxy that writes each call into a Parcel under a transaction
 * code. On the service side Stub.onTransact reads the arguments back in the same order, calls the
 * method implemented by BaseBackupService's binder and writes the result to the reply. The codes
 * and argument layouts must stay identical on both sides, and a static defaultImpl, set at most
 * once, serves a call when transact reports the code unhandled.
 */
package com.heytap.cloud.sdk.backup;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 对外binder接口，不提供给外部直接使用，定义于{@link BaseBackupService} ,由其实现
 * SDK Service向client端提供服务的接口，具体回调见 {@link IBackupRestoreCallback}
 */
public interface IBackupRestore extends IInterface {
    /**
     * Interface token written first by every proxy call and checked by enforceInterface in
     * onTransact; both sides must use the same string or every call is refused.
     */
    public static final java.lang.String DESCRIPTOR = "com.heytap.cloud.sdk.backup.IBackupRestore";

    /**
     * 设置备份恢复config数据
     * @param type 类型
     * @param config 配置项
     * @return 备份/恢复可能需要的配置数据
     */
    public Bundle getConfig(String type, Bundle config) throws RemoteException;

    /**
     * @param backup 是否是备份流程  true：备份  false：恢复
     * @param config 本次备份/恢复使用配置
     */
    public void onProcessStart(boolean backup, Bundle config) throws RemoteException;

    /**
     * @param uploadResult 备份/恢复结果 Bundle
     * @return 成功：true   失败：false
     */
    public boolean onUploadResult(Bundle uploadResult) throws RemoteException;

    /**
     * @param backup 是否是备份流程  true：备份  false：恢复
     */
    public void onProcessEnd(boolean backup) throws RemoteException;

    /**
     * @param callback IBackupRestoreCallback
     * @return 成功：true   失败：false
     */
    public boolean register(IBackupRestoreCallback callback) throws RemoteException;

    /**
     * @param callback IBackupRestoreCallback
     * @return 注销成功：true   未注册或者异常：false
     */
    public boolean unregister(IBackupRestoreCallback callback) throws RemoteException;

    /**
     * 取消
     * @param backup 备份/恢复
     */
    public void cancel(boolean backup) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IBackupRestore {
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.heytap.cloud.sdk.backup.IBackupRestore interface,
         * generating a proxy if needed.
         * @param obj binder
         * @return 本地实现或代理，obj为空时返回null
         */
        public static IBackupRestore asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local hit means caller and service share a process, so calls go straight to the
            // Stub with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null && (iin instanceof IBackupRestore))) {
                return (IBackupRestore) iin;
            }
            // A new proxy is created on each call; none is cached.
            return new BackupRestoreProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IBackupRestore getDefaultImpl() {
            return BackupRestoreProxy.defaultImpl;
        }

        /**
         * Once a default is set, any further call throws; before that, a null impl returns false
         * and leaves the default unset.
         */
        public static boolean setDefaultImpl(IBackupRestore impl) {
            if (BackupRestoreProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                BackupRestoreProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, getConfig first and
         * cancel at offset 6; proxy and stub both read these constants, so any change must reach
         * client and service alike.
         */
        public static final int TRANSACTION_getConfig = FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_onProcessStart = FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_onUploadResult = FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_onProcessEnd = FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_register = FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_unregister = FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_cancel = FIRST_CALL_TRANSACTION + 6;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; no interface token is checked for it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IBackupRestore.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConfig: {
                    // enforceInterface throws SecurityException when the token does not match, so
                    // a call meant for another interface is refused before any argument is read.
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    String __arg0;
                    __arg0 = data.readString();
                    Bundle _arg1;
                    // A leading int says whether a Bundle follows: 0 means null, any other value
                    // means a parceled Bundle comes next, mirroring the 1 or 0 the proxy writes.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    Bundle _result = this.getConfig(__arg0, _arg1);
                    // writeNoException goes before the result, so the proxy's readException finds
                    // no error marker and then reads the result.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The int 1 in front tells the proxy a Bundle follows; 0 tells it the
                        // service returned null.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onProcessStart: {
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints: the proxy writes 1 for true and 0 for false, and
                    // any non-zero value reads as true.
                    _arg0 = (0 != data.readInt());
                    Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onProcessStart(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUploadResult: {
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The service's onUploadResult answers a null Bundle with false, which goes
                    // back as 0.
                    boolean _result1 = this.onUploadResult(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result1) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_onProcessEnd: {
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.onProcessEnd(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    IBackupRestoreCallback _arg0;
                    // readStrongBinder yields the client's callback binder, and asInterface wraps
                    // it in a callback proxy, or returns null if the client sent none, which
                    // BaseBackupService's register then refuses with false.
                    _arg0 = IBackupRestoreCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result5 = this.register(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result5) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    IBackupRestoreCallback _arg0;
                    // unregister receives the same wrapping as register; RemoteCallbackList
                    // matches by the underlying binder, so a new proxy for the same client still
                    // finds its entry.
                    _arg0 = IBackupRestoreCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result6 = this.unregister(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result6) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(IBackupRestore.DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.cancel(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling, which returns false
                    // for them.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation: each method obtains a data and a reply Parcel, writes the
         * token and arguments in the order onTransact reads them, makes a blocking transact, and
         * recycles both Parcels in finally on every exit path.
         */
        public static class BackupRestoreProxy implements IBackupRestore {
            public IBinder remote;

            public BackupRestoreProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getConfig(String type, Bundle config)
                    throws RemoteException {
                Bundle remoteRet = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because enforceInterface on the other side
                    // reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    if ((config != null)) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that waits for the reply; transact returns
                    // false when the code was not handled, and only then is the default
                    // implementation tried.
                    boolean status = this.remote.transact(Stub.TRANSACTION_getConfig, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        remoteRet = getDefaultImpl().getConfig(type, config);
                        return remoteRet;
                    }
                    // readException rethrows an exception the service side reported, before any
                    // result is read.
                    reply.readException();
                    // Mirrors the stub: 0 means the service returned null, so remoteRet stays
                    // null.
                    if ((0 != reply.readInt())) {
                        remoteRet = Bundle.CREATOR.createFromParcel(reply);
                    }
                    return remoteRet;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProcessStart(boolean backup, Bundle config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean goes as 1 or 0, read back by the stub as non-zero equals true.
                    data.writeInt(((backup) ? (1) : (0)));
                    if ((config != null)) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = this.remote.transact(Stub.TRANSACTION_onProcessStart, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onProcessStart(backup, config);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onUploadResult(Bundle uploadResult) throws RemoteException {
                // Overwritten by the reply value or by the default implementation's answer before
                // it is returned; an exception ends the call without a return.
                boolean remoteRet = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((uploadResult != null)) {
                        data.writeInt(1);
                        uploadResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = this.remote.transact(Stub.TRANSACTION_onUploadResult, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        remoteRet = getDefaultImpl().onUploadResult(uploadResult);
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

            @Override
            public void onProcessEnd(boolean backup) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(((backup) ? (1) : (0)));
                    boolean status = this.remote.transact(Stub.TRANSACTION_onProcessEnd, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onProcessEnd(backup);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean register(IBackupRestoreCallback callback)
                    throws RemoteException {
                boolean remoteRet = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service side turns back
                    // into null and refuses.
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Register and unregister both wait for the service, which holds its lock on
                    // the binder while changing the callback list.
                    boolean status = this.remote.transact(Stub.TRANSACTION_register, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        remoteRet = getDefaultImpl().register(callback);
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

            @Override
            public boolean unregister(IBackupRestoreCallback callback)
                    throws RemoteException {
                boolean remoteRet = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    boolean status = this.remote.transact(Stub.TRANSACTION_unregister, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        remoteRet = getDefaultImpl().unregister(callback);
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

            @Override
            public void cancel(boolean backup) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(((backup) ? (1) : (0)));
                    // No result comes back for cancel; the call still waits for the service's
                    // cancel2 to return.
                    boolean status = this.remote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().cancel(backup);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by every proxy of this interface and read through Stub.getDefaultImpl;
             * Stub.setDefaultImpl sets it at most once.
             */
            public static IBackupRestore defaultImpl;
        }
    }
}
