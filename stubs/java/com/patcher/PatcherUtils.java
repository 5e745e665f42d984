/* Stand-in for the patch library's PatcherUtils: not the real library; it applies a BSDIFF40
 * patch with jbsdiff (io.sigpipe:jbsdiff). */
package com.patcher;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class PatcherUtils {

	// 0 on success, -1 on any failure
	public static int patcher(String oldPath, String newPath, String patchPath) {
		try {
			byte[] oldBytes = Files.readAllBytes(new File(oldPath).toPath());
			byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
			OutputStream out = new FileOutputStream(newPath);
			try {
				Patch.patch(oldBytes, patchBytes, out);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
