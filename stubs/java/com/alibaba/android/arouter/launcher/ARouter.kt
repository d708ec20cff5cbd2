// Stand-in for com.alibaba.android.arouter.launcher.ARouter (com.alibaba:arouter-api). The served router finds its
// routes in classes generated at build time, which it lists by scanning the app's dex files; a JVM host has no dex
// files. This one finds the routes in the app's manifest instead: on first use it lists the package's activities
// and reads the @Route(path = ...) each class carries (from com.alibaba:arouter-annotation, kept in the class file).
// Only the members the app calls are here.
package com.alibaba.android.arouter.launcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class ARouter private constructor() {

    fun build(path: String): Postcard {
        require(path.startsWith("/")) { "ARouter: a route path starts with '/': $path" }
        return Postcard(path, null)
    }

    /** The path of the uri is the route; its query parameters become String extras. */
    fun build(url: Uri): Postcard {
        val path = url.path
        require(path != null && path.startsWith("/")) { "ARouter: the uri has no route path: $url" }
        val postcard = Postcard(path, url)
        // Every query parameter becomes a String extra here. ARouter copies only those the target
        // declares with @Autowired, with their types, and adds the raw uri.
        for (name in url.queryParameterNames) {
            postcard.withString(name, url.getQueryParameter(name))
        }
        return postcard
    }

    /** No class of the app has an @Autowired field: nothing to fill. */
    fun inject(thiz: Any) {
    }

    internal fun navigation(context: Context?, postcard: Postcard, callback: NavCallback?): Any? {
        val app = application ?: throw IllegalStateException("ARouter.init(application) has not been called")
        val target = routes(app)[postcard.path]
        if (target == null) {
            Log.w(TAG, "There is no route matched: path = [${postcard.path}]")
            callback?.onLost(postcard)
            return null
        }
        callback?.onFound(postcard)
        val current = context ?: app
        val intent = Intent(current, Class.forName(target, false, app.classLoader))
        intent.putExtras(postcard.extras)
        intent.flags = postcard.flags
        if (current !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val start = Runnable {
            current.startActivity(intent, postcard.optionsBundle)
            callback?.onArrival(postcard)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run()
        } else {
            Handler(Looper.getMainLooper()).post(start)
        }
        return null
    }

    companion object {
        private const val TAG = "ARouter"

        @Volatile
        private var application: Application? = null
        private var logOn = false
        private var debugOn = false
        private var stackTraceOn = false

        // Route path to activity class name, read once from the manifest.
        private var routeTable: Map<String, String>? = null

        private val instance = ARouter()

        @JvmStatic
        fun init(application: Application) {
            this.application = application
            if (logOn) {
                Log.i(TAG, "ARouter init: debug = $debugOn, print stack trace = $stackTraceOn")
            }
        }

        @JvmStatic
        fun openLog() {
            logOn = true
        }

        @JvmStatic
        fun openDebug() {
            debugOn = true
        }

        @JvmStatic
        fun printStackTrace() {
            stackTraceOn = true
        }

        /**
         * Gives the router even before init, unlike ARouter, which throws until init is called.
         * Here the check waits for navigation.
         */
        @JvmStatic
        fun getInstance(): ARouter = instance

        @Synchronized
        private fun routes(app: Application): Map<String, String> {
            routeTable?.let { return it }
            val table = HashMap<String, String>()
            @Suppress("DEPRECATION")
            val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
            for (activity in activities ?: emptyArray()) {
                val type = try {
                    Class.forName(activity.name, false, app.classLoader)
                } catch (e: ClassNotFoundException) {
                    Log.w(TAG, "Activity of the manifest not found: ${activity.name}")
                    continue
                }
                val path = ClassFileAnnotations.read(type)?.routePath ?: continue
                table[path] = activity.name
                if (logOn) {
                    Log.i(TAG, "Route $path -> ${activity.name}")
                }
            }
            routeTable = table
            return table
        }
    }
}
