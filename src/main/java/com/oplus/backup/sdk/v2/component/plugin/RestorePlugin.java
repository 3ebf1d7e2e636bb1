package com.oplus.backup.sdk.v2.component.plugin;

import android.os.Bundle;

/** A plugin that puts one kind of data back from a backup folder. */
public abstract class RestorePlugin extends AbstractPlugin {
    public abstract void onRestore(Bundle bundle);
}
