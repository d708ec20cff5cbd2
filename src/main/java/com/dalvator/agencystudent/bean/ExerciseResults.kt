package com.dalvator.agencystudent.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 练习结果
 */
@Parcelize
data class ExerciseResults constructor(var hashMap: LinkedHashMap<String, ArrayList<HomeworkItem>>) : Parcelable
