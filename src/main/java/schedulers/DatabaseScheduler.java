package schedulers;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One scheduler per open database: work subscribed on it runs on that database's own background
 * thread, one task at a time, so reads and writes of one database never overlap; what a task subscribes on it
 * runs within that task.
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
            final Thread[] own = new Thread[1];
            Executor executor = Executors.newSingleThreadExecutor(runnable -> {
                own[0] = new Thread(runnable, name);
                own[0].setDaemon(true);
                return own[0];
            });
            // work subscribed from that thread itself (a task that waits on another query of it) runs there at once
            scheduler = Schedulers.from(command -> {
                if (Thread.currentThread() == own[0]) {
                    command.run();
                } else {
                    executor.execute(command);
                }
            });
            SCHEDULERS.put(database, scheduler);
        }
        return scheduler;
    }
}
