/*
 * Extends the public profile with the homepage counters; convertFromCommonUserInfo builds one from
 * a plain profile and leaves every counter unset.
 */
package com.obnevio.discoveryinxiang.model;

/**
 * A feed user's profile with the counters of the personal homepage.
 */
public class BlogUser extends CommonUserInfo {

    /**
     * The first three counters are Integer and stay null until set; the last two default to 0.
     */
    public Integer followingCounter;
    public Integer followedCounter;
    public Integer likedCounter;
    public int savedCounter;
    public int publishCounter;

    public static BlogUser convertFromCommonUserInfo(CommonUserInfo info) {
        BlogUser user = new BlogUser();
        // A null info yields a user with default fields rather than null.
        if (info != null) {
            user.userId = info.userId;
            user.encryptedUserId = info.encryptedUserId;
            user.nickname = info.nickname;
            user.introduction = info.introduction;
            user.avatarUrl = info.avatarUrl;
            user.backgroundImageUrl = info.backgroundImageUrl;
            user.registerTime = info.registerTime;
        }
        return user;
    }

    public Integer getFollowingCounter() {
        return followingCounter;
    }

    public Integer getFollowedCounter() {
        return followedCounter;
    }

    public int getLikedCounterCounter() {
        // Unboxes a null count as 0, so callers need no null check.
        return likedCounter == null ? 0 : likedCounter;
    }
}
