/*
 * Routes Android motion events to one of three pen handlers, choosing the handler on each pen-down
 * from the page controller's mode and keeping it for the following moves and ups. onMotionEvent
 * converts event actions into codes 1 for down, 4 for move and 2 for up, along with milliseconds
 * since the down, and handleInput forwards them to the active handler. initHandlers must run
 * before any input reaches a handler, and release drops all three so input is ignored until they
 * are created again.
 */
package app.ink;

import android.graphics.Point;
import android.view.MotionEvent;
import com.evernote.eninkcontrol.config.ConfigStore;
import com.evernote.eninkcontrol.pageview.PageController;
import app.signature.CompatApi;

public class TouchDispatcher extends BaseInputHandler {
    private BaseInputHandler activeHandler = null;
    private BaseInputHandler selectHandler;
    private BaseInputHandler strokeHandler;
    private BaseInputHandler panHandler;

    private PageController view;
    int elapsedTime = 0;
    /**
     * Event time of the last ACTION_DOWN, used as the zero point for elapsedTime.
     */
    long downTime = 0;
    
    public TouchDispatcher( PageController controller ) {
        view = controller;
        new Point();
        ConfigStore.getInstance(controller.host.getContext());
    }

    @Override
    public void cancel () {
        if( activeHandler != null ) activeHandler.cancel();
    }

    @Override
    public boolean needsRedraw () {
        if( activeHandler != null ) return activeHandler.needsRedraw(); 
        return false;
    }
    
    public boolean isBusy() {
        // Busy means the active handler reports itself incomplete; with no active handler it is
        // never busy.
        if( activeHandler != null ) return activeHandler.isComplete() == false; 
        return false;
    }
    
    public boolean onMotionEvent (MotionEvent event) {
        // Masking drops the pointer index bits so multi-touch actions compare against the plain
        // action constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:    
                downTime = event.getEventTime();
                elapsedTime = 0;
                
                // A stylus tool on the first pointer sets the eraser flag, which is copied to the
                // handler chosen on this down.
                if( CompatApi.getToolType( event, 0 ) == MotionEvent.TOOL_TYPE_STYLUS ) {
                    super.eraser = true;
                }
                else 
                    super.eraser = false;
                
                handleInput( event.getX(), event.getY(), event.getPressure(), elapsedTime, 1 ); // down
                return true;
            case MotionEvent.ACTION_MOVE:
                // Move time is measured from the ACTION_DOWN event time.
                int deferredTime = (int)(event.getEventTime() - downTime);
                if( activeHandler != null && activeHandler.needsRedraw() ) {
                    elapsedTime = deferredTime;
                    handleInput( event.getX(), event.getY(), event.getPressure(), elapsedTime, 4 ); // move
                }
                else {
                    elapsedTime = deferredTime;
                    handleInput( event.getX(), event.getY(), event.getPressure(), elapsedTime, 4 ); // move
                }
                return true;
            case MotionEvent.ACTION_UP:
                elapsedTime = (int)(event.getEventTime()-downTime);
                handleInput( event.getX(), event.getY(), event.getPressure(), elapsedTime, 2 ); // up
                return true;
            // A secondary pointer lifting ends input like a normal up, using the first pointer's
            // coordinates.
            case MotionEvent.ACTION_POINTER_UP:
                elapsedTime = (int)(event.getEventTime()-downTime);
                handleInput( event.getX(), event.getY(), event.getPressure(), elapsedTime, 2 ); // up
                return true;
            default:
                // Other actions are consumed without being forwarded.
                return true;
        }
    }
    
    @Override
    public void handleInput (float x, float y, float pressure, int elapsedTime, int action) {
        // On a down the page at the touch point is refreshed before a handler is chosen.
        if( action == 1 ) view.refreshPageAt( x, y );
        if( action == 1 ) {
            // pick the handler for the current page mode; the first input mode is the one in use
            switch( 1 ) {
                case 1:
                    // Draw mode routes to the handler in selectHandler, select mode to
                    // strokeHandler and text mode to panHandler; any other mode leaves no handler,
                    // so input is dropped until the next down.
                    if ( view.isDrawMode() ) {
                        activeHandler = selectHandler;
                    } else if ( view.isSelectMode() ) {
                        activeHandler = strokeHandler;
                    } else if( view.isTextMode() ){
                        activeHandler = panHandler;
                    } else{
                        activeHandler = null;
                    }
                    if( activeHandler!= null ) activeHandler.eraser = eraser;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    activeHandler = null;
                    break;
                default:
                    activeHandler = null;
            }
        }
        
        // Moves and ups go to whatever handler the last down chose, which is null before any down,
        // after release, or when no handlers were created.
        if (activeHandler != null) {
            activeHandler.handleInput(x, y, pressure, elapsedTime, action);
        } 
    }


    @Override
    public void release () {
        if( selectHandler != null ) {
            selectHandler.release();
            selectHandler = null;
        }
        if( strokeHandler != null ) {
            strokeHandler.release();
            strokeHandler = null;
        }
        if( panHandler != null ) {
            panHandler.release();
            panHandler = null;
        }

        activeHandler = null;
    }

    public void initHandlers () {
        selectHandler = new EinkPenHandler( view );

        strokeHandler = new ScreenPenHandler( view );

        panHandler = new PanGesture( view );
        activeHandler = null;
        // Once the handlers exist, an assigned stroke listener is given this dispatcher as its
        // input.
        if( strokeListener != null ) strokeListener.attachInput( this );  
    }
}
