// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// one PDF page made of an image file.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public class PDFPage {
    public final String imagePath;
    public final PDFSize size;

    public PDFPage(String imagePath, PDFSize size) {
        this.imagePath = imagePath;
        this.size = size;
    }
}
