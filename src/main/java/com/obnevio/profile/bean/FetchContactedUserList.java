/*
 * A reply read by Gson, whose data block holds a total count and this page's contacted users, each
 * with an id, an email and a phone. A field missing from the JSON keeps its Java default: null for
 * objects and lists, 0 for the count.
 */
package com.obnevio.profile.bean;

import java.util.List;

/**
 * Result of the "fetchContactedUserList" command: one page of the people shared with before.
 */
public class FetchContactedUserList extends ProfileBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * This is the total across all pages, so it can be larger than contactedUsers.size().
         */
        private int totalCount;
        private List<ContactUserListBean> contactedUsers;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ContactUserListBean> getContactedUsers() {
            // The list can be null when the reply has no such array, so check it before iterating.
            return contactedUsers;
        }

        public void setContactedUsers(List<ContactUserListBean> contactedUsers) {
            this.contactedUsers = contactedUsers;
        }

        public static class ContactUserListBean {
            private String userId;
            private String email;
            private String phone;

            public String getUserId() {
                return userId;
            }

            public String getEmail() {
                return email;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
