/*
 * Runs the preview screen under Robolectric in two scenarios. In the first, HomeFmTest helpers add
 * a local four-page PDF and then an image, and each preview is built from the intent the home
 * screen would launch. The document case waits for the PDF view to load, then checks that the next
 * button passes the file's id, UUID, name and page count to the order screen. The image case
 * checks that the pager shows one page and the PDF view is hidden. The second test serves a
 * three-page PDF from a local HTTP server that gzips on request and checks that every page still
 * renders.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.fragment.HomeFmTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The uploaded document is downloaded into the PDF view, an image goes to the pager; next opens the order. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFileAcTest {

    @Test
    public void documentAndImagePreviewThenNext() throws Exception {
        // One home activity serves both uploads below, and each preview intent is read from it
        // right after its own add.
        PrintHomeMainAc home = HomeFmTest.home("13600000020");
        HomeFmTest.add(home, Uri.fromFile(HomeFmTest.pdf("讲义.pdf", 4)));
        Intent doc = HomeFmTest.preview(home);
        PreviewFileAc preview = Robolectric.buildActivity(PreviewFileAc.class, doc).setup().get();
        PDFView pdf = preview.findViewById(R.id.pdfView);
        // Loading is asynchronous, so the count reaches 4 only after the document has been parsed;
        // asserting at once would see 0.
        JobTestSupport.idleUntil(() -> pdf.getPageCount() == 4);
        // The image pager is hidden for a document; the image case below checks the reverse.
        assertEquals(View.GONE, preview.findViewById(R.id.lvp_banner).getVisibility());
        preview.findViewById(R.id.btn_next).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent order = shadowOf(preview).getNextStartedActivity();
        assertEquals(OrderConfirmAc.class.getName(), order.getComponent().getClassName());
        // The two defaults differ (0 and -1), so the check fails if the order intent lacks the
        // extra instead of passing on two matching defaults.
        assertEquals(doc.getLongExtra("fileId", 0), order.getLongExtra("fileId", -1));
        assertEquals(doc.getStringExtra("fileUUID"), order.getStringExtra("fileUUID"));
        assertEquals("讲义.pdf", order.getStringExtra("name"));
        assertEquals(4, order.getIntExtra("pages", 0));

        HomeFmTest.add(home, Uri.fromFile(HomeFmTest.image("snap.jpg")));
        Intent image = HomeFmTest.preview(home);
        PreviewFileAc shown = Robolectric.buildActivity(PreviewFileAc.class, image).setup().get();
        // A single added image gives the pager an adapter count of exactly 1.
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.lvp_banner)).getAdapter().getCount());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.pdfView).getVisibility());
    }

    /** A server that compresses whenever the client accepts it, as many do for documents. */
    @Test
    public void documentFromCompressingServerStillRenders() throws Exception {
        byte[] pdf = Files.readAllBytes(HomeFmTest.pdf("gz.pdf", 3).toPath());
        // Port 0 lets the system pick a free port, which is read back from getAddress when the url
        // is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // String.valueOf turns an absent header into the text "null", which has no "gzip", so
            // such a request gets the plain bytes.
            boolean gzip = String.valueOf(x.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Leaving the try closes the GZIP stream and writes its trailer before body.size() is
            // read; closing the byte buffer itself has no effect.
            try (OutputStream out = gzip ? new GZIPOutputStream(body) : body) {
                out.write(pdf);
            }
            if (gzip) {
                x.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The length sent is the size of what is written, which is the compressed size when
            // gzip was chosen.
            x.sendResponseHeaders(200, body.size());
            x.getResponseBody().write(body.toByteArray());
            x.close();
        });
        http.start();
        try {
            // The intent is built by hand with only type, name and url, so the preview must fetch
            // the file itself.
            Intent doc = new Intent().putExtra("type", PrintFileTypeEnum.PDF.getType()).putExtra("name", "gz.pdf")
                    .putExtra("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/gz.pdf");
            PDFView view = Robolectric.buildActivity(PreviewFileAc.class, doc).setup().get().findViewById(R.id.pdfView);
            JobTestSupport.idleUntil(() -> view.getPageCount() == 3);
        } finally {
            // Stopping in finally frees the port even when the page wait fails.
            http.stop(0);
        }
    }
}
