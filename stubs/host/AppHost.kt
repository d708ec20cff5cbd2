// The program's host: starts the stand-in server and then the app as a launcher would, under Robolectric, and prints
// the screen it reached.
// Run: mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false   (-Dhost.seconds=N to let it run longer)
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.utils.DomainManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        StandInServer.start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // the app's server address setting (read at start) points at this machine
        KV["server_ip"] = "127.0.0.1"
        DomainManager.loadLocalIp()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        val seconds = System.getProperty("host.seconds", "5").toLong()
        // follows each screen the app starts, as the system would
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            intent = shadowOf(app).nextStartedActivity
        }
        println("== screen: ${activity?.javaClass?.name}${if (activity?.isFinishing == true) " (finishing)" else ""}")
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== dialog: ${dialog.javaClass.name}")
            dialog.window?.decorView?.let { print(it) }
        } else {
            activity?.window?.decorView?.let { print(it) }
        }
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> if (view.text.isNotBlank()) println("   ${if (view is Button || view.isClickable) "[button] " else ""}${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i))
        }
    }
}
