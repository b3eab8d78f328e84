/*
 * Background task that rotates a scan's original image file in place by the given angle, then
 * rebuilds the enhanced image from it through ScanEnhancer.
 */
package com.mimevan.print.geniusscan.sdk.demo.enhance;

import android.content.Context;
import android.os.AsyncTask;

import com.mimevan.print.geniusscan.sdk.demo.processing.ScanEnhancer;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.io.IOException;

class RotateScanTask extends AsyncTask<ScanContainer, Void, Void> {

	private final Context context;
	private final RotationAngle rotation;

	RotateScanTask(Context context, RotationAngle rotation) {
		this.context = context;
		this.rotation = rotation;
	}

	@Override
	protected Void doInBackground(ScanContainer... scans) {
		ScanContainer scan = scans[0];
		try {
			// The source and destination paths are the same, so the original file is overwritten.
			GeniusScanLibrary.rotateImage(scan.getOriginalImage().getAbsolutePath(context), scan.getOriginalImage().getAbsolutePath(context), rotation);
			// A scan without a quadrangle has only its image rotated. The quadrangle turns only
			// once the image has.
			if (scan.getQuadrangle() != null) {
				scan.setQuadrangle(scan.getQuadrangle().rotate(rotation));
			}
		} catch (IOException e) {
			// A failed rotation is only printed, and enhancement at the next step still runs on
			// the unrotated file.
			e.printStackTrace();
		}
		new ScanEnhancer().enhanceScan(context, scan);
		return null;
	}
}
