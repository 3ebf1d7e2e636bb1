package ui.itemmodel

import app.itemmodel.deselectItem
import app.itemmodel.recalculateSelection
import app.itemmodel.selectItem
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The selection a prepare page shows for a group is rebuilt from its checked children. (Pending:
 * moves to src/test/java/ui once app/itemmodel and the adapter beans are in the build.)
 */
@RunWith(RobolectricTestRunner::class)
class ItemSelectionTest {

    private fun group(groupChecked: Boolean) = PrepareGroupItem(
        item = DataItem("4"),
        supportExpand = groupChecked
    ).apply {
        childItems.add(DataItem("a", totalCount = 3, size = 300, isChecked = true))
        childItems.add(DataItem("b", totalCount = 5, size = 500))
        childItems.add(DataItem("c", totalCount = 2, size = 200, isChecked = true))
    }

    @Test
    fun theGroupCountsTheCheckedChildrensItemsAndSizes() {
        val group = group(groupChecked = false)
        group.itemCount = 99 // drift from earlier (de)selections is thrown away
        group.recalculateSelection()
        assertEquals(5, group.itemCount)
        assertEquals(500L, group.totalSize)
        assertTrue(group.isChecked)

        group.selectItem(group.childItems[1])
        assertEquals(10, group.itemCount)
        assertEquals(1000L, group.totalSize)
    }

    @Test
    fun aGroupCheckedGroupCountsEachChildOnceAndUnchecksWhenEmpty() {
        val group = group(groupChecked = true)
        group.recalculateSelection()
        assertEquals(2, group.itemCount)

        group.childItems.filter { it.isChecked }.forEach { group.deselectItem(it) }
        assertEquals(0, group.itemCount)
        assertEquals(0L, group.totalSize)
        assertFalse(group.isChecked)
    }
}
