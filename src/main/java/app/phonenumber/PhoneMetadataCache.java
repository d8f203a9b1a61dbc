/*
 * Caches phone number metadata in two concurrent maps, one keyed by region code and one by calling
 * code. Each lookup is delegated to MetadataLoader.load with the matching map, a fixed resource
 * path and the loader given at construction.
 */
package app.phonenumber;

import com.google.i18n.phonenumbers.CountryCodeToRegionCodeMap;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class PhoneMetadataCache {
    private final ConcurrentHashMap<String, PhoneMetadata> regionCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, PhoneMetadata> callingCodeCache = new ConcurrentHashMap<>();
    private final com.google.i18n.phonenumbers.MetadataLoader owner;
    private final String metadataPath = "/com/google/i18n/phonenumbers/data/PhoneNumberMetadataProto";

    PhoneMetadataCache(com.google.i18n.phonenumbers.MetadataLoader metadataSource) {
        this.owner = metadataSource;
    }

    /**
     * A calling code that is unmapped, shared by several regions, or mapped to one ordinary region
     * returns null, and no cache is touched.
     */
    public PhoneMetadata getMetadataForCallingCode(int callingCode) {
        List list = (List) CountryCodeToRegionCodeMap.getCountryCodeToRegionCodeMap().get(Integer.valueOf(callingCode));
        // Only calling codes mapped solely to the non-geographical region "001" are served here
        return list == null || list.size() != 1 || !"001".equals(list.get(0)) ? null : MetadataLoader.load(callingCode, this.callingCodeCache, this.metadataPath, this.owner);
    }

    public PhoneMetadata getMetadataForRegion(String regionCode) {
        return MetadataLoader.load(regionCode, this.regionCache, this.metadataPath, this.owner);
    }
}
