package melsaren.send

import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.melsaren.msg.CommandMessage

/**
 * Notified when a record's files are judged delivered.
 */
interface SendFileRecordListener {
    /**
     * onSendFileRecord
     * @param token token
     * @param plugin PluginInfo
     * @param commandMessage commandMessage
     */
    fun onSendFileRecord(token: String, plugin: PluginInfo, commandMessage: CommandMessage)
}
