/*
 * Tracks the responsive UI config held in ResponsiveUIConfig's LiveData and tells a listener about
 * real changes, passing both the old and the new config. The starting config is taken at
 * construction. Observation is tied to a LifecycleOwner. dispatchConfiguration passes activity
 * configuration changes to ResponsiveUIConfig, which may then publish a new config that reaches
 * handleConfigChange.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.coui.responsiveui.config.ResponsiveUIConfig
import com.coui.responsiveui.config.UIConfig
import app.log.Logger

/**
 * 对响应式布局进行监听。
 */
class ResponsiveLayoutObserver(
    private val context: Context,
) {
    /**
     * May be null if the LiveData has no value yet. In that case the first config delivered counts
     * as a change, with a null old config.
     */
    private var uiConfig: UIConfig? = ResponsiveUIConfig.getDefault(context).uiConfig.value

    private var listener: ConfigListener? = null

    /**
     * One stored observer instance, so that removeObserver can find the same object that was
     * registered.
     */
    private val configObserver = Observer<UIConfig> { config -> handleConfigChange(config) }

    fun observe(
        owner: LifecycleOwner,
        listener: ConfigListener,
    ) {
        this.listener = listener
        ResponsiveUIConfig.getDefault(context).uiConfig.observe(owner, configObserver)
    }

    fun stopObserving() {
        ResponsiveUIConfig.getDefault(context).uiConfig.removeObserver(configObserver)
        listener = null
    }

    fun dispatchConfiguration(configuration: Configuration) {
        ResponsiveUIConfig.getDefault(context).onActivityConfigChanged(configuration)
    }

    interface ConfigListener {
        fun onUIConfigChanged(
            oldConfig: UIConfig?,
            newConfig: UIConfig,
        ) {}
    }

    private fun handleConfigChange(config: UIConfig) {
        // LiveData re-sends its current value when the owner becomes active. When that value
        // equals the stored one, this check keeps the listener from being called.
        if (config != uiConfig) {
            Logger.log(TAG, "config changed:$config")
            val oldConfig = uiConfig
            listener?.onUIConfigChanged(oldConfig, config)
            // Updated after the callback, so a listener that reads state during the call still
            // sees the previous config here.
            uiConfig = config
        }
    }

    companion object {
        private const val TAG = "ResponsiveUIConfigObserver"
    }
}
