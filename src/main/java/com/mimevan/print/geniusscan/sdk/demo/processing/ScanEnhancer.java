/*
 * Runs the scan library's combined detect, warp and enhance step on a scan's original image and
 * writes the result to the scan's enhanced image file.
 */
package com.mimevan.print.geniusscan.sdk.demo.processing;

import android.content.Context;

import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingException;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingParameters;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.io.IOException;

public class ScanEnhancer {

	/**
	 * Passes the scan's current quadrangle and image type as the parameters, then stores the
	 * values the library returns back on the scan. Returns true on success. On an IO or processing
	 * error it prints the error and returns false without touching the scan.
	 */
	public boolean enhanceScan(Context context, ScanContainer scan) {
		try {
			String enhancedImagePath = scan.getEnhancedImage().getAbsolutePath(context);
			String originalImagePath = scan.getOriginalImage().getAbsolutePath(context);
			ImageType imageType = scan.getImageType();
			Quadrangle quadrangle = scan.getQuadrangle();
			ProcessingParameters parameters = GeniusScanLibrary.detectWarpEnhance(originalImagePath, enhancedImagePath, new ProcessingParameters(quadrangle, imageType));
			scan.setQuadrangle(parameters.getQuadrangle());
			scan.setImageType(parameters.getImageType());
			return true;
		} catch (IOException | ProcessingException e) {
			e.printStackTrace();
			return false;
		}
	}

}
