/*
 * Hosts the password-classroom screen: the route annotation registers it under the
 * PASSWORD_CLASS_ROOM path, it uses the shared fragment-container layout, and initialize places a
 * new PasswordClassRoomFragment into fragment_container.
 */
package com.dalvator.agencystudent.features.profile.passwordliveroom

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity

@Route(path = NavigatorProtocol.PASSWORD_CLASS_ROOM)
class PasswordClassRoomActivity : StudentBaseActivity() {
    override fun layoutId() = R.layout.activity_fragment_common

    override fun beforeOnCreate() {
        super.beforeOnCreate()
    }

    override fun initialize() {
        loadRootFragment(
            R.id.fragment_container,
            PasswordClassRoomFragment.getInstance()
        )
    }
}
