package com.evernote.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityUtils {

    protected static final logging.Logger2 LOG = new logging.Logger2(AccessibilityUtils.class.getSimpleName(), null);

    /**
     * Counts the accessibility services that are currently enabled.
     * @param context used to obtain an AccessibilityManager which is used to obtain a List of "enabled" accessibility services
     * @return number of currently enabled accessibility services
     */
    public static int countEnabledAccessibilityServices(Context context) {
        AccessibilityManager accessibilityManager;
        List<AccessibilityServiceInfo> enabledServices = null;

        try {
            accessibilityManager = (AccessibilityManager)context.getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            enabledServices = accessibilityManager.getEnabledAccessibilityServiceList
                    (AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        } catch (Exception e) {
            LOG.error("accessibilityFeatureEnabled - exception thrown: ", e);
        }

        // A null list is also counted as 0.
        return null != enabledServices? enabledServices.size() : 0;
    }
}
