package com.wx.account.koala.reply

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.account.koala.R
import com.wx.account.koala.bean.CommentBean

/**
 * The replies of a comment: who replied and what.
 */
class ReplyAdapter : BaseQuickAdapter<CommentBean.ReplyBean, BaseViewHolder>(R.layout.item_reply) {

    /** Shows the given replies. */
    fun 癵鱅籲糴糴鷙蠶(list: List<CommentBean.ReplyBean>?) {
        // setList replaces every reply shown; a null list leaves the dialog empty.
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: CommentBean.ReplyBean) {
        // The full-width colon makes the row read "name：text". A null name prints as "null".
        holder.setText(R.id.tv_user_name, item.userName + "：")
        holder.setText(R.id.tv_content, item.replyContent)
    }
}
