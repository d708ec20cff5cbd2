/*
 * Turns the filter payload into OptionBean lists for selection screens. Grades become a map from
 * group title to options, subjects and times become flat lists, and regions become parent beans
 * holding child options. Grade, subject and time options are built with false as the third
 * argument.
 */
package com.dalvator.agencystudent.bean

data class FindTitle(
    var teach_grades_all: List<TeachGrades>,
    var teach_region_all: List<TeachRegion>,
    var teach_subjects_all: List<TitleItem>,
    var teach_time_all: List<TitleItem>
) {
    fun getTeachGradesData(): MutableMap<String, MutableList<OptionBean>> {
        val map = mutableMapOf<String, MutableList<OptionBean>>()
        teach_grades_all.forEach { teachGrades ->
            val list = mutableListOf<OptionBean>()
            // A grade group with null or empty items is skipped, so the map gets no key for it.
            if (!teachGrades.items.isNullOrEmpty()) {
                teachGrades.items!!.forEach {
                    list.add(OptionBean(it.title, it.id, false))
                }
                // If two groups share a title, the later group's list replaces the earlier one.
                map[teachGrades.title] = list
            }
        }
        return map
    }

    fun getTeachSubjectsData(): MutableList<OptionBean> {
        val list = mutableListOf<OptionBean>()
        teach_subjects_all.forEach {
            list.add(OptionBean(it.title, it.id, false))
        }
        return list
    }

    fun getTeachTimeData(): MutableList<OptionBean> {
        val list = mutableListOf<OptionBean>()
        teach_time_all.forEach {
            list.add(OptionBean(it.title, it.id, false))
        }
        return list
    }

    fun getRegionData(): MutableList<OptionBean> {
        val list = mutableListOf<OptionBean>()
        teach_region_all.forEach { teachRegion ->
            if (!teachRegion.items.isNullOrEmpty()) {
                val nextList = mutableListOf<OptionBean>()
                teachRegion.items!!.forEach { title ->
                    nextList.add(OptionBean(title.title, title.id))
                }
                // The parent bean gets an empty id and carries its region items as the child list.
                list.add(OptionBean(teachRegion.title, "", false, nextList))
            }
        }
        return list
    }
}
