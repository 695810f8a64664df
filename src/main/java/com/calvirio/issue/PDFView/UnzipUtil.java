/*
 * Reads a zip archive entry by entry and copies each file's bytes to the matching path under the
 * target folder. The constructor only stores the two paths, and unzip() does all the work, so it
 * can be called again.
 */
package com.calvirio.issue.PDFView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Writes every file of a zip archive under the given folder, keeping the entries' folders.
 */
public class UnzipUtil {

	private String zipFile;
	private String location;

	public UnzipUtil(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[2048];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names are resolved against location, so an entry named a/b.txt lands at
				// location/a/b.txt.
				File file = new File(location, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made first because a file entry can come before its folder's
				// entry, or without one.
				file.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(file);
				int count;
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((count = zin.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
				fout.close();
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}
}
