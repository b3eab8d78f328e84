// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it):
// there is no licence here, so init refuses every key and the processing calls fail as unlicensed.
package com.thegrizzlylabs.geniusscan.sdk.core;

import android.content.Context;

import java.io.IOException;

public class GeniusScanLibrary {

    public static void init(Context context, String licenseKey) throws InitializationException {
        throw new InitializationException("Genius Scan licence refused");
    }

    public static ProcessingParameters detectWarpEnhance(String inputPath, String outputPath, ProcessingParameters parameters)
            throws IOException, ProcessingException {
        throw new ProcessingException("Genius Scan SDK not licensed");
    }

    public static void rotateImage(String inputPath, String outputPath, RotationAngle angle) throws IOException {
        throw new IOException("Genius Scan SDK not licensed");
    }
}
