/*
 * A TextView that loads its typeface from an asset file named by the customFont XML attribute and
 * looked up under "fonts/" in the app's assets. The two inflation constructors apply it, while the
 * single-argument constructor keeps the default typeface.
 */
package com.evvezo.telex_landmark.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.evvezo.telex_landmark.R;

public class TextViewPlus extends TextView {
    private static final String TAG = "TextView";

    public TextViewPlus(Context context) {
        super(context);
    }
    public TextViewPlus(Context context, AttributeSet attrs){
        super(context, attrs);
        setCustomFont(context, attrs);
    }
    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context,attrs);
    }
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TextViewPlus);
        // customFont holds the font file name
        String font = attributeArray.getString(R.styleable.TextViewPlus_customFont);
        // With no customFont attribute the name is null and the path becomes "fonts/null". That
        // fails to load, so the default typeface stays.
        font = "fonts/"+font;
        setCustomFont(context, font);
        // Recycling returns the attribute array for reuse, so it must not be read after this
        // point.
        attributeArray.recycle();
    }
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            // On failure the current typeface is left unchanged, and false reports this to the
            // caller.
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
