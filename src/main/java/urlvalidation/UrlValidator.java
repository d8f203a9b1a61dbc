package urlvalidation;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks link targets before they are kept in a note: a URL is valid when it parses as an absolute URI with a
 * scheme, and, for the web schemes, a host.
 */
public final class UrlValidator {

    private UrlValidator() {
    }

    public static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if (scheme == null) {
                return false;
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return uri.getHost() != null;
            }
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
