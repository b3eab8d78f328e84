// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), which needs pdfium's native code: shows one
// page at a time, drawn with android.graphics.pdf.PdfRenderer and fitted to the view; a swipe turns the
// page. Where PdfRenderer cannot open the file (as under Robolectric), iText counts the pages and nothing
// is drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;

public class PDFView extends RelativeLayout {
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private Bitmap pageBitmap;
    private Configurator config;
    private int pageCount;
    private int currentPage;
    private float downX, downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        pageBitmap = null;
        if (config.scrollHandle != null) {
            config.scrollHandle.setPageNum(currentPage + 1);
        }
        invalidate();
    }

    private void load(Configurator configurator) {
        // Loading runs on the calling thread, page count included, whereas the library decodes the
        // document in a background task.
        recycle();
        config = configurator;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                descriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                pageCount = renderer.getPageCount();
            } catch (Exception | LinkageError e) {
                recycle();
            }
        }
        if (pageCount <= 0) {
            recycle();
            try {
                PdfReader reader = new PdfReader(config.file.getAbsolutePath());
                pageCount = reader.getNumberOfPages();
                reader.close();
            } catch (Exception e) {
                pageCount = 0;
            }
        }
        if (config.scrollHandle != null) {
            config.scrollHandle.setupLayout(this);
        }
        jumpTo(config.defaultPage);
    }

    private void recycle() {
        if (config != null && config.scrollHandle != null) {
            config.scrollHandle.destroyLayout();
        }
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
            // Closing what failed to open.
        }
        renderer = null;
        descriptor = null;
        pageBitmap = null;
        pageCount = 0;
        currentPage = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pageBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int spacing = config == null ? 0 : (int) (config.spacing * getResources().getDisplayMetrics().density);
        int width = getWidth() - 2 * spacing, height = getHeight() - 2 * spacing;
        if (renderer == null || width <= 0 || height <= 0) {
            return;
        }
        if (pageBitmap == null) {
            PdfRenderer.Page page = renderer.openPage(currentPage);
            float scale = Math.min((float) width / page.getWidth(), (float) height / page.getHeight());
            pageBitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                    Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
        }
        canvas.drawBitmap(pageBitmap, (getWidth() - pageBitmap.getWidth()) / 2f,
                (getHeight() - pageBitmap.getHeight()) / 2f, null);
    }

    /** A swipe of a tenth of the view turns the page: along x when swipeHorizontal, else along y. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Apart from the page-turning swipe, touches do nothing here: there is no pinch or
        // double-tap zoom and no continuous scrolling between pages, all of which the library's
        // view offers. The page changes only when the finger lifts.
        if (config == null || !config.enableSwipe) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float moved = config.swipeHorizontal ? event.getX() - downX : event.getY() - downY;
            float needed = (config.swipeHorizontal ? getWidth() : getHeight()) / 10f;
            if (Math.abs(moved) > needed) {
                jumpTo(currentPage + (moved < 0 ? 1 : -1));
            }
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean swipeHorizontal;
        private boolean enableSwipe = true;
        private ScrollHandle scrollHandle;
        private int spacing;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Gap in dp between the page and the edges of the view. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
