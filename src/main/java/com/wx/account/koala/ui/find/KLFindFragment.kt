/*
 * Loads the bundled comment list once the view exists and hands it to KLCommentAdapter. Taps
 * arrive through the adapter's listener as positions, which index into the adapter's data. A
 * praise tap flips the comment's state and count in memory only, so a new view reads the file
 * again and shows the original values. A tap on the comment opens a new dialog whose ReplyAdapter
 * lists that comment's replies.
 */
package com.wx.account.koala.ui.find

import android.app.Dialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.account.koala.R
import com.wx.account.koala.adapter.KLCommentAdapter
import com.wx.account.koala.bean.CommentBean
import com.wx.account.koala.reply.ReplyAdapter
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.StatusBarUtil

/**
 * The find tab: the users' comments shipped with the app (assets/comments.json); a tap on the
 * praise toggles it, a tap on the replies lists them all.
 */
class KLFindFragment : BaseFragment() {

    val commentAdapter = KLCommentAdapter()

    override fun setLayoutResId(): Int = R.layout.fragment_find

    override fun initView() {
        // Pads the top bar so that it clears the status bar.
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_find_top))
        val list = requireView().findViewById<RecyclerView>(R.id.rcv_comment)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = commentAdapter
        commentAdapter.setListener(object : KLCommentAdapter.OnCommentActionListener {
            override fun onComment(position: Int) {
                // Reads the position from the adapter's current data, so it must match the list
                // that was set in initData.
                showReplies(commentAdapter.data[position])
            }

            override fun onZan(position: Int) {
                val comment = commentAdapter.data[position]
                // Flips the state: status 1 with count 5 becomes status 0 with count 4, and a
                // second tap restores 1 and 5.
                val praised = comment.praiseStatus == 1
                comment.praiseStatus = if (praised) 0 else 1
                comment.praiseCount += if (praised) -1 else 1
                // Rebinds only this row, so it shows the new count and state.
                commentAdapter.notifyItemChanged(position)
            }
        })
    }

    override fun initData() {
        // The use block closes the asset stream even if reading it fails.
        val json = requireContext().assets.open("comments.json").bufferedReader().use { it.readText() }
        // The TypeToken keeps the generic list type, so Gson builds CommentBean objects and not
        // maps.
        val comments: MutableList<CommentBean> = Gson().fromJson(json, object : TypeToken<MutableList<CommentBean>>() {}.type)
        commentAdapter.setList(comments)
    }

    private fun showReplies(comment: CommentBean) {
        // A new dialog and adapter are made on every tap; nothing from an earlier dialog is
        // reused.
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_reply)
        val replies = dialog.findViewById<RecyclerView>(R.id.rcv_reply)
        replies.layoutManager = LinearLayoutManager(requireContext())
        val adapter = ReplyAdapter()
        replies.adapter = adapter
        adapter.癵鱅籲糴糴鷙蠶(comment.replyList)
        dialog.show()
    }
}
