package com.evernote.ui.note.bean;

/**
 * The profile answer read with Gson when the avatars of a note's sharers are fetched
 * (NoteRtePortraitFragment, PortraitDataCallback): the user's id, avatar url and nickname.
 */
public class PortraitDataBean {

    private UserProfile userProfile;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public static class UserProfile {
        private long userId;
        private String avatarUrl;
        private String nickname;

        public long getUserId() {
            return userId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
