/*
 * Builds service URLs from a base URL that comes from the logged-in account, or from the bootstrap
 * overrides when no one is logged in.
 */
package app.util.format;

import android.text.TextUtils;

import com.evernote.client.BootstrapManager;
import com.evernote.util.AppServices;

public class ServerUrls {
    public static String getNoteStoreUrl(String shardId) {
        return getBaseUrl() + "/shard/" + shardId + "/notestore";
    }

    public static String getBaseUrl() {
        String url;
        if (AppServices.accountManager().getAccount().isLoggedIn())
            url = AppServices.accountManager().getAccount().info().getServiceUrl();
        else
            url = BootstrapManager.loadOverrides().getServiceUrl();
        // A null or empty URL from either source falls back to the fixed default.
        if (TextUtils.isEmpty(url))
            return "https://app.service.example";
        return url;
    }

    public static String getShardUrl(String appendSlashesArray) {
        return getBaseUrl() + "/shard/" + appendSlashesArray + "/";
    }
}
