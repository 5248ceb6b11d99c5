package com.calrolin.ncc2.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of the avatar bitmaps, keyed by url. The support library's LruCache and
 * getRowBytes keep it to the manifest's API 8.
 */
public class ImageCache
{
	public static class ImageCacheParams
	{
		public int memCacheSize = 5 * 1024;	// kilobytes
		
		public ImageCacheParams(Context context, String uniqueName)
		{
		}
		
		/**
		 * The memory cache gets this share (0.25f is a quarter) of the memory the app may use.
		 */
		public void setMemCacheSizePercent(float percent)
		{
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
	
	private final LruCache<String, Bitmap> memoryCache;
	
	public ImageCache(ImageCacheParams params)
	{
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}
	
	public void addBitmapToCache(String url, Bitmap bitmap)
	{
		memoryCache.put(url, bitmap);
	}
	
	public Bitmap getBitmapFromMemCache(String url)
	{
		return memoryCache.get(url);
	}
	
	public void clearCache()
	{
		memoryCache.evictAll();
	}
}
