// Stand-in for Firebase App Indexing's Indexables (firebase-appindexing is not served).
package com.google.firebase.appindexing.builders;

public final class Indexables {
    private Indexables() {
    }

    public static IndexableBuilder<?> noteDigitalDocumentBuilder() {
        return new IndexableBuilder<>("NoteDigitalDocument");
    }
}
