package com.fenrilin.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;

import tr.brirovex.extras.QRCodeEncoder;
import tr.brirovex.extras.TouchImageView;

/**
 * A zoomable view showing a text as its QR code. Both callers hand it code text, not a path or a
 * url: the user's QR code text and a promotion code.
 */
public class FileTouchImageView extends TouchImageView {

	public FileTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String text) {
		try {
			setImageBitmap(new QRCodeEncoder(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 500).encodeAsBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
