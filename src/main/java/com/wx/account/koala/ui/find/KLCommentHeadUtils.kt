package com.wx.account.koala.ui.find

import com.wx.account.koala.R

/**
 * The built-in avatars of the find tab's comments, picked by comment id.
 */
object KLCommentHeadUtils {

    private val heads = intArrayOf(R.mipmap.head_1, R.mipmap.head_2, R.mipmap.head_3, R.mipmap.head_4)

    @JvmStatic
    fun getHeadImg(commentId: Int): Int = heads[Math.floorMod(commentId, heads.size)]
}
