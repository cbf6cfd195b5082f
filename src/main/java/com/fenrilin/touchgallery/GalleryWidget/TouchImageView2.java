package com.fenrilin.touchgallery.GalleryWidget;

import android.content.Context;

import tr.brirovex.extras.TouchImageView;

/**
 * The zoomable picture inside UrlTouchImageView2, made in code.
 */
public class TouchImageView2 extends TouchImageView {

	public TouchImageView2(Context context) {
		super(context);
	}
}
