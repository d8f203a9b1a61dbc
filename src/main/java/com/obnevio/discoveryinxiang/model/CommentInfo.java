package com.obnevio.discoveryinxiang.model;

/**
 * What the comment page reports to the app after a comment was published or deleted.
 */
public class CommentInfo {

    public enum CommentInfoStatus { success, failure }

    public enum CommentInfoType { publish_comment, delete_comment }

    public CommentInfoStatus status;
    public CommentInfoType type;
    public String comment_count;
}
