/*
 * Reaches the phone number library bundled with the Android platform through reflection. A static
 * initializer looks up the classes and methods once and fetches the shared util instance, setting
 * reflectionReady only if every lookup succeeds. parse, format and isValidNumberForRegion all go
 * through invokeReflective, which returns null when setup failed or the call threw. Parsed numbers
 * travel as plain Objects from parse back into format and isValidNumberForRegion.
 */
package com.evernote.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wrapper around libphonenumber using reflection.
 */
@SuppressWarnings("unchecked")
public class PhoneNumberReflector {

    public static final int ZERO = 0;

    protected static final logging.Logger2 LOG = new logging.Logger2(PhoneNumberReflector.class.getSimpleName(), null);

    /**
     * The cached classes, methods and instance are set once in the static block and only read
     * afterwards, so every call shares them.
     */
    private static Class<?> phoneNumberClass;
    private static Class<? extends Enum> phoneNumberFormatClass;
    private static Class<?> phoneNumberUtilClass;
    private static Method parseMethod;
    private static Method formatMethod;
    private static Method isValidForRegionMethod;
    private static Object phoneNumberUtilInstance;
    /**
     * Guards every reflective call; false when any lookup in the static block failed, in which
     * case invokeReflective returns null without invoking anything.
     */
    private static boolean reflectionReady;

    static {
        try {
            phoneNumberClass = Class.forName("com.android.i18n.phonenumbers.Phonenumber$PhoneNumber");
            phoneNumberFormatClass = (Class<? extends Enum>) Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil$PhoneNumberFormat");
            phoneNumberUtilClass = Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil");
            parseMethod = phoneNumberUtilClass.getMethod("parse", String.class, String.class);
            // looked up only to make sure these methods exist
            formatMethod = phoneNumberUtilClass.getMethod("format", phoneNumberClass, phoneNumberFormatClass);
            phoneNumberUtilClass.getMethod("isValidNumber", phoneNumberClass);
            isValidForRegionMethod = phoneNumberUtilClass.getMethod("isValidNumberForRegion", phoneNumberClass, String.class);
            phoneNumberUtilClass.getMethod("getRegionCodeForNumber", phoneNumberClass);
            Method getInstanceMethod = phoneNumberUtilClass.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver; the object it returns
            // is the receiver for all later reflective calls.
            phoneNumberUtilInstance = getInstanceMethod.invoke(null);
            // Set last, so it becomes true only after every lookup above has succeeded.
            reflectionReady = true;
        } catch (Exception e) {
            LOG.error("error reflectively loading PhoneNumberUtil", e);
            reflectionReady = false;
        }
    }

    /**
     * The phone number that {@code number} spells, read in {@code defaultRegion} unless it starts with "+"; null when
     * it is no phone number.
     */
    public static Object parse(String number, String defaultRegion) {
        return invokeReflective(parseMethod, number, defaultRegion);
    }

    public static String format(Object phoneNumber, String formatName) {
        // formatName must match a constant name of the PhoneNumberFormat enum exactly, otherwise
        // Enum.valueOf throws IllegalArgumentException.
        Enum numberFormat = Enum.valueOf(phoneNumberFormatClass, formatName);
        return invokeReflective(formatMethod, phoneNumber, numberFormat).toString();
    }

    public static boolean isValidNumberForRegion(Object phoneNumber, String region) {
        return (Boolean) invokeReflective(isValidForRegionMethod, phoneNumber, region);
    }

    /**
     * The unchecked cast takes T from the caller's expected type, so a mismatched return type
     * surfaces as a ClassCastException at the caller.
     */
    private static <T> T invokeReflective(Method method, Object... args) {
        if (reflectionReady) {
            try {
                return (T) method.invoke(phoneNumberUtilInstance, args);
            } catch (InvocationTargetException e) {
                // only log unexpected phonenumbers exceptions
                Throwable cause = e.getCause();
                // A NumberParseException is the usual outcome of unparsable input, so it yields
                // null silently; any other cause is logged first.
                if (cause != null &&
                        !cause.getClass().getName().equals("com.android.i18n.phonenumbers.NumberParseException")) {
                    LOG.error(method.getName() + " threw", cause);
                }
                return null;
            } catch (Exception e) {
                LOG.error("error invoking " + method.getName(), e);
                return null;
            }
        } else {
            return null;
        }
    }
}
