package launch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import com.oplus.exsystemservice.appdata.AppDataService
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (README): Robolectric starts the manifest's Application, then the launcher
 * activity, or the activity named by -Dlaunch.activity with the extras of -Dlaunch.extras
 * ("key=value,key=int:3,key=bool:true,key=long:5"), lets it run -Dlaunch.seconds (default 3),
 * saves a screenshot to -Dlaunch.png (default target/launch.png) and prints the visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class Launch {

    @Test
    fun launch() {
        // The host's pieces: the privileged app-data service a phone's system runs (the hotspot: robolectric.properties).
        ShadowServiceManager.addBinderService(AppDataService.SERVICE_NAME, IOplusAppDataService::class.java, AppDataService())
        // The phone's shared storage (Robolectric gives none), which the start's storage checks read.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().path)
        val context = RuntimeEnvironment.getApplication()
        // Android creates the app's providers as its process starts (the start-up one sets up WorkManager).
        context.contentResolver.acquireContentProviderClient("com.realme.backuprestore.androidx-startup")!!.close()
        val intent = System.getProperty("launch.activity")?.takeIf { it.isNotBlank() }
            ?.let { Intent().setClassName(context, it) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        System.getProperty("launch.action")?.takeIf { it.isNotBlank() }?.let { intent.action = it }
        System.getProperty("launch.extras")?.split(',')?.filter { '=' in it }?.forEach { pair ->
            val (key, value) = pair.split('=', limit = 2)
            when {
                value.startsWith("int:") -> intent.putExtra(key, value.removePrefix("int:").toInt())
                value.startsWith("long:") -> intent.putExtra(key, value.removePrefix("long:").toLong())
                value.startsWith("bool:") -> intent.putExtra(key, value.removePrefix("bool:").toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((System.getProperty("launch.seconds") ?: "3").toLong()))
        val shown = shadowOf(activity).nextStartedActivity
        if (shown != null) println("STARTED: $shown")
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2400)
        val bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launch.png") ?: "target/launch.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN: ${activity.javaClass.name} -> ${png.absolutePath}")
        texts(root).forEach { println("TEXT: $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
