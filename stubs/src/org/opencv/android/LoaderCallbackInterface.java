// Stand-in for OpenCV's Android loader glue (org.opencv.android), which no registry serves: the
// callback that OpenCVLoader.initAsync reports to.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xFF;

    void onManagerConnected(int status);

    void onPackageInstall(int operation, InstallCallbackInterface callback);
}
