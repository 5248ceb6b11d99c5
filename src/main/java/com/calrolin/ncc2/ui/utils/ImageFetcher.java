/*
 * Loads images for ImageViews from a url: loadImage shows the loading resource, tags the view with
 * the data, shows a memory-cache hit at once and otherwise downloads on a worker thread, caches
 * the bitmap and posts it back to the main looper. The view's tag is the state shared between the
 * caller and the worker: a result is shown only if the tag still names its url. No caching happens
 * until addImageCache has been called.
 */
package com.calrolin.ncc2.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads avatar images from their url off the main thread, scaled to the image size, and keeps them
 * in the ImageCache. The loading image shows until the download ends; -1 shows none.
 */
public class ImageFetcher
{
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Two workers, so at most two downloads run at once; the rest wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private ImageCache imageCache;
	private int loadingImage = -1;
	private int imageWidth;
	private int imageHeight;
	
	public ImageFetcher(Context context, int imageSize)
	{
		this.context = context;
		setImageSize(imageSize, imageSize);
	}
	
	public void setLoadingImage(int resId)
	{
		loadingImage = resId;
	}
	
	public void setImageSize(int width, int height)
	{
		imageWidth = width;
		imageHeight = height;
	}
	
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams)
	{
		imageCache = new ImageCache(cacheParams);
	}
	
	public void clearCache()
	{
		if (imageCache != null)
			imageCache.clearCache();
	}
	
	public void loadImage(Object data, final ImageView imageView)
	{
		if (loadingImage != -1)
			imageView.setImageResource(loadingImage);
		// Set even when data is null, so a download still running for an earlier url finds a
		// different tag and leaves the view alone.
		imageView.setTag(data);
		if (data == null)
			return;
		
		final String url = String.valueOf(data);
		Bitmap cached = imageCache != null ? imageCache.getBitmapFromMemCache(url) : null;
		if (cached != null)
		{
			imageView.setImageBitmap(cached);
			return;
		}
		
		// Copied so a later setImageSize doesn't change loads already queued.
		final int width = imageWidth, height = imageHeight;
		executor.execute(new Runnable()
		{
			public void run()
			{
				final Bitmap bitmap = downloadBitmap(url, width, height);
				// A failed download is neither cached nor retried; the view keeps what it showed.
				if (bitmap == null)
					return;
				if (imageCache != null)
					imageCache.addBitmapToCache(url, bitmap);
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						// The view may have been given another image since.
						if (url.equals(String.valueOf(imageView.getTag())))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
	
	private static Bitmap downloadBitmap(String url, int width, int height)
	{
		try
		{
			// Read by hand: InputStream.readAllBytes needs API 33, the manifest allows 8.
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			}
			finally
			{
				in.close();
			}
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inSampleSize = 1;
			// Doubles while the next step still covers the target: a 400x300 image for 100x100
			// gets 2 (200x150), then 4 would give 75 rows, below 100, so it stays 2.
			while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
