/*
 * Shows a full-width panel anchored to the bottom of the screen, sized to its content, whose image
 * plays a frame animation from creation until the activity is destroyed.
 */
package com.wx.account.koala.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.wx.account.koala.R

class KLUsageDialogActivity : AppCompatActivity() {

    private var drawable: AnimationDrawable ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_dialog)
        // The window attributes are copied, changed and then assigned back, because the width and
        // height changes only take effect once they are written to the window.
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width =  ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        var iv_anim : ImageView = findViewById(R.id.iv_usage_anim)
        // The cast needs the layout to give iv_usage_anim an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        drawable  = iv_anim.drawable as AnimationDrawable
        drawable?.start()

    }

    override fun onDestroy() {
        super.onDestroy()
        if (drawable != null && drawable!!.isRunning) {
            drawable!!.stop()
        }
    }
}
