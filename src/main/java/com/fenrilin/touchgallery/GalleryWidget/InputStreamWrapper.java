package com.fenrilin.touchgallery.GalleryWidget;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream that tells its listener, after each read, how many bytes have been read out of
 * the expected total (the fraction is 0 while the total is unknown).
 */
public class InputStreamWrapper extends BufferedInputStream {

	public interface InputStreamProgressListener {
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}

	private final long total;
	private long okunan;
	private InputStreamProgressListener listener;

	public InputStreamWrapper(InputStream in, int size, long total) {
		super(in, size);
		this.total = total;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			bildir(1);
		return b;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		int n = super.read(buf, off, len);
		if (n > 0)
			bildir(n);
		return n;
	}

	private void bildir(int n) {
		okunan += n;
		if (listener != null)
			listener.onProgress(total > 0 ? (float) okunan / total : 0f, okunan, total);
	}
}
