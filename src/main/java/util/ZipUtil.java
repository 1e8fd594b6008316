/*
 * Extracts a zip archive entry by entry into a folder, creating the folder first.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩文件工具。
 */
public class ZipUtil {

	/**
	 * 解压压缩文件到目标文件夹，保留其中的目录结构。
	 * @param zipFile 压缩文件
	 * @param outputDir 目标文件夹，不存在时创建
	 */
	public static void unzip(File zipFile, String outputDir) throws IOException {
		File dir = new File(outputDir);
		dir.mkdirs();
		try (ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFile))) {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = inputStream.getNextEntry()) != null) {
				// Entry names are resolved against dir as they stand, so paths inside the archive
				// become subfolders of outputDir.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An archive may list a file without a separate entry for its folder, so the
				// parent folder is created before writing.
				file.getParentFile().mkdirs();
				try (OutputStream outputStream = new FileOutputStream(file)) {
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// writes exactly one entry's bytes.
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
				}
			}
		}
	}
}
