package queries;

/**
 * The SQL of the task lists, on the task table (data_type 0 = task; task_state 0 = finished),
 * one row a task with the first note linked to it (task_guid, note_guid, note_share_id,
 * note_title; null when none) and task_note_count, the number of notes linked to it. Times are
 * in milliseconds; days are the device's local days.
 */
public final class TaskFilters {
    private static final String NOW = "(strftime('%s','now') * 1000)";
    private static final String START_OF_TODAY = "(strftime('%s','now','localtime','start of day','utc') * 1000)";
    private static final String START_OF_TOMORROW = "(strftime('%s','now','localtime','start of day','+1 day','utc') * 1000)";
    private static final String START_IN_SEVEN_DAYS = "(strftime('%s','now','localtime','start of day','+7 days','utc') * 1000)";

    private static final String SELECT = "SELECT task.*, task_note.task_guid, task_note.note_guid, task_note.note_share_id,"
            + " task_note.note_title, COUNT(task_note.note_guid) AS task_note_count"
            + " FROM task LEFT JOIN task_note ON task_note.task_guid = task.guid WHERE task.data_type = 0 AND task.active = 0";
    private static final String GROUP = " GROUP BY task.guid";
    private static final String UNFINISHED = " AND task.task_state != 0";

    /** Every unfinished task. */
    public static final String DEFAULT = SELECT + UNFINISHED + GROUP + " ORDER BY task.sort_index";

    /** Finished tasks, the latest first. */
    public static final String COMPLETE_TASKS = SELECT + " AND task.task_state = 0" + GROUP + " ORDER BY task.finished_time DESC";

    /** Unfinished tasks whose due time has passed. */
    public static final String EXPIRED = SELECT + UNFINISHED + " AND task.due_time > 0 AND task.due_time < " + NOW
            + GROUP + " ORDER BY task.due_time";

    public static final String expiredQuery = EXPIRED;

    /** Unfinished tasks due today. */
    public static final String TODAY_TASKS = SELECT + UNFINISHED + " AND task.due_time >= " + START_OF_TODAY
            + " AND task.due_time < " + START_OF_TOMORROW + GROUP + " ORDER BY task.due_time";

    /** Unfinished tasks due from today through the sixth day after it. */
    public static final String NEXT_SEVEN_DAYS_TASKS = SELECT + UNFINISHED + " AND task.due_time >= " + START_OF_TODAY
            + " AND task.due_time < " + START_IN_SEVEN_DAYS + GROUP + " ORDER BY task.due_time";

    /** The tasks of the list whose id is the one argument. */
    public static final String TASKS_IN_LIST = SELECT + " AND task.task_list_id = ?" + GROUP + " ORDER BY task.sort_index";

    private TaskFilters() {
    }
}
