// Stand-in for PhotoPicker (com.lidong.photopicker), which no registry serves: pick one image or several.
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
