/*
 * Base activity that creates its own PermissionManager before the shared creation work runs, and
 * offers a helper that removes a fragment.
 */
package com.dalvator.agencystudent.core.base

import com.dalvator.agencystudent.features.liveclass.data.PermissionManager
import com.dalvator.common.core.base.BaseActivity
import com.dalvator.common.core.base.BaseFragment

open class StudentBaseActivity : BaseActivity() {

    lateinit var permissionManager: PermissionManager

    override fun beforeOnCreate() {
        // Set before calling super, so the lateinit field is already initialized when the base
        // beforeOnCreate runs.
        permissionManager = PermissionManager(this)
        super.beforeOnCreate()
    }

    protected fun removeFragment(fragment: BaseFragment) {
        // Any exception from building or committing the transaction is caught and ignored.
        try {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commit()
        } catch (e: Exception) {

        }
    }
}
