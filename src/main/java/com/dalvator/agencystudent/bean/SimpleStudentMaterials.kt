/*
 * Holds a mutable list of course material entries as student_materials.
 */
package com.dalvator.agencystudent.bean

data class SimpleStudentMaterials(var student_materials: MutableList<SimpleCourseMaterialData>)
