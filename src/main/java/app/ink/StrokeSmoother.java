/*
 * Smooths a pen stroke by fitting cubic Bezier control points between consecutive input points and
 * emitting up to three interpolated points per input. startStroke must be called first to seed the
 * previous point and control state; each smoothPoint call then fills newX, newY and newP from
 * index 0 and returns how many entries are valid. Work is done at nine times the input scale, and
 * output points within a Manhattan distance of 1 of the last kept point are dropped.
 */
package app.ink;

//Bezier curve approximation
public class StrokeSmoother {
    float prevCtrlX, prevX, prevCtrlY, prevY, prevCtrlP, prevP;
    
    public float [] newX   = new float [3];
    public float [] newY   = new float [3];
    public float [] newP   = new float [3];
    float [] ctrlX = new float [3]; //control points
    float [] ctrlY = new float [3]; //control points
    float [] ctrlP = new float [3]; //control points
    
    float lastX, lastY, lastP;

    /**
     * Worked example: after startStroke(0,0,p) a call with (9,0) yields ctrlX 0, 9 and 24, giving
     * x outputs 0.44, 1.44 and 3.11 with y 0.44; the first is within 1 of (0,0) and dropped, so 2
     * is returned.
     */
    public int smoothPoint (float rawX, float rawY) {
        //convert coordinates to the scale the curve fitter works with
        final float kPointScale = 9.0f;
        final float x = rawX * kPointScale;
        final float y = rawY * kPointScale;
        // pressure keeps the scaled value from the start of the stroke
        final float p = lastP;
        
        /* use bezier approximation to get smooth lead-in */
        final float controlX1 = (x - prevX) / 3.0f + prevX; 
        final float controlY1 = (y - prevY) / 3.0f + prevY; 
        final float controlP1 = (p - prevP) / 3.0f + prevP; 
        
        final float controlX2 = (x - prevX) * 2.0f / 3.0f + prevX; 
        final float controlY2 = (y - prevY) * 2.0f / 3.0f + prevY; 
        final float controlP2 = (p - prevP) * 2.0f / 3.0f + prevP; 
        
        ctrlX[0] = (prevX - prevCtrlX) / 3.0f + prevCtrlX;
        ctrlY[0] = (prevY - prevCtrlY) / 3.0f + prevCtrlY;
        ctrlP[0] = (prevP - prevCtrlP) / 3.0f + prevCtrlP;
        
        // Each control value moves a third of the way from the previous one toward the next Bezier
        // control point, giving three points that trail the raw input.
        ctrlX[1] = (controlX1 - (float)ctrlX[0]) / 3.0f + ctrlX[0];
        ctrlY[1] = (controlY1 - (float)ctrlY[0]) / 3.0f + ctrlY[0];
        ctrlP[1] = (controlP1 - (float)ctrlP[0]) / 3.0f + ctrlP[0];

        ctrlX[2] = (controlX2 - (float)ctrlX[1]) / 3.0f + ctrlX[1];
        ctrlY[2] = (controlY2 - (float)ctrlY[1]) / 3.0f + ctrlY[1];
        ctrlP[2] = (controlP2 - (float)ctrlP[1]) / 3.0f + ctrlP[1];

        prevCtrlX = ctrlX[2];
        prevX = x;
        prevCtrlY = ctrlY[2];
        prevY = y;
        prevCtrlP = ctrlP[2];
        prevP = p;
        
        // get rid of offsets and return points
        int i, idx;
        float newX0 = 0, newY0 = 0, newP0 = 0;
        final float kSmooth = 4.0f;
        for (i = 0, idx = 0; i < 3; i++) {
            // The added 4 before dividing by the scale shifts each output by 4/9 of a unit in x, y
            // and pressure.
            newX0 = (ctrlX[i] + kSmooth) / kPointScale;
            newY0 = (ctrlY[i] + kSmooth) / kPointScale;
            newP0 = (ctrlP[i] + kSmooth) / kPointScale;

            final float kMinPointDiffThreshold = 1.0f;
            final float xd = newX0 - lastX;
            final float yd = newY0 - lastY;
            // drop points that are within a small distance of the last kept point
            if( Math.abs( xd ) + Math.abs( yd ) <=  kMinPointDiffThreshold  ) 
            {
                // too close, skipped
            }
            else
            {
                newX[idx] = newX0;
                lastX = newX0;
    
                newY[idx] = newY0;
                lastY = newY0;

                newP[idx] = newP0;
                idx++;
            }
        }

        // Between 0 and 3 points are valid; stale values may remain past idx.
        return idx;
    }

    public int startStroke(float rawX, float rawY, float rawP) {
        // The starting point also becomes the previous control point, so the first curve starts
        // with no lead-in slope.
        prevCtrlX = prevX = rawX * 9.0f;
        prevCtrlY = prevY = rawY * 9.0f;
        lastX = rawX;
        lastY = rawY;

        prevP = lastP = prevCtrlP = rawP * 9.0f;

        newX[0] = rawX;
        newY[0] = rawY;
        newP[0] = rawP;
        // The raw start point is returned as a single output point.
        return 1;
    }
}
