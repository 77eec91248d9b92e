package com.peltavex.swifi.util;

import java.io.File;

/**
 * 缓存清理
 */
public class CacheCleanManager {

	/**
	 * Deletes the file at filePath, or everything under the folder there; the folder itself goes
	 * too when deleteThisPath is true.
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
