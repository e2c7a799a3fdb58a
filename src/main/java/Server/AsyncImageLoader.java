/*
 * Each loadDrawable call starts its own thread. The thread opens the url, decodes a Drawable from
 * the stream, and posts the callback to the main looper through one shared Handler.
 */
package Server;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures (book covers) off the main thread and hands them to the callback on the main
 * thread. A picture that can't be had is not handed on, so the view keeps what it shows.
 */
public class AsyncImageLoader {
	/**
	 * Bound to the main looper, so the callback always runs on the main thread, whichever thread
	 * called loadDrawable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null) {
			// A null url returns at once: no thread is started and no callback comes.
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Drawable drawable = Drawable.createFromStream(in, imageUrl);
					in.close();
					// createFromStream returns null when the bytes don't decode as an image. In
					// that case nothing is posted.
					if (drawable != null) {
						handler.post(new Runnable() {
							public void run() {
								// The url is handed back with the picture, so a caller with
								// several loads in flight can tell them apart.
								callback.imageLoaded(drawable, imageUrl);
							}
						});
					}
				} catch (Exception e) {
					// no picture: the view stays as it is
				}
			}
		}.start();
	}
}
