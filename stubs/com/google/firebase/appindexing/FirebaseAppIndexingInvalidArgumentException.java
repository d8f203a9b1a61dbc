// Stand-in for Firebase App Indexing's invalid-argument error (firebase-appindexing is not served).
package com.google.firebase.appindexing;

public class FirebaseAppIndexingInvalidArgumentException extends RuntimeException {
    public FirebaseAppIndexingInvalidArgumentException(String message) {
        super(message);
    }
}
