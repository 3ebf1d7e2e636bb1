// Stand-in for the vendor callback interface the background-freeze manager answers through.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusProtectConnection extends IInterface {
    void onSuccess();

    void onError(int errorCode);

    void onTimeout();

    abstract class Stub extends Binder implements IOplusProtectConnection {
        private static final String DESCRIPTOR = "com.oplus.app.IOplusProtectConnection";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
