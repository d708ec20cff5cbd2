/*
 * Singleton function object of type () -> Unit whose invoke performs no action.
 */
package com.dalvator.agencystudent.features.liveclass

object ShowRechargeDialogCallback : () -> Unit {
    override fun invoke() {

    }
}
