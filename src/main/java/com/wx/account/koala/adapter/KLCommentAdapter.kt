/*
 * Binds each CommentBean to an item_comment row, showing the name, the reply and praise counts,
 * the text, the date part of the time, a praise icon and an avatar. When a comment has replies, a
 * nested list that does not scroll shows at most two of them under a label with the full reply
 * count. Otherwise the reply area is hidden. Taps on the reply area and on the praise area go to
 * the OnCommentActionListener given through setListener, along with the row's current adapter
 * position.
 */
package com.wx.account.koala.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.CommentBean
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.reply.ReplyAdapter
import com.wx.account.koala.ui.find.KLCommentHeadUtils
import com.wx.account.koala.util.CornerTransform
import com.wx.account.koala.util.SizeUtils

/**
 * convert runs each time a row is bound, and RecyclerView reuses rows, so convert sets the row's
 * views again on every bind.
 */
class KLCommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment){

    /**
     * A new ReplyAdapter replaces this on each bind of a row that has replies, so it points to the
     * most recently bound such row, not to any one comment.
     */
    var replyAdapter: ReplyAdapter? = null

    /**
     * This is read when a tap happens, so a listener set after rows are bound still gets their
     * taps; while it is null, taps do nothing.
     */
    private var listener: OnCommentActionListener? = null


    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        helper.setText(R.id.tv_user_name, item.getUserName())
        val replyList = item.getReplyList()
        val length = replyList?.size ?: 0
        // A null reply list counts as zero replies.
        helper.setText(R.id.tv_comment_count, length.toString())
        helper.setText(R.id.tv_appreciate_count,
                item.getPraiseCount().toString())
        helper.setText(R.id.tv_comment_content, item.getCommentContent())
        val commentTime = item.getCommentTime()
        // The time must not be null; only the text before the first space is shown, so "A B" shows
        // "A", and a time with no space shows in full.
        val split = commentTime!!.split(" ")
        helper.setText(R.id.tv_comment_time, split[0])
        // Only statuses 0 and 1 set an icon.
        when (item.getPraiseStatus()) {
            0 -> helper.setImageResource(R.id.iv_appreciate,
                    R.mipmap.appreciate)
            1 -> helper.setImageResource(R.id.iv_appreciate,
                    R.mipmap.appreciate_pre)
        }
        // For ids above 19, the avatar comes from the logged-in user's picture, falling back to
        // the id-based head image when that picture is empty or there is no user bean.
        if (item.getCommentId()> 19) {
            if (KLUserConfig.getInstance().userBean != null) {
                val user = KLUserConfig.getInstance().userBean!!
                if (user.headPicture.length > 0) {
                    val transform = CornerTransform(context, SizeUtils.dp2px(80f))
                    transform.setExceptCorner(false, false, false, false)
                    Glide.with(context)
                            .load(user.headPicture)
                            .transform(transform)
                            .into(helper.getView<ImageView>(R.id.iv_avatar))
                } else {
                    helper.setImageResource(R.id.iv_avatar,
                            KLCommentHeadUtils.getHeadImg(item.getCommentId()))
                }
            } else {
                helper.setImageResource(R.id.iv_avatar,
                        KLCommentHeadUtils.getHeadImg(item.getCommentId()))
            }
        } else {
            helper.setImageResource(R.id.iv_avatar,
                    KLCommentHeadUtils.getHeadImg(item.getCommentId()))
        }
        // Vertical scrolling is turned off, so the nested reply list does not scroll by itself.
        val manager: LinearLayoutManager =
                object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        if (length > 0) {
            // The label uses the full reply count, but at most two replies are listed below it;
            // with 5 replies it says 5 and shows the first 2.
            helper.setText(R.id.tv_reply, "查看" + replyList!!.size + "条回复>")
            helper.getView<LinearLayout>(R.id.ll_reply).setVisibility(View.VISIBLE)
            replyAdapter = ReplyAdapter()
            val recyclerView = helper.getView<RecyclerView>(R.id.recyclerview)
            recyclerView.setLayoutManager(manager)
            recyclerView.setAdapter(replyAdapter)
            if (replyList!!.size > 2) {
                replyAdapter?.癵鱅籲糴糴鷙蠶(replyList!!.subList(0, 2))
            } else {
                replyAdapter?.癵鱅籲糴糴鷙蠶(item.getReplyList())
            }
        } else {
            helper.getView<LinearLayout>(R.id.ll_reply).setVisibility(View.GONE)
        }
        // The adapter position is read at tap time rather than bind time, so it follows any later
        // inserts or removals.
        helper.getView<LinearLayout>(R.id
                .ll_reply_content).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener == null) return
                listener?.onComment(helper.getAdapterPosition())
            }
        })
        helper.getView<LinearLayout>(R.id
                .ll_appreciate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener == null) return
                listener?.onZan(helper.getAdapterPosition())
            }
        })
    }

    fun setListener(listener: OnCommentActionListener) {
        this.listener = listener
    }

    interface OnCommentActionListener {
        fun onComment(position: Int)
        fun onZan(position: Int)
    }
}
