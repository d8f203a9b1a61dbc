/*
 * A Gson-read reply whose data block lists memberships, each with recipient, sharer, display name
 * and privilege code. If the reply has no memberships array, the list stays null.
 */
package com.obnevio.profile.bean;

import java.util.List;

/**
 * Result of the "fetchValidSharedPrivilegeList" command: who a note is shared with, and how.
 */
public class FetchValidSharedPrivilegeList extends ProfileBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MembershipsBean> memberships;

        public List<MembershipsBean> getMemberships() {
            return memberships;
        }

        public static class MembershipsBean {
            /**
             * The recipient id is an int while the sharer id is a String, so the two can't be
             * compared directly.
             */
            private int recipientUserId;
            private String sharerUserId;
            private String displayName;
            /**
             * This is a privilege code, not an EditPrivilege value.
             */
            private int privilege;

            public int getRecipientUserId() {
                return recipientUserId;
            }

            public String getSharerUserId() {
                return sharerUserId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public int getPrivilege() {
                return privilege;
            }
        }
    }
}
