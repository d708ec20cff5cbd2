package com.dalvator.agencystudent.features.liveclass

/**
 * 直播相关的日志分类
 */
enum class LivingLogType(val action: String) {
    /**
     * Each tag is a bracketed prefix so log lines can be filtered by category.
     */
    NATIVE("[Native.action]"),          // 直播业务状态相关日志
    AGORA("[Agora.action]"),            // agora SDK回调接口的日志（Agora相关）
    SIGNAL("[Signal.action]"),          // agora rtm SDK回调接口的日志
    REQUEST("[Request.action]"),        // 后台接口的日志
}
