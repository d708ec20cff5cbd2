/*
 * Fragment transaction helpers. inTransaction runs a builder on a new transaction and commits it,
 * and removeAllFragment removes a list of fragments in a single commit.
 */
@file:JvmName("BaseActivityKt")

package com.dalvator.common.core.base

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import java.util.ArrayList

inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) = beginTransaction().func().commit()


/**
 * 删除fragment
 */
fun FragmentManager.removeAllFragment(arrayList: ArrayList<out BaseFragment>) {
    val trasaction = this.beginTransaction()
    if (arrayList.isNotEmpty()) {
        arrayList.forEach {
            trasaction.remove(it)
        }
    }
    // Commits even when the list is empty.
    trasaction.commit()
}
