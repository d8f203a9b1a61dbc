package tiering;

import app.account.ServiceLevel;

/**
 * Service level helpers for the tier screens.
 */
public class ServiceLevelHelper {

    /**
     * The tier an upgrade leads to: premium holds every feature of the lower tiers (FeatureCatalog
     * answers it for a feature that is not plus-only, and for any account above basic).
     */
    public static ServiceLevel getUpgradeServiceLevel() {
        return ServiceLevel.PREMIUM;
    }
}
