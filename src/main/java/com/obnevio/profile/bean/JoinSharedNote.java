/*
 * A Gson-read reply to joining a shared note. Its data block has the same fields as
 * FetchSharedPublicLinkPrivilege's: user role, privilege code, permission and guid. It is
 * read-only after parsing, apart from replacing the whole data block.
 */
package com.obnevio.profile.bean;

/**
 * Result of the "joinSharedNote" command: the viewer's role and the note's link privilege.
 */
public class JoinSharedNote extends ProfileBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int userRole;
        private int privilege;
        private int permission;
        private String guid;

        public int getUserRole() {
            return userRole;
        }

        public int getPrivilege() {
            return privilege;
        }

        public int getPermission() {
            return permission;
        }

        public String getGuid() {
            return guid;
        }
    }
}
