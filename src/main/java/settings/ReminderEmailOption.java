package settings;

/**
 * Whether the service mails the user a daily digest of their reminders; sent by name as the value of the
 * RECEIVE_REMINDER_EMAIL user setting.
 */
public enum ReminderEmailOption {
    DO_NOT_SEND,
    SEND_DAILY_EMAIL
}
