package com.evernote;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Robolectric makes the app's Application anew for each test, in one JVM, and the Application installs its
 * URL stream handler factory, which a JVM takes only once. After each test the factory is cleared, so that the
 * next test's Application installs its own, as a new process of the app does.
 */
public class UrlStreamFactoryReset extends RunListener {

    @Override
    public void testFinished(Description description) throws Exception {
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
    }
}
