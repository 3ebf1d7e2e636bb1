/*
 * Backs up every MMS row from the PDU query, writing each message to its own numbered .pdu file in
 * path and its metadata to an XML index, mms_backup.xml, that is written at the end. The cursor
 * opens at construction. prepare creates the folder and starts the XML, backupNextMms is called
 * once per message, and finishBackup writes the index and closes the cursor. backedUpCount is
 * shared by backupNextMms and writeMmsRecord and numbers the files from 1.
 */
package app.backup2

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.Telephony
import android.text.TextUtils
import app.extensions.getIntColumn
import app.extensions.getLongColumn
import app.extensions.getStringColumn
import app.log.Logger
import java.io.File
import java.io.IOException
import pdu.PduPersister
import pdu.RetrieveTransaction
import sms.MmsHelper
import stream.AppConfOutputStream

class MmsBackupHelper(
    private val context: Context,
    val path: String
) {

    private val mmsHelper = MmsHelper.getInstance(null)
    private val xmlBuilder = XmlBuilder()
    private val cursor: Cursor = mmsHelper.queryPdu(context)
    private var backedUpCount = 0

    /**
     * Reports 0 once finishBackup has closed the cursor.
     */
    @Suppress("unused")
    val count: Int get() = if (cursor.isClosed) 0 else cursor.count

    fun prepare() {
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        xmlBuilder.start()
    }

    fun finishBackup() {
        xmlBuilder.end()
        val xmlStr = xmlBuilder.build()
        // If build returns null, no index file is written, but the cursor is still closed below.
        xmlStr?.let {
            val backupFileName = "$path${File.separator}$MMS_BACK_UP_NAME"
            writeToFile(backupFileName, xmlStr.toByteArray())
        }
        cursor.close()
    }

    fun backupNextMms(): Boolean {
        // Returns false both when no rows remain and, in the catch below, when one message fails
        // to load, compose or be written.
        if (!cursor.moveToNext())
            return false
        val id = cursor.getIntColumn("_id")
        val msgBox = cursor.getIntColumn(Telephony.Mms.MESSAGE_BOX)
        // Any box other than inbox, such as drafts or outbox, is loaded through the Sent URI.
        val baseUri = if (msgBox == Telephony.Mms.MESSAGE_BOX_INBOX) Telephony.Mms.Inbox.CONTENT_URI else Telephony.Mms.Sent.CONTENT_URI
        val realUri = ContentUris.withAppendedId(baseUri, id.toLong())
        Logger.d(LOG_TAG, "backupOneMms realUri:$realUri")
        val persistHelper = PduPersister.getPduPersister(context)
        try {
            val pdu = persistHelper.load(realUri)
            val pduMid = RetrieveTransaction(context, pdu).compose()
            // Incremented before the record is written, so the first message goes to 1.pdu, and a
            // later failure still uses up the number.
            backedUpCount++
            writeMmsRecord(pduMid, cursor)
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "e=$e")
            return false
        }
        return true
    }

    private fun writeMmsRecord(contentInfo: ByteArray, cursor: Cursor) {
        // The third backed-up message becomes 3.pdu. MmsRestoreHelper joins this id to its path to
        // find the file again.
        val fileName = backedUpCount.toString() + ".pdu"
        val isRead = cursor.getStringColumn("read")
        val isSend = cursor.getStringColumn("msg_box")
        val date = cursor.getStringColumn("date")
        val subId = cursor.getLongColumn("sub_id").toString()
        val locked = cursor.getStringColumn("locked")
        val trId = cursor.getStringColumn("tr_id")
        val mSize = cursor.getIntColumn("m_size")
        val mmsRecord = MmsRecord()
        mmsRecord.setId(fileName)
        mmsRecord.setRead(isRead)
        mmsRecord.setMsgBox(isSend)
        mmsRecord.setDate(date)
        mmsRecord.setSubId(subId)
        mmsRecord.setLocked(locked)
        if (!TextUtils.isEmpty(trId)) {
            mmsRecord.setTrId(trId)
        }
        // Keeps the larger of m_size and the composed PDU length. For example, an m_size of 5000
        // with a 4200-byte PDU stores 5000, while an m_size of 3000 stores 4200.
        if (mSize > contentInfo.size) {
            mmsRecord.setSize(mSize.toString())
            Logger.d(
                LOG_TAG,
                "getMmsBackupContent: m_size = " + mSize + " pdu length = " + contentInfo.size + "fileName = " + fileName
            )
        } else {
            mmsRecord.setSize(contentInfo.size.toString())
        }
        xmlBuilder.addRecord(mmsRecord)
        // The record is already in the XML before this write, and writeToFile only logs its
        // errors, so a failed write still leaves the record indexed.
        writeToFile(path + File.separator + fileName, contentInfo)
    }

    private fun writeToFile(fileName: String, contentInfo: ByteArray) {
        // Nullable so the close step can run even when construction of the stream threw.
        var resultStream: AppConfOutputStream? = null
        try {
            resultStream = AppConfOutputStream(fileName)
            resultStream.write(contentInfo, 0, contentInfo.size)
            resultStream.flush()
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "writeToFile error,$e")
            return
        }
        try {
            resultStream?.close()
        } catch (e: IOException) {
            Logger.e(LOG_TAG, "writeToFile error,$e")
        }
    }

    companion object {
        private const val MMS_BACK_UP_NAME = "mms_backup.xml"
        private const val LOG_TAG = "MmsBackupHelper"
    }
}
