/*
 * Button whose text size and typeface can be set from custom XML attributes in the res-auto
 * namespace. Both constructors read buttonTextSizeByWidth and, if it is present, set the text size
 * in pixels to the screen width divided by it; they then read buttonTextFont and, if it is
 * present, load that file from the assets fonts folder as the typeface.
 */
package it.cymeren.omniaapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class CustomizableButton extends Button {
	private String	font;
	/**
	 * Divisor of the screen width, e.g. 1080 px wide with 20 gives 54 px text; null when the
	 * attribute is absent.
	 */
	private Float	sizeByWidth;

	// widget button
	public CustomizableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		sizeByWidth = getFloatAttribute(attrs, "buttonTextSizeByWidth");
		if (sizeByWidth != null) {
			int widthPx = context.getResources().getDisplayMetrics().widthPixels;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx / sizeByWidth);
		}
		font = getStringAttribute(attrs, "buttonTextFont");
		if (font != null) {
			// Font padding is turned off before the typeface is applied, and the name is a file
			// under assets/fonts, e.g. x.ttf loads fonts/x.ttf.
			setIncludeFontPadding(false);
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
			setTypeface(typeFace);
		}
	}
	
	public CustomizableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sizeByWidth = getFloatAttribute(attrs, "buttonTextSizeByWidth");
		if (sizeByWidth != null) {
			int widthPx = context.getResources().getDisplayMetrics().widthPixels;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx / sizeByWidth);
		}
		font = getStringAttribute(attrs, "buttonTextFont");
		if (font != null) {
			setIncludeFontPadding(false);
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
			setTypeface(typeFace);
		}
	}

	private Float getFloatAttribute(AttributeSet attrs, String attributeName) {
		// Returns null when the attribute is absent, so callers can tell absent from set; 20 is
		// only the default argument the float lookup requires.
		return attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName) != null ? attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", attributeName, 20) : null;
	}

	private String getStringAttribute(AttributeSet attrs, String attributeName) {
		return attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName);
	}
}
