package com.dalvator.agencystudent.bean

import android.os.Parcelable

/**
 * The CREATOR of a @Parcelize class. The plugin adds that field in the compiler's back end only,
 * so source can't name `T.CREATOR`; it is read here from the compiled class.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelableCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
