/*
 * Keeps decoded images in a URL-keyed map of soft references, in front of a disk cache under
 * FileUtil.getCachePath(). loadDrawable either returns a live cached drawable or returns null
 * after queuing a pool task. That task downloads or decodes the image, stores it and posts it to
 * the callback via the handler. downloadDrawable streams into a ".tmp" file and can check an MD5
 * taken from the file name. It then renames the file to its final name and calls itself again to
 * decode from disk.
 */
package cn.zenlatra.media;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {
	/**
	 * Cleared references stay as keys, so containsKey can be true while get() is null; that case
	 * falls through to a new load.
	 */
	public Map<String, SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * At most five loads run at once; further submissions wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Created with no arguments, it binds to the looper of the constructing thread, where every
	 * callback then runs.
	 */
	private final Handler handler = new Handler();
    /**
     * Shared by all pool tasks, raised per downloadDrawable call, and reset to 0 only when a file
     * is decoded from disk.
     */
    int requestCount = 0;

	public Drawable loadDrawable(final String imageUrl, final boolean isVerifyMD5,
                                 final ImageLoadCallback callback) {
		if (cache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = cache.get(imageUrl);
			if (softReference.get() != null)
				return softReference.get();
		}

		executor.submit(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = downloadDrawable(imageUrl, isVerifyMD5);
					if (drawable != null) {
						cache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					// A null result is still posted to the callback, but an exception skips the
					// callback entirely.
					handler.post(new Runnable() {
						public void run() {
							callback.onImageLoaded(drawable);
						}
					});
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
		return null;
	}

	protected Drawable loadLocalDrawable(String imageUrl) {
		try {
			String fileName = fileNameFromUrl(imageUrl);
			return Drawable.createFromPath(FileUtil.getCachePath() + "/"
					+ fileName);
		} catch (Exception ex) {
			// Any failure becomes a RuntimeException, which the pool task catches and prints.
			throw new RuntimeException();
		}
	}

	public Drawable downloadDrawable(String url, boolean isVerifyMD5) throws Exception {
        requestCount++;
		Drawable d;
		if (Environment.getExternalStorageState() != null) {

			String fileName = fileNameFromUrl(url);
			// Only the final name is checked below, so a partly written ".tmp" file is never taken
			// as a finished image.
			String fileNameTemp = fileName + ".tmp";
			File path = new File(FileUtil.getCachePath());
			File fileTemp = new File(FileUtil.getCachePath() + "/"
					+ fileNameTemp);
			File file = new File(FileUtil.getCachePath() + "/" + fileName);

			if (!path.exists()) {
				path.mkdirs();
			}

			if (!file.exists()) {
				String urlString = url.replace(fileNameTemp,URLEncoder.encode(fileNameTemp, "UTF-8"));
				if (urlString != null && !urlString.equals("")
						&& !urlString.startsWith("http://")) {
					urlString = "http://" + urlString;
				}
				URL imageUrl = new URL(urlString);
				InputStream fis = (InputStream) imageUrl.getContent();
                if (fis == null) {
                    downloadDrawable(url, isVerifyMD5);
                }
				DataInputStream dis = new DataInputStream(fis);

				// Download into a temporary file first
				FileOutputStream fos = new FileOutputStream(fileTemp);
				byte[] buffer = new byte[1024];
				int byteread;
				// Copies the stream in 1024-byte chunks until read returns -1.
				while ((byteread = dis.read(buffer)) != -1) {
					fos.write(buffer, 0, byteread);
				}
				
				if (fileTemp != null) {

					if (isVerifyMD5) {
						FileUtil fileUtil = new FileUtil();
                        // The expected MD5 follows the last '=' of the file name
                        int index = fileName.lastIndexOf('=');
                        String md5 = fileName;
                        if (index > 0) {
                            md5 = fileName.substring(index+1);
                        }
                        boolean result = fileUtil.verifyMd5(fileTemp.getPath(),
                                md5);

                        // A mismatch deletes the temp file and downloads again recursively,
                        // limited by the shared requestCount.
                        if (!result && requestCount <= 3) {
                            fileTemp.delete();
                            downloadDrawable(url, isVerifyMD5);
                        }
					}
					// After the rename, the next call finds the final file and takes the decode
					// branch.
					fileTemp.renameTo(file);
				}
				Drawable.createFromPath(file.getPath());
				fis.close();
				dis.close();
				fos.close();
                // The file now exists, so this call loads it from disk
                d = downloadDrawable(url, isVerifyMD5);
			} else {
				// Resetting here gives the next download a full retry budget.
				requestCount = 0;
				d = Drawable.createFromPath(file.getPath());
			}
		} else {
			d = loadLocalDrawable(url);
		}

		return d;
	}

	public static String fileNameFromUrl(String imageUrl) {
		// With no '/', the index is -1 and the whole string is kept; every '?' is then removed,
		// for example "b.png?x=1" becomes "b.pngx=1".
		int index = imageUrl.lastIndexOf("/");
		String fileName = imageUrl.substring(index + 1);
		fileName = fileName.replaceAll("\\?", "");
		return fileName;
	}

	public interface ImageLoadCallback {
		void onImageLoaded(Drawable drawable);
	}

}
