// Stand-in for iText's licence loader: it always refuses, so the exports behind the licence don't run.
package com.itextpdf.license;

import java.io.InputStream;

public final class LicenseKey {

    private LicenseKey() {
    }

    /** Refuses every key file. */
    public static void loadLicenseFile(InputStream licenseFile) {
        throw new LicenseKeyException("the iText licence is not available here");
    }

    public static final class LicenseKeyException extends RuntimeException {
        public LicenseKeyException(String message) {
            super(message);
        }
    }
}
