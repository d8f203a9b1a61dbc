/*
 * Works out which locale the app should use and answers language questions about it.
 * getLocaleOrDefault asks getPreferredLocale first, which reads a numeric test preference through
 * overrideLocaleTest only in dev or test builds. In any other case, or when that lookup gives
 * null, it falls back to the JVM default locale. Every is* check goes through getLocaleOrDefault,
 * so a test override changes all of their answers.
 */
package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.PreferenceRegistry;

import logging.Logger2;

import java.util.Locale;

public class LocaleHelper {

    static {
        Logger2.forClass(LocaleHelper.class);
    }

    /**
     * 获取当前有效语言对应的 Locale，未设置覆盖时使用系统默认 Locale。
     */
    public static Locale getLocaleOrDefault() {
        Locale res = getPreferredLocale();
        if (res == null) {
            res = Locale.getDefault();
        }
        return res;
    }

    /**
     * 获取测试设置中覆盖的 Locale，未启用时返回 null。
     */
    @Nullable
    public static Locale getPreferredLocale() {
        if (Global2.features().isDevBuild() || Global2.features().isTestBuild()) {
            return overrideLocaleTest();
        }
        
        return null;
    }


    private static Locale overrideLocaleTest() {
        String val = PreferenceRegistry.TestPrefs.overrideLocale.value();
        // Integer.parseInt throws NumberFormatException if the preference is not numeric. Codes 0
        // to 5 each map to a fixed locale; for example "3" gives Locale.TAIWAN. Any other number
        // gives null, so getLocaleOrDefault uses the system default.
        return switch (Integer.parseInt(val)) {
            case 1 -> Locale.JAPAN;
            case 2 -> Locale.KOREA;
            case 3 -> Locale.TAIWAN;
            case 4 -> Locale.SIMPLIFIED_CHINESE;
            case 5 -> {
                yield new Locale("en", "IN");
            }
            case 0 -> Locale.US;
            default -> null;
        };
    }

    public static boolean isEnglish() {
        return getLocaleOrDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    public static boolean isChinese() {
        final Locale locale = getLocaleOrDefault();
        return (locale.equals(Locale.CHINESE)
                || locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.equals(Locale.TRADITIONAL_CHINESE)
                || locale.getLanguage().equals(Locale.CHINESE.getLanguage()));
    }

    public static boolean isJapanese() {
        final Locale locale = getLocaleOrDefault();
        // Only an exact ja or ja_JP locale matches, so ja with any other country is false.
        // isChinese, by contrast, accepts any locale whose language is zh.
        return (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE));
    }

    public static boolean isChineseMainland() {
        final Locale locale = getLocaleOrDefault();
        // The country must be CN in any case, so zh_CN passes while zh_TW and zh_HK fail even
        // though their language is zh.
        return locale.getCountry().toLowerCase().equals("cn") && (locale.equals(Locale.CHINESE)
                || locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.getLanguage().equals(Locale.CHINESE.getLanguage()));
    }
}
