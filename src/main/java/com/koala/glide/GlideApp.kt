package com.koala.glide

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's Glide entry point (what Glide's annotation processor would generate from an
 * AppGlideModule); this build runs no annotation processor.
 */
object GlideApp {

    @JvmStatic
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)
}
