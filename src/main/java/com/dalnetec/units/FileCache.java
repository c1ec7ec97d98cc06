/*
 * Disk cache that keeps the bytes in files and the bookkeeping in a SQLite table. put writes the
 * file before it inserts the index row; get reads the file and then updates that row's touch_time;
 * clear deletes the files named in the index and then empties the index. All three methods are
 * synchronized on the instance, so file and index changes made from different threads do not
 * interleave.
 */
package com.dalnetec.units;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalnetec.response.CacheDatabase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps downloaded files on the device, keyed by their URL path. Each file is stored in the
 * directory under its URL-encoded path, and the fileCacheIndex table lists path, size and last use.
 */
public final class FileCache {
	private static final String TAG = FileCache.class.getSimpleName();
	private static final String TABLE = "fileCacheIndex";

	private final File directory;
	private final CacheDatabase database;

	public FileCache(File directory, String databaseName, Context context) {
		this.directory = directory;
		database = new CacheDatabase(context, databaseName, directory.getName());
	}

	/**
	 * Returns the stored bytes for the path, or null when nothing is stored.
	 */
	public synchronized byte[] get(String urlPath) {
		File file = fileFor(urlPath);
		// Whether an entry exists is decided by the file alone, not by its index row.
		if (!file.exists())
			return null;

		byte[] data = new byte[(int) file.length()];
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// readFully either fills the whole buffer or throws, so a partial read is never
			// returned.
			in.readFully(data);
		} catch (IOException e) {
			Log.w(TAG, "reading " + urlPath, e);
			return null;
		} finally {
			AppUtils.closeQuietly(in);
		}

		ContentValues values = new ContentValues();
		values.put("touch_time", System.currentTimeMillis());
		// The touch_time update happens only after a successful read. If no row matches the path,
		// the update changes nothing.
		database.getDatabase().update(TABLE, values, "path = ?", new String[] { urlPath });
		return data;
	}

	public synchronized void put(String urlPath, byte[] data) {
		File file = fileFor(urlPath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			Log.w(TAG, "writing " + urlPath, e);
			// A failed write deletes the partial file, so a later get cannot return truncated
			// bytes, and no index row is added.
			file.delete();
			return;
		} finally {
			AppUtils.closeQuietly(out);
		}

		ContentValues values = new ContentValues();
		values.put("path", urlPath);
		values.put("size", data.length);
		values.put("touch_time", System.currentTimeMillis());
		// The row is inserted only after the bytes are on disk.
		database.getDatabase().insert(TABLE, null, values);
	}

	/**
	 * Deletes every indexed file and empties the index.
	 */
	public synchronized void clear() {
		SQLiteDatabase db = database.getDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "path" }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Only indexed paths are deleted; a file in the directory that has no row stays.
				fileFor(cursor.getString(0)).delete();
			}
		} finally {
			cursor.close();
		}
		db.delete(TABLE, null, null);
	}

	private File fileFor(String urlPath) {
		try {
			// Encoding turns the whole path into one file name. For example, "/a/b.png" becomes
			// "%2Fa%2Fb.png", so slashes never create subdirectories.
			return new File(directory, URLEncoder.encode(urlPath, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrap is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
