// Stands in for com.dlazaro66.qrcodereaderview.QRCodeReaderView: a QR reader whose camera is a picture file named by the system property qrcodereader.image, decoded with zxing.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	private OnQRCodeReadListener listener;

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	/** The camera starts when the view is attached: its one frame is decoded on the main thread. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				readFrame();
			}
		});
	}

	private void readFrame() {
		if (listener == null)
			return;
		Bitmap frame = null;
		try (FileInputStream in = new FileInputStream(System.getProperty("qrcodereader.image", ""))) {
			frame = BitmapFactory.decodeStream(in);
		} catch (IOException e) { // no picture: no camera
		}
		if (frame == null) {
			listener.cameraNotFound();
			return;
		}
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
			ResultPoint[] found = result.getResultPoints();
			PointF[] points = new PointF[found.length];
			for (int i = 0; i < found.length; i++)
				points[i] = new PointF(found[i].getX(), found[i].getY());
			listener.onQRCodeRead(result.getText(), points);
		} catch (ReaderException e) { // no code in the frame, or an unreadable one
			listener.QRCodeNotFoundOnCamImage();
		}
	}
}
