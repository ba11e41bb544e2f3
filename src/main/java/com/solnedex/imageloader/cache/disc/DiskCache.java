package com.solnedex.imageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for disk cache
 */
public interface DiskCache {
	/**
	 * 获取缓存目录
	 * 
	 * @return Directory of cache
	 */
	File getDirectory();

	/**
	 * 获取图片文件
	 * 
	 * @param imageUri 图片的url地址.
	 * @return 图片文件
	 */
	File get(String imageUri);

	/**
	 * 保存图片文件
	 * 
	 * @param imageUri 图片的url地址
	 * @param imageStream Input stream of image
	 * @param listener 监听器
	 * @return <b>true</b> - 保存成功; <b>false</b> - 保存失败.
	 * @throws IOException
	 */
	boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

	/**
	 * 保存图片
	 * 
	 * @param imageUri 图片的url地址
	 * @return <b>true</b> - 保存成功; <b>false</b> - 保存失败.
	 * @throws IOException
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/**
	 * 根据图片url删除缓存文件
	 * 
	 * @param imageUri 图片的url地址
	 */
	boolean remove(String imageUri);

	/** Closes disk cache, releases resources relates to disk cache */
	void close();

	/** Clears disk cache */
	void clear();
}
