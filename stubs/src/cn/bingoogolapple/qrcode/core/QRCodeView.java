// Stand-in for the BGA QRCode scanner view (cn.bingoogolapple.qrcode), which no registry serves as
// a jar: a plain view without a camera. Frames come in through decodeBitmap(Bitmap); while spotting
// is on, a decoded text goes to the delegate (call it on the main thread).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {
    protected Delegate mDelegate;
    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** There is no camera here: nothing to open. */
    public void startCamera() {
    }

    public void stopCamera() {
        stopSpot();
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void stopSpot() {
        mSpotting = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes one frame; reports the text to the delegate if spotting is on. Returns the text or null. */
    public String decodeBitmap(Bitmap frame) {
        String text = processBitmapData(frame);
        if (text != null && mSpotting && mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(text);
        }
        return text;
    }

    protected abstract String processBitmapData(Bitmap frame);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
