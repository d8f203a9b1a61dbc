/*
 * A Gson-read reply whose data block lists users with id, nickname, email and phone. Neither data
 * nor the nested beans have setters, so they are filled only by parsing. A missing data block or
 * list stays null.
 */
package com.obnevio.profile.bean;

import java.util.List;

/**
 * The profiles of the users asked for by id.
 */
public class FetchUsersInfoById extends ProfileBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ContactedUsersBean> contactedUsers;

        public List<ContactedUsersBean> getContactedUsers() {
            return contactedUsers;
        }

        public static class ContactedUsersBean {
            private String userId;
            /**
             * The JSON key must be spelled nickName, because Gson matches keys to field names.
             */
            private String nickName;
            private String email;
            private String phone;

            public String getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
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
