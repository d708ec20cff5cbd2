/*
 * Bundles a student's materials and questions and flattens them into a Parcel by hand.
 * writeToParcel and createFromParcel must agree on one layout: for each list a presence flag, then
 * a size, then the items, with materials first. Materials go through Java serialization, while
 * questions use CourseQuestion's own parcel format.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseMaterialsAndQuestions(
    var student_materials: List<SimpleCourseMaterialData>?,
    var student_questions: List<CourseQuestion>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only flag 0, so it reads back as null rather than empty. An empty
        // list writes 1 and then size 0.
        if (student_materials != null) {
            parcel.writeInt(1)
            parcel.writeInt(student_materials!!.size)
            for (item in student_materials!!) {
                parcel.writeSerializable(item)
            }
        } else {
            parcel.writeInt(0)
        }

        if (student_questions != null) {
            parcel.writeInt(1)
            parcel.writeInt(student_questions!!.size)
            for (item in student_questions!!) {
                // Questions are written inline with no flag of their own, so reading must call
                // CourseQuestion.CREATOR directly, in the same order.
                item.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }

    }

    companion object CREATOR : Parcelable.Creator<CourseMaterialsAndQuestions> {
        override fun createFromParcel(parcel: Parcel): CourseMaterialsAndQuestions {
            var materials: ArrayList<SimpleCourseMaterialData>? = null
            var questions: ArrayList<CourseQuestion>? = null
            if (parcel.readInt() != 0) {
                val materialsStoredSize = parcel.readInt()
                // Capacity is preset from the stored size, and the loop then reads exactly that
                // many entries. For example, size 2 reads two serialized objects.
                materials = ArrayList(materialsStoredSize)
                var tmp = materialsStoredSize
                while (tmp != 0) {
                    materials.add(parcel.readSerializable() as SimpleCourseMaterialData)
                    tmp--
                }
            }

            if (parcel.readInt() != 0) {
                val questionsStoredSize = parcel.readInt()
                questions = ArrayList(questionsStoredSize)
                var tmp = questionsStoredSize
                while (tmp != 0) {
                    questions.add(CourseQuestion.CREATOR.createFromParcel(parcel))
                    tmp--
                }
            }
            return CourseMaterialsAndQuestions(
                materials,questions
            )
        }


        override fun newArray(size: Int): Array<CourseMaterialsAndQuestions?> {
            return arrayOfNulls(size)
        }
    }
}
