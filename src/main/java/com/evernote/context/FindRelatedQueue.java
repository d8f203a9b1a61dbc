package com.evernote.context;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Holds the query that waits while RelatedContentManager is already finding related content. Only the most recently added query is kept.
 */
public class FindRelatedQueue {

    protected static final Logger2 logger = new Logger2(FindRelatedQueue.class.getSimpleName(), null);

    public static class RelatedQuery {
        public String noteGuid;
        public int noteUsn;
        public boolean isBusinessNote;
        public WeakReference<RelatedContentManager.FindRelatedListener> listener;


        /**
         * The listener is kept weakly with the query and receives its result when the query is
         * run.
         */
        RelatedQuery(String noteGuid, int noteUsn, boolean isBusinessNote, WeakReference<RelatedContentManager.FindRelatedListener> listener) {
            this.noteGuid = noteGuid;
            this.noteUsn = noteUsn;
            this.isBusinessNote = isBusinessNote;
            this.listener = listener;
        }
    }

    /**
     * This list is not synchronized; it is reached from both the calling thread and the worker
     * threads.
     */
    private LinkedList<RelatedQuery> queue = new LinkedList<RelatedQuery>();

    /**
     * Adds the query to the queue, removing any queries queued before.
     *
     * @param relatedQuery Query to queue.
     */
    public void addQuery(RelatedQuery relatedQuery) {
        // Clearing everything before adding keeps at most one query, so only the latest request
        // waits.
        while (queue.size() >= 1) {
            RelatedQuery prevQuery = queue.remove();
            logger.debug("addQueryToQueue - queue has too many elements; removing query for noteGuid = " + prevQuery.noteGuid, null);
        }

        queue.add(relatedQuery);
    }

    public RelatedQuery takeQuery() {
        if (queue.isEmpty()) {
            // Callers should check isQueueEmpty first, since the null returned here is not
            // otherwise handled.
            logger.debug("getQueuedFindRelatedQuery - queue is empty! Try calling isQueueEmpty() first! Returning null!", null);
            return null;
        }

        return queue.remove();
    }

    /**
     * Returns whether or not the queue holds any queries
     *
     * @return Whether queue is empty
     */
    public boolean isQueueEmpty() {
        return queue.isEmpty();
    }

}
