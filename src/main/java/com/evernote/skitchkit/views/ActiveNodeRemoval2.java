package com.evernote.skitchkit.views;

/**
 * Ends the moment a deselected node stays drawn (see ActiveNodeRemoval).
 */
class ActiveNodeRemoval2 implements Runnable {
    private final DaltetroActiveDrawingView view;

    ActiveNodeRemoval2(DaltetroActiveDrawingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setDelayedOperation(null);
        view.postInvalidate();
    }
}
