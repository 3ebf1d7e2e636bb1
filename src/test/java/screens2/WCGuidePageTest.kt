package screens2

import android.os.Looper
import android.widget.TextView
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.melsaren.activity.newphone.WCGuideActivity
import com.oplus.melsaren.widget.CarouselViewPager
import com.realme.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * J11: after the transfer the guide page (WCGuideActivity) shows its four steps in the carousel,
 * under the guide title.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class WCGuidePageTest {

    @Test
    fun guidePageShowsTheFourStepsUnderItsTitle() {
        // What the Application does at start for the compat module.
        SdkCompatO2OSApplication().attachContext(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(WCGuideActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.wechat_migrate_method_title_new), activity.supportActionBar?.title?.toString())
        val pager = activity.findViewById<CarouselViewPager>(R.id.w_guide_viewpager)!!
        val adapter = pager.adapter!!
        assertEquals(4, adapter.count)
        val steps = listOf(
            R.string.wechat_migrate_guide_step1, R.string.wechat_migrate_guide_step2,
            R.string.wechat_migrate_guide_step3, R.string.wechat_migrate_guide_step4
        )
        // Every card is attached (offscreen limit 3) and carries its step text.
        val titles = (0 until pager.childCount).mapNotNull {
            pager.getChildAt(it).findViewById<TextView>(R.id.w_guide_title)?.text?.toString()
        }.toSet()
        assertEquals(steps.map { activity.getString(it) }.toSet(), titles)
        controller.pause().stop().destroy()
    }
}
