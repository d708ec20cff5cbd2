package com.dalvator.agencystudent.features.profile

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * A view of this fragment's layout by id; throws when the fragment has no view or the id is absent.
 */
fun <T : View> Fragment.findView(@IdRes id: Int): T = requireView().findViewById(id)

/**
 * Like findView, but null when the fragment has no view (yet or any more) or the id is absent.
 */
fun <T : View> Fragment.findViewOrNull(@IdRes id: Int): T? = view?.findViewById(id)
