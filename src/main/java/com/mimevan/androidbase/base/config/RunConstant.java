/*
 * Reads the server addresses from assets/server.properties once, when the class is first used.
 * pdfConvertUrl falls back to baseUrl when its key is absent.
 */
package com.mimevan.androidbase.base.config;

import com.mimevan.androidbase.base.application.App;

import java.io.InputStream;
import java.util.Properties;

/**
 * 运行环境配置，服务器地址读取 assets/server.properties
 */
public class RunConstant {

    public enum RunModel {
        DEV, UAT, PRO
    }

    public static RunModel runModel = RunModel.DEV;

    public static String baseUrl;
    public static String pdfConvertUrl;

    static {
        Properties properties = new Properties();
        try {
            InputStream in = App.getInstance().getAssets().open("server.properties");
            properties.load(in);
            in.close();
        } catch (Exception e) {
        }
        // If the file could not be read, the error was dropped above and the empty properties
        // leave baseUrl null.
        baseUrl = properties.getProperty("baseUrl");
        pdfConvertUrl = properties.getProperty("pdfConvertUrl", baseUrl);
    }
}
