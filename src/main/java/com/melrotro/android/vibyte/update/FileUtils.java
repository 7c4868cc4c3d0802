package com.melrotro.android.vibyte.update;

import java.io.File;

public class FileUtils {
	/**
	 * file exist or not
	 * 
	 * @param strFile
	 */
	public static boolean fileExists(String strFile) {
		// Also true for directories, not only regular files.
		return new File(strFile).exists();
	}
}
