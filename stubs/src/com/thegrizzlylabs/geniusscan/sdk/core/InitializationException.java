// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it).
package com.thegrizzlylabs.geniusscan.sdk.core;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
