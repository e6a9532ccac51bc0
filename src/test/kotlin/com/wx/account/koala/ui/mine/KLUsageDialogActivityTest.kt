/*
 * Opens the usage dialog screen and checks that its image holds an AnimationDrawable with more
 * than one frame, already running once setup returns, with no tap needed.
 */
package com.wx.account.koala.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.wx.account.koala.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KLUsageDialogActivityTest {

    @Test
    fun showsTheUsageAnimationRunning() {
        val activity = Robolectric.buildActivity(KLUsageDialogActivity::class.java).setup().get()
        val image = activity.findViewById<ImageView>(R.id.iv_usage_anim)
        val animation = image.drawable as AnimationDrawable
        assertTrue(animation.isRunning)
        assertTrue(animation.numberOfFrames > 1)
    }
}
