/*
 * Finds the external storage root, builds a view Intent for a file and copies a folder tree file
 * by file.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 外部存储的根目录，未挂载时为空串
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/**
	 * 打开文件的Intent，类型按文件扩展名确定，如apk为安装。
	 * 文件经应用的FileProvider（授权为“包名.fileprovider”）交给打开它的应用。
	 */
	public static Intent getIntentType(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The receiving app gets a content URI from the FileProvider, typed by the file name,
		// instead of a file path.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
				NetUtils.getMimeType(file.getName()));
		// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that URI;
		// FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a non-activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * 复制整个文件夹的内容，目标文件夹不存在时创建
	 */
	public static void copyFolder(String oldPath, String newPath) {
		File[] files = new File(oldPath).listFiles();
		// listFiles returns null when oldPath is not a readable directory; the copy then stops
		// before creating newPath.
		if (files == null) {
			return;
		}
		new File(newPath).mkdirs();
		for (File file : files) {
			File target = new File(newPath, file.getName());
			if (file.isDirectory()) {
				copyFolder(file.getPath(), target.getPath());
				continue;
			}
			// FileOutputStream overwrites an existing target; a failure on one file is logged and
			// the loop moves on to the next.
			try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} catch (IOException e) {
				Log.e(e.getMessage(), e);
			}
		}
	}
}
