/*
 * Restores MMS messages from a folder holding mms_backup.xml and one PDU file per record. getCount
 * parses the XML into records and must run before restoreNext, which otherwise finds no records
 * and returns false. Each restoreNext call takes the next record and reads the PDU file named by
 * its id. It skips the message if the provider already has a match, otherwise parses it and
 * persists it to the box URI the record names. The remaining lifecycle calls do nothing.
 */
package app.backup2

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.Telephony
import android.text.TextUtils
import android.util.Log
import app.log.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import pdu.GenericPdu
import pdu.PduParser
import pdu.PduPersister

class MmsRestoreHelper(
    private val context: Context,
    val path: String
) : MessageBackup() {

    private val pduPersister = PduPersister.getPduPersister(context)
    /**
     * Index of the next record. It advances even when that record's file cannot be read.
     */
    private var currentCount: Int = 0
    private var records: ArrayList<MmsRecord>? = null
    /**
     * Set by getCount. A value of zero makes mmsExists skip the provider query.
     */
    private var recordCount = 0

    override fun getCount(): Int {
        var count = 0
        // A missing or unreadable XML file leaves records as they were, and a null parse result
        // sets records to null. Both cases return 0.
        readXmlFile(path + File.separator + MMS_BACK_UP_NAME)?.let {
            records = XmlParser.parse(it)?.also { list ->
                Logger.d(LOG_TAG, "file size\uff1a" + list.size)
                count = list.size
            }
        }
        recordCount = count
        return count
    }

    override fun prepare() {
        // Nothing to prepare for MMS restore
    }

    override fun restoreNext(): Boolean {
        Logger.i(LOG_TAG, "Start to restore a MMS...")
        var saved = false
        val records = records
        // Returns false without advancing once every record has been used, or when getCount was
        // never called.
        if (records != null && currentCount < records.size) {
            val record = records[currentCount++]
            val id: String = record.id
            val fileName = path + File.separator + id
            Logger.d(LOG_TAG, "currentCount:$currentCount, pduFileName:$id")
            val content = readFileBytes(fileName)
            if (content != null) {
                // A message already present is not inserted again, but the call still reports
                // success.
                if (!mmsExists(record)) {
                    val genericPdu = PduParser(content, true).parse()
                    if (genericPdu != null) {
                        saveMessage(record, genericPdu)
                    } else {
                        Logger.e(LOG_TAG, "saveMessageToDB  genericPdu is null")
                    }
                }
                // True means only that the PDU file was read, whether the message was inserted,
                // skipped as a duplicate or failed to parse.
                saved = true
            }
        }

        Logger.i(LOG_TAG, "saveMessageToDB:$saved")
        return saved
    }

    override fun finish() {
        // Nothing to finish for MMS restore
    }

    override fun setEnabled(enabled: Boolean) {
        // No-op for MMS restore
    }

    private fun saveMessage(record: MmsRecord, genericPdu: GenericPdu) {
        val msgBox: String = record.msgBox
        val uri = getMsgBoxUri(msgBox)
        pduPersister.persist(
            genericPdu, uri, true,
            false, null
        )
    }

    private fun mmsExists(record: MmsRecord): Boolean {
        // Returns false without querying when getCount found no records.
        if (recordCount == 0) return false
        var exists = false
        var cursor: Cursor? = null
        val trId = record.trId
        val referenceByTrId = !TextUtils.isEmpty(trId)
        val selection =
            if (referenceByTrId) "date = ? and tr_id = ?"
            else "date = ?"
        // A record with date 1234 and tr_id T1 matches only rows having both values. With an empty
        // tr_id, any row with date 1234 counts as a match.
        val args =
            if (referenceByTrId) arrayOf(record.date, record.trId)
            else arrayOf(record.date)
        try {
            cursor = context.contentResolver.query(
                Telephony.Mms.CONTENT_URI,
                null,
                selection,
                args,
                null
            )
            // A null cursor or a query exception counts as not existing, so the record is
            // restored.
            exists = cursor?.let { it.count > 0 } == true
        } catch (e: Exception) {
            Logger.w(LOG_TAG, "isSmsExist error", e)
        } finally {
            cursor?.close()
        }
        return exists
    }

    private fun getMsgBoxUri(msgBox: String): Uri {
        // An empty msgBox falls back to inbox. A non-numeric value makes toInt throw
        // NumberFormatException, which restoreNext does not catch.
        return if (TextUtils.isEmpty(msgBox)) Telephony.Mms.Inbox.CONTENT_URI else when (msgBox.toInt()) {
            Telephony.Mms.MESSAGE_BOX_INBOX -> Telephony.Mms.Inbox.CONTENT_URI
            Telephony.Mms.MESSAGE_BOX_SENT -> Telephony.Mms.Sent.CONTENT_URI
            Telephony.Mms.MESSAGE_BOX_DRAFTS -> Telephony.Mms.Draft.CONTENT_URI
            Telephony.Mms.MESSAGE_BOX_OUTBOX -> Telephony.Mms.Outbox.CONTENT_URI
            else -> Telephony.Mms.Inbox.CONTENT_URI
        }
    }

    private fun readXmlFile(fileName: String): String? {
        Logger.d(LOG_TAG, "getXmlInfo:$fileName")
        var fis: FileInputStream? = null
        var bos: ByteArrayOutputStream? = null
        return try {
            fis = FileInputStream(fileName)
            bos = ByteArrayOutputStream()
            val buf = ByteArray(512)
            var size: Int
            // Copies in 512-byte chunks until read returns -1 at end of file.
            while (-1 != fis.read(buf, 0, buf.size).also { size = it }) {
                bos.write(buf, 0, size)
            }
            // Decodes the bytes with the platform default charset.
            bos.toString()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "e=$e")
            null
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                Logger.e(LOG_TAG, "e=$e")
            }
            try {
                bos?.close()
            } catch (e: Exception) {
                Logger.e(LOG_TAG, "e=$e")
            }
        }
    }

    private fun readFileBytes(fileName: String): ByteArray? {
        var fis: FileInputStream? = null
        var bos: ByteArrayOutputStream? = null
        return try {
            fis = FileInputStream(fileName)
            bos = ByteArrayOutputStream()
            val buf = ByteArray(512)
            var size: Int
            while (-1 != fis.read(buf, 0, buf.size).also { size = it }) {
                bos.write(buf, 0, size)
            }
            // Returns the raw file bytes, which restoreNext hands unchanged to PduParser.
            bos.toByteArray()
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "e=$e")
            null
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                Logger.e(LOG_TAG, "e=$e")
            }
            try {
                bos?.close()
            } catch (e: Exception) {
                Logger.e(LOG_TAG, "e=$e")
            }
        }
    }

    companion object {
        private const val LOG_TAG = "NewMmsHelper"
        /**
         * Must match the name MmsBackupHelper writes and MessageBackup.create checks for.
         */
        private const val MMS_BACK_UP_NAME = "mms_backup.xml"
    }
}
