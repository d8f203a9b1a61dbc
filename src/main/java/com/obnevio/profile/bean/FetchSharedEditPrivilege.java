package com.obnevio.profile.bean;

/**
 * Posted when the edit privilege picked for a share changes.
 */
public class FetchSharedEditPrivilege {

    private final int privilege;

    public FetchSharedEditPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getPrivilege() {
        return privilege;
    }
}
