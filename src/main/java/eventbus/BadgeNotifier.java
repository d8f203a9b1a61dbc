package eventbus;

import android.os.Handler;
import android.os.Looper;

import com.obnevio.rxbus.RxBusSubscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger2;

/**
 * The app's event bus: objects register, and each of their {@link RxBusSubscribe} methods receives
 * the posted events of its parameter's type, on the main thread, where the screens update their
 * views. The last event of each type is kept, so that a sticky subscriber registered later still
 * receives it, until it is removed.
 */
public final class BadgeNotifier {

    private static final Logger2 LOG = Logger2.getLogger(BadgeNotifier.class);

    private static final BadgeNotifier INSTANCE = new BadgeNotifier();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    public static BadgeNotifier getInstance() {
        return INSTANCE;
    }

    public static BadgeNotifier getDefault() {
        return INSTANCE;
    }

    public static BadgeNotifier bus() {
        return INSTANCE;
    }

    public static BadgeNotifier instance() {
        return INSTANCE;
    }

    /** Subscribes the object's annotated methods; a second registration of the same object is ignored. */
    public void register(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return;
            }
        }
        List<Subscription> added = new ArrayList<>();
        for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                RxBusSubscribe annotation = method.getAnnotation(RxBusSubscribe.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                method.setAccessible(true);
                added.add(new Subscription(subscriber, method, annotation.sticky()));
            }
        }
        subscriptions.addAll(added);
        for (Subscription subscription : added) {
            if (!subscription.sticky) {
                continue;
            }
            for (Object event : stickyEvents.values()) {
                if (subscription.eventType().isInstance(event)) {
                    deliver(subscription, event);
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                subscriptions.remove(subscription);
            }
        }
    }

    /** Hands the event to every subscriber of its type and keeps it as its type's last event. */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        stickyEvents.put(event.getClass(), event);
        for (Subscription subscription : subscriptions) {
            if (subscription.eventType().isInstance(event)) {
                deliver(subscription, event);
            }
        }
    }

    public void send(Object event) {
        post(event);
    }

    public void removeStickyEvent(Class<?> eventType) {
        stickyEvents.remove(eventType);
    }

    private void deliver(final Subscription subscription, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            subscription.invoke(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subscription.invoke(event);
                }
            });
        }
    }

    private final class Subscription {
        final Object subscriber;
        final Method method;
        final boolean sticky;

        Subscription(Object subscriber, Method method, boolean sticky) {
            this.subscriber = subscriber;
            this.method = method;
            this.sticky = sticky;
        }

        Class<?> eventType() {
            return method.getParameterTypes()[0];
        }

        void invoke(Object event) {
            // An object unregistered after the event was queued no longer receives it.
            if (!subscriptions.contains(this)) {
                return;
            }
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                LOG.error("subscriber " + method + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                LOG.error("subscriber " + method + " not reachable", e);
            }
        }
    }
}
