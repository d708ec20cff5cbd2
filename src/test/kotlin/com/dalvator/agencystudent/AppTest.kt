package com.dalvator.agencystudent

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the tests: the app as Robolectric starts it from the manifest, and starting screens as the system would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app: Application = ApplicationProvider.getApplicationContext()

    /** The application starts Koin for each test's new application; the next one starts it again. */
    @After
    fun stopApp() {
        stopKoin()
    }

    protected fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    protected fun <T : Activity> launch(): T = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** The screen the app started last, started as the system would. */
    protected fun <T : Activity> nextScreen(): T = start(shadowOf(app).nextStartedActivity)

    protected fun idle(seconds: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Runs the main looper, and lets the app's background work run, until [done] holds (at most 20 s). */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(1)
            Thread.sleep(20)
        }
    }
}
