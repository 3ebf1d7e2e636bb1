// Stand-in for the remote app service interface that the compat layer binds to on older
// third-party builds; only the binder plumbing its caller uses is here.
package com.ixlalor.backuprestore.remoteservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AppService extends IInterface {
    abstract class Stub extends Binder implements AppService {
        public static final String DESCRIPTOR = "com.ixlalor.backuprestore.remoteservice.AppService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AppService ? (AppService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
