// Stand-in for com.alibaba.android.arouter.facade.Postcard (com.alibaba:arouter-api): one navigation request, the
// route path with the extras, flags and options the target Activity is started with. Only the members the app calls
// are here.
package com.alibaba.android.arouter.facade

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.ActivityOptionsCompat
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter

class Postcard internal constructor(val path: String, val uri: Uri?) {

    val extras = Bundle()

    var flags = 0
        private set

    var optionsBundle: Bundle? = null
        private set

    fun withString(key: String?, value: String?): Postcard {
        extras.putString(key, value)
        return this
    }

    fun withBoolean(key: String?, value: Boolean): Postcard {
        extras.putBoolean(key, value)
        return this
    }

    fun withInt(key: String?, value: Int): Postcard {
        extras.putInt(key, value)
        return this
    }

    fun withParcelable(key: String?, value: Parcelable?): Postcard {
        extras.putParcelable(key, value)
        return this
    }

    fun withBundle(key: String?, value: Bundle?): Postcard {
        extras.putBundle(key, value)
        return this
    }

    /** Replaces the Intent flags the Activity is started with. */
    fun withFlags(flag: Int): Postcard {
        flags = flag
        return this
    }

    fun withOptionsCompat(compat: ActivityOptionsCompat?): Postcard {
        optionsBundle = compat?.toBundle()
        return this
    }

    /** Starts the route's Activity from context, or from the application when context is null. */
    fun navigation(context: Context?): Any? = navigation(context, null)

    fun navigation(context: Context?, callback: NavCallback?): Any? =
        ARouter.getInstance().navigation(context, this, callback)
}
