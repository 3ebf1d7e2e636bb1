package ui.adapter

import app.adapter.BindingAdapters
import app.backup.util2.BackupFileScanner
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * What the backup record list's edit mode hands to the delete confirmation (J4). (Pending: moves
 * to src/test/java/ui once app.backup.util2.BackupFileScanner is in the build.)
 */
@RunWith(RobolectricTestRunner::class)
class RecordListSelectionTest {

    private fun records(vararg names: String) =
        names.map { BackupFileScanner.ScanResult(File("/sdcard/Backup/Data/$it"), "1 MB", it) }

    @Test
    fun aDragSelectsFromTheLastToggledRecordAndTheSelectionFollowsTheList() {
        val adapter = BindingAdapters()
        adapter.setItems(records("a", "b", "c", "d", "e"))

        adapter.toggleItem(3, null)
        adapter.selectRange(1, null)
        assertEquals(listOf(1, 2, 3), adapter.getCheckedItems())
        assertEquals(listOf("b", "c", "d"), adapter.getSelectedItems().map { it.backupFile.name })

        // toggling a checked record unchecks it
        adapter.toggleItem(2, null)
        assertEquals(listOf("b", "d"), adapter.getSelectedItems().map { it.backupFile.name })

        // a reload with fewer records keeps only the checks that still point at a record
        adapter.setItems(records("a", "b"))
        assertEquals(listOf(1), adapter.getCheckedItems())
        assertEquals(1, adapter.getCheckedCount())
    }
}
