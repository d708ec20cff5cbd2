/*
 * Callback that receives the name it was notified under and the payload.
 */
package com.dalvator.common.platform.observe

interface ObserverFunction<Param>{
    fun observerFunction(key: String,data: Param)
}
