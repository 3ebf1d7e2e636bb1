/*
 * Holds an IWindowSession via LockedHolder, labelled "windowInner" and marked uninitialized on
 * construction.
 */
package app.window;

import android.view.IWindowSession;

import util.lock.LockedHolder;

public class WindowSessionHolder extends LockedHolder<IWindowSession> {
    public WindowSessionHolder(){
        label = "windowInner";
        initialized = false;
    }
}
