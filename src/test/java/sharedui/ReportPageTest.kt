package sharedui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backup.util2.SoftDataCache
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.oplus.melsaren.activity.base.bean.ReceiveProgressGroupItem
import com.oplus.melsaren.activity.newphone.MelsaRenReportActivity
import com.realme.backuprestore.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import screens.shown
import screens.toolbarTitle

/**
 * J11: after the transfer the new phone opens the report (MelsaRenReportActivity) as the receive
 * page does: the received groups in SoftDataCache under "groupItemLists" and the "reportBundle"
 * extra with the finish time and summary. The report shows its title, the summary, the failed call
 * log under "Transfer failed" and the received contacts under "Succeeded"; app data of an app that
 * is not installed here adds the warning row under "Succeeded", and app data that a third-party app
 * backed up its hint.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ReportPageTest {

    private fun group(id: String, vararg children: IItem) = ReceiveProgressGroupItem(
        ProgressGroupItem(DataItem(id, 1, state = 4), children.toMutableList(), supportExpand = true)
    )

    private val app = RuntimeEnvironment.getApplication()
    private val finishTime = 1_765_000_000_000L
    private val summary = SubTitle(R.string.recevie_data_cost_time, size = 2048, time = 65_000)

    @After
    fun clearCache() = SoftDataCache.instance.clear()

    /** Opens the report as the receive page does and returns it with the texts its list shows. */
    private fun openReport(appDataPackages: ArrayList<String>): Pair<MelsaRenReportActivity, List<String>> {
        SoftDataCache.instance.saveData(
            "groupItemLists",
            listOf(
                group("1", DataItem("1", state = 4, size = 2048, totalCount = 12, completedCount = 12)),
                group("272", DataItem("272", state = 10, totalCount = 30))
            )
        )
        val bundle = Bundle().apply {
            putLong("finishTime", finishTime)
            putParcelable("transferSummary", summary)
            putStringArrayList("transferAppDataPackages", appDataPackages)
        }
        val intent = Intent(app, MelsaRenReportActivity::class.java).putExtra("reportBundle", bundle)
        val activity = Robolectric.buildActivity(MelsaRenReportActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.report_normal_recycler_view)!!
        // The view model groups the items on its own worker thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        list.shown()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        for (i in 0 until list.childCount) list.getChildAt(i).collectTexts(texts)
        return activity to texts
    }

    @Test
    fun reportShowsSummaryFailedAndReceivedGroups() {
        val (activity, texts) = openReport(arrayListOf())
        assertEquals(app.getString(R.string.phone_clone_report), activity.supportActionBar?.title?.toString())
        activity.toolbarTitle()
        val time = DateUtils.formatDateTime(
            app, finishTime, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL
        )
        assertEquals(time, texts[0])
        assertEquals(summary.getTitle(app).toString(), texts[1])
        val failed = texts.indexOf(app.getString(R.string.transfer_failure))
        val succeeded = texts.indexOf(app.getString(R.string.phone_clone_state_success))
        val callLog = texts.indexOf(app.getString(R.string.callrecord_module))
        val contacts = texts.indexOf(app.getString(R.string.contact_module))
        assertTrue(texts.toString(), failed in 2 until callLog)
        assertTrue(texts.toString(), callLog < succeeded && succeeded < contacts)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.report_third_backup_hint)!!.visibility)
        assertFalse(texts.contains(app.getString(R.string.compatibility_not_recommended_transfered_warning)))
    }

    @Test
    fun appDataOfAnAppMissingHereAddsTheWarningUnderSucceeded() {
        SoftDataCache.instance.saveData("has_third_backup_app_data", true)
        val (activity, texts) = openReport(arrayListOf("org.acme.chat"))
        val succeeded = texts.indexOf(app.getString(R.string.phone_clone_state_success))
        val warning = texts.indexOf(app.getString(R.string.compatibility_not_recommended_transfered_warning))
        assertTrue(texts.toString(), succeeded in 0 until warning)
        assertEquals(app.getString(R.string.phone_clone_report_third_backup_hint),
            activity.findViewById<TextView>(R.id.report_third_backup_hint)!!.shown().text.toString())
    }

    private fun View.collectTexts(into: MutableList<String>) {
        if (visibility != View.VISIBLE) return
        if (this is TextView && text.isNotEmpty()) into.add(shown().text.toString())
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).collectTexts(into)
    }
}
