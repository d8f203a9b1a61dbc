/*
 * A FutureTask that adds no state of its own, together with a comparator that orders download
 * runnables for a priority queue. The comparator ranks two DownloadManagerImpl.PriorityRunnable
 * items by their request's priority, highest first, and then by request id, lowest first. Any pair
 * where either item is not a PriorityRunnable compares as equal.
 */
package download;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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

        public int compare(Object first, Object second)
        {
            Runnable runnable1 = (Runnable)first;
            Runnable runnable2 = (Runnable)second;
            int i;
            boolean bothPrioritized;
            // Both items must be PriorityRunnable for the fields below to be read. Otherwise i
            // stays 0 and the queue treats the pair as equal.
            if (runnable1 instanceof DownloadManagerImpl.PriorityRunnable && runnable2 instanceof DownloadManagerImpl.PriorityRunnable)
                bothPrioritized = true;
            else
                bothPrioritized = false;
            i = 0;
            if (bothPrioritized)
            {
                // higher priority first, then lower id (earlier request) first
                i = ((DownloadManagerImpl.PriorityRunnable)runnable2).request.priority - ((DownloadManagerImpl.PriorityRunnable)runnable1).request.priority;
                if (i == 0)
                    i = ((DownloadManagerImpl.PriorityRunnable)runnable1).request.id - ((DownloadManagerImpl.PriorityRunnable)runnable2).request.id;
            }
            return i;
        }

        PriorityComparator()
        {
        }
    }

}
