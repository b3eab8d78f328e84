// Stand-in for the LeanCloud SDK (com.avos.avoscloud, a hosted analytics service, not rebuilt):
// initialising does nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String appId, String appKey) {
    }
}
