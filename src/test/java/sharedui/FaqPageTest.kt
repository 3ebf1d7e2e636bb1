package sharedui

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.activity.question.QuestionActivity
import com.oplus.melsaren.activity.question.QuestionExpandableListView
import com.realme.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import screens.Phone

/**
 * J11: the FAQ page (QuestionActivity), opened from the main menu's help item, lists the nine
 * questions under its title; asked to open the last-but-one entry it shows that one's answer.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FaqPageTest {

    @Test
    fun helpItemOfTheMainMenuOpensTheQuestionList() {
        Phone.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MelsaRenMainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val mainFragment = main.supportFragmentManager.findFragmentByTag("MainFragment")!!
        val help = main.requireViewById<ViewGroup>(R.id.container_layout).toolbar()!!.menu.findItem(R.id.item_help)
        assertTrue(mainFragment.onOptionsItemSelected(help))
        val started: Intent = shadowOf(main).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, started.component!!.className)

        val activity = Robolectric.buildActivity(QuestionActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.common_question), activity.supportActionBar?.title?.toString())
        val adapter = activity.findViewById<QuestionExpandableListView>(R.id.question_list_view)!!.expandableListAdapter
        assertEquals(9, adapter.groupCount)
        assertEquals(app.getString(R.string.common_question_1), (adapter.getGroup(0) as faq.QuestionItem).title)
        assertEquals(app.getString(R.string.common_answer_9), (adapter.getChild(8, 0) as faq.AnswerItem).title)
    }

    @Test
    fun faqPageOpensTheAskedEntry() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, QuestionActivity::class.java).putExtra("need_expand_last_item", true)
        val activity = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<QuestionExpandableListView>(R.id.question_list_view)!!
        assertTrue(list.isGroupExpanded(7))
        assertEquals(app.getString(R.string.common_answer_8), (list.expandableListAdapter.getChild(7, 0) as faq.AnswerItem).title)
    }

    private fun ViewGroup.toolbar(): Toolbar? = (0 until childCount).map { getChildAt(it) }.firstNotNullOfOrNull {
        it as? Toolbar ?: (it as? ViewGroup)?.toolbar()
    }
}
