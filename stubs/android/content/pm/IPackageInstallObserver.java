// Stand-in for the old platform callback of PackageManager.installPackage (gone from current
// Android): the package manager reports the installed package and its return code through it.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode);

    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
