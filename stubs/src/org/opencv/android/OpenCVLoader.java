// Stand-in for OpenCV's Android loader glue (org.opencv.android), which no registry serves and the
// openpnp desktop jar lacks: instead of the OpenCV Manager app it loads the openpnp natives.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_1_0 = "3.1.0";

    /** Loads the natives; false when they cannot be loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Loads the natives at once (any version) and reports SUCCESS or INIT_FAILED to the callback. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(initDebug() ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return true;
    }
}
