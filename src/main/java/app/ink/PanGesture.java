/*
 * Turns a pen stroke into tap and drag calls on a PageController, with the gesture acting as its
 * own stroke listener: a stroke start begins a pending tap, each drawn point becomes a drag, an
 * emptied buffer selects items under the tap, and the stroke end resets the selection controller
 * when nothing is selected.
 */
package app.ink;

import com.evernote.eninkcontrol.pageview.PageController;

public class PanGesture extends PenInputHandler implements StrokeListener {

    private PageController view;
    float [] offset = new float[]{0,0};
    
    public PanGesture( PageController controller ) {
        view = controller;
        // The gesture passes itself as the listener, so the callbacks below are what the inherited
        // input machinery calls once start() has run.
        configure(this, 0, 20, 2000, true, true);
        start();
    }

    @Override
    public boolean beginStroke (int x, int y, int pressure) {
        view.getViewedPage();
        // The offset is zeroed on every stroke, so tap and drag coordinates reach the controller
        // unchanged.
        offset[0] = 0;
        offset[1] = 0;
        return view.beginPendingTap((int) (x + offset[0]), (int)( y + offset[1]));
    }

    @Override
    public boolean drawPoint (int x, int y, int pressure, double sizeRatio) {
        view.handleDrag( (int)(x + offset[0]), (int)(y + offset[1])  );
        return true;
    }

    @Override
    public void cancel () {
        waitForRender(10*1000);
    }

    @Override
    public void onBufferReset () {
    }

    @Override
    public boolean onBufferEmpty () {
        // The controller's result is returned unchanged as this callback's result.
        return view.selectItemsUnderTap();          
    }

    @Override
    public void onSegmentTimeout (StrokeSegment segment) {
    }

    @Override
    public boolean shouldYield () {
        return false;
    }

    @Override
    public void onSegmentComplete (StrokeSegment seg) {
    }

    @Override
    public void onSegmentUpdated (StrokeSegment segment) {
    }

    @Override
    public void onStrokeEnd () {
        // A stroke that left no active selection clears the selection controller's state.
        if (!view.hasActiveSelection()) view.selectionController.reset();
    }

    @Override
    public void onDirtyArea (int x, int y) {        
    }

    @Override
    public void onStop () {
    }

    @Override
    public void attachInput (BaseInputHandler inputHandler) {       
    }

}
