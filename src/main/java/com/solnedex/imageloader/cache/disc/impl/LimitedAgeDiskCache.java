/*
 * Adds an age limit to the base disk cache. Each cached file's load time is kept in a synchronized
 * in-memory map keyed by File, and get deletes a file once its age passes the limit. Both save
 * paths stamp the file's last-modified time and the map with the current time after the base save.
 * When the map has no entry, get falls back to the file's last-modified time, so ages still count
 * when the map starts empty. remove and clear drop map entries along with the base cache's files.
 */
package com.solnedex.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 有图片存在时间限制的图片缓存。为每个缓存文件保存一个loading date，
 * 这个date存在于一个内存的 {@link HashMap hash_map}.
 * 当时间大于maxFileAge，缓存文件被删除.
 */
public class LimitedAgeDiskCache extends BaseDiskCache {

	/** Max file age (in milliseconds). If file age exceeds this value then it is removed on next access. */
	private final long maxFileAge;
	private final Map<File, Long> loadingDates = Collections.synchronizedMap(new HashMap<File, Long>());

	public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxAge) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		// maxAge is given in seconds; for example 86400 becomes 86,400,000 ms, one day.
		this.maxFileAge = maxAge * 1000; // to milliseconds
	}

	public LimitedAgeDiskCache(File cacheDir, long maxAge) {
		this(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir, long maxAge) {
		this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	@Override
	public File get(String url) {
		File file = super.get(url);
		if (null != file && file.exists()) {
			// 是否尚未记录
			boolean flag = false;
			// A missing entry means this file has not been seen since the map was filled, so its
			// disk timestamp stands in for the load time and is recorded below only if the file is
			// still young.
			Long loadingDate = loadingDates.get(file);
			if (null == loadingDate) {
				flag = true;
				loadingDate = file.lastModified();
			}

			// With a one-day limit, a file stamped 25 hours ago gives 90,000,000 > 86,400,000 and
			// is deleted; the same File object is still returned after the delete.
			if (System.currentTimeMillis() - loadingDate > maxFileAge) {
				file.delete();
				loadingDates.remove(file);
			}
			else if (flag) {
				loadingDates.put(file, loadingDate);
			}
		}

		return file;
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		boolean saved = super.save(imageUri, imageStream, listener);
		rememberUsage(imageUri);
		return saved;
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		boolean saved = super.save(imageUri, bitmap);
		rememberUsage(imageUri);

		return saved;
	}

	@Override
	public boolean remove(String imageUri) {
		File file = getFile(imageUri);
		loadingDates.remove(file);
		return super.remove(imageUri);
	}

	@Override
	public void clear() {
		super.clear();
		loadingDates.clear();
	}

	private void rememberUsage(String imageUri) {
		File file = getFile(imageUri);
		long currentTime = System.currentTimeMillis();
		// The disk timestamp is written so that the age can be recovered from the file when the
		// map holds no entry for it.
		file.setLastModified(currentTime);
		loadingDates.put(file, currentTime);
	}
}
