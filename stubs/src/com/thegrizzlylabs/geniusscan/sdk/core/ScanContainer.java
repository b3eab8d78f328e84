// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// a scanned page: its original and enhanced images and how it was processed.
package com.thegrizzlylabs.geniusscan.sdk.core;

public interface ScanContainer {
    Scan getOriginalImage();

    Scan getEnhancedImage();

    ImageType getImageType();

    void setImageType(ImageType imageType);

    Quadrangle getQuadrangle();

    void setQuadrangle(Quadrangle quadrangle);
}
