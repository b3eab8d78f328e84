// Stand-in for OpenCV's Android loader glue (org.opencv.android), which no registry serves: the
// OpenCV Manager install prompt's callback (never used here, the natives come with the app).
package org.opencv.android;

public interface InstallCallbackInterface {
    void install();

    void cancel();
}
