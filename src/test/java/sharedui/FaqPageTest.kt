package sharedui

import android.content.Intent
import android.os.Looper
import com.oplus.foundation.BackupRestoreApplication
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * J11: the FAQ page (QuestionActivity, also the main menu's help item) lists the nine questions;
 * asked to open the last-but-one entry it shows that one's answer.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = BackupRestoreApplication::class)
class FaqPageTest {

    @Test
    fun faqPageListsTheQuestionsAndOpensTheAskedOne() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, QuestionActivity::class.java).putExtra("need_expand_last_item", true)
        val activity = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<QuestionExpandableListView>(R.id.question_list_view)!!
        val adapter = list.expandableListAdapter
        assertEquals(9, adapter.groupCount)
        assertEquals(app.getString(R.string.common_question_1), (adapter.getGroup(0) as faq.QuestionItem).title)
        assertTrue(list.isGroupExpanded(7))
        assertEquals(app.getString(R.string.common_answer_8), (adapter.getChild(7, 0) as faq.AnswerItem).title)
    }
}
