/*
 * A span that swaps the paint's typeface for a font file from the app's assets, both when text is
 * measured and when it is drawn.
 */
package com.galvitor.popcorn.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in a font loaded from the app's assets.
 */
public class TypefaceSpan extends MetricAffectingSpan {
	private final Typeface mTypeface;

	public TypefaceSpan(Context context, String assetFontName) {
		// The font loads once, when the span is built, and every later measure and draw reuses it.
		mTypeface = Typeface.createFromAsset(context.getAssets(), assetFontName);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}
}
