/*
 * Callback pair a login flow reports to; a false result from onLogin stops further handling of the
 * user data.
 */
package com.mimevan.androidbase.share;

import java.util.HashMap;

public interface LoginCallback {
    boolean onCancel();

    boolean onLogin(String platform, HashMap<String, Object> res);
}
