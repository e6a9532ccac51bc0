/*
 * Gson fills these private fields from the JSON list that the find tab reads, since the class has
 * no constructor of its own. Only praiseCount and praiseStatus have setters, so a praise tap can
 * change a comment in memory while its other fields stay as they were read.
 */
package com.wx.account.koala.bean;

import java.util.List;

/**
 * A comment of the find tab (from assets/comments.json) with its replies and praise state
 * (praiseStatus 1 = praised by this user).
 */
public class CommentBean {

    /**
     * Also picks the comment's built-in avatar: KLCommentHeadUtils takes it modulo the number of
     * avatars.
     */
    private int commentId;
    private String userName;
    private String commentContent;
    private String commentTime;
    private int praiseCount;
    private int praiseStatus;
    /**
     * Null when the JSON has no replies; ReplyAdapter's list call accepts a null list.
     */
    private List<ReplyBean> replyList;

    public int getCommentId() {
        return commentId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getPraiseStatus() {
        return praiseStatus;
    }

    public void setPraiseStatus(int praiseStatus) {
        this.praiseStatus = praiseStatus;
    }

    public List<ReplyBean> getReplyList() {
        return replyList;
    }

    public static class ReplyBean {
        private String userName;
        private String replyContent;

        public String getUserName() {
            return userName;
        }

        public String getReplyContent() {
            return replyContent;
        }
    }
}
