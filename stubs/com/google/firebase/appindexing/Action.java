// Stand-in for Firebase App Indexing's Action (firebase-appindexing is not served): a user action on an object
// named by its URL.
package com.google.firebase.appindexing;

public class Action {
    private final String type;
    private final String name;
    private final String url;

    Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            if (url == null) {
                throw new FirebaseAppIndexingInvalidArgumentException("url is null");
            }
            this.name = name;
            this.url = url;
            return this;
        }

        public Action build() {
            if (url == null) {
                throw new FirebaseAppIndexingInvalidArgumentException("setObject was not called");
            }
            return new Action(type, name, url);
        }
    }
}
