package app.animation;

import android.view.animation.Interpolator;


public class BezierInterpolator implements Interpolator {

    private float[] xCurve = new float[60];
    private float[] yCurve = new float[60];

    public interface UpdateListener {
        void onUpdate();
    }

    private UpdateListener listener;

    public BezierInterpolator(float nx1, float ny1, float nx2, float ny2) {
        // Samples the cubic Bezier with fixed end points (0,0) and (1,1) at u = 0, 1/60 … 59/60; u
        // = 1 is never sampled, so the last entry lies below 1.
        for (int i = 0; i < 60; i++) {
            float u = i / 60f;
            xCurve[i] = (float) ((3 * (1 - u) * Math.pow(u, 2) * nx2) + (3 * Math.pow(1 - u, 2) * u * nx1)
                    + Math.pow(u, 3));
            yCurve[i] = (float) ((3 * (1 - u) * Math.pow(u, 2) * ny2) + (3 * Math.pow(1 - u, 2) * u * ny1)
                    + Math.pow(u, 3));
        }
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }


    @Override
    public float getInterpolation(float input) {
        if (input <= 0) {
            return 0;
        } else if (input >= 1) {
            return 1;
        }
        // Binary search for adjacent samples i, j with xCurve[i] <= input < xCurve[j]; assumes
        // xCurve rises with index.
        int i = 0, j = xCurve.length - 1, k;
        while (j - i > 1) {
            k = (i + j) / 2;
            if (input < xCurve[k]) {
                j = k;
            } else {
                i = k;
            }
        }
        float x = xCurve[j] - xCurve[i];
        float r;
        // Equal x samples would divide by zero, so the lower y is used directly.
        if (x == 0) {
            r = yCurve[i];
        } else {
            // Fraction of the way between the two samples, e.g. input 0.5 between x 0.4 and 0.6
            // gives 0.5.
            r = (input - xCurve[i]) / x;
            r = (yCurve[j] - yCurve[i]) * r + yCurve[i];
        }
        if (listener != null) {
            listener.onUpdate();
        }


        return r;
    }
}
