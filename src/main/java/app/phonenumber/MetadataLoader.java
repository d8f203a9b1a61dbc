package app.phonenumber;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata;
import com.google.i18n.phonenumbers.metadata.init.MetadataParser;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the phone metadata of one region or calling code from its own file, the prefix followed by
 * "_" and the key, once: later calls answer from the cache.
 */
final class MetadataLoader {

    private MetadataLoader() {
    }

    static <T> PhoneMetadata load(T key, ConcurrentHashMap<T, PhoneMetadata> cache, String filePrefix,
            com.google.i18n.phonenumbers.MetadataLoader source) {
        PhoneMetadata metadata = cache.get(key);
        if (metadata != null) {
            return metadata;
        }
        String fileName = filePrefix + "_" + key;
        InputStream stream = source.loadMetadata(fileName);
        if (stream == null) {
            throw new IllegalStateException("missing metadata: " + fileName);
        }
        Collection<PhoneMetadata> loaded = MetadataParser.newStrictParser().parse(stream);
        if (loaded.isEmpty()) {
            throw new IllegalStateException("empty metadata: " + fileName);
        }
        PhoneMetadata previous = cache.putIfAbsent(key, loaded.iterator().next());
        return previous != null ? previous : cache.get(key);
    }
}
