package com.evernote.messaging;

/**
 * A thread participant as notifications name it: the display name and, when that is empty, the
 * contact address.
 */
public class Participant2 {
    public final long identityId;
    public final int userId;
    public final String name;
    public final String email;

    public Participant2(long identityId, int userId, String name, String email) {
        this.identityId = identityId;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
