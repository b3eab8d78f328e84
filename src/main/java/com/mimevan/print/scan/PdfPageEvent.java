/*
 * An iText page event that runs as each PDF page is finished. It paints a white rectangle the size
 * of the page beneath the existing content, then adds a zero-width white box-bordered rectangle to
 * the layer above the content.
 */
package com.mimevan.print.scan;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfPageEvent extends PdfPageEventHelper {
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // The under-content layer sits behind anything already drawn on the page, so the fill
        // works as a white page background and does not hide the content.
        PdfContentByte cb = writer.getDirectContentUnder();
        Rectangle rect = document.getPageSize();
        cb.setColorFill(BaseColor.WHITE);
        cb.rectangle(rect.getLeft(), rect.getBottom(),rect.getWidth(), rect.getHeight());
        cb.fill();

        // This rectangle is added to the layer above the content, with its border width set to 0.
        PdfContentByte overContent = writer.getDirectContent();
        Rectangle rectHeader = document.getPageSize();
        rectHeader.setBorder(Rectangle.BOX);
        rectHeader.setBorderWidth(0);

        rectHeader.setBorderColor(BaseColor.WHITE);
        rectHeader.setUseVariableBorders(true);
        overContent.rectangle(rectHeader);
    }
}
