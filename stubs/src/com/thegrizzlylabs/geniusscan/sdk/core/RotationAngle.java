// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it).
package com.thegrizzlylabs.geniusscan.sdk.core;

public enum RotationAngle { ROTATION_90_CW, ROTATION_90_CCW }
