/*
 * Runnable that, when run, tells its controller's host to refresh the page.
 */
package com.evernote.eninkcontrol.pageview;

class PageUpdateTask implements Runnable {

    final PageController pageView;

    PageUpdateTask(PageController pageController) {
        this.pageView = pageController;
    }

    @Override
    public void run() {
        pageView.host.refreshPage();
    }
}
