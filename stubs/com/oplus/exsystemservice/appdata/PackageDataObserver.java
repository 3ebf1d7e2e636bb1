// Stand-in for the vendor's observer wrapper that the app-data service answers a clear-data
// request through; it hands the result on to the platform observer.
package com.oplus.exsystemservice.appdata;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

public class PackageDataObserver {
    private final IPackageDataObserver observer;

    public PackageDataObserver(IPackageDataObserver observer) {
        this.observer = observer;
    }

    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
        if (observer != null) {
            observer.onRemoveCompleted(packageName, succeeded);
        }
    }
}
