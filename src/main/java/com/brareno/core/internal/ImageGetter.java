/*
 * Loads images for callers. getImage first checks a set of URLs that failed before, then runs an
 * ImageGetRunnable on a shared 20-thread pool. That runnable tries the disk cache first and
 * otherwise downloads the file through the static RequestProcessor. Results are posted to the
 * PPCore Handler, where ImageApiCallback decodes the downloaded file with subsampling, delivers
 * the bitmap and caches the file on a separate thread. Download errors other than timeouts add the
 * URL to the failed set, so later requests for it fail at once until resetNotExistUrlSet clears
 * it. Static helpers also crop-scale bitmaps and write PNG temp files.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPConfig;
import com.brareno.base.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public class ImageGetter {
	
	/**
	 * Side length in pixels of the default 108x108 resize target; nine times it (972) is the
	 * decode size limit.
	 */
	private final static int IMAGE_MAX_SIZE = 108;
	
	private static HashSet<String> notExistFileSet = new HashSet<String>();
	/**
	 * Created by the static initializer through resetExecutor, so it is non-null once the class is
	 * loaded.
	 */
	private static ExecutorService exec = null;
	
	private final static int[] DEFAULT_COOR = {IMAGE_MAX_SIZE, IMAGE_MAX_SIZE};
	// upper bound for decoded images; larger ones are subsampled
	private final static int[] DEFAULT_PROCESS_COOR = {IMAGE_MAX_SIZE * 9, IMAGE_MAX_SIZE * 9};
	
	/**
	 * Replaces the download pool with a fresh 20-thread pool; shutdownNow interrupts tasks still
	 * running on the old pool and drops its queued ones.
	 */
	public static synchronized void resetExecutor() {
		if(exec!= null && !exec.isShutdown()){
			exec.shutdownNow();
		}
		exec = Executors.newFixedThreadPool(20);
	}
	
	public static void resetNotExistUrlSet() {
		notExistFileSet.clear();
	}
	
	/**
	 * Stores a local file under the cache key of imgUrl, so a later cacheable getImage for the
	 * same URL is served from disk; a null URL is ignored.
	 */
	public static void putProfileImage(File tempFile, String imgUrl) {
		if(imgUrl != null)
			Cache.saveFile(Cache.getCacheFileName(imgUrl), tempFile);
	}
	
	/**
	 * A null url returns without calling the callback at all; a URL in the failed set gets onError
	 * on the caller's own thread, while every other outcome is posted to the Handler.
	 */
	public static void getImage(ImageCallback callback, String url, boolean cacheable) {
		if(url == null) return;
		
		if(notExistFileSet.contains(url)) {
			callback.onError(new PPException("not exist url:"+url));
			return;
		}
		
		ImageApiCallback apiCallback = new ImageApiCallback(callback, url, cacheable); 
		ImageGetRunnable runnable = new ImageGetRunnable(url, cacheable, apiCallback, PPCore.getInstance().getHandler());
		exec.execute(runnable);
	}
	
	static class ImageGetRunnable implements Runnable{
		final ImageApiCallback apiCallback;
		final String url;
		final boolean cacheable;
		final Handler handler;
		
		public ImageGetRunnable(String url, boolean cacheable, ImageApiCallback apiCallback, Handler handler) {
			this.url = url;
			this.cacheable = cacheable;
			this.apiCallback = apiCallback;
			this.handler = handler;
		}
		@Override
		public void run() {
			try {
				// A cache hit is decoded without the subsampling used for downloads and goes
				// straight to the caller's onLoad; if the file is missing or fails to decode,
				// control falls through to the network download.
				if(cacheable) {
					FileInputStream cachedFile = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
					if(cachedFile != null) {
						final Bitmap bitmap = BitmapFactory.decodeStream(cachedFile);
						Util.closeQuietly(cachedFile);
						if(bitmap != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									apiCallback.callback.onLoad(bitmap);
								}
							});
							return;
						}
					}
				}
				// The download blocks this pool thread; decoding happens later in
				// ImageApiCallback.onSuccess on the Handler's thread.
				final UrlFile file = procssor.execV2(new UrlFileGetRequest(url.toString()), null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						apiCallback.onSuccess(file);
					}
				});
			} catch (final Throwable e) {
				StringBuilder errMsgSb = new StringBuilder();
				errMsgSb.append("get image error. url:"+url);
				if(e instanceof RequestFailException) {
					// append error message only server error.
					errMsgSb.append(",status line:"+e.getMessage());
				} 
				PPLog.w("pplus_ui", errMsgSb.toString());
			
				handler.post(new Runnable() {
					@Override
					public void run() {
						apiCallback.onError(e);
					}
				});
			}

		}
	}
	
	public static File createTempPngFile(Bitmap bitmap) {
		File imgFile = null;
		
		OutputStream outStream = null;
		BufferedOutputStream outBuf = null;
		
		try {
			imgFile = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
			outStream = new FileOutputStream(imgFile);
			outBuf = new BufferedOutputStream(outStream);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outBuf);
			outBuf.flush();
		} catch(Exception e) {
			PPLog.w("pplus", "create resized temp image file failed", e);
		} finally {
			Util.closeQuietly(outBuf);
			Util.closeQuietly(outStream);
		}
		
		return imgFile;
	}
	
	/**
	 * Scales and center-crops bitmap to targetCoor (default 108x108), then applies rotation.
	 * Example: a 200x100 bitmap into 108x108 gives cross products 10800 and 21600, so the else
	 * branch sets fit = 108/100 = 1.08 and cropPointX = (200 - 100) * 0.5 = 50, cropping a 100x100
	 * square from x=50 and scaling it to 108x108.
	 */
	public static Bitmap resize(Bitmap bitmap, Integer rotation, final int[] targetCoor) {
		if (bitmap == null) return null;
		if (rotation == null) rotation = 0;
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int camera_resol[] = targetCoor;
		if(camera_resol == null) {
			camera_resol = DEFAULT_COOR;
		}
		
		int width = camera_resol[0];
		int height = camera_resol[1];
		
		// cross products of the source and target aspect ratios
		int heightByTargetWidth = bitmapHeight * width;
		int widthByTargetHeight = bitmapWidth * height;
		
		if (rotation == 0) {
			if (bitmapWidth == width && bitmapHeight == height)	return bitmap;	// 사본 생성을 피하기 위함
			if (heightByTargetWidth == widthByTargetHeight) {
				return Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			// aspect ratios differ by less than 1%: scale without cropping
			if (Math.abs(heightByTargetWidth - widthByTargetHeight) < 0.01 * (bitmapHeight * height)) {
				return Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}
		
		float cropPointX=0, cropPointY=0;
		float fit;
		
		// The source is relatively taller than the target, so width fits exactly and the excess
		// height is cut equally from top and bottom; otherwise height fits and the width is
		// trimmed.
		if (heightByTargetWidth > widthByTargetHeight) {
			fit = (float)width/bitmapWidth;
			cropPointY = ((float)bitmapHeight - (height / fit)) * 0.5f;
		} else {
			fit = (float)height/bitmapHeight;
			cropPointX = ((float)bitmapWidth - (width / fit)) * 0.5f;
		}
		
		Matrix matrix = new Matrix();
		matrix.setScale(fit, fit);

		matrix.postRotate(rotation);
		
		PPLog.d("pplus_ui", "ImageGetter.resize: orig coor:" +bitmapWidth+","+bitmapHeight + " ==> target coor:"+width+","+height);
		// Adding 0.4f before truncating rounds a crop origin up only when its fraction is at least
		// 0.6.
		bitmap = Bitmap.createBitmap(bitmap, (int)(0.4f + cropPointX), (int)(0.4f + cropPointY), (int)((float)bitmapWidth - (cropPointX * 2)), (int)((float)bitmapHeight - (cropPointY * 2)), matrix, true);
		PPLog.d("pplus_ui", "ImageGetter.resize result: coor:" +bitmap.getWidth()+","+bitmap.getHeight());
		return bitmap;
	}
	
	/**
	 * Needs two streams over the same data: the first is consumed by a bounds-only pass that reads
	 * width and height, and the second is decoded for real.
	 */
	public static Bitmap decodeStream(InputStream cryptedThumbInputStream, InputStream thumbInputStream) throws Exception{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeStream(cryptedThumbInputStream, null, options);
		
		PPLog.d("pplus_ui", "decodeFile before:"+options.outWidth+","+options.outHeight);
		int inSample = 1;
		
		// Picks a power-of-two inSampleSize near origMax/972. Example: a 4000-pixel side gives
		// ratio 0.243 and n = log2(4000/972) ≈ 2.04, which rounds to 2, so inSample = 4 and the
		// result is about 1000 pixels; because of the rounding, output can slightly exceed 972.
		if (options.outHeight > DEFAULT_PROCESS_COOR[1]|| options.outWidth > DEFAULT_PROCESS_COOR[0]) {
			long origMax = Math.max(options.outHeight, options.outWidth);
			long targetMax = DEFAULT_PROCESS_COOR[0];
			double ratio = (double)targetMax/origMax;
			double n = Math.log(ratio) / Math.log(0.5);
			n = Math.round(n);
			inSample = (int)Math.pow(2, n);
		}
		
		BitmapFactory.Options newOptions = new BitmapFactory.Options();
		newOptions.inSampleSize = inSample;
		Bitmap bitmap =  BitmapFactory.decodeStream(thumbInputStream, null, newOptions);
		
		PPLog.d("pplus_ui", "on decodeFile, image:"+bitmap.getWidth()+","+bitmap.getHeight()+",scale?"+inSample);
		
		return bitmap;
	}
	
	public static Bitmap decodeFile(File f) throws Exception{
		FileInputStream stream1 = new FileInputStream(f);  
		FileInputStream stream2 = new FileInputStream(f);
		
		try {
			return decodeStream(stream1, stream2);
		}catch(Exception e){
			throw e;
		} finally {
			Util.closeQuietly(stream1);
			Util.closeQuietly(stream2);
		}
		
	}
	
	static RequestProcessor procssor;
	static {
		ImageGetter.resetExecutor();
		procssor = new RequestProcessor(PPConfig.ApiServer.REAL);
	}
	
	static class ImageApiCallback implements ApiCallback<UrlFile> {
		ImageCallback callback;
		final String url;
		final boolean cacheable;
		
		ImageApiCallback(ImageCallback callback, String url, boolean cacheable) {
			this.callback = callback;
			this.url = url;
			this.cacheable = cacheable;
		}
		
		@Override
		public void onPrepare() {
			callback.onPrepare();
		}

		@Override
		public void onError(Throwable err) {
			// Timeouts are treated as transient and leave the URL retryable; any other error
			// blacklists it for later getImage calls.
			if(!(err instanceof TimeoutException) && !(err instanceof SocketTimeoutException) && !(err instanceof ConnectTimeoutException))
				notExistFileSet.add(url);
			callback.onError(err);
		}

		@Override
		public void onSuccess(final UrlFile result) {
			
			// Decode failures call the caller's onError directly rather than this.onError, so they
			// do not add the URL to the failed set; the downloaded temp file is then deleted.
			try{
				Bitmap bitmap = decodeFile(result.getTempFile());
				callback.onLoad(bitmap);
				
				// Caching runs on its own thread so the file copy does not hold up the Handler's
				// thread; errors there are only logged.
				if(cacheable) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Cache.saveFile(Cache.getCacheFileName(url), result.getTempFile());
							} catch (Exception e) {
								PPLog.w("pplus_ui", "caching error", e);
							}
						}
					}).start();
				}
			} catch (Exception e) {
				callback.onError(e);
				result.getTempFile().delete();
			}
		}

		@Override
		public void onAlreadyRunning() {
		}
	}

}
