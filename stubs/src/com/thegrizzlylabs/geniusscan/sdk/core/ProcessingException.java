// Stand-in for the Genius Scan SDK (com.thegrizzlylabs.geniusscan.sdk, licensed, no registry serves it).
package com.thegrizzlylabs.geniusscan.sdk.core;

public class ProcessingException extends Exception {
    public ProcessingException(String message) {
        super(message);
    }
}
