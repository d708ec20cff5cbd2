/*
 * Hosts an H5Fragment built from intent extras, where missing strings become empty and sharing is
 * off by default. A back press first steps back through the page's web history and leaves the
 * activity only when there is no history left.
 */
package com.dalvator.agencystudent.features.profile

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.common.core.base.BaseFragment

@Route(path = NavigatorProtocol.H5_PAGE)
class H5Activity : StudentBaseActivity() {
    var canShare: Boolean = false
    var url: String = ""
    var title: String = ""
    var shareThumb: String = ""
    var shareMessage: String = ""

    override fun enableSwipeBack(): Boolean {
        return true
    }

    /**
     * Reads the extras into the fields, then passes the same values to H5Fragment.newInstance.
     */
    override fun fragment(): BaseFragment = let {
        url = intent.getStringExtra("KEY_URL") ?: ""
        title = intent.getStringExtra("KEY_TITLE") ?: ""
        canShare = intent.getBooleanExtra("KEY_CAN_SHARE", false)
        shareThumb = intent.getStringExtra("KEY_SHARE_THUMB") ?: ""
        shareMessage = intent.getStringExtra("KEY_SHARE_Message") ?: ""
        H5Fragment.newInstance(url, title, canShare, shareThumb, shareMessage)
    }

    override fun onBackPressedSupport() {
        // Only an H5Fragment on top gets the web-history check, and any other fragment goes
        // straight to the default back handling.
        if (topFragment is H5Fragment) {
            if ((topFragment as H5Fragment).webCanGoBack()) {
                (topFragment as H5Fragment).webGoBack()
                return
            }
        }
        super.onBackPressedSupport()
    }
}
