/*
 * Builds a pan-and-zoom Matrix from one or two touch contacts, using mode and start state
 * inherited from RotateZoomGesture. startGesture must run first: it stores whether screen or view
 * coordinates are read and seeds start with them. updateMatrix then reads the same choice and
 * either translates for mode 1 or hands both contacts to onMove.
 */
package app.zoom.gesture;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.mutitouch.TouchContact;

public class PanZoomGesture extends RotateZoomGesture {

  boolean rawCoords;


  /**
   * Applies pan and zoom, without rotation, for the current touch positions.
   * 
   * @param t1
   * @param t2
   * @param mat
   * @return the current mode
   */
  public int updateMatrix(TouchContact t1, TouchContact t2, Matrix mat) {

    if (mode == 0) {
      return mode;
    }

    // Mode 4 becomes 5, and 5 matches no branch below, so that call applies no transform and
    // returns 5.
    if (mode == 4) {
      mode = 5;
    }

    if (mode == 1) {
      // Restarting from startMatrix makes each translation absolute from singleStart, so moves
      // never pile up.
      mat.set(startMatrix);
      if (rawCoords) {
        // X and Y are both taken from t1.
        mat.postTranslate(t1.screenLocation[0] - singleStart.x, t1.screenLocation[1] - singleStart.y);
      } else {
        mat.postTranslate(t1.pos.x - singleStart.x, t1.pos.y - singleStart.y);
      }
    } else if (mode == 2 || mode == 3 || mode == 6 || mode == 7) {
      if (rawCoords) {
        onMove(t1.screenLocation[0], t1.screenLocation[1], t2.screenLocation[0], t2.screenLocation[1], mat, false,
            Math.max(t1.lastTime, t2.lastTime));
      } else {
        onMove(t1.pos.x, t1.pos.y, t2.pos.x, t2.pos.y, mat, false,
            Math.max(t1.lastTime, t2.lastTime));
      }

    }

    return mode;

  }


  public boolean startGesture(TouchContact t1, TouchContact t2, int allowedMode, Matrix startMatrix, boolean rawCoords) {

    this.rawCoords = rawCoords;
    // A call while a gesture is active cancels it: mode drops to 0 and false is returned, though
    // rawCoords is already overwritten.
    if (mode != 0) {
      mode = 0;
      return false;
    }
    allowedModes = allowedMode;
    transforming = false;

    if (rawCoords) {
      start(t1.screenOrigin[0], t1.screenOrigin[1], t2.screenOrigin[0], t2.screenOrigin[1], (int) t1.downTime,
          (int) t2.downTime, startMatrix);
    } else {
      start(t1.startPos.x, t1.startPos.y, t2.startPos.x, t2.startPos.y, (int) t1.downTime, (int) t2.downTime,
          startMatrix);
    }

    return mode != 0;
  }



}
