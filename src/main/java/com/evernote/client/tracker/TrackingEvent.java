/*
 * Defines the event records used for console logging: a category, action and label event, an
 * e-commerce marker and a screen view. The two kinds that carry data come from bounded
 * synchronized pools through obtain and go back through recycle. A caller must stop using an event
 * after recycling it, because obtain may hand the same instance out again with new fields. The
 * shared interface logger reports failed returns.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.evernote.util.Global2;

import commerce.CommerceAction;
import commerce.CommerceEntry;

import logging.Logger2;

import tracking.event.CustomDimension;

import java.util.Map;

interface TrackingEvent {

    void logToConsole(@NonNull Logger2 log);

    void recycle();


    static final class GaEvent implements TrackingEvent {
        /**
         * Holds up to 64 idle events. acquire returns null when the pool is empty, and obtain then
         * allocates a new event.
         */
        private static final Pools.SynchronizedPool<GaEvent> pool = new Pools.SynchronizedPool<>(64);

        private String category;
        private String action;
        private String label;
        private long value;
        private Map<CustomDimension, String> customDimensions;

        public static GaEvent obtain(@NonNull String category, @NonNull String action, @NonNull String label,
                              long value, @Nullable Map<CustomDimension, String> customDimensions,
                              @Nullable String campaignUrl, boolean firstInSession) {
            GaEvent event = pool.acquire();
            if (event == null) {
                event = new GaEvent();
            }

            // Every stored field is overwritten, so nothing from the instance's previous use
            // carries over.
            event.category = category;
            event.action = action;
            event.label = label;
            event.value = value;
            event.customDimensions = customDimensions;
            return event;
        }

        @Override
        public void recycle() {
            try {
                // release throws IllegalStateException when this instance is already in the pool;
                // a full pool just drops the instance.
                pool.release(this);
            } catch (IllegalStateException e) {
                // A double recycle fails loudly in dev and test builds and is only logged in other
                // builds.
                if (Global2.features().isDevBuild() || Global2.features().isTestBuild()) {
                    throw e;
                } else {
                    log.warn("Couldn't recycle object", e);
                }
            }
        }

        @Override
        public void logToConsole(@NonNull Logger2 log) {
            final String dimensions;
            // A null or empty map is printed as null.
            if (customDimensions == null || customDimensions.isEmpty()) {
                dimensions = null;
            } else {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<CustomDimension, String> entry : customDimensions.entrySet()) {
                    sb.append(entry.getKey().getReadableName()).append(" = ").append(entry.getValue()).append("; ");
                }
                // Removes the trailing "; " after the last entry, so "A = 1; B = 2; " becomes "A =
                // 1; B = 2".
                dimensions = sb.substring(0, sb.length() - 2);
            }

            log.info("logEventToConsole - "
                            + "category = " + category
                            + "; action = " + action
                            + "; label = " + label
                            + "; value = " + value
                            + "; customDimensions = " + dimensions, null
            );
        }
    }


    /**
     * Holds no data and is not pooled, so recycle has nothing to do.
     */
    static final class EcommerceLogEvent implements TrackingEvent {

        public EcommerceLogEvent(CommerceEntry entry) {
        }

        public EcommerceLogEvent(CommerceAction action) {
        }

        @Override
        public void recycle() {
        }

        @Override
        public void logToConsole(@NonNull Logger2 log) {
            log.info("logEventToConsole - ECommerceEvent", null);
        }
    }

    static final class ScreenEvent implements TrackingEvent {
        /**
         * A pool of the same kind as GaEvent's, limited to 64 idle screen events.
         */
        private static final Pools.SynchronizedPool<ScreenEvent> pool = new Pools.SynchronizedPool<>(64);

        private String screenName;
        private boolean dataWarehouse;


        @SuppressWarnings("UnusedParameters")
        public static ScreenEvent obtain(String screenName, boolean dataWarehouse) {
            ScreenEvent event = pool.acquire();
            if (event == null) {
                event = new ScreenEvent();
            }

            event.screenName = screenName;
            event.dataWarehouse = dataWarehouse;
            return event;
        }

        @Override
        public void recycle() {
            try {
                pool.release(this);
            } catch (IllegalStateException e) {
                if (Global2.features().isDevBuild() || Global2.features().isTestBuild()) {
                    throw e;
                } else {
                    log.warn("Couldn't recycle object", e);
                }
            }
        }

        @Override
        public void logToConsole(@NonNull Logger2 log) {
            log.info("logEventToConsole - "
                            + "screenName = " + screenName
                            + " - dataWarehouse = " + dataWarehouse, null
            );
        }
    }

    /**
     * An interface field, so it is implicitly static and final. The nested classes use it when
     * recycling fails, separately from the logger passed to logToConsole.
     */
    Logger2 log = Logger2.forClass(TrackingEvent.class);
}
