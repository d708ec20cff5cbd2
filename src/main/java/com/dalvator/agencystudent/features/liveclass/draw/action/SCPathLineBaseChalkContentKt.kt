/*
 * Declares kSideSpacing, 2.0f, in JVM class SCPathLineBaseChalkContentKt.
 */
@file:JvmName("SCPathLineBaseChalkContentKt")

package com.dalvator.agencystudent.features.liveclass.draw.action

const val kSideSpacing = 2.0f
