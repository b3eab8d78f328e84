// Stand-in for PhotoPicker (com.lidong.photopicker), which no registry serves: which images the picker
// lists (at least minWidth x minHeight pixels, at most minSize bytes as the app's callers use it, of one of
// the mime types); 0 or null means no limit.
package com.lidong.photopicker;

import java.io.Serializable;

public class ImageConfig implements Serializable {
    public int minWidth;
    public int minHeight;
    public String[] mimeType;
    public long minSize;
}
