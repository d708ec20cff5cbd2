/*
 * Abstract base for the app's fragments, adding nothing to BaseFragment.
 */
package com.dalvator.agencystudent.core.base

import com.dalvator.common.core.base.BaseFragment

abstract class StudentBaseFragment : BaseFragment()
