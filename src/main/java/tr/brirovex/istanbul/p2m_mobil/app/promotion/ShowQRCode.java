/*
 * Shows the QR image that PromosyonHome2 sends as PNG bytes under the key "byteArray" in a
 * zoomable view, with a fixed caption and a button that finishes the activity.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import tr.brirovex.extras.TouchImageView;
import tr.brirovex.istanbul.p2m_mobil.R;

public class ShowQRCode extends Activity {
	private TouchImageView image;
	private TextView tvName;
	private TextView tvCikis;
	LinearLayout lyt_close;

	private DecimalFormat df;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_single_touchimageview2);

		// Without the extra the image view is left empty.
		if (this.getIntent().hasExtra("byteArray")) {

			this.image = (TouchImageView) findViewById(R.id.img);
			// Decodes the whole array; the extra is read twice, once for the data and once for its
			// length.
			final Bitmap bitmap = BitmapFactory.decodeByteArray(this.getIntent().getByteArrayExtra("byteArray"), 0, this.getIntent().getByteArrayExtra("byteArray").length);
			this.image.setImageBitmap(bitmap);
		}

		// The view is looked up again outside the if, so image is set even when the extra is
		// missing and the listener below has a target.
		this.image = (TouchImageView) findViewById(R.id.img);
		this.tvName = (TextView) findViewById(R.id.name);
		lyt_close = (LinearLayout) findViewById(R.id.lyt_close);

		lyt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ShowQRCode.this.finish();
			}
		});

		this.tvName.setText(getResources().getString(R.string.s88));

		this.image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {
				// The view's state getters are called here, but their results are not used.
				ShowQRCode.this.image.getScrollPosition();
				ShowQRCode.this.image.getZoomedRect();
				ShowQRCode.this.image.getCurrentZoom();
				ShowQRCode.this.image.isZoomed();
			}
		});
	}
}
