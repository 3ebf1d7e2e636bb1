/*
 * Callback contract that processes a Bundle and reports an int result.
 */
package app.plugin;

import android.os.Bundle;

public interface BundleHandler {

    int handle(Bundle bundle);
}
