/*
 * Backup-side processor that takes all its cloud setup and behaviour unchanged from
 * CloudPluginProcessor.
 */
package app.cloud

import android.content.Context

class CloudBackupProcessor(context: Context, brType: Int) : CloudPluginProcessor(context, brType)
