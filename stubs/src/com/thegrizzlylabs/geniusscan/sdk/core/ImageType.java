// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// the enhancement applied to a page.
package com.thegrizzlylabs.geniusscan.sdk.core;

public enum ImageType { COLOR, BLACK_WHITE }
