package com.obnevio.discoveryinxiang.model;

/**
 * Body of the request that opens or closes comments on a public note or on all of a user's notes.
 */
public class SetReplyPermissionRequest {

    public enum TargetType { BLOG_NOTE, BLOG_USER }

    public enum PermissionLevel { NO_ACCESS, READ_AND_WRITE }

    public static class Permission {
        public String targetType;
        public String targetId;
        public String permissionLevel;
    }

    public Permission permission = new Permission();
}
