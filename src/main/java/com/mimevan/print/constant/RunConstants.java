/*
 * Global mutable run state: a debug flag and the current run mode, plus the enums for run mode and
 * environment.
 */
package com.mimevan.print.constant;

public class RunConstants {
    public static boolean debugMode;

    /**
     * Stays null until some caller assigns it.
     */
    public static RunMode runMode;

    // 运行模式
    public enum RunMode {
        APP, LOCAL, REMOTE, SERVICE
    }

    // 运行环境
    public enum Environment {
        DEV, UAT, PRO
    }

}
