package flags;

/**
 * Process-wide notification flags. notificationPosted is set once the push service has raised a local notification.
 */
public final class NotificationFlags {

    public static volatile boolean notificationPosted;

    private NotificationFlags() {
    }
}
