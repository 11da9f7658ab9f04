/*
 * Handles file tasks for backup, export and database copying: counting lines, copying files or
 * content URIs, building time-stamped names, deleting trees and locating working folders. Each
 * directory getter creates its folder with mkdirs before returning it. The internal folders sit
 * under the app's files or cache directory. The public ones sit under external cache or external
 * storage and come back null when that fails. Names and folders are stamped with DateHelper's
 * yyyyMMdd_HHmmss pattern, so calls within the same second get the same stamp.
 */
package fensano.library.utilities.common;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class FileHelper {

	/**
	 * The buffered stream is closed in finally whatever countStreamLines does.
	 */
	public static int countLines(File file) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			return countStreamLines(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Counts newline bytes in 1024-byte chunks. Text without any newline counts as 1; otherwise
	 * the result is the newline count minus one, so three newlines give 2. A read error yields 0
	 * instead of propagating.
	 */
	public static int countStreamLines(InputStream inputStream) {
		int result;
		try {
			byte[] c = new byte[1024];
	
		    int count = 0;
		    boolean empty = true;
		    int readChars = 0;
		    while ((readChars = inputStream.read(c)) != -1) {
		        empty = false;
		        for (int i = 0; i < readChars; ++i) {
		            if (c[i] == '\n') {
		                ++count;
		            }
		        }
		    }
	
		    result = (count == 0 && !empty) ? 1 : (count - 1);
		}
		catch (Exception e) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Copies through NIO channels with one transferTo call; the nested try blocks close the output
	 * and then the input even when the copy throws.
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    java.io.FileInputStream inStream = new java.io.FileInputStream(src);
	    try {
	    java.io.FileOutputStream outStream = new java.io.FileOutputStream(dst);
	    try {
	    java.nio.channels.FileChannel inChannel = inStream.getChannel();
	    java.nio.channels.FileChannel outChannel = outStream.getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);
	    } finally {
	    outStream.close();
	    }
	    } finally {
	    inStream.close();
	    }
	}

	/**
	 * Opens the URI through the app's content resolver so content URIs can be read, then streams
	 * it in 1024-byte chunks until a read returns 0 or -1; both streams are closed in finally.
	 */
	public static void copyUriToFile(Uri src, File dst) throws IOException {

		InputStream inStream = MyApplication.getAppContext().
			getContentResolver().openInputStream(src);
	    try {
	    FileOutputStream outStream = new FileOutputStream(dst);
	    try {
	    
	    byte[] buf = new byte[1024];
	    int readCount;
	    while ((readCount = inStream.read(buf)) > 0) {
	    	outStream.write(buf, 0, readCount);
	    }
	    } finally {
	    outStream.close();
	    }
	    } finally {
	    inStream.close();
	    }
	}
	
	/**
	 * Backup folder inside the app's private files directory; mkdirs runs on every call and its
	 * result is ignored, so an existing folder is simply returned.
	 */
	public static File getBackupDirectory() {

		File dbBackupDir = new File(
				MyApplication.getAppContext().getFilesDir().getAbsoluteFile() + File.separator + "db_backup");
		dbBackupDir.mkdirs();
		
		return dbBackupDir;
	}

	public static File getBackupCopyDirectory() {

		File dbBackupCopyDir = new File(
				MyApplication.getAppContext().getFilesDir().getAbsoluteFile() + File.separator + "db_backup_copy");
		dbBackupCopyDir.mkdirs();
		
		return dbBackupCopyDir;
	}

	/**
	 * Returns a path string rather than a File, for the export folder in the app cache.
	 */
	public static String getExportCacheDirectory() {
		File dir = new File(MyApplication.getAppContext().getCacheDir().getAbsolutePath()
				+ File.separator + "export");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Builds app name, underscore and file stamp, adding "." and the extension only when the
	 * extension is non-empty.
	 */
	public static String buildExportFileName(String extension) {

		Resources res = MyApplication.getAppContext().getResources();
		String fileName = res.getString(R.string.app_name) + "_" + 
						DateHelper.getInstance().formatFileStamp(new Date()); 
		if (!extension.isEmpty()) fileName += "." + extension;
		return fileName;
	}

	/**
	 * Deletes every entry inside exportDir but keeps exportDir itself.
	 */
	public static void deleteContents(File exportDir) {

		final String[] files = exportDir.list();
		for (String fileName : files) {
			File file = new File(exportDir, fileName);
			deleteRecursively(file);
		}
	}
	
	/**
	 * Children are removed first because a directory can only be deleted once it is empty; delete
	 * results are not checked.
	 */
	public static void deleteRecursively(File dirOrFile) {

		if (dirOrFile.isDirectory()) {

			final String[] files = dirOrFile.list();
			for (String fileName : files) {
				File file = new File(dirOrFile, fileName);
				deleteRecursively(file);
			}
			dirOrFile.delete();
		}
		else {
			dirOrFile.delete();
		}
	}

	public static String buildExportName() {

		return "Export_" + DateHelper.getInstance().formatFileStamp(new Date());
	}

	/**
	 * Each call makes a new time-stamped subfolder under Nursing in the external cache; any
	 * exception is logged and gives null.
	 */
	public static File getPublicExportDirectory() {

		File dir = null; 
    	try {
			File path = MyApplication.getAppContext().getExternalCacheDir();
			dir = new File(path, "Nursing" + File.separator + DateHelper.getInstance().formatFileStamp(new Date()));
	    	dir.mkdirs();
    	}
    	catch(Exception e) {
			AppLogger.logThrowable("Error: FileHelper: can not create public export folder", e);
			dir = null;
    	}
		return dir;
	}

	/**
	 * Gives null when the external storage root is null or creating the folder throws.
	 */
	public static File getDatabaseCopyDirectory() {

		File dir = null;
    	try {
			File path = Environment.getExternalStorageDirectory();
			if (path != null) {
				File copyDir = new File(path, "Nursing" + File.separator + "DatabaseCopy");
		    	copyDir.mkdirs();
		    	dir = copyDir;
			}
    	}
    	catch(Exception e) {
			AppLogger.logThrowable("Error: FileHelper: can not create public database folder", e);
    	}
		return dir;
	}

	/**
	 * Uses the same null rules as getDatabaseCopyDirectory, for the DatabaseSync folder.
	 */
	public static File getDatabaseSyncDirectory() {

		File dir = null;
    	try {
			File path = Environment.getExternalStorageDirectory();
			if (path != null) {
				File syncDir = new File(path, "Nursing" + File.separator + "DatabaseSync");
		    	syncDir.mkdirs();
		    	dir = syncDir;
			}
    	}
    	catch(Exception e) {
			AppLogger.logThrowable("Error: FileHelper: can not create public database folder", e);
    	}
		return dir;
	}

}
