/*
 * Conditional helpers named switch, and wrappers that run a block on a coroutine dispatcher. The
 * value overloads wrap their arguments in lambdas and delegate to the first lambda form. The
 * action forms run the block only for true; null counts as false. withIOScheduler and
 * withMainScheduler suspend the caller until the block finishes on Dispatchers.IO or Main, and
 * then return its result.
 */
package com.dalvator.common.extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only the chosen branch lambda is invoked; the other is never evaluated.
 */
fun <T> switch(expression: () -> Boolean, right: () -> T, wrong: () -> T) =
    if (expression()) right() else wrong()

fun <T> switch(expression: () -> Boolean, right: T, wrong: T) = switch(expression, {
    right
}, {
    wrong
})

fun <T> switch(expression: Boolean, right: () -> T, wrong: () -> T) = switch({ expression }, right, wrong)

fun <T> switch(expression: Boolean, right: T, wrong: T) = switch({ expression }, {
    right
}, {
    wrong
})

/**
 * The receiver picks: trueValue when it is true, else falseValue.
 */
@JvmName("switchOn")
fun <T> Boolean.switch(trueValue: T, falseValue: T): T = if (this) trueValue else falseValue

/**
 * A null or false expression does nothing.
 */
fun switch(expression: Boolean?, action: () -> Unit) {
    if (expression == true) {
        action()
    }
}

fun switch(expression: () -> Boolean, action: () -> Unit) {
    if (expression() == true) {
        action()
    }
}

/**
 * crossinline is needed because the action runs inside the withContext lambda.
 */
suspend inline fun <T> withIOScheduler(crossinline action: () -> T): T = withContext(Dispatchers.IO) {
    action()
}

suspend inline fun <T> withMainScheduler(crossinline action: () -> T): T = withContext(Dispatchers.Main) {
    action()
}
