/*
 * Object whose toString always throws NullPointerException, since throwing a null reference does
 * so.
 */
package com.mimevan.androidbase.share;

public class PlaceholderValue {
    @Override
    public String toString() {
        throw null;
    }
}
