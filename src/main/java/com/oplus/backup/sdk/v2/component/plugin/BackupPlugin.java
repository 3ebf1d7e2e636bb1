package com.oplus.backup.sdk.v2.component.plugin;

import android.os.Bundle;

/** A plugin that writes one kind of data into the backup folder. */
public abstract class BackupPlugin extends AbstractPlugin {
    public abstract void onBackup(Bundle bundle);
}
