package screens

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.phoneclone.activity.setting.MainSettingActivity
import com.realme.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * J0: Android starts the manifest's Application, then the launcher: the main page shows the two
 * role cards with their texts, and its menu leads to the local backups (J1's start).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MainScreenTest {

    @Test
    fun launcherShowsRoleCardsAndMenu() {
        Phone.start()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BackupRestoreApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MelsaRenMainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MelsaRenMainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val content = activity.requireViewById<ViewGroup>(R.id.container_layout)
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(app.getString(R.string.phone_clone_main_tips), activity.requireViewById<TextView>(R.id.tv_main_tips).shown().text.toString())
        // The next page's title, which the page fades in over its tips only when the cards slide out.
        assertFalse(activity.requireViewById<View>(R.id.tv_select_old_phone_shadow).isShown)
        val oldCard = activity.requireViewById<View>(R.id.id_ll_old_phone_card).shown()
        val newCard = activity.requireViewById<View>(R.id.id_ll_new_phone_card).shown()
        assertNotNull(oldCard.requireViewById<ImageView>(R.id.iv_old_phone).shown().drawable)
        assertNotNull(newCard.requireViewById<ImageView>(R.id.iv_new_phone).shown().drawable)
        assertEquals(app.getString(R.string.phone_clone_old_phone), oldCard.requireViewById<TextView>(R.id.tv_old_phone).shown().text.toString())
        assertEquals(app.getString(R.string.phone_clone_new_phone), newCard.requireViewById<TextView>(R.id.tv_new_phone).shown().text.toString())

        val menu = content.findToolbar()!!.shown().menu
        assertNotNull(menu.findItem(R.id.item_help))
        val backupRestore = menu.findItem(R.id.item_backup_restore)
        assertEquals(app.getString(R.string.main_label), backupRestore.title.toString())
        val main = activity.supportFragmentManager.findFragmentByTag("MainFragment")!!
        main.onOptionsItemSelected(backupRestore)
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(BackupRestoreMainActivity::class.java.name, next.component!!.className)
        // The settings page (J17's start: PolicyPageTest).
        main.onOptionsItemSelected(menu.findItem(R.id.setting))
        assertEquals(MainSettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun ViewGroup.findToolbar(): Toolbar? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Toolbar) return child
            if (child is ViewGroup) child.findToolbar()?.let { return it }
        }
        return null
    }
}
