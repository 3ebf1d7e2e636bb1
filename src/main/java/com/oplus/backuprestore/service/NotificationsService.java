/*
 * Bound service that hands its own instance to clients through a ServiceBinder, and cancels
 * notification 100 when the app's task is removed.
 */
package com.oplus.backuprestore.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.log.Logger;

public class NotificationsService extends Service {
    public static class ServiceBinder extends Binder {
        public final Service service;

        public ServiceBinder(Service service) {
            this.service = service;
        }
    }

    /**
     * Clients in the same process can cast the IBinder to ServiceBinder and reach the service
     * object directly.
     */
    public final IBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.info("NotificationsService", "onTaskRemoved()");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);
    }
}
