package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Loads a picture from a URL through Ion and shows it in an ImageView cropped to a centred circle.
 * A recycled ImageView only takes the picture of the URL it was last given.
 */
public class ImageLoaderCircle {

	private Context context;

	public ImageLoaderCircle(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Ion.with(context).load(url).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception e, Bitmap result) {
				if (result != null && url.equals(imageView.getTag()))
					imageView.setImageBitmap(daire(result));
			}
		});
	}

	private static Bitmap daire(Bitmap src) {
		int d = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate(-(src.getWidth() - d) / 2f, -(src.getHeight() - d) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		new Canvas(out).drawCircle(d / 2f, d / 2f, d / 2f, paint);
		return out;
	}
}
