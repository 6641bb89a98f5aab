/*
 * EditText variant of the same scheme: editTextSizeByWidth sets the text size in pixels as the
 * screen width divided by the attribute, and editTextFont names a file under the assets fonts
 * folder used as the typeface. Both constructors repeat the same two steps, each skipped when its
 * res-auto attribute is missing.
 */
package it.cymeren.omniaapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class CustomizableEditText extends EditText {
	private String font;
	/**
	 * Screen-width divisor, e.g. a 720 px wide screen with 18 gives 40 px text; null without the
	 * attribute.
	 */
	private Float sizeByWidth;

	// ////////////////////// //
	// ////// Edittext ////// //
	// ////////////////////// //
	
	// widget editText
	public CustomizableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizeByWidth = getFloatAttribute(attrs, "editTextSizeByWidth");
		if (sizeByWidth != null) {
			int widthPx = context.getResources().getDisplayMetrics().widthPixels;
			// The int width is divided as a float, so fractions are kept, e.g. 1080 / 25 = 43.2
			// px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx / sizeByWidth.floatValue());
		}
		font = getStringAttribute(attrs, "editTextFont");
		if (font != null) {
			setIncludeFontPadding(false);
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
			setTypeface(typeFace);
		}
	}
	
	public CustomizableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sizeByWidth = getFloatAttribute(attrs, "editTextSizeByWidth");
		if (sizeByWidth != null) {
			int widthPx = context.getResources().getDisplayMetrics().widthPixels;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx / sizeByWidth.floatValue());
		}
		font = getStringAttribute(attrs, "editTextFont");
		if (font != null) {
			setIncludeFontPadding(false);
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
			setTypeface(typeFace);
		}
	}
	
	private Float getFloatAttribute(AttributeSet attrs, String attributeName) {
		// A present attribute yields its float value and a missing one yields null; the lookup's
		// default of 20 is not what a missing attribute returns here.
		return attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName) != null ? attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", attributeName, 20) : null;
	}

	private String getStringAttribute(AttributeSet attrs, String attributeName) {
		return attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName);
	}
}
