package com.dalvator.agencystudent

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.KV
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.teacher.utils.DomainManager
import com.yanzhenjie.permission.bridge.BridgeService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import stubs.server.StandInServer
import java.time.Duration

/** Base of the tests: the app as Robolectric starts it from the manifest, and starting screens as the system would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app: Application = ApplicationProvider.getApplicationContext()

    protected lateinit var server: StandInServer

    /** The stand-in server runs on this machine; the app's stored server address (loaded at start) points at it. */
    @Before
    fun startServer() {
        // the app's objects outlive a test in this JVM: each test starts from an empty store
        KV.mmkv?.clearAll()
        // nor do the screens of an earlier test watch this one's events
        ObservableManager.get().clear()
        // The server starts before the address points at it.
        server = StandInServer.start()
        KV["server_ip"] = "127.0.0.1"
        // The app read the address once at start, so it has to be loaded again to take the new
        // one.
        DomainManager.loadLocalIp()
    }

    /**
     * The device: AndPermission asks through its BridgeService (in the manifest), which a bind reaches; the external
     * storage has free space (1 GB of 4 KB blocks).
     */
    @Before
    fun setUpDevice() {
        // The service is created first so that onBind returns the binder a real bind would get.
        val bridge = Robolectric.buildService(BridgeService::class.java).create().get()
        // Binds to BridgeService get this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BridgeService::class.java), bridge.onBind(Intent()))
        // 262,144 blocks of 4,096 bytes are 1 GiB, all of it free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262_144, 262_144, 262_144)
    }

    /** The user has agreed to the licence and given the storage permission, as after a first start. */
    protected fun pastFirstStart() {
        KV["key_agree_agreement"] = true
        shadowOf(app).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * From the launcher, signs in on the login screen with phone and password (the seed student's unless given) and
     * returns the login screen; the screens started so far are dropped.
     */
    protected fun signIn(phone: String = "13800000001", password: String = "study2024"): Activity {
        val login = toLogin<Activity>()
        login.findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<View>(R.id.loginBtn).performClick()
        waitFor { LoginManager.isLoggedIn }
        // Screens started by the login are dropped, so the next nextScreen call gets what the test
        // itself starts.
        shadowOf(app).clearNextStartedActivities()
        return login
    }

    /** The sign-in screen, as the app opens it from the launcher when nobody is signed in. */
    protected fun <T : Activity> toLogin(): T {
        pastFirstStart()
        launch<Activity>()
        // The launcher screen may start the next screen only after a delay, so this waits until it
        // has.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return nextScreen()
    }

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps a view as the user can: it must be shown and enabled. */
    protected fun Activity.tap(id: Int) = shadowOf(findViewById<View>(id)).checkedPerformClick()

    /** The application starts Koin for each test's new application; the next one starts it again. */
    @After
    fun stopApp() {
        stopKoin()
    }

    protected fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup runs the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    protected fun <T : Activity> launch(): T = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** The screen the app started last, started as the system would. */
    protected fun <T : Activity> nextScreen(): T = start(shadowOf(app).nextStartedActivity)

    protected fun idle(seconds: Long = 0) {
        // The main looper's clock moves on by this much, so delayed posts run. At 0, only what is
        // already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Runs the main looper, and lets the app's background work run, until [done] holds (at most 20 s). */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // The 20 s limit is wall time, so it holds however far the looper's clock has moved.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round moves the looper's clock 1 s, so delayed posts come due quickly.
            idle(1)
            // The sleep is real time for the background threads to answer.
            Thread.sleep(20)
        }
    }
}
