package com.zalvotix.ads;

import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class VideoCache {

	private static VideoCache instance;
	
	static VideoCache getInstance() {
		if (null == instance) {
			instance = new VideoCache();
		}
		return instance;
	}

	/**
	 * Each child directory is emptied before it is deleted, because a non-empty directory cannot
	 * be deleted. The directory dir itself is kept.
	 */
	void deleteFilesInDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) for (File child : files) {
			if (child.isDirectory()) deleteFilesInDir(child);
			child.delete();
		}
	}

	void flushCache() {
		if (AdManager.getInstance().getCacheDir() != null) {
			deleteFilesInDir(AdManager.getInstance().getCacheDir());
		}
	}

	/**
	 * Caches only the first media file. Returns null when there is no inline linear creative with
	 * media files, and on any failure.
	 */
	File cacheVideo(VASTDocument document) {

		if (AdManager.getInstance().getCacheDir() == null) {
			AdLog.w("Cannot cache video - no cache directory");
			return null;
		}

		if (document.getInline() == null 
				|| document.getInline().getCreative().getLinear() == null
				|| document.getInline().getCreative().getLinear().getMediaFiles().size() <= 0) {
			return null;
		}

		VASTMediaFile vastMediaFile = document.getInline().getCreative().getLinear().getMediaFiles().get(0);

		URLConnection urlConnection = null;
		try {
			URL url = new URL(vastMediaFile.getUrl());

			urlConnection = url.openConnection();
			urlConnection.connect();
			// This is -1 when the server sends no length. An existing file then never matches, and
			// the 1.2x space check always passes.
			long fileLength = urlConnection.getContentLength(); // retrieve file length

			// URL.getFile keeps the query string, so the query becomes part of the cached file
			// name.
			File file = new File(AdManager.getInstance().getCacheDir(), urlConnection.getURL().getFile());

			if (!isInsideDir(AdManager.getInstance().getCacheDir(), file)) {
				AdLog.w("Cannot cache video - file path is outside of the cache directory");
				return null;
			}

			if (file.exists() && file.length() == fileLength) { // means that we SHOULD have exactly THIS file already cached
				// file exists, it has the same size - good, we just return it
				return file;
			}
			
			if (!isEnoughFreeSpaceForCaching(fileLength)) {
				AdLog.w("There is not enough space available at the cache drive, flushing cache");
				flushCache();
				if (!isEnoughFreeSpaceForCaching(fileLength)) {
					AdLog.w("There is not enough space available after flushing cache, cannot cache file");
					return null;
				}
			}
			
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs(); // will create all needed folders (but not the file!)
			}

			InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fileOutputStream = new FileOutputStream(file);

			try {
				int count = 0;
				byte data[] = new byte[1024]; 
				while ((count = inputStream.read(data)) != -1) {
					fileOutputStream.write(data, 0, count);
				}
			} finally {
				try { fileOutputStream.close(); } catch (Exception nevermind) {}
				try { inputStream.close(); } catch (Exception nevermind) {}
			}

			AdLog.v("Video with url " + urlConnection.getURL().toString() + " was cached to " + file.getAbsolutePath());
			return file;
		} catch (Exception e) {
			AdLog.e("Failed to cache video - ", e);
			return null;
		} finally {
			// Releases the connection on every return, also those that never read it.
			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as /cache2/a from matching the base /cache.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	boolean isEnoughFreeSpaceForCaching(long fileLength) {
		// means, that if there is 5Mb, and file size is 4.2Mb - it is not enough space for download, because we need 20% free "backup" space
		StatFs stats = new StatFs(AdManager.getInstance().getCacheDir().getAbsolutePath());
		long availableSpace = (long) stats.getFreeBlocks() * stats.getBlockSize();
		return availableSpace >= fileLength * 1.2f;
	}

}
