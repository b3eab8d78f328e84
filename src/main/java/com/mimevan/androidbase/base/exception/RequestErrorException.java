/*
 * Checked exception for a failed request, carrying only a message.
 */
package com.mimevan.androidbase.base.exception;

public class RequestErrorException extends Exception {
    public RequestErrorException(String message) {
        super(message);
    }
}
