package com.mimevan.print.fragment;

import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoFmTest {
    @Test
    public void probe() throws Exception {
        System.out.println("MODE " + System.getProperty("robolectric.graphicsMode") + " " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint(); p.setColor(Color.BLUE);
        c.drawRect(0, 0, 100, 100, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 100, o); }
        Bitmap d = BitmapFactory.decodeFile(f.getPath());
        System.out.println("PX " + f.length() + " " + d.getWidth() + "x" + d.getHeight() + " " + Integer.toHexString(d.getPixel(10, 10)) + " " + Integer.toHexString(d.getPixel(200, 150)));
        Bitmap s = Bitmap.createBitmap(840, 1200, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(s); c2.drawRGB(255,255,255); c2.drawBitmap(d, 19, 26, null);
        System.out.println("PX2 " + Integer.toHexString(s.getPixel(25, 30)) + " " + Integer.toHexString(s.getPixel(5, 5)));
    }
}
