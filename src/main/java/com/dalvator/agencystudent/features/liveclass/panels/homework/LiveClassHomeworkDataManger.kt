/*
 * A process-wide store of homework items for the current course, backed by a key-value store. That
 * store holds one ExerciseResults object that maps course IDs to item lists. loadHomeworkList must
 * run first: it reads the stored map and points mItems at the course's list inside it. The add and
 * update methods change that list in place and then write the whole map back.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import com.dalvator.agencystudent.bean.ExerciseResults
import com.dalvator.agencystudent.bean.HomeworkItem
import com.dalvator.common.extensions.KV

object LiveClassHomeworkDataManger {

    private const val KEY_EXERCISE_RESULTS = "KEY_EXERCISE_RESULTS"
    private var exerciseResults : ExerciseResults? = null
    private var mItems : ArrayList<HomeworkItem> = ArrayList()

    private var mCourseID : String = ""

    fun loadHomeworkList (courseID: String) {
        mCourseID = courseID
        if (exerciseResults != null) {
            // Only the in-memory list of the previous course is emptied, since exerciseResults is
            // reloaded from storage on the next line.
            mItems.clear()
        }
        exerciseResults = KV.getParcelable(KEY_EXERCISE_RESULTS, ExerciseResults::class.java)
        if (exerciseResults != null) {
            if (exerciseResults?.hashMap?.get(courseID) == null) {
                mItems = ArrayList()
            } else {
                mItems = exerciseResults?.hashMap?.get(courseID) as ArrayList<HomeworkItem>
            }
            // Putting mItems back into the map means later in-place edits are saved under this
            // course.
            exerciseResults?.hashMap?.set(mCourseID, mItems)
        } else {
            exerciseResults = ExerciseResults(LinkedHashMap())
            exerciseResults?.hashMap?.set(mCourseID, mItems)
        }
    }

    fun addHomework(homeworkID: String, url: String): HomeworkItem? {
        // Every item with a matching ID gets the new URL, and findItem ends as the last match. For
        // example, adding ("A", "u2") to [A:u1] gives [A:u2], while adding ("B", "u3") appends B.
        var findItem : HomeworkItem? = null
        mItems.forEach { item ->
            if (homeworkID == item.id) {
                item.url = url
                findItem = item
            }
        }

        if (mItems.isEmpty() || findItem == null) {
            val newItem = HomeworkItem(homeworkID, url)
            mItems.add(newItem)
            findItem = newItem
        }

        // Throws if loadHomeworkList was never called, because exerciseResults is still null.
        KV.setParcelable(KEY_EXERCISE_RESULTS, exerciseResults!!)
        return findItem
    }

    fun updateHomework(id: String, url: String, needTip: Boolean): HomeworkItem? {
        // A missing ID returns null and writes nothing.
        val item = mItems.find { it.id == id }
        item?.let {
            it.url = url
            it.needTip = needTip
            KV.setParcelable(KEY_EXERCISE_RESULTS, exerciseResults!!)
        }
        return item
    }

    fun updateHomework(id: String, judge: Int, needTip: Boolean): HomeworkItem? {
        val item = mItems.find { it.id == id }
        item?.let {
            it.judge = judge
            it.needTip = needTip
            KV.setParcelable(KEY_EXERCISE_RESULTS, exerciseResults!!)
        }
        return item
    }

    fun updateHomework(id: String, needTip: Boolean): HomeworkItem? {
        val item = mItems.find { it.id == id }
        item?.let {
            it.needTip = needTip
            KV.setParcelable(KEY_EXERCISE_RESULTS, exerciseResults!!)
        }
        return item
    }

    fun getHomework(id: String): HomeworkItem? {
        return mItems.find { it.id == id }
    }

    fun getHomeworkList(): ArrayList<HomeworkItem> {
        // Returns the live list, not a copy; a caller's edits are saved only by the next write.
        return mItems
    }

}
