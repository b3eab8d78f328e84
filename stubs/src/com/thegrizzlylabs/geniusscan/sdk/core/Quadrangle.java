// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// a page outline as four corners, in fractions (0..1) of the image width and height, clockwise
// from top-left: index 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
package com.thegrizzlylabs.geniusscan.sdk.core;

import java.io.Serializable;

public class Quadrangle implements Serializable {
    public final float[] x;
    public final float[] y;

    public Quadrangle(float[] x, float[] y) {
        this.x = x.clone();
        this.y = y.clone();
    }

    /** The same outline on the image turned by the angle. */
    public Quadrangle rotate(RotationAngle angle) {
        boolean cw = angle == RotationAngle.ROTATION_90_CW;
        float[] nx = new float[4], ny = new float[4];
        for (int i = 0; i < 4; i++) {
            // Clockwise, (x, y) goes to (1 - y, x) and the old bottom-left corner becomes the top-left;
            // counter-clockwise, (x, y) goes to (y, 1 - x) and the old top-right becomes the top-left.
            int j = cw ? (i + 3) % 4 : (i + 1) % 4;
            nx[i] = cw ? 1 - y[j] : y[j];
            ny[i] = cw ? x[j] : 1 - x[j];
        }
        return new Quadrangle(nx, ny);
    }
}
