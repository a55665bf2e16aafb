package com.dorredex.androidapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that shows a scan result.
 */
public class AdapterTextView extends TextView {

	public AdapterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
