// Stand-in for Firebase App Indexing's IndexableBuilder (firebase-appindexing is not served).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.Indexable;

import java.util.LinkedHashMap;
import java.util.Map;

public class IndexableBuilder<T extends IndexableBuilder<?>> {
    private final String type;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private String url;
    private boolean worksOffline;

    protected IndexableBuilder(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T put(String key, String... values) {
        properties.put(key, values.length == 1 ? values[0] : values);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T put(String key, long... values) {
        properties.put(key, values.length == 1 ? values[0] : values);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMetadata(Indexable.Metadata.Builder metadata) {
        this.worksOffline = metadata.worksOffline();
        return (T) this;
    }

    public Indexable build() {
        if (url == null) {
            throw new FirebaseAppIndexingInvalidArgumentException("setUrl was not called");
        }
        properties.put("@type", type);
        return new Indexable(url, properties, worksOffline);
    }
}
