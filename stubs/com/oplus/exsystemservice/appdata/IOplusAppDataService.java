// Stand-in for the vendor's privileged app-data system service interface, reached through
// ServiceManager as "oplus_app_data_service". Only the local binder form exists here:
// asInterface hands back the service object registered in this process (see AppDataService).
package com.oplus.exsystemservice.appdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public interface IOplusAppDataService extends IInterface {
    int start() throws RemoteException;

    boolean stop() throws RemoteException;

    int backup(String srcPath, String destPath) throws RemoteException;

    int restore(String srcPath, String destPath) throws RemoteException;

    int rename(String srcPath, String destPath) throws RemoteException;

    int deleteFileOrFolder(String path) throws RemoteException;

    int updateSelinuxContext(String path) throws RemoteException;

    int tar(String srcPath, String tarPath, boolean compress, String[] excludePaths) throws RemoteException;

    int unTar(String tarPath, String destPath, boolean compressed, String[] excludePaths) throws RemoteException;

    int setFilePermission(String path, int mode, int uid, int gid) throws RemoteException;

    List<OPlusFileWrapper> getAppDataFileList(String path) throws RemoteException;

    ParcelFileDescriptor openAppDataFile(String path) throws RemoteException;

    void clearAppUserData(String packageName, PackageDataObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements IOplusAppDataService {
        public static final String DESCRIPTOR = "com.oplus.exsystemservice.appdata.IOplusAppDataService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOplusAppDataService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOplusAppDataService ? (IOplusAppDataService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
