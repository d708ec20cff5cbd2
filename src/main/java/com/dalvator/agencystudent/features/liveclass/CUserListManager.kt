package com.dalvator.agencystudent.features.liveclass

/**
 * Maps true to 1; false and null both map to 0.
 */
fun Boolean?.ofInt():Int{
    return if (this==true) 1 else 0
}
