package com.mimevan.print.scan;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfPageEvent extends PdfPageEventHelper {
    @Override
    public void b(PdfWriter writer, Document document) {
        PdfContentByte cb = writer.o();
        Rectangle rect = document.f();
        cb.a(BaseColor.b);
        cb.b(rect.o(), rect.m(),rect.s(), rect.n());
        cb.n();

        PdfContentByte cb2 = writer.n();
        Rectangle rectHeader = document.f();
        rectHeader.b(15);
        rectHeader.e(0);

        rectHeader.b(BaseColor.b);
        rectHeader.a(true);
        cb2.a(rectHeader);
    }
}
