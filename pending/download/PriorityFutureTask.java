package download;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask created by PriorityThreadPool so its work queue can order tasks.
 */
public class PriorityFutureTask<V> extends FutureTask<V>
{
    public PriorityFutureTask(Callable<V> callable)
    {
        super(callable);
    }

    public PriorityFutureTask(Runnable runnable, V result)
    {
        super(runnable, result);
    }

    static class PriorityComparator
        implements Comparator
    {

        /**
         * Orders two queued runnables. Only when both are PriorityRunnable are they ranked by
         * higher request priority first, then by lower sequence first. Any other pair compares as
         * equal.
         */
        public int compare(Object first, Object second)
        {
            Runnable runnable1 = (Runnable)first;
            Runnable runnable2 = (Runnable)second;
            int i;
            boolean bothPrioritized;
            if (runnable1 instanceof DownloadManager.PriorityRunnable && runnable2 instanceof DownloadManager.PriorityRunnable)
                bothPrioritized = true;
            else
                bothPrioritized = false;
            i = 0;
            if (bothPrioritized)
            {
                // higher priority first, then lower sequence first
                i = ((DownloadManager.PriorityRunnable)runnable2).request.priority - ((DownloadManager.PriorityRunnable)runnable1).request.priority;
                if (i == 0)
                    i = ((DownloadManager.PriorityRunnable)runnable1).request.sequence - ((DownloadManager.PriorityRunnable)runnable2).request.sequence;
            }
            return i;
        }

        PriorityComparator()
        {
        }
    }

}
