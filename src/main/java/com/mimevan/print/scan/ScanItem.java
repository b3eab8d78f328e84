/*
 * Describes one scanned page as four image files named after a single original, plus the
 * quadrangle and image type that the scanning SDK reads and writes through the ScanContainer
 * methods. The defaultEnhancement flag chooses which cropped file is the page image used for
 * display, thumbnails, printing and export. The item is Parcelable so it can be passed in Intents;
 * the parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.mimevan.print.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

/**
 * 一页扫描件：原图、增强图、彩色裁剪图、黑白(二值化)裁剪图
 */
public class ScanItem implements ScanContainer, Parcelable {

    private ScanFile originalFile;
    private ScanFile enhancedFile;
    private ScanFile croppedFile;
    private ScanFile binarizedFile;
    private Quadrangle quadrangle;
    private ImageType imageType;
    /** true 默认(黑白)，false 彩色 */
    private boolean defaultEnhancement = true;

    /**
     * Only names are derived here, no image is written: original scan_1.jpg gives
     * enhanced_scan_1.jpg, cropped_scan_1.jpg.png and binarized_scan_1.jpg.png.
     */
    public ScanItem(ScanFile originalFile) {
        String name = originalFile.getFileName();
        this.originalFile = originalFile;
        enhancedFile = new ScanFile("enhanced_" + name);
        croppedFile = new ScanFile("cropped_" + name + ".png");
        binarizedFile = new ScanFile("binarized_" + name + ".png");
    }

    @Override
    public Scan getOriginalImage() { return originalFile; }

    @Override
    public Scan getEnhancedImage() { return enhancedFile; }

    public ScanFile getCroppedFile() { return croppedFile; }

    public ScanFile getBinarizedFile() { return binarizedFile; }

    public void setDefaultEnhancement(boolean defaultEnhancement) { this.defaultEnhancement = defaultEnhancement; }

    /** 打印、导出用的图片 */
    public Scan getPageImage() { return defaultEnhancement ? binarizedFile : croppedFile; }

    /**
     * getDisplayedScan and getScan both delegate to getPageImage, so flipping defaultEnhancement
     * switches display, thumbnail and print output together.
     */
    public Scan getDisplayedScan() { return getPageImage(); }

    /** 缩略图 */
    public Scan getScan() { return getPageImage(); }

    /** 原图可能已被旋转：丢弃由原图得出的四边形和类型，下次处理时重新检测 */
    public void refresh() {
        // Clearing both makes the next processing pass detect them again from the current
        // original.
        quadrangle = null;
        imageType = null;
    }

    @Override
    public ImageType getImageType() { return imageType; }

    @Override
    public void setImageType(ImageType imageType) { this.imageType = imageType; }

    @Override
    public Quadrangle getQuadrangle() { return quadrangle; }

    @Override
    public void setQuadrangle(Quadrangle quadrangle) { this.quadrangle = quadrangle; }

    /**
     * Field order must mirror writeToParcel exactly, or every later field is read from the wrong
     * slot; Quadrangle and ImageType travel by Java serialization and a null one comes back as
     * null.
     */
    private ScanItem(Parcel in) {
        originalFile = in.readParcelable(ScanFile.class.getClassLoader());
        enhancedFile = in.readParcelable(ScanFile.class.getClassLoader());
        croppedFile = in.readParcelable(ScanFile.class.getClassLoader());
        binarizedFile = in.readParcelable(ScanFile.class.getClassLoader());
        quadrangle = (Quadrangle) in.readSerializable();
        imageType = (ImageType) in.readSerializable();
        // The boolean is stored as an int, 1 for true and 0 for false.
        defaultEnhancement = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(originalFile, flags);
        dest.writeParcelable(enhancedFile, flags);
        dest.writeParcelable(croppedFile, flags);
        dest.writeParcelable(binarizedFile, flags);
        dest.writeSerializable(quadrangle);
        dest.writeSerializable(imageType);
        dest.writeInt(defaultEnhancement ? 1 : 0);
    }

    public static final Creator<ScanItem> CREATOR = new Creator<ScanItem>() {
        @Override
        public ScanItem createFromParcel(Parcel in) {
            return new ScanItem(in);
        }

        @Override
        public ScanItem[] newArray(int size) {
            return new ScanItem[size];
        }
    };
}
