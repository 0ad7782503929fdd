/*
 * A TextView that draws its text in the AM277 Regular font from assets/fonts. Each of the three
 * view constructors calls init after super, so inflation from XML and creation in code both get
 * the font.
 */
package com.lorlanix.app.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewAM277Regular extends TextView {


	public MyTextViewAM277Regular(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}



	public MyTextViewAM277Regular(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}



	public MyTextViewAM277Regular(Context context) {
		super(context);
		init();
	}
	private void init(){
		// Skipped in the layout editor preview, where asset fonts are not loaded.
		if (!isInEditMode()) {
			Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/AM277_Regular.TTF");
			this.setTypeface(mTypeface);
		}
	}

}
