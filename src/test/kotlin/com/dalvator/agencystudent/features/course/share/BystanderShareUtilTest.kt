/*
 * Asks the home tab's course view model for the info of class 50001. It then checks that a share
 * panel opens with a card showing that number, and that tapping the first share icon ends in the
 * not-installed toast. The panel is picked out from all shown dialogs by its preview container.
 */
package com.dalvator.agencystudent.features.course.share

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.di.viewmodel.CourseViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.course.ScheduleCourseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.android.viewmodel.ext.android.getViewModel
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The class invitation: the course info's public call, then the card in the share panel. */
@Config(qualifiers = "h2000dp")
class BystanderShareUtilTest : AppTest() {

    @Test
    fun theServedCourseInfoIsRenderedAsACardAndHandedToTheSharePanel() {
        Navigator.showMainActivity(signIn())
        val main = nextScreen<FragmentActivity>()
        // today's list, inside the home tab
        val home = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<ScheduleCourseFragment>().first()
        home.getViewModel<CourseViewModel>().getCourseInfo("50001")
        // lastOrNull takes the newest dialog holding the preview container and ignores any other
        // dialogs.
        fun panel() = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.sharePreviewViewContainer) != null }
        waitFor { panel() != null }
        val panel = panel()!!
        // The card is taken as the first child of the preview container.
        val card = panel.findViewById<ViewGroup>(R.id.sharePreviewViewContainer).getChildAt(0)
        assertEquals("50001", card.findViewById<TextView>(R.id.courseNumberTV).text.toString())
        // the first icon is WeChat; the share stand-in finds no WeChat installed
        panel.findViewById<LinearLayout>(R.id.shareIconContainer).getChildAt(0).performClick()
        // The toast is compared with the string resource, not a literal, so the check follows the
        // resources in use.
        waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.share_no_install_apk) }
    }
}
