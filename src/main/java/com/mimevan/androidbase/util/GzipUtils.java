/*
 * Decompresses a gzip byte array entirely in memory.
 */
package com.mimevan.androidbase.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/*
    应用于gzip数据的解压缩
 */
public class GzipUtils {
    public static byte[] gunzip(byte[] zippedBytes) {
        byte[] unGzippedBytes = null;

        // Any failure, such as null input or data that is not gzip, is printed and the method
        // returns null, so callers must check for null.
        try (ByteArrayInputStream inStream = new ByteArrayInputStream(zippedBytes);
             GZIPInputStream gzipIn = new GZIPInputStream(inStream)) {
            byte[] buffer = new byte[1024];
            int offset = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // read returns -1 at end of stream; each chunk is copied by its actual length.
            while ((offset = gzipIn.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }

            unGzippedBytes = out.toByteArray();

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unGzippedBytes;
    }

}
