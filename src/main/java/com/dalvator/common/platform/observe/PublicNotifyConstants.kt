/*
 * Shared event-name keys; each constant's value equals its own name.
 */
package com.dalvator.common.platform.observe

object PublicNotifyConstants {
    /// 提示：登录账号在其他地方登录
    const val KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE = "KEY_MAYBE_LOGIN_ACCOUNT_SOMEWHERE"
}
