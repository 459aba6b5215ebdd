/*
 * Returns the free bytes usable on external storage as available blocks times block size; for
 * example, 512 blocks of 4096 bytes give 2097152.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间信息
 */
public class MemoryStatus {
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
