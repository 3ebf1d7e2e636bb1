/*
 * Adapts SmsHelper to the restore lifecycle by forwarding every call. The Sms folder path goes to
 * getCount and the context to restoreNext.
 */
package app.backup2

import android.content.Context
import smsbackup.SmsHelper

class SmsBackupHelper(
    private val context: Context,
    private val path: String
) : MessageBackup() {

    /**
     * Initialized with the context once, at construction.
     */
    private val smsHelper = SmsHelper().apply {
        initialize(context)
    }

    override fun getCount(): Int {
        return smsHelper.getCount(path)
    }

    override fun prepare() {
        smsHelper.prepare()
    }

    override fun finish() {
        smsHelper.finish()
    }

    override fun restoreNext(): Boolean {
        return smsHelper.restoreNext(context)
    }

    override fun setEnabled(enabled: Boolean) {
        smsHelper.setEnabled(enabled)
    }
}
