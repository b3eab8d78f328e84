// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// a PDF page size (the project passes A4 in inches).
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public class PDFSize {
    public final float width;
    public final float height;

    public PDFSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
