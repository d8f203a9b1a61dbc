/*
 * RxJava predicate that logs each error passed to it and returns true for every one, so all errors
 * match.
 */
package com.evernote.ui;

class CreateTasksErrorPredicate implements io.reactivex.functions.Predicate {

    CreateTasksErrorPredicate(HomeActivity homeActivity) {
    }

    @Override
    public boolean test(Object error) throws Exception {
        HomeActivity.LOG.error("createTasksBlockingLaunch - error", (Throwable) error);
        return true;
    }
}
