/*
 * Stand-in for the SwipeListView library (com.fortysevendeg.android.swipelistview), which is not served by any
 * registry: a plain ListView. The original reveals a row's back view by a swipe; here each row is shown whole,
 * so the back view's buttons (e.g. a row's cancel button) are reachable as they are.
 */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
