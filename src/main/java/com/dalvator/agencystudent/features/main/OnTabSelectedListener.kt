/*
 * Callback that receives the index of the tab just selected.
 */
package com.dalvator.agencystudent.features.main

interface OnTabSelectedListener {

    fun onTabSelected(position: Int)

}
