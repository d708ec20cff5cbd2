/*
 * Runs once per process at startup. onCreate first stores the instance in the companion so the
 * static accessors can reach it. It then fills the common config, initialises the shared context,
 * starts Koin and restores the saved server addresses, all before any screen exists. From then on,
 * lifecycle callbacks keep the companion's current activity pointing at the last resumed activity
 * until that activity is destroyed.
 */
package com.dalvator.agencystudent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.common.BaseCommonContext
import com.dalvator.common.CommonConfig
import com.dalvator.common.ConfigDataBean
import com.dalvator.teacher.utils.DomainManager
import org.koin.core.context.startKoin
import com.dalvator.agencystudent.core.di.koinHttpModule as studentHttpModule
import com.dalvator.agencystudent.core.di.koinViewModelModule as studentViewModelModule

/**
 * The application: sets up the common config, the shared context (KV, router, analytics, album),
 * Koin with the common and the student modules, the stored server domain and IP, and keeps track of
 * the activity in front.
 */
class StudentApplication : Application() {

    /**
     * Static access for code without a Context. Reading application or appContext before onCreate
     * has run throws, because the property is lateinit.
     */
    companion object {
        lateinit var application: StudentApplication
            private set

        val appContext: Context
            get() = application.applicationContext

        var mCurrentActivity: Activity? = null
            private set

        /**
         * Java callers see these as application() and context(); Kotlin callers use the
         * properties.
         */
        @JvmName("application")
        fun getApplication(): StudentApplication? = application

        @JvmName("context")
        fun getAppContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        CommonConfig.init(
            ConfigDataBean(
                AppConfig.isDebug,
                AppConfig.versionCode,
                AppConfig.versionName,
                "YOUR_UMENG_KEY",
                "YOUR_WX_APP_ID",
                "YOUR_WX_APP_KEY",
                "YOUR_QQ_ID",
                "YOUR_QQ_KEY",
                "student"
            )
        )
        BaseCommonContext.init(this)
        // initKoin runs inside the start block, so the common modules and the student HTTP and
        // view-model modules end up in one Koin application.
        startKoin {
            BaseCommonContext.initKoin(this)
            modules(listOf(studentHttpModule, studentViewModelModule))
        }
        DomainManager.loadLocalDomain()
        DomainManager.loadLocalIp()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            // Only resume sets the activity; pause and stop leave it alone, so it can point to an
            // activity that is no longer in front.
            override fun onActivityResumed(activity: Activity) {
                mCurrentActivity = activity
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // The identity check matters when activities overlap: if A resumes after B and B
                // is destroyed later, the reference stays on A.
                if (mCurrentActivity === activity) mCurrentActivity = null
            }
        })
    }
}
