/*
 * Builds Fragments by reflection through the no-argument constructor and packs the pairs into the
 * arguments Bundle. The ComponentCallbacks form puts off creating the Fragment until the returned
 * Lazy is first read, then reuses that instance.
 */
package cn.renrezo.android.ktx.core.app

import android.content.ComponentCallbacks
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.renrezo.android.ktx.core.RenrezoUtils

@RenrezoUtils
inline fun <reified T : Fragment> fragmentInstance(vararg params: Pair<String, Any>): T {
    return T::class.java.newInstance().apply {
        arguments = bundleOf(*params)
    }
}

@RenrezoUtils
inline fun <reified T : Fragment> ComponentCallbacks.fragmentInstance(vararg params: Pair<String, Any>): Lazy<T> {
    return lazy {
        T::class.java.newInstance().apply {
            arguments = bundleOf(*params)
        }
    }
}
