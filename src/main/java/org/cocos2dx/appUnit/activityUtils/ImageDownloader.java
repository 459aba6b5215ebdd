/*
 * Downloads a URL on a new thread and writes the bytes to the given path, creating missing parent
 * folders. It then tells the engine through InvokeHelper's handler whether this worked, passing
 * back the path, url and tag with the result.
 */
package org.cocos2dx.appUnit.activityUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.cpp.InvokeHelper;

/**
 * 下载图片到指定路径，完成后通知 c++
 */
public class ImageDownloader {
	private static ImageDownloader instance;

	public static ImageDownloader Instance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	public void loadImage(final String url, final String path, final String tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// request throws for any status other than 200. That leaves ok false and means
					// no file is opened.
					byte[] data = NetTool.request(url, null);
					File file = new File(path);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The anonymous Runnable can only capture a final copy of the result.
				final boolean isLoadOK = ok;
				InvokeHelper.instance.handler.post(new Runnable() {
					@Override
					public void run() {
						InvokeHelper.invokeDonwloadImgOver(path, url, tag, isLoadOK);
					}
				});
			}
		}).start();
	}
}
