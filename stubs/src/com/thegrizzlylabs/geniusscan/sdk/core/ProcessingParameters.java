// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it).
package com.thegrizzlylabs.geniusscan.sdk.core;

public class ProcessingParameters {
    private final Quadrangle quadrangle;
    private final ImageType imageType;

    public ProcessingParameters(Quadrangle quadrangle, ImageType imageType) {
        this.quadrangle = quadrangle;
        this.imageType = imageType;
    }

    public Quadrangle getQuadrangle() {
        return quadrangle;
    }

    public ImageType getImageType() {
        return imageType;
    }
}
