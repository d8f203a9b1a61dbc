package com.evernote.context;

import com.evernote.util.LocaleHelper;

import app.promo.WebClipSource;

import logging.Logger2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Provides display names for related content sources. A known source shows its fixed name unless the current locale is one of the
 * source's locales.
 */
public class SourceNames {

    protected static final Logger2 logger = new Logger2(SourceNames.class.getSimpleName(), null);

    private static HashMap<String, String> sourceNames = new HashMap<String, String>();
    private static HashMap<String, HashSet<Locale>> sourceLocales = new HashMap<String, HashSet<Locale>>();

    static {
        // Japan
        sourceNames.put("nikkei", "Nikkei");
        sourceNames.put("nikkei.bp.business", "Nikkei Business Online");
        sourceNames.put("nikkei.bp.itpro", "ITpro");
        sourceNames.put("nikkei.bp.kenplatz", "Nikkei Architecture");
        sourceNames.put("nikkei.bp.tech", "Nikkei Technology Online");

        // Both the Japan country locale and the bare Japanese language locale are listed, so
        // either one counts as a match.
        sourceLocales.put("nikkei", new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.business", new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.itpro", new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.kenplatz", new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.tech", new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
    }


    /**
     * Returns the name of the source to present to users. If sourceId is not an element of sourceNames, or the current locale is one of
     * the locales listed for it in sourceLocales, then the source name of the passed-in source is returned. Otherwise the name from
     * sourceNames is returned.
     *
     * @return String with source name suitable for user-presenting interfaces, or an empty string if the source has no sourceId.
     */
    public static String getSourceName(WebClipSource source) {
        String sourceId = source.getSourceId();
        if (sourceId == null) {
            logger.error("getSourceName - sourceId is null; returning empty string", null);
            return "";
        }

        String sourceName;
        // Sources without a fixed name always show the name the server sent.
        if (!sourceNames.containsKey(sourceId)) {
            sourceName = source.getSourceName();

        } else {

            HashSet<Locale> locales = sourceLocales.get(sourceId);
            // In Japanese locales the server's name is shown, probably localized; everywhere else
            // the fixed name from the map is used.
            if (locales != null && locales.contains(LocaleHelper.getLocaleOrDefault())) {
                sourceName = source.getSourceName();

            } else {
                sourceName = sourceNames.get(sourceId);
            }
        }

        return sourceName;
    }
}
