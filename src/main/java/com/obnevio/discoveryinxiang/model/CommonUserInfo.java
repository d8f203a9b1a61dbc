/*
 * Holds a feed user's public profile; BlogUser.convertFromCommonUserInfo copies each of its seven
 * fields.
 */
package com.obnevio.discoveryinxiang.model;

import java.io.Serializable;

/**
 * The public profile of a feed user.
 */
public class CommonUserInfo implements Serializable {

    public int userId;
    public String encryptedUserId;
    public String nickname;
    public String introduction;
    public String avatarUrl;
    public String backgroundImageUrl;
    public long registerTime;
}
