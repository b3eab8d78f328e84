/*
 * An empty class with no members or behaviour.
 */
package com.mimevan.androidbase.base.network;

public class NetworkPlaceholder {
}
