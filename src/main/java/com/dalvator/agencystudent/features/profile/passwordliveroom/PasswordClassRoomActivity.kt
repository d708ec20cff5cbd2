package com.dalvator.agencystudent.features.profile.passwordliveroom

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity

/**
 * Hosts the password classroom screen by loading its fragment into the shared fragment container
 * layout.
 */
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
