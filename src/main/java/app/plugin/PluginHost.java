/*
 * Plugin callback host carrying a Context and a Dispatcher; the dispatcher is fixed at
 * construction, while the context field stays reassignable.
 */
package app.plugin;

import android.content.Context;

import app.dispatch.Dispatcher;

public class PluginHost implements PluginCallback {

    public Context context;
    public final Dispatcher dispatcher;

    public PluginHost(Context context, Dispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }
}
