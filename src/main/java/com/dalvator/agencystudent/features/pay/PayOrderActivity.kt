/*
 * A routed screen that puts a PayOrderFragment into the shared single-container layout. The
 * fragment is built from three string extras read off the launching intent.
 */
package com.dalvator.agencystudent.features.pay

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol

/**
 * Hosts the top-up screen, handing it the target-user extras of Navigator.showPayOrderActivity.
 */
@Route(path = NavigatorProtocol.PAY_ORDER_PAGE)
class PayOrderActivity : StudentBaseActivity() {
    /**
     * This layout supplies R.id.fragment_container, which initialize fills.
     */
    override fun layoutId() = R.layout.activity_fragment_common

    override fun initialize() {
        // A missing extra arrives from getStringExtra as null and is passed on unchanged.
        loadRootFragment(
            R.id.fragment_container,
            PayOrderFragment.newInstance(
                intent.getStringExtra("targetUserId"),
                intent.getStringExtra("targetUserName"),
                intent.getStringExtra("targetUserPhone")
            )
        )
    }
}
