package com.obnevio.profile.bean;

/**
 * What people reached by a share link may do; callers store the ordinal (0 none, 1 edit on
 * request, 2 edit by invitation).
 */
public enum EditPrivilege {
    EDIT_DISABLE,
    EDIT_ONLY,
    EDIT_INVITATION
}
