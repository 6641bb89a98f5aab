/*
 * TextView whose text size and font come from custom res-auto attributes; WelcomeFragment uses it
 * for its labels. textViewSizeByWidth scales the text to the screen, with the size in pixels being
 * the display width divided by the attribute. textViewFont names a file under the assets fonts
 * folder that becomes the typeface, with font padding turned off. Both constructors apply the same
 * two steps and skip each one when its attribute is missing.
 */
package it.cymeren.omniaapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomizableTextView extends TextView {
    private String font;
    /**
     * Null unless textViewSizeByWidth is given; e.g. a 1440 px width with 24 gives 60 px text, so
     * the size follows the screen width in pixels.
     */
    private Float sizeByWidth;

    // /////////////////////// //
    // ////// Textview ////// //
    // /////////////////////// //

    // widget textView
    public CustomizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizeByWidth = getFloatAttribute(attrs, "textViewSizeByWidth");
        if (sizeByWidth != null) {
            int widthPx = context.getResources().getDisplayMetrics().widthPixels;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx / sizeByWidth.floatValue());
        }
        font = getStringAttribute(attrs, "textViewFont");
        if (font != null) {
            // Font padding is dropped only when a custom font is set; e.g. a textViewFont of b.otf
            // loads fonts/b.otf from the assets.
            setIncludeFontPadding(false);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            setTypeface(typeFace);
        }
    }

    /**
     * Same steps as the two-argument constructor, run after the superclass has applied defStyle,
     * so these attributes replace the style's size and typeface.
     */
    public CustomizableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sizeByWidth = getFloatAttribute(attrs, "textViewSizeByWidth");
        if (sizeByWidth != null) {
            int widthPx = context.getResources().getDisplayMetrics().widthPixels;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx / sizeByWidth.floatValue());
        }
        font = getStringAttribute(attrs, "textViewFont");
        if (font != null) {
            setIncludeFontPadding(false);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            setTypeface(typeFace);
        }
    }

    private Float getFloatAttribute(AttributeSet attrs, String attributeName) {
        // Null signals an absent attribute; the 20 passed to the float lookup is only its required
        // default value.
        return attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName) != null ? attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", attributeName, 20) : null;
    }

    private String getStringAttribute(AttributeSet attrs, String attributeName) {
        return attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName);
    }
}
