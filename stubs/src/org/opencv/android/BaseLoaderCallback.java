// Stand-in for OpenCV's Android loader glue (org.opencv.android), which no registry serves: the
// default callback, which on failure logs and closes the Activity it was made with.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV initialization failed, status " + status);
            if (mAppContext instanceof Activity) {
                ((Activity) mAppContext).finish();
            }
        }
    }

    @Override
    public void onPackageInstall(int operation, InstallCallbackInterface callback) {
        callback.cancel();
    }
}
