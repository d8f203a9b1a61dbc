package com.evernote.thrift.protocol;

/**
 * Immutable field header: name, type code and numeric field id.
 */
public class TField {

    public TField(final String name, final byte type, final short fieldId) {
        this.name = name;
        this.type = type;
        this.fieldId = fieldId;
    }

    @Override
    public String toString() {
        return android.support.v4.media.a_2.j(android.support.v4.media.c.i("<TField name:'").append(name).append("' type:").append(type).append(" field-id:"), fieldId, ">");
    }

    public final String name;
    public final byte type;
    public final short fieldId;

}
