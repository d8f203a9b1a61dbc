package com.evernote.officialnotebook.model;

/**
 * One attachment of a note being saved from an official-notebook page: its source name, its
 * Base64 bytes and the hash the note's ENML names it by.
 */
public class Resource {
    public String src;
    public String value;
    public String hash;
}
