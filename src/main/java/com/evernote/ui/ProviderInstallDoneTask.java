/*
 * RxJava action that runs when the provider update completes: it logs that fact and resumes the
 * home activity's main launch flow with a null argument.
 */
package com.evernote.ui;

class ProviderInstallDoneTask implements io.reactivex.functions.Action {

    final HomeActivity activity;

    ProviderInstallDoneTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        HomeActivity.LOG.debug("getProviderUpdateCompletable(): ProviderInstaller.installIfNeeded() done", null);
        this.activity.resumeMainLaunchFlow(null);
    }
}
