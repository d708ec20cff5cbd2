package com.dalvator.agencystudent

/** Build switches of this build: a release build for a user's device. */
object BuildConfig {
    /**
     * Both are constants, so any branch on them is fixed when this builds.
     */
    const val SUPER_ADMIN = false
    const val IS_DEV_DEVICE = false
}
