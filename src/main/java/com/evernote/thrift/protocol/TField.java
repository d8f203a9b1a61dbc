/*
 * Holds an immutable description of one Thrift struct field: its name, a type byte and a numeric
 * field id, set once in the constructor. toString formats them as <TField name:'title' type:11
 * field-id:2>.
 */
package com.evernote.thrift.protocol;

public class TField {

    public TField(final String name, final byte type, final short fieldId) {
        this.name = name;
        this.type = type;
        this.id = fieldId;
    }

    @Override
    public String toString() {
        return "<TField name:'" + name + "' type:" + type + " field-id:" + id + ">";
    }

    public final String name;
    public final byte type;
    public final short id;

}
