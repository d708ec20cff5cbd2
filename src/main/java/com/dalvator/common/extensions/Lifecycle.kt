/*
 * Shorthands for observing LiveData for the owner's lifecycle by wrapping the lambda in an
 * Observer; failure() is the same call limited to LiveData of Failure.
 */
package com.dalvator.common.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.dalvator.common.data.Failure

inline fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, noinline body: (T?) -> Unit) =
    liveData.observe(this, Observer(body))

inline fun <L : LiveData<Failure>> LifecycleOwner.failure(liveData: L, noinline body: (Failure?) -> Unit) =
    liveData.observe(this, Observer(body))
