// Stands in for eu.janmuller.android.simplecropimage.CropImage: crops the centre of the picture at IMAGE_PATH to the asked aspect, writes it back there and returns RESULT_OK.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int ax = getIntent().getIntExtra(ASPECT_X, 1), ay = getIntent().getIntExtra(ASPECT_Y, 1);
		try {
			Bitmap picture;
			try (FileInputStream in = new FileInputStream(path)) {
				picture = BitmapFactory.decodeStream(in);
			}
			if (picture == null)
				throw new IOException("not a picture: " + path);
			int w = picture.getWidth(), h = picture.getHeight();
			// the largest centred ax:ay rectangle
			int cw = w, ch = w * ay / ax;
			if (ch > h) {
				ch = h;
				cw = h * ax / ay;
			}
			Bitmap cropped = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
			try (FileOutputStream out = new FileOutputStream(path)) {
				cropped.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (Exception e) { // no path, or no picture there
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
