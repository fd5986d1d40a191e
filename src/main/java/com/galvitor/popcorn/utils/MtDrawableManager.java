/*
 * Downloads images by URL, decodes them into bitmaps and shows them in image views, keeping
 * decoded bitmaps in a URL-keyed cache of soft references held by a single shared instance. The
 * three fetch...OnThread methods first show any cached bitmap, then start a worker thread that
 * calls fetchBitmap. fetchBitmap checks the cache, falls back to retrieveThumbImg for the raw
 * bytes, and caches the decoded result. Each worker passes its bitmap to a Handler created on the
 * calling thread, so views are updated only on that thread, which needs a Looper.
 */
package com.galvitor.popcorn.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galvitor.popcorn.R;

import java.io.DataInputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class MtDrawableManager {
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; a reclaimed
	 * entry keeps its key but yields null, which fetchBitmap treats as a miss and refills.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private static MtDrawableManager _instance = null;

	private MtDrawableManager() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static MtDrawableManager getInstance() {
		if (_instance == null)
			_instance = new MtDrawableManager();
		return _instance;
	}

	/**
	 * Returns null for a null or empty URL, a failed download, or bytes that don't decode; only
	 * decoded bitmaps are cached, so failures are retried on the next call.
	 */
	public Bitmap fetchBitmap(String sURL) {
		if (sURL == null)
			return null;

		if (sURL.length() == 0)
			return null;

		Bitmap bm = getFromCache(sURL);
		if (bm == null) {
			byte[] imageData = retrieveThumbImg(sURL);
			if (imageData == null)
				return null;

			if (imageData.length > 0) {
				bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				if (bm != null)
					putInCache(sURL, bm);
			}
		}
		return bm;
	}

	/**
	 * The worker runs even on a cache hit, usually getting the same cached bitmap back; a failed
	 * fetch sends null, which clears the image. After loading, tapping the view opens a dialog
	 * showing the bitmap enlarged.
	 */
	public void fetchBitmapOnThread(final String sURL, final ImageView imageView, final Context c) {
		Bitmap b = getFromCache(sURL);
		if (b != null){
			imageView.setImageBitmap(b);
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// keep the loaded bitmap, the message is recycled after dispatch
				final Bitmap loaded = (Bitmap) message.obj;
				imageView.setImageBitmap(loaded);
				imageView.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		final Dialog dialog = new Dialog(c);
	        			dialog.setContentView(R.layout.layout_dialog_zoom_photo);
	        			dialog.setTitle("Popcorn");
	        			ImageView image = (ImageView) dialog.findViewById(R.id.image);
	        			image.setImageBitmap(loaded);
	        			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
	        			dialogButton.setOnClickListener(new View.OnClickListener() {
	        				@Override
	        				public void onClick(View v) {
	        					dialog.dismiss();
	        				}
	        			});
	        			dialog.show();
		        	}
		        });
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = fetchBitmap(sURL);
				Message message = handler.obtainMessage(1, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
	
	public void fetchBitmapOnThreadLoading(final String sURL, final ImageView imageView, final Context c) {
		Bitmap b = getFromCache(sURL);
		if (b != null)
			imageView.setImageBitmap(b);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageView.setImageBitmap((Bitmap) message.obj);
			}
		};
		// The progress drawable stays as the background; the handler replaces only the foreground
		// bitmap.
		imageView.setBackgroundDrawable(new ProgressBar(c).getProgressDrawable());
		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = fetchBitmap(sURL);
				Message message = handler.obtainMessage(1, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
	
	public void fetchBackgroundBitmapOnThread(final String sURL, final ImageView imageView) {
		Bitmap b = getFromCache(sURL);
		if (b != null){
			Drawable d = new BitmapDrawable(b);
			imageView.setBackgroundDrawable(d);
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Drawable d = new BitmapDrawable((Bitmap) message.obj);
				imageView.setBackgroundDrawable(d);
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = fetchBitmap(sURL);
				Message message = handler.obtainMessage(1, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Reads the whole response body with five-second connect and read timeouts and returns it as
	 * one array; any exception, including a timeout, yields null, and the connection is
	 * disconnected either way.
	 */
	public static byte[] retrieveThumbImg(String imgUrl) {
		HttpURLConnection conn = null;
		try {
			Log.d("Arlo web image", "image url="+imgUrl);
			URL aURL = new URL(imgUrl);
			conn = (HttpURLConnection) aURL.openConnection();
			String userAgent = null;
			if (userAgent != null)
				conn.setRequestProperty("User-Agent", userAgent);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			final int CHUNKSIZE = 8192;
			final int BUFFERSIZE = 1024;
			int bytesRead = 0;
			byte[] buffer = new byte[BUFFERSIZE];
			int BufferIndex = 0;
			byte[] fixedChunk = new byte[CHUNKSIZE];
			int spaceLeft = CHUNKSIZE;
			ArrayList<byte[]> BufferChunkList = new ArrayList<byte[]>();
			DataInputStream dis = new DataInputStream(conn.getInputStream());
			// collect the stream into fixed-size chunks
			while ( (bytesRead = dis.read(buffer)) != -1) {
				// Each read is at most 1024 bytes, so it can overflow the 8192-byte chunk only
				// once. Example: with 8000 bytes filled, spaceLeft is 192; a 1024-byte read copies
				// 192 bytes to finish the chunk, stores it, and puts the other 832 at the start of
				// a new chunk, leaving BufferIndex at 832.
				if (bytesRead > spaceLeft) {
					System.arraycopy(buffer, 0, fixedChunk, BufferIndex, spaceLeft);
					BufferChunkList.add(fixedChunk);
					fixedChunk = new byte[CHUNKSIZE];
					BufferIndex = bytesRead - spaceLeft;
					System.arraycopy(buffer, spaceLeft, fixedChunk, 0, BufferIndex);
				} else {
					System.arraycopy(buffer, 0, fixedChunk, BufferIndex, bytesRead);
					BufferIndex += bytesRead;
				}
				spaceLeft = CHUNKSIZE - BufferIndex;
			}
			if (dis != null)
				dis.close();

			// Full chunks plus the partly filled last one: two stored chunks and BufferIndex 832
			// give 8192*2+832 = 17216 bytes.
			byte[] outBuffer = new byte[CHUNKSIZE * BufferChunkList.size() + BufferIndex];
			int index = 0;
			for (byte[] chunk : BufferChunkList) {
				System.arraycopy(chunk, 0, outBuffer, index, CHUNKSIZE);
				index += CHUNKSIZE;
			}
			System.arraycopy(fixedChunk, 0, outBuffer, index, BufferIndex);
			return outBuffer;
		} catch (SocketTimeoutException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Synchronized because worker threads write the map while callers read it through
	 * getFromCache.
	 */
	private synchronized void putInCache(String url, Bitmap b) {
		imageCache.put(url, new SoftReference<Bitmap>(b));
	}

	private synchronized Bitmap getFromCache(String url) {
		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			return softReference.get();
		}
		return null;
	}
}
