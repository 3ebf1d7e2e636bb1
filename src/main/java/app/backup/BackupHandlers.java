/*
 * Lazily creates and caches one plugin processor per type in the shared handlers SparseArray, so
 * each type maps to a single instance. Type 1 builds a PcBackupProcessor and type 0 a
 * SecondaryBackupHandler, both given the application context and the type.
 */
package app.backup;

import android.content.Context;
import android.util.SparseArray;

import plugin.pc.PcBackupProcessor;
import plugin.process.AbsPluginProcessor;
import plugin.secondary.SecondaryBackupHandler;

public class BackupHandlers {

    public static SparseArray<AbsPluginProcessor> handlers = new SparseArray<>();

    public static AbsPluginProcessor getHandler(Context context, int type) {
        // Only processor types 0 and 1 are supported
        if (type != 0 && type != 1) {
            throw new IllegalArgumentException();
        }
        // Holding the map's lock across lookup and creation means concurrent first calls for one
        // type cannot build two processors.
        synchronized (BackupHandlers.handlers) {
            AbsPluginProcessor processor = BackupHandlers.handlers.get(type);
            if (null == processor) {
                Context app = context.getApplicationContext();
                if (type == 1){
                    processor = new PcBackupProcessor(app, type);
                }else{
                    processor = new SecondaryBackupHandler(app,type);
                }
                handlers.put(type, processor);
            }
            return processor;
        }
    }

}
