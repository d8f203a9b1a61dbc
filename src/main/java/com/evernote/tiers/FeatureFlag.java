package com.evernote.tiers;

import android.text.TextUtils;

import app.account.ServiceLevel;

/**
 * One row of a tier's feature list. featureClass names the feature (several rows may share it); version is the
 * title string, maxVersion the description string (0 or less: none), minVersion the icon glyph string; enabled shows
 * the "new" badge; tier is the lowest tier that has it, for the upsell rows.
 */
public class FeatureFlag {

    public final String featureClass;
    public final int version;
    public final int maxVersion;
    public final int minVersion;
    public final boolean enabled;
    public final ServiceLevel tier;

    private FeatureFlag(String featureClass, int version, int maxVersion, int minVersion, boolean enabled,
                        ServiceLevel tier) {
        this.featureClass = featureClass;
        this.version = version;
        this.maxVersion = maxVersion;
        this.minVersion = minVersion;
        this.enabled = enabled;
        this.tier = tier;
    }

    public FeatureFlag(String featureClass, int version, int maxVersion, int minVersion) {
        this(featureClass, version, maxVersion, minVersion, false, null);
    }

    public FeatureFlag(String featureClass, int version, int maxVersion, int minVersion, boolean enabled) {
        this(featureClass, version, maxVersion, minVersion, enabled, null);
    }

    public FeatureFlag(String featureClass, int version, int maxVersion, int minVersion, ServiceLevel tier) {
        this(featureClass, version, maxVersion, minVersion, false, tier);
    }

    public static boolean matchesFeatureClass(FeatureFlag featureFlag, String featureClass) {
        return featureFlag != null && TextUtils.equals(featureFlag.featureClass, featureClass);
    }
}
