package shared

import app.backup.util2.CharSortHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The item-detail lists sort by this initial: a CJK title by its pinyin's first letter. */
@RunWith(RobolectricTestRunner::class)
class CharSortHelperTest {

    @Test
    fun cjkTitlesSortByPinyinInitialOthersByTheirFirstChar() {
        assertEquals('z', CharSortHelper.getSortInitial("张三"))
        assertEquals('l', CharSortHelper.getSortInitial("李四"))
        assertEquals('w', CharSortHelper.getSortInitial("王"))
        // first and last segments of the tables
        assertEquals('y', CharSortHelper.getSortInitial("一"))
        assertEquals('q', CharSortHelper.getSortInitial("齐"))
        assertEquals('B', CharSortHelper.getSortInitial("Bob"))
        assertEquals('7', CharSortHelper.getSortInitial("7 Eleven"))
        assertEquals('0', CharSortHelper.getSortInitial(""))
    }
}
