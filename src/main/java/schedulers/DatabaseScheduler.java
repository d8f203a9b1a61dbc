package schedulers;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One scheduler per open database: work subscribed on it runs on that database's own background
 * thread, one task at a time, so reads and writes of one database never overlap.
 */
public final class DatabaseScheduler {

    private static final Map<SQLiteDatabase, Scheduler> SCHEDULERS = new WeakHashMap<>();

    private DatabaseScheduler() {
    }

    public static synchronized Scheduler forDatabase(SQLiteDatabase database) {
        Scheduler scheduler = SCHEDULERS.get(database);
        if (scheduler == null) {
            // The thread names the path, not the database, so the map's key stays collectable.
            final String name = "db-" + database.getPath();
            scheduler = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }));
            SCHEDULERS.put(database, scheduler);
        }
        return scheduler;
    }
}
