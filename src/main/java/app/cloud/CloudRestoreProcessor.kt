/*
 * Restore-side processor that adds nothing to CloudPluginProcessor, so only its class sets it
 * apart.
 */
package app.cloud

import android.content.Context

class CloudRestoreProcessor(context: Context, brType: Int) : CloudPluginProcessor(context, brType)
