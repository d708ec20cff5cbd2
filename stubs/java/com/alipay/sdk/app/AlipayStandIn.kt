// Part of the stand-in for the Alipay SDK (see PayTask.kt): the switch a test uses to have the next payment answered
// as paid.
package com.alipay.sdk.app

import java.util.concurrent.atomic.AtomicBoolean

object AlipayStandIn {

    private val payNext = AtomicBoolean(false)

    /** For tests: the next PayTask.payV2 answers "9000" (paid); later ones are cancelled again. */
    @JvmStatic
    fun payNextOrder() {
        payNext.set(true)
    }

    internal fun takePaidTurn(): Boolean = payNext.getAndSet(false)
}
