/*
 * Returns the app's external files folder, creating it if needed, as the root for game files. It
 * reads the static context, so AppActivity must have been created first.
 */
package org.cocos2dx.cpp;

import java.io.File;

/**
 * 游戏写文件的根目录
 */
public class Caches {
	private static Caches instance;

	public static Caches getInstance() {
		if (instance == null) {
			instance = new Caches();
		}
		return instance;
	}

	public String getRoot() {
		File root = AppActivity.getContext().getExternalFilesDir(null);
		root.mkdirs();
		return root.getAbsolutePath();
	}
}
