// Stand-in for Firebase App Indexing's Indexable (firebase-appindexing is not served): the URL of an indexed item,
// its properties and whether it works offline.
package com.google.firebase.appindexing;

import java.util.Map;

public class Indexable {
    private final String url;
    private final Map<String, Object> properties;
    private final boolean worksOffline;

    public Indexable(String url, Map<String, Object> properties, boolean worksOffline) {
        this.url = url;
        this.properties = properties;
        this.worksOffline = worksOffline;
    }

    public String getUrl() {
        return url;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public boolean worksOffline() {
        return worksOffline;
    }

    public interface Metadata {
        class Builder {
            private boolean worksOffline;

            public Builder setWorksOffline(boolean worksOffline) {
                this.worksOffline = worksOffline;
                return this;
            }

            public boolean worksOffline() {
                return worksOffline;
            }
        }
    }
}
