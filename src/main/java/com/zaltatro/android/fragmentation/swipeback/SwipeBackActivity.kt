package com.zaltatro.android.fragmentation.swipeback

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base activity of the fragment stack: loads the root fragment into a container, finds fragments by
 * class, and routes back presses to onBackPressedSupport. Swipe-back is a switch the screens set;
 * the edge gesture itself is not drawn.
 */
open class SwipeBackActivity : AppCompatActivity() {

    private var swipeBackEnable = true

    /** The fragment last added to the back stack, or the root fragment. */
    val topFragment: Fragment?
        get() = supportFragmentManager.fragments.lastOrNull { it.isAdded }

    fun setSwipeBackEnable(enable: Boolean) {
        swipeBackEnable = enable
    }

    fun loadRootFragment(@IdRes containerId: Int, toFragment: Fragment) {
        // The tag is the class name, which findFragment looks up. commitNow makes the fragment
        // present when this returns.
        supportFragmentManager.beginTransaction()
            .replace(containerId, toFragment, toFragment.javaClass.name)
            .commitNow()
    }

    /**
     * A fragment added under any other tag is not found.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? =
        supportFragmentManager.findFragmentByTag(fragmentClass.name) as T?

    /** Pops the fragment back stack first, then closes the screen. */
    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // popBackStack runs later, not before this returns.
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back presses go through onBackPressedSupport, so subclasses override that one.
        onBackPressedSupport()
    }
}
