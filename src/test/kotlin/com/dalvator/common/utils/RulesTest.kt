package com.dalvator.common.utils

import com.dalvator.agencystudent.bean.UpgradeContent
import com.dalvator.agencystudent.bean.UpgradeInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** The pure rules of the first commit's helpers that the schedule lists and the upgrade check rest on. */
class RulesTest {

    /** A moment of this machine's own time zone, as the server's course_time (in ms) gives it. */
    private fun local(year: Int, month: Int, day: Int, hour: Int, minute: Int) =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, minute) }.timeInMillis

    /**
     * Takes the forced code first and the latest code second. The version names and content are
     * fixed here.
     */
    private fun upgrade(upgradeCode: String?, currentCode: String?) =
        UpgradeInfo("2.0.0", upgradeCode, "1.9.0", currentCode, "1", UpgradeContent(null, null, null, null, null))

    @Test
    fun anUpgradeIsForcedOnlyWhenTheForcedCodeIsAboveThisBuild() {
        // (is there an upgrade, is it forced)
        assertEquals(true to true, upgrade("96", "97").isUpgrade(95))
        // Forced code 95 equals the build, so it is not forced. Latest 96 is newer, so there is
        // still an upgrade.
        assertEquals(true to false, upgrade("95", "96").isUpgrade(95))
        // Both codes equal the build: nothing is offered.
        assertEquals(false to false, upgrade("95", "95").isUpgrade(95))
        // codes the server leaves out or garbles offer nothing
        assertEquals(false to false, upgrade(null, "").isUpgrade(95))
        assertEquals(false to false, upgrade("2.0", "abc").isUpgrade(95))
    }

    @Test
    fun aCourseIsFiledUnderItsOwnLocalDay() {
        // the calendar compares with "year-month-0day" and marks the day of the month
        val lateEvening = local(2024, Calendar.MARCH, 5, 23, 59)
        assertEquals("2024-03-05", DateUtils.getYearMonthDay(lateEvening))
        assertEquals(5, DateUtils.getDayByLongTime(lateEvening))
        // Midnight belongs to the new day.
        val midnight = local(2024, Calendar.MARCH, 6, 0, 0)
        assertEquals("2024-03-06", DateUtils.getYearMonthDay(midnight))
        assertEquals(6, DateUtils.getDayByLongTime(midnight))
        assertEquals("2024-11-12", DateUtils.getYearMonthDay(local(2024, Calendar.NOVEMBER, 12, 12, 0)))
    }

    @Test
    fun theScheduleShowsStartTimesOnA24HourClockAndWeekdaysFromSunday() {
        assertEquals("14:05", TimeUtils.getHHmmByLongTime(local(2024, Calendar.MARCH, 5, 14, 5)))
        assertEquals("09:00", TimeUtils.getHHmmByLongTime(local(2024, Calendar.MARCH, 5, 9, 0)))
        // Takes Calendar's weekday constants, where SUNDAY is 1.
        assertEquals("周日", TimeUtils.getShortWeekDayStr(Calendar.SUNDAY))
        assertEquals("周一", TimeUtils.getShortWeekDayStr(Calendar.MONDAY))
        assertEquals("周六", TimeUtils.getShortWeekDayStr(Calendar.SATURDAY))
    }
}
