/*
 * Follows the help notes path. A brand row in HelpNotesActivity starts the details screen, which
 * is built from the recorded intent and must show that brand's title and picture. The details
 * screen's right title then starts the feedback screen.
 */
package com.wx.account.koala.alarm.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.ui.mine.KLFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpNotesActivityTest {

    @Test
    fun brandRowOpensItsNotesWhoseRightTitleOpensFeedback() {
        val notes = Robolectric.buildActivity(HelpNotesActivity::class.java).setup().get()
        notes.findViewById<View>(R.id.help_notes_vivo).performClick()
        val details = Robolectric.buildActivity(HelpNotesDetailsActivity::class.java, shadowOf(notes).nextStartedActivity).setup().get()

        assertEquals("帮助须知-vivo", details.findViewById<TextView>(R.id.tv_title).text)
        // createdFromResId on the shadow drawable gives the resource the ImageView's drawable was
        // loaded from.
        assertEquals(R.mipmap.help_notes_details_vivo,
            shadowOf(details.findViewById<ImageView>(R.id.help_notes_details_image).drawable).createdFromResId)
        details.findViewById<View>(R.id.tv_right_title).performClick()
        // Only the class name of the started intent's target is compared.
        assertEquals(KLFeedbackActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }
}
