/*
 * Checks the find tab of MainActivity: its comment list filled without a server, the praise count
 * toggling on repeated taps, the reply dialog, and the avatar bound for a comment while logged
 * out. Both tests reach the tab by clicking ll_three and idling the main looper, so the fragment
 * is shown before its RecyclerView is read.
 */
package com.wx.account.koala.ui.find

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.wx.account.koala.R
import com.wx.account.koala.adapter.KLCommentAdapter
import com.wx.account.koala.bean.CommentBean
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.util.KLUserConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class KLFindFragmentTest {

    @Test
    fun showsTheShippedCommentsPraiseTogglesAndTheRepliesOpen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.rcv_comment)
        // Four comments are shown with no server set up, so they come with the app.
        assertEquals(4, list.adapter!!.itemCount)

        // The holder is looked up again on every call, since a rebind after a click may attach a
        // different row view to position 0.
        fun row() = list.findViewHolderForAdapterPosition(0)!!.itemView
        fun praises() = row().findViewById<TextView>(R.id.tv_appreciate_count).text.toString()
        assertEquals("12", praises())
        // The first tap raises 12 to 13 and the second brings it back to 12, so praise is a
        // toggle, not a counter.
        row().findViewById<View>(R.id.ll_appreciate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("13", praises())
        row().findViewById<View>(R.id.ll_appreciate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("12", praises())

        row().findViewById<View>(R.id.ll_reply_content).performClick()
        // The reply dialog for the first comment lists three replies.
        val replies = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_reply)
        assertEquals(3, replies.adapter!!.itemCount)
        controller.destroy()
    }

    @Test
    fun aCommentAboveId19BoundIntoAShownRowWhileLoggedOutShowsItsOwnHead() {
        // A null userBean makes the tab bind as logged out.
        KLUserConfig.getInstance().userBean = null
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.rcv_comment)
        val adapter = list.adapter as KLCommentAdapter
        val row = list.findViewHolderForAdapterPosition(0) as BaseViewHolder
        // The first item is swapped for a bean that has only commentId 20 and a time, with every
        // other field left at Gson's default, and is bound straight into the visible holder.
        adapter.data[0] = Gson().fromJson("{\"commentId\":20,\"commentTime\":\"2026-01-01 08:00\"}", CommentBean::class.java)
        adapter.onBindViewHolder(row, 0)
        // createdFromResId checks which resource the avatar drawable came from.
        assertEquals(R.mipmap.head_1, shadowOf(row.getView<ImageView>(R.id.iv_avatar).drawable).createdFromResId)
        controller.destroy()
    }
}
