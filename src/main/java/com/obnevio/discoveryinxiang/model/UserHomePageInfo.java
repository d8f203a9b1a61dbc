package com.obnevio.discoveryinxiang.model;

import com.evernote.share.model.ShareInfo;
import com.obnevio.library.bean.CommonResponse;

import java.util.List;

/**
 * A user's public homepage: profile, comment permission and one page of published notes.
 */
public class UserHomePageInfo {

    public CommonResponse commonResponse;
    public BlogUser blogUser;
    public SetReplyPermissionRequest.Permission permission;
    public List<NoteFeedsItem> quateLin;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;
}
