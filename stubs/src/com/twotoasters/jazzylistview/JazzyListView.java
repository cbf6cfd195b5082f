// Stands in for com.twotoasters.jazzylistview.JazzyListView: a plain ListView taking a transition effect number.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {

	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Items appear without animation here, whatever the effect. */
	public void setTransitionEffect(int effect) {
	}
}
