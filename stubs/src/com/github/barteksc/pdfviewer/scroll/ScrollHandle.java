// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), which needs pdfium's native code: what
// PDFView tells its page indicator.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setPageNum(int pageNum);
}
