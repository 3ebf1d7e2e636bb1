package plugin.secondary;

import android.content.Context;

import plugin.pc.PcBackupProcessor;

/**
 * The backup side of a PC tool's session (BackupHandlers' type 0): the phone backs up into the
 * PC tool's folder and announces the files like the PC processor does.
 */
public class SecondaryBackupHandler extends PcBackupProcessor {

    public SecondaryBackupHandler(Context context, int brType) {
        super(context, brType);
    }
}
