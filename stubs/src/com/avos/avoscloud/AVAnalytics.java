// Stand-in for the LeanCloud SDK (com.avos.avoscloud, a hosted analytics service, not rebuilt):
// page views are recorded nowhere.
package com.avos.avoscloud;

public class AVAnalytics {
    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }
}
