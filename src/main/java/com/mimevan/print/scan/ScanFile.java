/*
 * A scan identified only by a file name, which is resolved on each call against the app's external
 * files directory. That is the same directory ScanCache empties on first use. The class implements
 * the scanning SDK's Scan interface and Parcelable, so it can be passed between Android
 * components, and the parcel carries nothing but the name.
 */
package com.mimevan.print.scan;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.thegrizzlylabs.geniusscan.sdk.core.Scan;

import java.io.File;

public class ScanFile implements Scan, Parcelable {

    private String fileName;
    public String getFileName() { return fileName; }

    public ScanFile(String fileName) { this.fileName = fileName; }

    @Override
    public String getAbsolutePath(Context context) {
        // The path is rebuilt on every call rather than stored, so it follows the context's
        // current external files directory.
        File externalFilesDir = context.getExternalFilesDir(null);
        return new File(externalFilesDir, fileName).getAbsolutePath();
    }

    private ScanFile(Parcel in) {
        // Reads fields in the same order writeToParcel writes them, so any added field needs a
        // matching change in both methods.
        fileName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<ScanFile> CREATOR = new Creator<ScanFile>() {
        @Override
        public ScanFile createFromParcel(Parcel in) {
            return new ScanFile(in);
        }

        @Override
        public ScanFile[] newArray(int size) {
            return new ScanFile[size];
        }
    };
}
