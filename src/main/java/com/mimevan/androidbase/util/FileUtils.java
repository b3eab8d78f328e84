package com.mimevan.androidbase.util;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具类
 */
public class FileUtils {
	/**
	 * 格式化文件大小 Converts bytes into human-readable values 文件大小格式化，以用户易读的方式呈现
	 */
	public static String formatFileSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		// exp picks the largest unit not above the value. Example: 1536 bytes in binary mode gives
		// exp 1 and "1.5 KiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * 从输入流中读取文件并复制在指定路径
	 */
	public static void copyStreamToFile(InputStream input, String newPath) {
		if (input == null)
			return;
		int length;
		// Failures are only logged, never thrown. Both streams are closed here on every path, so
		// the caller must not reuse the input stream.
		try (InputStream in = input; FileOutputStream fos = new FileOutputStream(newPath)) {
			byte[] buffer = new byte[1444];

			while ((length = in.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
		} catch (Exception e) {
			LogUtils.error("复制单个文件操作出错:newPath:" + newPath);
		}
	}

}
