package com.oplus.backup.sdk.v2.component;

import android.content.Intent;
import android.os.Bundle;

/** What a plugin tells its host while it runs. */
public interface IPluginHandler {
    /** Progress of the plugin (ProgressHelper keys); reaches the filters as a plugin update. */
    void updateProgress(Bundle progress);

    /** An error of the plugin; reaches the filters as an exception. */
    void error(Bundle error);

    /** Asks the host for something (get_file_descriptor, tar, install_app ...) and waits for its answer. */
    Intent requestHost(Intent request);
}
