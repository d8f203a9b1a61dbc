package com.obnevio.discoveryinxiang.model;

import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;

import java.io.Serializable;

/**
 * One public note of the feed as the discovery service sends it (read with Gson).
 */
public class NoteFeedsItem implements Serializable {

    public String noteGuid;
    public int quateLinId;
    public int subjectQuateLinId;
    public double score;
    public String title;
    public String description;
    public String snapshotUrl;
    public long publishTime;
    public int userId;
    public String encryptedUserId;
    public String userNickname;
    public String userAvatarUrl;
    public int likedCounter;
    public int savedCounter;
    public int repliedCounter;
    public boolean hasLikedByViewer;
    public boolean hasSavedByViewer;
    public boolean isRepliable;
    public boolean isInDiscovery;
    public int discoveryCategoryId;
    public String discoveryCategory;
    public String auditStatus;
    public String clipperSourceUrl;
    public ShareInfo shareInfo;

    /** Position of the note in the feed, counted from 1 across pages; set by the adapter. */
    public transient int showIndex;
    /** Whether the note's show event has been reported. */
    public transient boolean hadTrack;

    /** A note clipped from a WeChat article carries the article's address. */
    public boolean isWechatClipperType() {
        return !TextUtils.isEmpty(clipperSourceUrl);
    }

    public boolean isAuditPending() {
        return "AUDIT_STATUS_PENDING".equals(auditStatus);
    }
}
