// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// an image file of a scanned page.
package com.thegrizzlylabs.geniusscan.sdk.core;

import android.content.Context;

public interface Scan {
    String getAbsolutePath(Context context);
}
