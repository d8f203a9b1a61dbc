// Stand-in for ThirtyInch (not served here): finds the interface of a class (or of its superclasses) that extends
// the given interface, so a fragment can check that it implements a view interface.
package net.grandcentrix.thirtyinch.util;

public final class AnnotationUtil {
    private AnnotationUtil() {
    }

    public static Class<?> getInterfaceOfClassExtendingGivenInterface(Class<?> clazz, Class<?> givenInterface) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> candidate : c.getInterfaces()) {
                if (candidate == givenInterface) {
                    return candidate;
                }
                if (givenInterface.isAssignableFrom(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }
}
